package flipboard.service;

/** A request to the Flap server that did not succeed. */
public class FlapException extends RuntimeException {
    public FlapException() {
        super();
    }

    public FlapException(String message) {
        super(message);
    }
}
