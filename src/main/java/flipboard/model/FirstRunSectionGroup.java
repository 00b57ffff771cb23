/*
 * A titled, colored group of first-run sections, with its own remote id and image, parsed from
 * JSON.
 */
package flipboard.model;

import flipboard.json.JsonSerializable;

import java.util.List;

public class FirstRunSectionGroup extends JsonSerializable {
    public List<ChinaFirstRunSection> sections;
    public String remoteid, title, color, imageURL;

}
