package flipboard.model.flapresponse;

/** Whether a user name is still free. */
public class CheckUsernameResponse extends FlipboardBaseResponse {
    public boolean available;
}
