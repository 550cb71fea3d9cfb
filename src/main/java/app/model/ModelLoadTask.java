package app.model;

import app.modelfile.ModelFile;

import h4.m_2;

/**
 * Runs the model load on whatever thread executes it; the manager reports status through the
 * listener.
 */
final class ModelLoadTask implements Runnable {
    private final m_2 listener;
    private final ModelManager manager;

    ModelLoadTask(ModelManager modelManager, ModelFile modelFile, m_2 modelLoadStatusListener) {
        this.manager = modelManager;
        this.listener = modelLoadStatusListener;
    }

    @Override
    public final void run() {
        this.manager.loadModel(null, this.listener);
    }
}
