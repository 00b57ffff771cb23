package flipboard.model;

import java.util.List;

/**
 * A first-launch section added only on matching devices, at index in the selected sections
 * (a negative index appends).
 */
public class ConditionalSection {
    public Conditions conditions;
    public DeviceFilter filter;
    public int index = -1;
    public FirstRunSection section;

    public static class Conditions {
        public List<String> devices;
        public List<String> brands;
        public List<String> locales;
        public List<String> manufacturers;
    }
}
