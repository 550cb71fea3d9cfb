/*
 * Lets ViewModelProvider build AppUpdateViewModel with the AppUpdater passed to this factory.
 */
package appupdate.viewmodel;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import app.update2.AppUpdater;

public class AppUpdateViewModelFactory implements ViewModelProvider.Factory {

    private AppUpdater source;

    public AppUpdateViewModelFactory(AppUpdater source) {
        this.source = source;
    }

    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        // Accepts AppUpdateViewModel or any supertype such as ViewModel; any other requested class
        // throws.
        if (modelClass.isAssignableFrom(AppUpdateViewModel.class)) {
            return (T) new AppUpdateViewModel(source);
        }
        throw new IllegalArgumentException("Unknown ViewModel class");
    }

}
