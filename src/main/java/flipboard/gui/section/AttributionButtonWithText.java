/*
 * A compound button made of an icon and a count for one attribution action. onFinishInflate looks
 * up both children, so bind and setNumber work only after inflation. bind picks the icon for the
 * action type and colours the icon and count by enabled and inverted state. setNumber shows or
 * hides the count.
 */
package flipboard.gui.section;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import flipboard.cn.R;
import flipboard.gui.FLChameleonImageView;
import flipboard.gui.FLStaticTextView;
import flipboard.model.ConfigService;
import flipboard.util.FlipboardUtil;

public class AttributionButtonWithText extends LinearLayout {

    public enum Type {
        comment,
        like,
        share,
        flip,
    }

    public FLChameleonImageView icon;
    public FLStaticTextView numberText;

    public AttributionButtonWithText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void bind(ConfigService configService, Type type, boolean enabled, boolean inverted) {
        // Share, comment and like icons come from the service config; the flip icon ignores it.
        switch (type) {
        case share:
            icon.setImageResource(FlipboardUtil.getSocialShareIcon(configService));
            break;
        case comment:
            icon.setImageResource(FlipboardUtil.getSocialCommentIcon(configService));
            break;
        case like:
            icon.setImageResource(FlipboardUtil.getSocialLikeIcon(configService));
            break;
        case flip:
            icon.setImageResource(FlipboardUtil.getSocialFlipIcon());
            break;
        }
        FlipboardUtil.setLikedState(icon, inverted, enabled);
        // Enabled takes precedence, so an enabled button is link blue even when inverted.
        if (enabled) {
            numberText.setTextColor(getResources().getColor(R.color.link_blue));
        } else if (inverted) {
            numberText.setTextColor(getResources().getColor(R.color.white));
        } else {
            numberText.setTextColor(getResources().getColor(R.color.grey_text_attribution));
        }
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        icon = (FLChameleonImageView) findViewById(R.id.image);
        numberText = (FLStaticTextView) findViewById(R.id.text);
    }

    public void setNumber(int number) {
        // Zero or negative counts hide the text with GONE, so the icon stands alone and no space
        // is kept for the count.
        if (number > 0) {
            numberText.setVisibility(VISIBLE);
            numberText.setText(String.valueOf(number));
        } else {
            numberText.setVisibility(GONE);
        }
    }
}
