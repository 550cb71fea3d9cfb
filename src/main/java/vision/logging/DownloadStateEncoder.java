package vision.logging;

/**
 * Stateless singleton registered for DownloadState; encode never returns normally.
 */
final class DownloadStateEncoder implements j5.e_2 {
    static final DownloadStateEncoder INSTANCE = new DownloadStateEncoder();

    @Override
    public final void encode(Object value, Object target) {
        android.support.v4.media.session.f_2.a(value);
        j5.f_2 context = (j5.f_2) target;
        // Always fails with a NullPointerException.
        throw null;
    }

    private DownloadStateEncoder() {
    }
}
