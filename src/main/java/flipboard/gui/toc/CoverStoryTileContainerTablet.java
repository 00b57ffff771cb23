/*
 * Acts as a tablet cover-story tile container whose tiles cannot be edited or selected and are
 * always built as CoverStoryTileTabletView. When the section ends an update and has items, it
 * passes those items to the TOC page, cast to TOCCoverStoryPageTablet, if the update metadata
 * reports changes or the tile's provenance text is still empty.
 */
package flipboard.gui.toc;

import android.content.Context;

import flipboard.gui.FLStaticTextView;
import flipboard.service.Section;
import flipboard.toolbox.JavaUtil;

import java.util.Map;

public class CoverStoryTileContainerTablet extends TileContainer {


    public CoverStoryTileContainerTablet(Context context, Section section) {
        super(context, section);
    }

    @Override
    public boolean canEdit() {
        return false;
    }

    public FLStaticTextView getCoverStoryProvenanceView() {
        // Relies on currentTile being a CoverStoryTileTabletView, the type createTileView returns.
        return ((CoverStoryTileTabletView) currentTile).getCoverStoryProvenanceView();
    }

    @Override
    public boolean isSelectable() {
        return false;
    }

    @Override
    public void onChanged(final Section section, final Section.Message message, Object meta) {
        super.onChanged(section, message, meta);
        switch (message) {
            case END_UPDATE: {
                if (section.hasItems()) {
                    final Map<String, Object> metadata = (Map<String, Object>) meta;
                    CoverStoryTileTabletView coverStoryTileTabletView = ((CoverStoryTileTabletView) currentTile);
                    // A missing "changes" key counts as no changes, so a refresh then happens only
                    // while the provenance text is empty.
                    boolean hasChanges = metadata.containsKey("changes") && ((Boolean) metadata.get("changes"));
                    if (hasChanges || JavaUtil.isEmpty(coverStoryTileTabletView.provenanceView.getText())) {
                        ((TOCCoverStoryPageTablet)getTOCPage()).onItemsAvailable(section.getItems());
                    }
                }
            }
            break;
        }
    }

    @Override
    public TileView createTileView(boolean asPlaceHolder) {
        return new CoverStoryTileTabletView(this, asPlaceHolder);
    }
}
