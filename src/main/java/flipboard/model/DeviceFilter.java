package flipboard.model;

import java.util.List;

/** Device conditions of a device section: any one matching list entry selects the device. */
public class DeviceFilter {
    public List<String> models;
    public List<String> brands;
    public List<String> locales;
    public List<String> manufacturers;
}
