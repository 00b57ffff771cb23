/*
 * Gives drawable resources names to be looked up by: each constant is the int id of the R.drawable
 * field it copies, under that field's name or its camelCase form.
 */
package flipboard.app;

/**
 * Resource ids of the drawables the older screens read under these names (R.drawable).
 */
public final class DrawableIds {

    /**
     * Private and empty, so nothing creates an instance of this constant holder.
     */
    private DrawableIds() {
    }

    public static final int ad_image_foreground = R.drawable.ad_image_foreground;
    public static final int albumImageForeground = R.drawable.album_image_foreground;
    /**
     * The audio state ids and the button ids are separate drawables each; renaming a constant here
     * changes only the Java name, not the resource it points to.
     */
    public static final int audioBuffering = R.drawable.audio_buffering;
    public static final int audioNotPlaying = R.drawable.audio_not_playing;
    public static final int audioPlaying = R.drawable.audio_playing;
    public static final int bufferingButton = R.drawable.buffering_button;
    public static final int default_avatar = R.drawable.default_avatar;
    public static final int hintArrowPulse = R.drawable.hint_arrow_pulse;
    public static final int hintBubbleLeft = R.drawable.hint_bubble_left;
    public static final int hintBubbleRight = R.drawable.hint_bubble_right;
    public static final int image_foreground = R.drawable.image_foreground;
    public static final int itemImageForeground = R.drawable.item_image_foreground;
    public static final int playingButton = R.drawable.playing_button;
    public static final int stoppedButton = R.drawable.stopped_button;
    public static final int tapToLoad = R.drawable.tap_to_load;
}
