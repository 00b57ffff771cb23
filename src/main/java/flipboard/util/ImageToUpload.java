package flipboard.util;

/**
 * An image file waiting to be uploaded: the upload type token the server gave for it (sent as
 * "reserved") and the path of the file on the device.
 */
public class ImageToUpload {
    public final String type;
    public final String path;

    public ImageToUpload(String type, String path) {
        this.type = type;
        this.path = path;
    }
}
