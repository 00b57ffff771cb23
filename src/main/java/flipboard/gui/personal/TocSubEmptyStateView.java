/*
 * Empty-state panel for the drawer's topics or people filter. It fills header text, body text,
 * button label, header icon and background image according to the model filter, and routes taps on
 * the background or the button to the matching screen. updateViews and onClick both branch on the
 * same model value.
 */
package flipboard.gui.personal;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;

import butterknife.ButterKnife;

import com.bytedance.applog.tracker.Tracker;

import flipboard.cn.R;
import flipboard.gui.GenericEducationView;
import flipboard.service.FlipboardManager;
import flipboard.util.ActivityUtil;
import flipboard.util.Load;

public class TocSubEmptyStateView extends GenericEducationView<TocDrawerListFragment.Filter> {

    public TocSubEmptyStateView(@NonNull Context context) {
        super(context);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // Binding must precede the listeners below, because they are set on bound views.
        ButterKnife.bind(this);

        // Automatically set clickable to true for backgrounds
        backgroundImageView.setOnClickListener(this);
        buttonView.setOnClickListener(this);
    }

    @Override
    public void updateViews() {
        int tileText = 0;
        int bodyText = 0;
        int buttonText = 0;
        String imageUrl = "";
        // Each filter gets its own texts and background image. Topics hide the header icon, while
        // people show a people icon. The three text ids start at 0 and are set only by these two
        // cases.
        switch (model) {
        case TOPICS:
            tileText = R.string.scrolling_toc_topics_empty_state_message_header;
            headerIconView.setVisibility(GONE);
            imageUrl = "http://cdn.example/emptystates/empty-topics-background.jpg";
            bodyText = R.string.scrolling_toc_topics_empty_state_message_body;
            buttonText = R.string.find_topics_button;
            break;
        case PEOPLE:
            tileText = R.string.scrolling_toc_people_empty_state_message_header;
            headerIconView.setImageResource(R.drawable.toc_empty_state_people_icon);
            imageUrl = "http://cdn.example/emptystates/empty-following-background.jpg";
            bodyText = R.string.scrolling_toc_people_empty_state_message_body;
            buttonText = R.string.find_people_to_follow_button;
            break;
        }
        titleTextView.setText(tileText);
        bodyTextView.setText(bodyText);
        buttonView.setText(buttonText);

        // The button is hidden when suggested follows are disabled, and nothing in this method
        // makes it visible again.
        if (!FlipboardManager.instance.getConfigSetting().EnableSuggestedFollows) {
            buttonView.setVisibility(View.GONE);
        }
        Load.with(getContext())
                .loadUrl(imageUrl)
                .into(backgroundImageView);
    }

    @Override
    public void onClick(@NonNull View v) {
        Tracker.onClick(v);
        switch (model) {
        case TOPICS:
            ActivityUtil.INSTANCE.openInAppPicker(getContext(), true, "toc_topics");
            break;
        case PEOPLE:
            // The same setting guards the people action, so with suggested follows off a tap on
            // the background does nothing for people. The current user's uid is passed along with
            // the "toc_people" label.
            if (FlipboardManager.instance.getConfigSetting().EnableSuggestedFollows) {
                String userUserName = FlipboardManager.instance.getUser().uid;
                ActivityUtil.INSTANCE.openFindPeople(getContext(), userUserName , "toc_people");
            }
            break;
        }
    }
}
