package flipboard.model;

/** One entry of the config's Pins list: the SHA-1 hash of a valid pin. */
public class PinWrapper {
    public String pin;
}
