/*
 * Stores hint counters, each set by its metric name.
 */
package flipboard.model;

@SuppressWarnings("unused")
public class HintState {
    public static final String ITEM_FLIPS = "hint_item_flips";

    public int itemFlips;

    public HintState() {
    }

    /**
     * Only ITEM_FLIPS is recognized; any other metric name is ignored.
     */
    public void setMetric(String metric, int value) {
        switch (metric) {
            case ITEM_FLIPS:
                this.itemFlips = value;
                break;
        }
    }
}
