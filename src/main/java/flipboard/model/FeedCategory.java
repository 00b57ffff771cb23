package flipboard.model;

/** A category a magazine can be filed under. */
public class FeedCategory {
    public String id;
    public String title;

    @Override
    public String toString() {
        return title;
    }
}
