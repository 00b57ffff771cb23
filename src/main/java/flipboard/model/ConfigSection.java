package flipboard.model;

/** A section of the content guide; brick, when set, shows it as an image tile. */
public class ConfigSection extends ContentDrawerListItemSection {
    public ConfigBrick brick;
    public Author author;
    public String subhead;

    @Override
    public int getItemType() {
        return 4;
    }
}
