package flipboard.gui.section.item;

import flipboard.model.SidebarGroup;

/**
 * An item view that shows a pagebox (a sidebar group of items) on a section page.
 */
public interface PageboxView extends SectionViewHolder {
    void setPagebox(SidebarGroup pagebox);
}
