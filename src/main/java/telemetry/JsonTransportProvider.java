/*
 * Supplies a datatransport Transport for the FIREBASE_ML_SDK log source that sends byte[] payloads
 * with JSON encoding, using JsonEventTransformer to convert events.
 */
package telemetry;

import app.availability.ModelProvider;
import com.google.android.datatransport.Encoding;
import com.google.android.datatransport.TransportFactory;

final class JsonTransportProvider implements ModelProvider {
    private final TransportFactory transportFactory;

    JsonTransportProvider(TransportFactory transportFactory) {
        this.transportFactory = transportFactory;
    }

    @Override
    public final Object get() {
        // Each get call sends a fresh request to the factory; nothing is cached.
        return transportFactory.getTransport("FIREBASE_ML_SDK", byte[].class, Encoding.of("json"), JsonEventTransformer.INSTANCE);
    }
}
