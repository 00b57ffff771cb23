/*
 * JSON model of a column with a type, a section id and a list of items. Lookups by item type scan
 * the items in order and return the first match. sortItemsByDate puts the items newest first
 * through Item.compareTo. Column equality covers type, sectionID and the whole item list, and Item
 * equality compares every field.
 */
package flipboard.model;

import androidx.annotation.NonNull;

import flipboard.json.JsonSerializable;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class Column extends JsonSerializable {
    public static final String COLUMN_SECTION_ID = "default_home";
    public static final String TYPE_DAILYIMAGE = "dailyImage";
    public static final String TYPE_RECOMMENDATION = "magazineRecommendation";

    public String sectionID;
    public String type;
    public List<Item> items;

    public static final String DAILY_SECTION_ID = "default_dailyimage";
    public static final String RECOMMEND_SECTION_ID = "default_magazinerecommendation";
    public static final String WORLDHOT_SECTION_ID = "default_worldhot";
    public static final String TYPE_WORLDHOT = "worldHot";
    public static final String COLUMN_NAV_FROM = "column";

    /**
     * Requires a non-null items list and a non-null type on each item scanned; returns null when
     * no item matches.
     */
    public Item getItem(String itemType) {
        for (Item i : items) {
            if (i.type.equals(itemType)) {
                return i;
            }
        }
        return null;
    }

    /**
     * Sorts the list in place and returns this for chaining; a null list is left as it is.
     */
    public Column sortItemsByDate() {
        if (items == null) {
            return this;
        }
        Collections.sort(items);
        return this;
    }

    /**
     * When no type matches, getItem returns null; a null entry would already have thrown during
     * that scan, so indexOf(null) gives -1. With duplicates, the first match's index is returned.
     */
    public int getItemIndex(String itemType) {
        return items.indexOf(getItem(itemType));
    }


    public boolean hasItem(String type) {
        return getItem(type) != null;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Column column = (Column) o;

        if (type != null ? !type.equals(column.type) : column.type != null) return false;
        if (sectionID != null ? !sectionID.equals(column.sectionID) : column.sectionID != null)
            return false;
        return !(items != null ? !items.equals(column.items) : column.items != null);

    }

    @Override
    public int hashCode() {
        int result = type != null ? type.hashCode() : 0;
        result = 31 * result + (sectionID != null ? sectionID.hashCode() : 0);
        result = 31 * result + (items != null ? items.hashCode() : 0);
        return result;
    }

    /**
     * One entry in a column; dateCreated alone decides its sort position.
     */
    public static class Item implements Comparable<Column.Item> {
        public String id;
        public String type;
        public String sectionID;
        public String feedTitle;
        public long dateCreated;
        public String dateID;
        public Image image;
        public String title;
        public int imageCount;
        public String dateline;
        public String[] coverlines;
        public String magazineSectionID;
        public String magazineTitle;
        public String magazineDescription;
        public String magazineAuthorDisplayName;
        public Image magazineAuthorImage;

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            Item item = (Item) o;

            if (dateCreated != item.dateCreated) return false;
            if (imageCount != item.imageCount) return false;
            if (id != null ? !id.equals(item.id) : item.id != null) return false;
            if (type != null ? !type.equals(item.type) : item.type != null) return false;
            if (sectionID != null ? !sectionID.equals(item.sectionID) : item.sectionID != null)
                return false;
            if (feedTitle != null ? !feedTitle.equals(item.feedTitle) : item.feedTitle != null)
                return false;
            if (dateID != null ? !dateID.equals(item.dateID) : item.dateID != null) return false;
            if (image != null ? !image.equals(item.image) : item.image != null) return false;
            if (title != null ? !title.equals(item.title) : item.title != null) return false;
            if (dateline != null ? !dateline.equals(item.dateline) : item.dateline != null)
                return false;
            if (!Arrays.equals(coverlines, item.coverlines)) return false;
            if (magazineSectionID != null ? !magazineSectionID.equals(item.magazineSectionID) : item.magazineSectionID != null)
                return false;
            if (magazineTitle != null ? !magazineTitle.equals(item.magazineTitle) : item.magazineTitle != null)
                return false;
            if (magazineDescription != null ? !magazineDescription.equals(item.magazineDescription) : item.magazineDescription != null)
                return false;
            if (magazineAuthorDisplayName != null ? !magazineAuthorDisplayName.equals(item.magazineAuthorDisplayName) : item.magazineAuthorDisplayName != null)
                return false;
            return !(magazineAuthorImage != null ? !magazineAuthorImage.equals(item.magazineAuthorImage) : item.magazineAuthorImage != null);
        }

        @Override
        public int hashCode() {
            int result = id != null ? id.hashCode() : 0;
            result = 31 * result + (type != null ? type.hashCode() : 0);
            result = 31 * result + (sectionID != null ? sectionID.hashCode() : 0);
            result = 31 * result + (feedTitle != null ? feedTitle.hashCode() : 0);
            result = 31 * result + (int) (dateCreated ^ (dateCreated >>> 32));
            result = 31 * result + (dateID != null ? dateID.hashCode() : 0);
            result = 31 * result + (image != null ? image.hashCode() : 0);
            result = 31 * result + (title != null ? title.hashCode() : 0);
            result = 31 * result + imageCount;
            result = 31 * result + (dateline != null ? dateline.hashCode() : 0);
            result = 31 * result + Arrays.hashCode(coverlines);
            result = 31 * result + (magazineSectionID != null ? magazineSectionID.hashCode() : 0);
            result = 31 * result + (magazineTitle != null ? magazineTitle.hashCode() : 0);
            result = 31 * result + (magazineDescription != null ? magazineDescription.hashCode() : 0);
            result = 31 * result + (magazineAuthorDisplayName != null ? magazineAuthorDisplayName.hashCode() : 0);
            result = 31 * result + (magazineAuthorImage != null ? magazineAuthorImage.hashCode() : 0);
            return result;
        }

        @Override
        public int compareTo(@NonNull Item another) {
            if (dateCreated - another.dateCreated > 0) {
                return -1;
            } else if (dateCreated - another.dateCreated < 0) {
                return 1;
            }
            return 0;
        }
    }
}
