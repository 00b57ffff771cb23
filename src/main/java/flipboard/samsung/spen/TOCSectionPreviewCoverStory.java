/*
 * Shows a table-of-contents section preview that switches between a cover-story layout (main
 * image, secondary image, title, caption) and a headline-only view. The child views are looked up
 * once inflation finishes. The two toggle methods first let the base class run its own show or
 * hide step, then pass the same mode on to showView and hideView for each child.
 */
package flipboard.samsung.spen;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import flipboard.app.ViewIds;
import flipboard.gui.FLLabelTextView;
import flipboard.gui.FLStaticTextView;

public class TOCSectionPreviewCoverStory extends TOCSectionPreview {
	FLStaticTextView headline;
	ImageView image;
	ImageView secondaryImage;
	FLLabelTextView title;
	FLStaticTextView caption;

    public TOCSectionPreviewCoverStory(Context context) {
        super(context, null);
    }

    public TOCSectionPreviewCoverStory(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TOCSectionPreviewCoverStory(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs);
    }

    @Override
    public void onFinishInflate() {
        // The superclass runs its own inflation handling before the children are looked up.
        super.onFinishInflate();
        // These lookups only work once the layout has been inflated; until this method runs, all
        // five fields are null.
        image = (ImageView) findViewById(ViewIds.cover_story_image);
        secondaryImage = (ImageView) findViewById(ViewIds.cover_story_secondary_image);
        title = (FLLabelTextView) findViewById(ViewIds.cover_story_title);
        caption = (FLStaticTextView) findViewById(ViewIds.cover_story_caption);
        headline = (FLStaticTextView) findViewById(ViewIds.cover_story_headline);
    }
    
	// The headline and the cover elements are toggled in opposite directions.
	@Override
	public final void showContent(int addMode) {
		// The base class handles its part before the children are toggled, and the same mode value
		// is passed to each child.
		super.showContent(addMode);
		showView(headline,addMode);
		hideView(image,addMode);
		hideView(secondaryImage,addMode);
		hideView(title,addMode);
		hideView(caption,addMode);
	}
	 
	@Override
	public final void hideContent(int remMode) {
		// This mirrors showContent: every view that showContent shows is hidden here, and every
		// view it hides is shown.
		super.hideContent(remMode);
		hideView(headline,remMode);
		showView(image,remMode);
		showView(secondaryImage,remMode);
		showView(title,remMode);
		showView(caption,remMode);
	}
}
