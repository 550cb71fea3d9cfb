/*
 * Singleton encoder registered for ShutdownInfo. Its encode passes the value to a helper, casts
 * the target to ObjectEncoderContext and then throws, never writing a field.
 */
package vision.logging;

import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;

final class NullEncoder implements ObjectEncoder {
    static final NullEncoder INSTANCE = new NullEncoder();

    @Override
    public final void encode(Object value, Object target) {
        android.support.v4.media.session.f_2.a(value);
        ObjectEncoderContext context = (ObjectEncoderContext) target;
        // Always fails with a NullPointerException.
        throw null;
    }

    private NullEncoder() {
    }
}
