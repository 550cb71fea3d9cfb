/*
 * Holds a manager, a model file and a listener so that a later run loads that file through
 * ModelManager.loadModel and passes that same listener along.
 */
package app.model;

import app.modelfile.ModelFile;

import h4.m_2;

final class ModelLoadTask implements Runnable {
    private final m_2 listener;
    private final ModelManager manager;
    private final ModelFile modelFile;

    ModelLoadTask(ModelManager modelManager, ModelFile modelFile, m_2 modelLoadStatusListener) {
        this.manager = modelManager;
        this.modelFile = modelFile;
        this.listener = modelLoadStatusListener;
    }

    @Override
    public final void run() {
        this.manager.loadModel(this.modelFile, this.listener);
    }
}
