/*
 * Factory hook that ClientApi uses to create its API client, returning an RpcClient built from the
 * context, looper, client settings and connection callbacks it receives.
 */
package app.sync;

import android.content.Context;
import android.os.Looper;

import app.rpc.ClientApi;
import app.rpc.Connections;
import app.rpc.impl.RpcClient;
import app.util.ClientSettings;

final class ClientBuilder extends ClientApi.ClientBuilderBase {

    @Override
    public final ClientApi.ApiClient buildClient(
            Context context,
            Looper looper,
            ClientSettings clientSettings,
            Object apiOptions,
            Connections.ConnectionCallbacks connectionCallbacks,
            Connections.ConnectionFailedListener connectionFailedListener
    ) {
        // apiOptions is not passed on, so options given to this builder do not reach the client.
        return new RpcClient(context, looper, clientSettings, connectionCallbacks, connectionFailedListener);
    }
}
