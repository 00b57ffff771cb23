/*
 * Contributes PersonalInformationCollectionViewModel to two Dagger maps keyed by its class name:
 * KeyModule adds the value true, and BindsModule adds the injected view model as a ViewModel.
 */
package flipboard.cn.ui.screens.privacy;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class PersonalInformationCollectionViewModel_HiltModules {
  /**
   * Private constructor; this class only groups the two nested modules and is never instantiated.
   */
  private PersonalInformationCollectionViewModel_HiltModules() {
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(PersonalInformationCollectionViewModel.class)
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
    @LazyClassKey(PersonalInformationCollectionViewModel.class)
    public abstract ViewModel binds(PersonalInformationCollectionViewModel vm);
  }
}
