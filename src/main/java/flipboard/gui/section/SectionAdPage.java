/*
 * A section page that holds one ad. The constructor stores the ad, hides the header view if the
 * superclass created one, and marks the page as an image page. The score overlay draws nothing.
 */
package flipboard.gui.section;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import flipboard.model.Ad;
import flipboard.service.Section;

public class SectionAdPage extends SectionPage {
    public Ad ad;

    public SectionAdPage(Context context, Group group, Section section, String usageNavFrom, Ad ad) {
        super(context, group, section, usageNavFrom);
        this.ad = ad;
        ViewGroup view = this.headerView;
        if(view != null) {
            view.setVisibility(View.GONE);
        }
        setIsImagePage(true);
    }

    @Override
    public void drawScoreOverlay(Canvas canvas) {
    }

    public Ad getAd() {
        return ad;
    }
}
