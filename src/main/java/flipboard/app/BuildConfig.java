package flipboard.app;

import flipboard.FlavorModule;
import flipboard.toolbox.helpers.FakeStethoHelper;
import flipboard.toolbox.helpers.StethoHelper;

/**
 * Build settings of the older app: this is the release China flavour, whose HTTP clients get no
 * debugging hooks.
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final FlavorModule flavor = FlavorModule.INSTANCE;
    public static final StethoHelper clientConfigurator = new FakeStethoHelper();

    private BuildConfig() {
    }
}
