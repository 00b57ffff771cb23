package flipboard.model;

/** A service a post can also be shared to; enabled when the user chose it. */
public class ServiceInfo {
    public String id;
    public boolean enabled;
}
