package flipboard.app;

/**
 * Resource ids of the animations the older screens read under these names (R.anim).
 */
public final class AnimIds {

    private AnimIds() {
    }

    public static final int hintFadeOut = R.anim.fade_out;
    public static final int lightbox_exit = R.anim.fade_out;
}
