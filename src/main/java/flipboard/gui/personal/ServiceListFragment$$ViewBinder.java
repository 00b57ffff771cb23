/*
 * Binds the fragment's toolbar and service list by resource id, following the Butter Knife
 * ViewBinder contract. findRequiredView looks each view up in the source, and castView casts it to
 * the field's type before it is assigned. bind returns an InnerUnbinder that holds the target.
 * unbind clears that reference once, and a second call throws IllegalStateException.
 */
package flipboard.gui.personal;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import flipboard.cn.R;
import flipboard.gui.EditableListView;
import flipboard.gui.actionbar.FLToolbar;

public class ServiceListFragment$$ViewBinder<T extends ServiceListFragment> implements ViewBinder<T> {
    @Override
    public Unbinder bind(Finder finder, T target, Object source) {
        ServiceListFragment$$ViewBinder.InnerUnbinder<T> unbinder = createUnbinder(target);
        View view;
        // The description strings name the target field and are used in the error raised when a
        // required id is not in the source view.
        view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
        target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
        view = finder.findRequiredView(source, R.id.menu_list_common, "field 'serviceList'");
        target.serviceList = finder.castView(view, R.id.menu_list_common, "field 'serviceList'");
        return unbinder;
    }

     public ServiceListFragment$$ViewBinder.InnerUnbinder<T> createUnbinder(T target) {
        return new ServiceListFragment$$ViewBinder.InnerUnbinder<>(target);
     }

    public static class InnerUnbinder<T extends ServiceListFragment> implements Unbinder {
        public T target;

        public InnerUnbinder(T target) {
            this.target = target;
        }

        public void unbind() {
            if(target == null) {
                throw new IllegalStateException("Bindings already cleared.");
            } else {
                target = null;
            }
        }
    }
}
