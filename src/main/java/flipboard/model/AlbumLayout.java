package flipboard.model;

import java.util.List;

/** One way to lay out an album's images; hidden layouts are not used. */
public class AlbumLayout {
    public boolean hidden;
    public List<AlbumSlot> portraitSlots;
    public List<AlbumSlot> landscapeSlots;

    public List<AlbumSlot> getSlots(boolean portrait) {
        return portrait ? portraitSlots : landscapeSlots;
    }
}
