package vision.logging;

/**
 * Stateless singleton registered for CameraState; encode never returns normally.
 */
final class CameraStateEncoder implements j5.e_2 {
    static final CameraStateEncoder INSTANCE = new CameraStateEncoder();

    @Override
    public final void encode(Object value, Object target) {
        android.support.v4.media.session.f_2.a(value);
        j5.f_2 context = (j5.f_2) target;
        // Always fails with a NullPointerException.
        throw null;
    }

    private CameraStateEncoder() {
    }
}
