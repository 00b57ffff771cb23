package flipboard.model;

/** A slot of an album layout, as fractions of the album's width and height per orientation. */
public class AlbumSlot {
    public float[] portrait = new float[4];
    public float[] landscape = new float[4];

    private float[] frame(boolean isPortrait) {
        return isPortrait ? portrait : landscape;
    }

    public float getLeft(boolean isPortrait) {
        return frame(isPortrait)[0];
    }

    public float getTop(boolean isPortrait) {
        return frame(isPortrait)[1];
    }

    public float getWidth(boolean isPortrait) {
        return frame(isPortrait)[2];
    }

    public float getHeight(boolean isPortrait) {
        return frame(isPortrait)[3];
    }
}
