/*
 * Holds a contributor's name and image as a plain value, with equality and hashing over both
 * fields so that instances can be compared or used as map keys.
 */
package flipboard.gui.section.cover;

import flipboard.model.Image;
import flipboard.toolbox.JavaUtil;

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
        return JavaUtil.objectsEqual(name, that.name) && JavaUtil.objectsEqual(image, that.image);
    }

    @Override
    public int hashCode() {
        // Hashes both fields in order, and Arrays.hashCode counts a null element as 0, so a
        // contributor with no image still hashes.
        return Arrays.hashCode(new Object[]{name, image});
    }
}
