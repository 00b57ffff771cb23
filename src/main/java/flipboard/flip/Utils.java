package flipboard.flip;

/**
 * Progress helpers shared by {@link FlipView} and {@link PageWrapper}.
 */
public final class Utils {
  /**
   * Progress of one whole flip: a page half turns through half a circle (pi radians), which is also
   * the range of the acos in {@link FlipView#calculateFlipProgress}.
   */
  public static final float MAX_PROGRESS = (float) Math.PI;

  private Utils() {
  }

  public static float clamp(float value, float min, float max) {
    return Math.max(min, Math.min(max, value));
  }
}
