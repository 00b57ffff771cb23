package flipboard.sharepackages;

import android.net.Uri;

/**
 * What one share hands to the target app: the shared image, the item id, its source and short
 * URLs, the URL of its section and the text built from them.
 */
public class SharePackage {
    public Uri imageUri;
    public String id;
    public String sourceURL;
    public String shortURL;
    public String sectionUrl;
    public String text;
}
