package flipboard.model;

/** Two perRow-2 bricks shown side by side in one row: this one and childBrick. */
public class DualBrick extends ConfigBrick {
    public ConfigBrick childBrick;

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
    public boolean isDualBrick() {
        return true;
    }
}
