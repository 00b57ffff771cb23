package flipboard.model;

import java.util.List;

/** The content guide's spotlight carousel row. */
public class CarouselCard extends ContentDrawerListItemBase {
    public List<ConfigSection> sections;

    @Override
    public int getItemType() {
        return 14;
    }
}
