package flipboard.cn.ui.screens.comment;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

/**
 * Holds the Hilt modules that register InteractionCommentViewModel in the view model maps keyed by its class.
 */
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class InteractionCommentViewModel_HiltModules {
  private InteractionCommentViewModel_HiltModules() {
  }

  @Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * Puts InteractionCommentViewModel into the ViewModel map under its class key.
     */
    @Binds
    @IntoMap
    @LazyClassKey(InteractionCommentViewModel.class)
    public abstract ViewModel binds(InteractionCommentViewModel vm);
  }

  @Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * Marks InteractionCommentViewModel as present in the key map; the value is always true.
     */
    @Provides
    @IntoMap
    @LazyClassKey(InteractionCommentViewModel.class)
    public static boolean provide() {
      return true;
    }
  }
}
