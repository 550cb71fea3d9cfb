package telemetry;

import app.availability.ModelProvider;
import com.google.android.datatransport.Encoding;
import com.google.android.datatransport.Transformer;
import com.google.android.datatransport.TransportFactory;

/**
 * Asks the factory for a JSON-encoded byte[] transport each time get() is called.
 */
final class JsonTransportProvider implements ModelProvider {
    private final TransportFactory transportFactory;

    JsonTransportProvider(TransportFactory transportFactory) {
        this.transportFactory = transportFactory;
    }

    @Override
    public final Object get() {
        final TransportFactory transportFactory = this.transportFactory;
        final Encoding encoding = Encoding.of("json");
        final Transformer instance = JsonEventTransformer.INSTANCE;
        // JsonEventTransformer converts events to the byte[] payload the transport expects.
        return transportFactory.getTransport("FIREBASE_ML_SDK", byte[].class, encoding, instance);
    }
}
