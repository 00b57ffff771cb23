package flipboard.model;

/** Metric values a native ad reports to the ad server when the user acts on it. */
public class AdNativeImpressionValues {
    public String like;
    public String share;
    public String flip;
    public String comment;
}
