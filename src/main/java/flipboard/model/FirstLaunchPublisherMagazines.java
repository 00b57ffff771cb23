/*
 * Holds a titled list of magazines parsed from JSON.
 */
package flipboard.model;

import flipboard.json.JsonSerializable;

import java.util.List;

public class FirstLaunchPublisherMagazines extends JsonSerializable {
    public List<Magazine> magazines;
    public String title;
}
