/*
 * Holds the list of first-run sections read from the JSON key categories.
 */
package flipboard.model;

import flipboard.json.JsonSerializable;

import java.util.List;

public class FirstLaunchCategories extends JsonSerializable {
    public List<FirstRunSection> categories;
}
