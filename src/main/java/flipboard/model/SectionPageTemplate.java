/*
 * Describes a page layout template: a name, size bounds in dp and a list of Areas, each a
 * rectangle given as fractions of the page. isValid checks that every area fits inside the unit
 * square. getAreas picks the landscape list only when one exists. When the portrait list is used
 * in landscape, Area getters swap the axes unless the area is flagged as landscape-specific. The
 * is* predicates compare name with the TEMPLATE constants.
 */
package flipboard.model;

import flipboard.json.JsonSerializable;

import java.util.List;

public class SectionPageTemplate extends JsonSerializable {
    public static final String TEMPLATE_PARTY_4 = "Party of 4";
    public static final String TEMPLATE_TOP3 = "Top 3";
    public static final String TEMPLATE_TOP3_DAV = "Top 3 DaV";
    public static final String TEMPLATE_TOP2_DAV = "Top 2 DaV";
    public static final String TEMPLATE_TOP3_NOT_IMMERSIVE = "Top 3 Not Immersive";
    public static final String TEMPLATE_BACKUP = "Backup";
    public static final String TEMPLATE_BACKUP_HALF_PICTURE = "Backup Half Picture";
    public static final String TEMPLATE_PARTY_OF_4_SECTION_COVER = "Party of 4 Section Cover";
    public static final String TEMPLATE_AD_SECTION_COVER = "Ad Section Cover";
    public static final String TEMPLATE_CHOICE_SECTION_COVER = "Choice Section Cover";
    public String name;
    public String description;
    public boolean dontUseNormally;
    public float maxFrequency;
    public int minWidthDp;
    /**
     * The maximum bounds default to Integer.MAX_VALUE, so a template that omits them has no upper
     * limit; the minimums default to 0.
     */
    public int maxWidthDp = Integer.MAX_VALUE;
    public int minHeightDp;
    public int maxHeightDp = Integer.MAX_VALUE;
    public List<String> types;
    public List<Area> areas;
    public List<Area> areasLandscape;
    public boolean allowedAsFirstPage;
    public boolean allowedAsFirstPageForPriorityOrdered;

    public List<Area> getAreas(boolean isPortrait) {
        // Portrait always uses areas; landscape uses areasLandscape when present, otherwise the
        // portrait areas, which the Area getters then rotate.
        if (isPortrait || areasLandscape == null) {
            return areas;
        }
        return areasLandscape;
    }

    public boolean isValid() {
        // Null areas fails validation, while an empty list passes because the loop has nothing to
        // reject.
        if (areas == null) {
            return false;
        }
        for (Area area : areas) {
            // Each area needs a positive size and must lie within 0 to 1 on both axes; e.g. x 0.5
            // with width 0.6 ends at 1.1 and fails, while x 0.5 with width 0.5 ends exactly at 1
            // and passes.
            if (area.height <= 0 || area.width <= 0) {
                return false;
            }
            if (area.x < 0 || area.x + area.width > 1) {
                return false;
            }
            if (area.y < 0 || area.y + area.height > 1) {
                return false;
            }
        }
        return true;
    }

    public int getNumberOfItems() {
        // Throws if areas is null, which isValid rejects, so validate first.
        return areas.size();
    }

    public boolean isPartyOf4() {
        return TEMPLATE_PARTY_4.equals(name);
    }

    public boolean isTop3() {
        return TEMPLATE_TOP3.equals(name);
    }

    public boolean isTop3Dav() {
        return TEMPLATE_TOP3_DAV.equals(name);
    }

    public boolean isTop2Dav() {
        return TEMPLATE_TOP2_DAV.equals(name);
    }

    public boolean isTop3NotImmersive() {
        return TEMPLATE_TOP3_NOT_IMMERSIVE.equals(name);
    }

    public boolean isBackUp() {
        return TEMPLATE_BACKUP.equals(name);
    }

    public boolean isBackUpBackupHalfPicture() {
        return TEMPLATE_BACKUP_HALF_PICTURE.equals(name);
    }

    public boolean isPartyOf4SectionCover() {
        return TEMPLATE_PARTY_OF_4_SECTION_COVER.equals(name);
    }

    public boolean isAdSectionCover() {
        return TEMPLATE_AD_SECTION_COVER.equals(name);
    }

    public boolean isChoiceSectionCover() {
        return TEMPLATE_CHOICE_SECTION_COVER.equals(name);
    }

    public boolean isAllowedAsFirstPage(boolean isPriorityOrdered) {
        // A template allowed for priority-ordered pages is allowed in both cases, while plain
        // allowedAsFirstPage applies only when the page is not priority ordered.
        return allowedAsFirstPageForPriorityOrdered || (allowedAsFirstPage && !isPriorityOrdered);
    }

    public static class Area extends JsonSerializable {
        public float x;
        public float y;
        public float width;
        public float height;
        public boolean fullBleedPortrait;
        public boolean fullBleedLandscape;
        public List<String> allowedTypes;
        public String dividerColor;
        public float dividerHeightDp = -1;
        public float dividerGapDp = -1;
        public boolean landscapeArea;

        public float getX(boolean isPortrait) {
            // In landscape, an area not flagged landscapeArea is rotated by swapping x with y, and
            // the other getters swap width with height; e.g. x 0, y 0.5, width 1, height 0.5
            // becomes x 0.5, y 0, width 0.5, height 1.
            return isPortrait || landscapeArea ? x : y;
        }

        public float getY(boolean isPortrait) {
            return isPortrait || landscapeArea ? y : x;
        }

        public float getWidth(boolean isPortrait) {
            return isPortrait || landscapeArea ? width : height;
        }

        public float getHeight(boolean isPortrait) {
            return isPortrait || landscapeArea ? height : width;
        }
    }
}
