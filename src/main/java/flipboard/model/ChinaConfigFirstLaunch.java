/*
 * JSON model holding the default first-run sections and the section groups.
 */
package flipboard.model;

import flipboard.json.JsonSerializable;

import java.util.List;

public class ChinaConfigFirstLaunch extends JsonSerializable {
    public List<ChinaFirstRunSection> defaults;
    public List<FirstRunSectionGroup> sectiongroups;
}
