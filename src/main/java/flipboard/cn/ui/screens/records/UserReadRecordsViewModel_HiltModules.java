/*
 * Adds UserReadRecordsViewModel to Dagger's class-keyed maps. BindsModule binds the concrete view
 * model as a ViewModel entry under its class, and KeyModule adds true under the same class key to
 * a Boolean map, so both maps hold a matching key for this view model.
 */
package flipboard.cn.ui.screens.records;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class UserReadRecordsViewModel_HiltModules {
  private UserReadRecordsViewModel_HiltModules() {
  }

  @Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(UserReadRecordsViewModel.class)
    public abstract ViewModel binds(UserReadRecordsViewModel vm);
  }

  @Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(UserReadRecordsViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
