package flipboard.model;

/** Three perRow-3 bricks shown in one row: this one, secondColumn and thirdColumn. */
public class TripleBrick extends ConfigBrick {
    public ConfigBrick secondColumn;
    public ConfigBrick thirdColumn;

    /** Copies the first brick's fields into this one. */
    public void setBrick(ConfigBrick brick) {
        smallURL = brick.smallURL;
        mediumURL = brick.mediumURL;
        largeURL = brick.largeURL;
        imageURL = brick.imageURL;
        width = brick.width;
        height = brick.height;
        perRow = brick.perRow;
        section = brick.section;
        showTitle = brick.showTitle;
        showAddButton = brick.showAddButton;
        showAuthor = brick.showAuthor;
    }

    @Override
    public boolean isTripleBrick() {
        return true;
    }
}
