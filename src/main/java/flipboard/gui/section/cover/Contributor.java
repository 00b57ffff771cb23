package flipboard.gui.section.cover;

import flipboard.model.Image;

import java.util.Arrays;

public class Contributor {
    public String name;
    public Image image;

    public Contributor(String name, Image image) {
        this.name = name;
        this.image = image;
    }

    @Override public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        Contributor that = (Contributor) obj;
        // Both fields must be non-null on this side: a null name or image here throws, while
        // hashCode tolerates nulls, so equals and hashCode only agree for non-null contributors.
        return name.equals(that.name) && image.equals(that.image);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(new Object[]{name, image});
    }
}
