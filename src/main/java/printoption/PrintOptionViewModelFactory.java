/*
 * Creates a PrintOptionViewModel with the GlobalConfig and back-enabled flag held by this factory,
 * for use through ViewModelProvider.
 */
package printoption;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;

import com.zentalin.ilark.common.editor.GlobalConfig;

public class PrintOptionViewModelFactory implements ViewModelProvider.Factory {

    private final GlobalConfig globalConfig;
    private final boolean backEnabled;

    public PrintOptionViewModelFactory(GlobalConfig globalConfig, boolean backEnabled) {
        this.globalConfig = globalConfig;
        this.backEnabled = backEnabled;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        // Accepts PrintOptionViewModel or any supertype of it, such as ViewModel. Any other class
        // throws.
        if (modelClass.isAssignableFrom(PrintOptionViewModel.class)) {
            return (T) new PrintOptionViewModel(globalConfig, backEnabled);
        }

        throw new IllegalArgumentException("Unknown ViewModel class");
    }

    /**
     * ViewModelProvider returns the owner's existing instance if there is one, so this factory's
     * arguments apply only the first time the model is created.
     */
    public PrintOptionViewModel createVM(ViewModelStoreOwner vmStoreOwner) {
        return new ViewModelProvider(vmStoreOwner, this).get(PrintOptionViewModel.class);
    }
}
