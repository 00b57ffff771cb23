/*
 * Binder that reads two dimension resources into a FacePileView's avatar icon size and gap width.
 * It binds no views, so it returns Unbinder.EMPTY with nothing to release.
 */
package flipboard.gui.section;

import android.content.Context;
import android.content.res.Resources;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import flipboard.cn.R;

public class FacePileView$$ViewBinder<T extends FacePileView> implements ViewBinder<T> {

    @Override
    public Unbinder bind(Finder finder, final T target, Object source) {
        Context context = finder.getContext(source);
        Resources res = context.getResources();
        target.avatarIconSize = res.getDimensionPixelSize(R.dimen.author_icon_size);
        target.avatarGapWidth = res.getDimensionPixelSize(R.dimen.item_space);
        return Unbinder.EMPTY;
    }
}
