/*
 * Shows a horizontal row of contributor avatars and, for public sections, a trailing invite
 * button, and reveals them with an animation once every avatar has its image. setContributors
 * records the section and builds the row in a runnable posted to the view. Each avatar then
 * reports through onIconReady, which counts ready views on the main thread against
 * contributorCount and animates them together. The invite button's click, wired through
 * CoverContributors$$ViewBinder, runs inviteContributors, which shares the section by email and
 * logs the tap.
 */
package flipboard.gui.section.cover;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import flipboard.activities.FlipboardActivity;
import flipboard.cn.R;
import flipboard.service.Account;
import flipboard.service.FlapClient;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.toolbox.AndroidUtil;
import flipboard.toolbox.rx.BindTransformer;
import flipboard.toolbox.rx.ObserverAdapter;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.util.Load;
import flipboard.util.share.SocialHelper;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Action1;

public class CoverContributors extends LinearLayout {
    public Section section;
    public View inviteView;
    /**
     * Number of avatars the row holds; onIconReady compares the count of ready views with it, and
     * it is set before any avatar in the loop can report.
     */
    public int contributorCount = 0;
    /**
     * Half the screen width, the x each view slides in from in revealAction; it stays zero until
     * setContributors' runnable runs.
     */
    public int halfWidth = 0;

    public final OvershootInterpolator overshootInterpolator;
    /**
     * Avatars whose image is set, in the order they became ready rather than layout order.
     */
    public final List<View> loadedViews;
    public final ButterKnife.Action<View> revealAction;

