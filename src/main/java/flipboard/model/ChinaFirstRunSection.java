/*
 * JSON model of one first-run section, which may nest further sections; equality and hashing rest
 * on remoteid alone.
 */
package flipboard.model;

import flipboard.json.JsonSerializable;

import java.util.List;

public class ChinaFirstRunSection extends JsonSerializable {

    public String realName;

    public String remoteid;

    public String title;

    public String subtitle;

    public String subscribers;

    public int rank;

    public String imageURL;

    public boolean isFlipboardSection;

    public List<ChinaFirstRunSection> flipboardSections;

    public boolean isSelected;

    public boolean isDivider;

    /**
     * Copies only remoteid, title and imageURL from the group; every other field keeps its
     * default.
     */
    public static ChinaFirstRunSection createFromGroup(FirstRunSectionGroup group) {
        ChinaFirstRunSection result = new ChinaFirstRunSection();
        result.remoteid = group.remoteid;
        result.title = group.title;
        result.imageURL = group.imageURL;

        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ChinaFirstRunSection that = (ChinaFirstRunSection) o;

        if (remoteid != null ? !remoteid.equals(that.remoteid) : that.remoteid != null)
            return false;

        return true;
    }

    @Override
    public int hashCode() {
        return remoteid != null ? remoteid.hashCode() : 0;
    }
}
