package flipboard.flip;

import android.view.View;

/**
 * The paging calls a section fragment makes on its pager, whichever view implements it.
 */
public interface ViewPagerInterface {
  void scrollToPage(int index, boolean smoothScroll);

  int getCurrentItem();

  View getCurrentView();

  default void setCurrentItem(int index, boolean smoothScroll) {
    scrollToPage(index, smoothScroll);
  }
}