    public CoverContributors(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CoverContributors(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        loadedViews = new ArrayList<>(6);
        overshootInterpolator  = new OvershootInterpolator();
        // Starts each view shifted so it sits at x = halfWidth, then slides it back to its
        // laid-out place over 200 ms with overshoot; e.g. with halfWidth 540, a view at left 120
        // starts at translationX 420.
        revealAction = new ButterKnife.Action<View>() {
            @Override
            public void apply(View view, int index) {
                view.setTranslationX(halfWidth - view.getLeft());
                view.setVisibility(VISIBLE);
                view.animate()
                        .setDuration(200)
                        .translationX(0)
                        .setInterpolator(overshootInterpolator)
                        .start();
            }
        };
        setOrientation(HORIZONTAL);
    }

    public void setContributors(final List<Contributor> contributors, Section section, final boolean isPublic) {
        this.section = section;

        post(new Runnable() {
            @Override
            public void run() {
                LayoutInflater inflater = LayoutInflater.from(getContext());

                int totalWidth = AndroidUtil.getScreenWidth();
                halfWidth = totalWidth / 2;
                int iconSize = getResources().getDimensionPixelSize(R.dimen.author_icon_size);
                int smallMargin = getResources().getDimensionPixelSize(R.dimen.section_item_container_padding);

                // Caps the row at six icons and at how many icon widths fit the screen, e.g. a
                // 1080 px screen with 144 px icons gives min(6, 7) = 6, and a public section then
                // keeps 5.
                int maxIconCount = Math.min(6, totalWidth / iconSize);
                // one slot is kept for the invite button
                maxIconCount = isPublic ? maxIconCount - 1 : maxIconCount;
                // Contributors beyond the cap are dropped; an empty list leaves contributorCount
                // at 0, so onIconReady never fires and the invite button, if added, stays
                // invisible.
                contributorCount = Math.min(contributors.size(), maxIconCount);
                for (int i = 0; i < contributorCount; i++) {
                    Contributor contributor = contributors.get(i);
                    final ImageView view = new ImageView(getContext());
                    final int lp = getResources().getDimensionPixelOffset(R.dimen.author_icon_size);
                    view.setLayoutParams(new LayoutParams(lp, lp));
                    // Stays invisible but takes part in layout, so revealAction can read its final
                    // left position.
                    view.setVisibility(INVISIBLE);
                    // A missing or invalid image URL falls back to the default avatar and counts
                    // as ready at once, and so does a failed load in onError.
                    if (contributor.image == null || !contributor.image.hasValidUrl()) {
                        view.setImageResource(R.drawable.avatar_default);
                        onIconReady(view);
                    } else {
                        Load.with(getContext()).asBitmap()
                                .load(contributor.image)
                                .observe(lp, lp)
                                .subscribe(new ObserverAdapter<Bitmap>() {
                                    @Override
                                    public void onNext(Bitmap result) {
                                        view.setImageBitmap(result);
                                        onIconReady(view);
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        view.setImageResource(R.drawable.avatar_default);
                                        onIconReady(view);
                                    }
                                });
                    }
                    // Every icon but the last gets a right margin, and with an invite button the
                    // last icon gets one too, to space it from the button.
                    if (i < contributorCount - 1 || isPublic) {
                        ((MarginLayoutParams) view.getLayoutParams()).setMargins(0, 0, smallMargin, 0);
                    }
                    addView(view);
                }
                if (isPublic) {
                    inviteView = inflater.inflate(R.layout.section_cover_invite_contributor_button, CoverContributors.this, false);
                    inviteView.setVisibility(INVISIBLE);
                    addView(inviteView);
                    // Binding happens only after the invite button is added, since the binder
                    // requires its id and would fail without it.
                    ButterKnife.bind(CoverContributors.this);
                }
            }
        });
    }

    /**
     * Requests a share link for the section and, when it arrives, sends an email invite and logs
     * the tap; all the work happens in doOnNext, and the view's context must be a
     * FlipboardActivity or the cast throws.
     */
    public void inviteContributors() {
        final FlipboardActivity activity = (FlipboardActivity) getContext();
        FlapClient.shareSection(activity,
                section.getSectionId(), section.getTitle(), section.getImage(), true)
                .doOnNext(new Action1<Pair<String, String>>() {
                    @Override
                    public void call(Pair<String, String> stringStringPair) {
                        // The pair carries the short URL first and a title second.
                        String shortUrl = stringStringPair.first;
                        String title = stringStringPair.second;
                        Account user = FlipboardManager.instance.getUser().getAccount("flipboard");
                        // Around the shareScreenshotByEmail call, the row is shown without the
                        // invite button and shifted right by half the button's width plus its
                        // margin, which centers the avatars; both are restored right after.
                        inviteView.setVisibility(INVISIBLE);
                        setTranslationX((inviteView.getWidth() + getResources().getDimensionPixelSize(R.dimen.section_item_container_padding)) / 2f);
                        SocialHelper.shareScreenshotByEmail(activity, user.getName(),section.getTitle(), shortUrl, title);
                        setTranslationX(0);
                        inviteView.setVisibility(VISIBLE);
                        UsageEvent.create(UsageEvent.EventAction.tap_invite_contributor, UsageEvent.EventCategory.general)
                                .set(UsageEvent.CommonEventData.magazine_id, section.getSectionId())
                                .set(UsageEvent.CommonEventData.url, shortUrl)
                                .set(UsageEvent.CommonEventData.partner_id, section.getPartnerId())
                                .set(UsageEvent.CommonEventData.target_id, UsageEvent.InviteTarget.email)
                                .set(UsageEvent.CommonEventData.nav_from, "magazine_cover")
                                .submit();
                    }
                })
                .compose(BindTransformer.<Pair<String, String>>bindView(this))
                .subscribe(new ObserverAdapter<Pair<String, String>>());
    }

    public void onIconReady(final View view) {
        // Image callbacks may arrive off the main thread, and hopping to it keeps every add to
        // loadedViews and the reveal check on one thread.
        FlipboardManager.instance.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                loadedViews.add(view);
                // The reveal fires once, when the last avatar reports, e.g. on the third call for
                // three contributors; a single avatar with no invite button scales up in place
                // instead of sliding in.
                if (loadedViews.size() == contributorCount) {
                    if (contributorCount == 1 && inviteView == null) {
                        view.setScaleX(0);
                        view.setScaleY(0);
                        view.setVisibility(VISIBLE);
                        view.animate()
                                .setDuration(200)
                                .scaleX(1)
                                .scaleY(1)
                                .setInterpolator(overshootInterpolator)
                                .start();
                    } else {
                        // Copies the list, so the invite button, laid out after the avatars, joins
                        // the reveal without entering loadedViews and upsetting the count.
                        List<View> views = new ArrayList<>(loadedViews);
                        View inviteButton = inviteView;
                        if (inviteButton != null) {
                            views.add(inviteButton);
                        }
                        ButterKnife.apply(views, revealAction);
                    }
                }
            }
        });
    }
}
