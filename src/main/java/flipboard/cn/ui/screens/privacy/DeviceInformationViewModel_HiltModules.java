/*
 * Registers DeviceInformationViewModel in two class-keyed Dagger maps: KeyModule puts true under
 * its key, while BindsModule exposes the injected view model as a ViewModel under the same key.
 */
package flipboard.cn.ui.screens.privacy;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class DeviceInformationViewModel_HiltModules {
  private DeviceInformationViewModel_HiltModules() {
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * Static and argument-free, so Dagger can call it without a module instance; the generated
     * ProvideFactory delegates here.
     */
    @Provides
    @IntoMap
    @LazyClassKey(DeviceInformationViewModel.class)
    public static boolean provide() {
      return true;
    }
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(DeviceInformationViewModel.class)
    public abstract ViewModel binds(DeviceInformationViewModel vm);
  }
}
