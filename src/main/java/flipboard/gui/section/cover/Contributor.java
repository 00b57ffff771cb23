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
        // Either field may be null, as in hashCode, so equals and hashCode agree for all
        // contributors.
        return (name == null ? that.name == null : name.equals(that.name))
                && (image == null ? that.image == null : image.equals(that.image));
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(new Object[]{name, image});
    }
}
