/*
 * Builds the ThemeSelectorViewModel with a theme provider, application and mode flag, which the
 * default factory cannot pass. create returns that model for every requested class, and createVM
 * fetches it through the owner's ViewModelStore.
 */
package app.viewmodel;

import android.app.Application;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;

import theme.ThemeListProvider;

public class ViewModelFactory implements ViewModelProvider.Factory {
	private final ThemeListProvider provider;
	private final Application application;
	private final boolean option;

	public ViewModelFactory(ThemeListProvider provider, Application application, boolean option) {
		this.provider = provider;
		this.application = application;
		this.option = option;
	}

	@Override
	public <T extends ViewModel> T create(Class<T> modelClass) {
		// Asking for any other class makes cast throw ClassCastException.
		return modelClass.cast(new ThemeSelectorViewModel(provider, application, option));
	}

	public ThemeSelectorViewModel createVM(ViewModelStoreOwner owner) {
		// If the owner's store already holds a ThemeSelectorViewModel, that instance comes back
		// and this factory's arguments go unused.
		return new ViewModelProvider(owner, this).get(ThemeSelectorViewModel.class);
	}
}
