package flipboard.gui;

/**
 * Views told how far their page is from the page on screen, so they can load or free their
 * content.
 */
public interface PageOffsetListener {
    /**
     * @param isAdjacent whether the page is on screen or next to it
     * @param offset     the page's distance from the current page (Integer.MIN_VALUE when hidden)
     */
    void onPageOffsetChange(boolean isAdjacent, int offset);
}
