/*
 * Singleton encoder registered for DownloadState. Its encode passes the value to a helper, casts
 * the target to ObjectEncoderContext and then throws, so it never writes a field or returns
 * normally.
 */
package vision.logging;

import com.google.firebase.encoders.ObjectEncoder;
import com.google.firebase.encoders.ObjectEncoderContext;

final class DownloadStateEncoder implements ObjectEncoder {
    static final DownloadStateEncoder INSTANCE = new DownloadStateEncoder();

    @Override
    public final void encode(Object value, Object target) {
        android.support.v4.media.session.f_2.a(value);
        ObjectEncoderContext context = (ObjectEncoderContext) target;
        // Always fails with a NullPointerException.
        throw null;
    }

    private DownloadStateEncoder() {
    }
}
