/*
 * Creates BrowserViewModel for a ViewModelProvider and passes it the repository and Application
 * given to this factory, because the view model's constructor needs both.
 */
package app.browser;

import android.app.Application;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import app.data.WebRepository;

public class BrowserViewModelFactory implements ViewModelProvider.Factory {
	private final WebRepository repository;
	private final Application application;

	public BrowserViewModelFactory(WebRepository repository, Application application) {
		this.repository = repository;
		this.application = application;
	}

	@Override
	public <T extends ViewModel> T create(Class<T> modelClass) {
		// The requested class is ignored; asking this factory for any other ViewModel type makes
		// the cast throw ClassCastException.
		return modelClass.cast(new BrowserViewModel(repository, application));
	}
}
