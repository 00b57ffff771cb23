package flipboard.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** What the user last did, attached to crash reports and usage events. */
public class CrashInfo {
    private static final int MAX_NETWORK_URLS = 10;

    public String lastSectionId;
    public String lastItemSectionId;
    public String lastItemId;
    public String lastItemSourceUrl;
    public String lastEnteredScreen;
    public final List<String> breadcrumbs = Collections.synchronizedList(new ArrayList<String>());
    public final List<String> networkUrls = new ArrayList<>();

    /** Keeps the last few requested URLs. */
    public synchronized void trackNetworkUrl(String url) {
        networkUrls.add(url);
        if (networkUrls.size() > MAX_NETWORK_URLS) {
            networkUrls.remove(0);
        }
    }
}
