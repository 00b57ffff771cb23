package flipboard.model;

import flipboard.model.flapresponse.FlipboardBaseResponse;

/** A Flap response whose payload is one value, in result. */
public class FlapObjectResult<T> extends FlipboardBaseResponse {
    public T result;
}
