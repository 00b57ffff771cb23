/*
 * Fills the two tile mask colors of a MagazineGridComponent from color resources, resolved against
 * the context's theme; it looks up no views, so there is nothing to release and it returns the
 * empty unbinder.
 */
package flipboard.gui.section.component;

import android.content.Context;
import android.content.res.Resources;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.Utils;
import butterknife.internal.ViewBinder;

import flipboard.cn.R;

public class MagazineGridComponent$$ViewBinder<T extends MagazineGridComponent> implements ViewBinder<T> {
    @Override
    public Unbinder bind(Finder finder, T target, Object source) {
        Context context = finder.getContext(source);
        Resources res = context.getResources();
        Resources.Theme theme = context.getTheme();
        target.selectedMask = Utils.getColor(res, theme, R.color.brand_red_60);
        target.unselectedMask = Utils.getColor(res, theme, R.color.image_foreground_darkening_gray_40);
        return Unbinder.EMPTY;
    }
}
