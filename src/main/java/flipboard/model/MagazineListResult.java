package flipboard.model;

import java.util.List;

import flipboard.model.flapresponse.FlipboardBaseResponse;

/** A user's (or contributor's) magazines. */
public class MagazineListResult extends FlipboardBaseResponse {
    public List<Magazine> magazines;
}
