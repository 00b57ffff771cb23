package flipboard.model;

import java.util.List;

/** The daily images column: one image a day, each with its like state. */
public class DailyImage {
    public List<Item> items;

    public static class Item {
        public String id;
        public String image;
        public String title;
        public String attribution;
        public int likeCount;
        public boolean liked;
    }

    /** Answer to liking or unliking an image; id is the image's, set by the request. */
    public static class ToggleItemLikedResponse {
        public boolean success;
        public String id;
    }
}
