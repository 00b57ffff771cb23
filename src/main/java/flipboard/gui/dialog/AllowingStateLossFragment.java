/*
 * Shows the dialog the way DialogFragment.show does, by marking it shown through its internal
 * fields and adding it in a transaction, but commits with commitAllowingStateLoss so showing it
 * after the host has saved its state does not throw.
 */
package flipboard.gui.dialog;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import flipboard.gui.section.item.PostItemPhone;
import flipboard.util.ReflectionUtils;

public class AllowingStateLossFragment extends DialogFragment {
    @Override
    public void show(FragmentManager fm, String tag) {
        //通过反射设置 DialogFragment 的显示状态字段，再以 commitAllowingStateLoss 提交
        try {
            ReflectionUtils.setFieldValue(this, "mDismissed", false);
            ReflectionUtils.setFieldValue(this, "mShownByMe", true);
        } catch(Throwable t) {
            // A failed reflective write is only logged; the dialog is still added below.
            PostItemPhone.log.error("AllowingStateLossFragment:" + t.toString());
        }
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.add(this, tag);
        transaction.commitAllowingStateLoss();
    }
}
