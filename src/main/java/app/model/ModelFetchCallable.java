/*
 * Defers fetching one model file until call runs, and returns whatever ModelManager.fetchModel
 * gives for the file captured at construction.
 */
package app.model;

import app.modelfile.ModelFile;

import java.util.concurrent.Callable;

final class ModelFetchCallable implements Callable {
    private final ModelManager manager;
    private final ModelFile modelFile;

    ModelFetchCallable(ModelManager modelManager, ModelFile modelFile) {
        this.manager = modelManager;
        this.modelFile = modelFile;
    }

    @Override
    public final Object call() {
        return this.manager.fetchModel(this.modelFile);
    }
}
