/*
 * A content drawer entry that shows the current edition's display name, with a localized prompt as
 * its description; both are read once, at construction.
 */
package flipboard.model;

import flipboard.app.FlipboardApplication;
import flipboard.cn.R;
import flipboard.service.FlipboardManager;

public class GuideSwitch extends ContentDrawerListItemBase {
    public GuideSwitch() {
        super();
        this.title = FlipboardManager.instance.currentEdition.displayName;
        this.description = String.valueOf(FlipboardApplication.instance.getString(R.string.choose_your_content_guide_edition));
    }

    @Override
    public int getItemType() {
        return 10;
    }
}
