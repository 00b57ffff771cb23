package flipboard.model.flapresponse;

import flipboard.json.JsonSerializable;

/**
 * The fields every response of the Flap server carries: whether the request succeeded, its
 * status code and, on failure, an error code and messages (displaymessage is meant for the user).
 */
public class FlipboardBaseResponse extends JsonSerializable {
    public boolean success;
    public int code;
    public int errorcode;
    public String errormessage;
    public String displaymessage;
    public long time;
}
