package flipboard.model;

import java.util.List;

import flipboard.model.flapresponse.FlipboardBaseResponse;

/** A page of users; pageKey fetches the next page. */
public class UserListResult extends FlipboardBaseResponse {
    public List<FeedSectionLink> items;
    public String pageKey;
}
