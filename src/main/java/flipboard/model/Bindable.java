package flipboard.model;

/** A view bound to a feed item, told when the item changes. */
public interface Bindable {
    void onRefresh(ItemEvent event);
}
