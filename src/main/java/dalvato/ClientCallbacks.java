package dalvato;

import com.google.android.gms.common.api.Scope;

import gmscommon.ConnectionOutcome;
import gmsutil.AccountAccessor;

import java.util.Set;

/**
 * Callbacks of a client connection.
 */
public interface ClientCallbacks {

    /**
     * Sets the connection result as having a failure.
     */
    void setFailedStatus(ConnectionOutcome status);

    /**
     * Called with the account accessor and the resolved scopes.
     */
    void onScopesResolved(AccountAccessor scopeMapping, Set<Scope> scopes);
}
