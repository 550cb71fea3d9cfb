/*
 * Singleton Firebase ObjectEncoder reached through INSTANCE; the private constructor stops other
 * classes from creating more.
 */
package telemetry;

import android.support.v4.media.session.f_2;
import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;

final class ThrottleEncoder implements ObjectEncoder {
    static final ThrottleEncoder INSTANCE = new ThrottleEncoder();

    private ThrottleEncoder() {
    }

    @Override
    public final void encode(final Object o, final Object o2) {
        f_2.a(o);
        // Under the ObjectEncoder contract, o is the value being encoded and o2 the context it
        // writes to.
        final ObjectEncoderContext objectEncoderContext = (ObjectEncoderContext)o2;
        throw null;
    }
}
