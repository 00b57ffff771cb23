package flipboard.model;

import java.util.List;

/** services.json: the services the app can sign in to, and the read-later services. */
public class ConfigServices {
    public List<ConfigService> services;
    public List<ConfigService> readLaterServices;
}
