package flipboard.model;

import android.graphics.Color;

/** The colours and chrome of a pagebox. */
public class PageboxStyle {
    public String backgroundColor;
    public String titleColor;
    public String textColor;
    public String tintColor;
    public Image logo;
    public boolean showImages = true;
    public boolean alwaysShowChrome;

    /** A colour such as "#RRGGBB"; transparent when unset or unreadable. */
    public static int parseColor(String color) {
        try {
            return color != null ? Color.parseColor(color) : Color.TRANSPARENT;
        } catch (IllegalArgumentException e) {
            return Color.TRANSPARENT;
        }
    }
}
