package dalvato;

import com.google.android.gms.common.api.Scope;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.internal.IAccountAccessor;

import java.util.Set;

/**
 * Callbacks of a client connection.
 */
public interface ClientCallbacks {

    /**
     * Sets the connection result as having a failure.
     */
    void setFailedStatus(ConnectionResult status);

    /**
     * Called with the account accessor and the resolved scopes.
     */
    void onScopesResolved(IAccountAccessor scopeMapping, Set<Scope> scopes);
}
