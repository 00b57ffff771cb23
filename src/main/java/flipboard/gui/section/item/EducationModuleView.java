/*
 * Shows a pagebox card that invites the user to create an account, add a service, find friends or
 * complete the profile. Which one is chosen by the type string in the pagebox's render hints.
 * setPagebox stores the sidebar group and its hints and passes that type to setModel. updateViews
 * then fills the title, body, button label, background image and header icon from them, so
 * setPagebox must come before updateViews. bind only records the section id used for tracking, and
 * a tap records a usage event before opening the screen that matches the type.
 */
package flipboard.gui.section.item;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.annotation.NonNull;

import butterknife.ButterKnife;

import com.bytedance.applog.tracker.Tracker;

import flipboard.activities.GenericFragmentActivity;
import flipboard.activities.UpdateAccountActivity;
import flipboard.cn.R;
import flipboard.gui.GenericEducationView;
import flipboard.model.FeedItem;
import flipboard.model.SidebarGroup;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.util.ActivityUtil;
import flipboard.util.Load;

/**
 * Pagebox item that asks the user to find friends, create an account, add a service or complete the profile.
 *
 */
public class EducationModuleView extends GenericEducationView<String> implements PageboxView {
    public String sectionId;
    public SidebarGroup sidebarGroup;
    public SidebarGroup.RenderHints renderHints;

    @Override
    public void updateViews() {
        int buttonTextResource = 0;

        // The type selects only the button label. Title, body and images come from the group and
        // hints in the same way for every type.
        switch (model) {
            case "pageboxCreateAccount":
                buttonTextResource = R.string.edu_create_an_account_button;
                break;

            case "pageboxAddService":
                buttonTextResource = R.string.edu_add_social_account_button;
                break;

            case "pageboxFindFriends":
                buttonTextResource = R.string.edu_find_friends_button;
                break;

            case "pageboxCompleteProfile":
                buttonTextResource = R.string.edit_profile;
                break;
            default:
                // Ignored
                break;
        }

        titleTextView.setText(sidebarGroup.title);
        bodyTextView.setText(sidebarGroup.description);
        buttonView.setText(buttonTextResource);
        Load.instance(getContext()).load(renderHints.backgroundImage).into(backgroundImageView);
        headerIconView.setImageResource(R.drawable.cover_logo);
    }

    public EducationModuleView(Context context) {
        super(context);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        ButterKnife.bind(this);
        // Both the background image and the button send their taps to this view's onClick.
        backgroundImageView.setOnClickListener(this);
        buttonView.setOnClickListener(this);
    }

    @Override
    public void bind(Section section, FeedItem item) {
        // A null section leaves the previous sectionId in place, so the tap event reports that
        // value, or null if none was ever set.
        if (section != null) {
            this.sectionId = section.getSectionId();
        }
    }

    @Override
    public FeedItem getItem() {
        return null;
    }

    @NonNull
    @Override
    public View getView() {
        return this;
    }

    @Override
    public boolean setTopPadding(int pixels) {
        return false;
    }

    @Override
    public void setActionClickListener(int index, OnClickListener onClickListener) {
    }

    public final void trackTap() {
        // Records the section, display style, group usage type and page index of the tap. It reads
        // renderHints and sidebarGroup, so setPagebox must have run first.
        UsageEvent.create(UsageEvent.EventAction.pagebox_tap, UsageEvent.EventCategory.section)
                .set(UsageEvent.CommonEventData.section_id, sectionId)
                .set(UsageEvent.CommonEventData.display_style, renderHints.type)
                .set(UsageEvent.CommonEventData.type, sidebarGroup.usageType)
                .set(UsageEvent.CommonEventData.page_num, renderHints.pageIndex)
                .submit();
    }

    @Override
    public void onClick(@NonNull View v) {
        Tracker.onClick(v);

        // Without a model, nothing is tracked or opened.
        if (model == null) {
            return;
        }
        // The tap is recorded before routing, so it is counted even for a type that no branch
        // below handles.
        trackTap();
        Intent intent;
        switch (model) {
            case "pageboxCreateAccount":
                ActivityUtil.INSTANCE.startLogin(getContext(), "pagebox");
                break;
            case "pageboxAddService":
                String yourAccountString = getResources().getString(R.string.your_accounts);
                // Opens the generic fragment screen with the accounts title, the value 2 and the
                // string pagebox.
                intent = GenericFragmentActivity.createIntent(getContext(), yourAccountString, 2,
                        "pagebox");
                getContext().startActivity(intent);
                break;
            case "pageboxFindFriends":
                // Reads the uid of the manager's current user to open people search for that user.
                ActivityUtil.INSTANCE.openFindPeople(getContext(), FlipboardManager.instance.getUser().uid, "pagebox");
                break;
            case "pageboxCompleteProfile":
                intent = new Intent(getContext(), UpdateAccountActivity.class);
                getContext().startActivity(intent);
                break;
            default:
                // Ignored
                break;
        }
    }

    @Override
    public void setPagebox(SidebarGroup sidebarGroup) {
        this.sidebarGroup = sidebarGroup;
        // setModel receives the hint type, which is the string that the switches in updateViews
        // and onClick match against.
        renderHints = sidebarGroup.getPageboxHints();
        setModel(renderHints.type);
    }
}
