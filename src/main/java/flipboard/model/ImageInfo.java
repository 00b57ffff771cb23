package flipboard.model;

/** An image's address and size, with the server's hints (e.g. its focus point). */
public class ImageInfo {
    public String url;
    public int width;
    public int height;
    public String hints;
    public String sourceTag;

    public String getUrl() {
        return url;
    }

    /** Where the image comes from, for the image loader's logs. */
    public String getSourceTag() {
        return sourceTag;
    }
}
