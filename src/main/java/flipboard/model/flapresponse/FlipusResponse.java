package flipboard.model.flapresponse;

import android.util.Pair;

import java.util.List;
import java.util.Map;

/**
 * The answer of the flip-us link shortener: the short link (flus) and, per article URL, what the
 * page offers to flip (flip).
 */
public class FlipusResponse extends FlipboardBaseResponse {
    public FlusData flus;
    public Map<String, FlipData> flip;

    /** The first article URL and its flip data, or (null, null). */
    public Pair<String, FlipData> getFlipData() {
        if (flip != null) {
            for (Map.Entry<String, FlipData> e : flip.entrySet()) {
                return new Pair<>(e.getKey(), e.getValue());
            }
        }
        return new Pair<>(null, null);
    }

    public static class FlusData {
        public boolean ok;
        public String url;
    }

    public static class FlipData {
        public String title;
        public List<FlipDataImage> images;

        public static class FlipDataImage {
            public String smallURL;
            public String mediumURL;
            public String largeURL;

            public String getSmallestImageUrl() {
                return smallURL != null ? smallURL : mediumURL != null ? mediumURL : largeURL;
            }
        }
    }
}
