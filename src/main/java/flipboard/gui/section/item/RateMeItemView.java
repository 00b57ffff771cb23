/*
 * Shows an in-feed prompt asking the user to rate the app, with yes, no and support actions wired
 * by its view binder. Yes and no each store the answer as "rate_state", both in the settings
 * preferences and on the user, and then replace the prompt with follow-up text. Yes first opens
 * the configured rating URL and swaps the views one second later. No swaps them at once, with 400
 * ms slide-and-fade animations. Support opens a help chat and requires the context to be an
 * Activity.
 */
package flipboard.gui.section.item;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import butterknife.ButterKnife;

import flipboard.cn.R;
import flipboard.gui.FLTextView;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.util.HelpshiftHelper;

public class RateMeItemView extends FrameLayout implements SectionViewHolder {
    public FeedItem item;

    public View yesButton;
    public View noButton;
    public View messageView;
    public TextView afterTopTextView;
    public TextView afterBottomTextView;
    public FLTextView supportText;

    public RateMeItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.bind(this);
        // Adds the underline flag while keeping the text's existing paint flags.
        supportText.setPaintFlags(supportText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
    }

    public void rateMe() {
        // Remember that the user has clicked yes
        FlipboardManager.instance.settingsPrefs
                .edit()
                .putString("rate_state", "yes")
                .apply();
        // The answer is stored twice, in the preferences and on the user object, with the same
        // value.
        FlipboardManager.instance.getUser().setRateState("yes");

        // Open the app rating page
        Uri appRatingURL = Uri.parse(FlipboardManager.instance.getConfigSetting().AppRatingURL);
        Intent intent = new Intent(Intent.ACTION_VIEW, appRatingURL);
        // The view's context starts the activity that displays the configured rating URL.
        getContext().startActivity(intent);

        // Show some new after message
        postDelayed(new Runnable() {
            @Override
            public void run() {
                afterTopTextView.setText(getResources().getString(R.string.confirm_email_follow_up_completion_alert_title));
                afterBottomTextView.setText(getResources().getString(R.string.section_swipe_up_for_more_content));
                afterTopTextView.setVisibility(View.VISIBLE);
                afterBottomTextView.setVisibility(View.VISIBLE);
                // INVISIBLE rather than GONE keeps the hidden views' space, so the layout does not
                // shift under the new text.
                yesButton.setVisibility(View.INVISIBLE);
                noButton.setVisibility(View.INVISIBLE);
                messageView.setVisibility(View.INVISIBLE);
            }
        }, 1000L);
    }

    public void noThanks() {
        // Remember that the user has clicked no
        FlipboardManager.instance.settingsPrefs
                .edit()
                .putString("rate_state", "no")
                .apply();
        FlipboardManager.instance.getUser().setRateState("no");

        // Show some new after message
        afterTopTextView.setText(getResources().getString(R.string.section_swipe_up_for_more_content));
        // Turned off so the buttons and the message stay drawn while they slide past this view's
        // bounds.
        setClipChildren(false);

        // Animate the three elements exits and simply show the afterTopTextView and the supportText
        yesButton.animate().translationY(yesButton.getHeight()).alpha(0).setDuration(400L).start();
        noButton.animate().translationY(noButton.getHeight()).alpha(0).setDuration(400L).start();
        messageView.animate().translationY(-messageView.getHeight()).alpha(0).setDuration(400L).start();
        afterTopTextView.setVisibility(View.VISIBLE);
        supportText.setVisibility(View.VISIBLE);
        // The follow-up text starts one height below its place and the support text one height
        // above, both fully transparent. They then animate back to offset 0 and full opacity.
        afterTopTextView.setTranslationY(afterTopTextView.getHeight());
        supportText.setTranslationY(-supportText.getHeight());
        afterTopTextView.setAlpha(0);
        supportText.setAlpha(0);
        afterTopTextView.animate().alpha(1).translationY(0).setDuration(400L).start();
        supportText.animate().alpha(1).translationY(0).setDuration(400L).start();
        // Redraws once the 400 ms animations have finished.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                RateMeItemView.this.invalidate();
            }
        }, 400L);
    }

    public void support() {
        // The cast throws ClassCastException if this view was inflated with a context that is not
        // an Activity.
        HelpshiftHelper.showChat((Activity) getContext(), "layout");
    }

    @Override
    public boolean setTopPadding(int topPadding) {
        // Ignores the requested top padding and reports false.
        return false;
    }

    @Override
    public void bind(Section section, FeedItem item) {
        this.item = item;
        // Only the item is kept, and the brand red background is set again on every bind.
        setBackgroundColor(getResources().getColor(R.color.brand_red));
    }

    @Override
    public void setActionClickListener(int actionId, OnClickListener clickListener) {
    }

    @NonNull
    @Override
    public View getView() {
        return this;
    }

    @Override
    public FeedItem getItem() {
        // Returns the item from the last bind, or null before any bind.
        return item;
    }
}
