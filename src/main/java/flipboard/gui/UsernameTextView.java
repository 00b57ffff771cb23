/*
 * Shows a username with a verification badge after the text whenever any verified type string is
 * given. The text-to-badge padding uses the small item spacing while the badge shows and is reset
 * to zero otherwise.
 */
package flipboard.gui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import flipboard.cn.R;
import flipboard.toolbox.AndroidUtil;

public class UsernameTextView extends FLTextView {
    public UsernameTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setVerifiedType(@Nullable String verifiedType) {
        // A resource id of 0 means no drawable, so a null type clears any previous badge.
        int drawableRes = 0;
        if (verifiedType != null) {
            drawableRes = R.drawable.vip_account;
        }
        setCompoundDrawablesWithIntrinsicBounds(0, 0, drawableRes, 0);
        if (drawableRes != 0) {
            int v = getResources().getDimensionPixelSize(R.dimen.item_space_very_small);
            setCompoundDrawablePadding(v);
        } else {
            setCompoundDrawablePadding(0);
        }
    }
}
