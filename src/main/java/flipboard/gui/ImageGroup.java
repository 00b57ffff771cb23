package flipboard.gui;

import java.util.ArrayList;
import java.util.List;

import flipboard.model.Image;

/**
 * The images of an {@link FLMediaViewGroup} and where each one goes, as fractions of the group's
 * size: one image fills the group, two sit side by side, three put the first on the left half and
 * stack the others on the right, four make a 2x2 grid.
 */
public class ImageGroup {
    public static final int MAX_IMAGES = 4;

    /** One cell; all values are fractions of the group's width or height. */
    public static class ImageLayout {
        public final float left;
        public final float top;
        public final float width;
        public final float height;

        public ImageLayout(float left, float top, float width, float height) {
            this.left = left;
            this.top = top;
            this.width = width;
            this.height = height;
        }
    }

    public final List<Image> images = new ArrayList<>();
    public final List<ImageLayout> layouts = new ArrayList<>();

    /** Keeps at most {@link #MAX_IMAGES} images and lays them out by their count. */
    public void setImages(List<Image> imageList) {
        images.clear();
        layouts.clear();
        if (imageList != null) {
            images.addAll(imageList.subList(0, Math.min(imageList.size(), MAX_IMAGES)));
        }
        switch (images.size()) {
            case 1:
                layouts.add(new ImageLayout(0f, 0f, 1f, 1f));
                break;
            case 2:
                layouts.add(new ImageLayout(0f, 0f, 0.5f, 1f));
                layouts.add(new ImageLayout(0.5f, 0f, 0.5f, 1f));
                break;
            case 3:
                layouts.add(new ImageLayout(0f, 0f, 0.5f, 1f));
                layouts.add(new ImageLayout(0.5f, 0f, 0.5f, 0.5f));
                layouts.add(new ImageLayout(0.5f, 0.5f, 0.5f, 0.5f));
                break;
            case 4:
                layouts.add(new ImageLayout(0f, 0f, 0.5f, 0.5f));
                layouts.add(new ImageLayout(0.5f, 0f, 0.5f, 0.5f));
                layouts.add(new ImageLayout(0f, 0.5f, 0.5f, 0.5f));
                layouts.add(new ImageLayout(0.5f, 0.5f, 0.5f, 0.5f));
                break;
            default:
                break;
        }
    }

    public int size() {
        return images.size();
    }

    public Image getImage(int index) {
        return images.get(index);
    }

    public ImageLayout getLayout(int index) {
        return layouts.get(index);
    }
}
