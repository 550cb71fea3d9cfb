/*
 * Whatever value reaches then is ignored, and the step returns the result of the downloader's
 * ensureModelDownloaded call.
 */
package app.model;

import app.model4.ModelDownloader;

import h4.k_2;
import h4.l_2;

final class ModelDownloadStep implements k_2 {
    private final ModelDownloader downloader;

    ModelDownloadStep(ModelDownloader modelDownloaderImpl) {
        this.downloader = modelDownloaderImpl;
    }

    @Override
    public final l_2 then(Object obj) {
        return this.downloader.ensureModelDownloaded();
    }
}
