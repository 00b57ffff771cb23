/*
 * Places InteractionReportViewModel into two Dagger maps keyed by its class. BindsModule maps it
 * as a ViewModel, and KeyModule maps the identical class key to the constant true. The two entries
 * must share that key.
 */
package flipboard.cn.ui.screens.interaction;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class InteractionReportViewModel_HiltModules {
  /**
   * Private constructor: the outer class exists only to hold the nested modules.
   */
  private InteractionReportViewModel_HiltModules() {
  }

  @Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(InteractionReportViewModel.class)
    public abstract ViewModel binds(InteractionReportViewModel vm);
  }

  @Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(InteractionReportViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
