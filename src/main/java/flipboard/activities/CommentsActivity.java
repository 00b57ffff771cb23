/*
 * Shows and posts comments for one feed item within a section. onCreate resolves the section and
 * item from intent extras, chooses the config service used for posting, and fills the screen with
 * either a threaded or a global comments view; on tablets that view sits in a bottom sheet whose
 * slide also moves the input bar and fab. The input's text stream drives the fab's grow and shrink
 * animations, and the fab's click runs addNewComment, which either starts a login or posts the
 * comment, then refreshes the list and resets the input. Fields set in onCreate (section, item,
 * primaryItem, service) are read by every later callback, so those callbacks assume onCreate got
 * past its item checks.
 */
package flipboard.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorListenerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;

import butterknife.ButterKnife;

import com.flipboard.bottomsheet.BaseViewTransformer;
import com.flipboard.bottomsheet.BottomSheetLayout;
import com.jakewharton.rxbinding.widget.RxTextView;

import flipboard.app.FlipboardApplication;
import flipboard.cn.R;
import flipboard.gui.CommentsView;
import flipboard.gui.CommentsViewGlobal;
import flipboard.gui.FLMentionEditText;
import flipboard.io.NetworkManager;
import flipboard.model.AdNativeImpressionValues;
import flipboard.model.ConfigService;
import flipboard.model.FeedItem;
import flipboard.model.FlapObjectResult;
import flipboard.model.MentionLink;
import flipboard.remoteservice.RemoteServiceUtil;
import flipboard.service.DialogHandler;
import flipboard.service.FLAdManager;
import flipboard.service.FlapClient;
import flipboard.service.FlipboardManager;
import flipboard.service.ItemUtil;
import flipboard.service.Section;
import flipboard.toolbox.AndroidUtil;
import flipboard.toolbox.JavaUtil;
import flipboard.toolbox.rx.BindTransformer;
import flipboard.toolbox.rx.ObserverAdapter;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.usage.UsageHelper;
import flipboard.util.SocialCardHelper;
import flipboard.util.SocialHelper;

import java.util.List;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Comments screen for a single feed item.
 */
public final class CommentsActivity extends FlipboardActivity {
    /**
     * Views and sizes filled in by the view binder; bottomSheet stays null when the inflated
     * layout has no sheet.
     */
    View inputContainer;
    FLMentionEditText input;
    FloatingActionButton fab;
    @Nullable BottomSheetLayout bottomSheet;
    int actionBarHeight;
    int containerMargin;
    /**
     * item is the resolved feed item; primaryItem, taken from it, supplies the reply permission,
     * service name and usage data.
     */
    Section section;
    FeedItem item;
    FeedItem primaryItem;
    String itemId;
    String fromUser;
    /**
     * Service used for account checks and default share text; a successful login in addNewComment
     * replaces it.
     */
    ConfigService service;
    /**
     * Only one of comments and globalComments is set, depending on the global commentary flag at
     * creation.
     */
    @Nullable CommentsView comments;
    CommentsViewGlobal globalComments;

    /**
     * Sets only the section id, item id and nav source; the optional "from_user" and
     * "show_keyboard" extras that onCreate reads must be added by the caller.
     */
    public static Intent createIntent(@NonNull Context context, @NonNull Section section, @NonNull FeedItem item, String usage_nav_from) {
        Intent intent = new Intent(context, CommentsActivity.class);
        intent.putExtra("sid", section.getSectionId());
        intent.putExtra("item_id_string", item.getIdString());
        intent.putExtra("source", usage_nav_from);
        return intent;
    }

    /**
     * Read from the app config on every call, not cached.
     */
    public static boolean isGlobalCommentaryEnabled() {
        return FlipboardManager.instance.getAppConfig().enableGlobalCommentary;
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // finish only schedules closing, so the rest of onCreate still runs after it.
        if (!FlipboardApplication.instance.isTablet()) {
            finish();
        }
        defaultBehaviorEnabled = false;

        setContentView(R.layout.comments_screen);
        ViewStub stub = (ViewStub) findViewById(R.id.comments_content_stub);
        final boolean global = isGlobalCommentaryEnabled();
        // Tablets get a container layout that holds the bottom sheet; other devices inflate the
        // comments view itself into the stub.
        if (FlipboardApplication.instance.isTablet()) {
            stub.setLayoutResource(R.layout.comments_content);
        } else if (global) {
            stub.setLayoutResource(R.layout.global_commentary_view);
        } else {
            stub.setLayoutResource(R.layout.comments_view);
        }

        final View content = stub.inflate();
        // Binding must follow the stub inflate so the required views it looks up exist.
        ButterKnife.bind(this);

        setActionBarVisible(false);

        final Intent intent = getIntent();
        String sid = intent.getStringExtra("sid");
        // Section lookup order: the user's sections, then the remote service, and finally a new
        // flipboard section added to the user so later lookups find it.
        if (sid != null) {
            section = flipboardManager.user.getSectionById(sid);
            if (section == null) {
                section = RemoteServiceUtil.getSectionByRemoteId(sid);
            }
            if (section == null) {
                section = new Section(sid, null, "flipboard", null, false);
                FlipboardManager.instance.user.addSection(section);
            }
        }

        fromUser = intent.getStringExtra("from_user");
        // With a sender, the hint becomes the reply title formatted with that user's name.
        if (!TextUtils.isEmpty(fromUser)) {
            input.setHint(String.format(getString(R.string.reply_to_user_button_title), fromUser));
        }

        itemId = intent.getStringExtra("item_id_string");

        // Without both an item id and a section, item stays null and the activity finishes below.
        if (itemId != null && section != null) {
            item = section.findItemById(itemId);
            item = ItemUtil.resolveItem(item);
        }

        if (item != null && section != null) {
            primaryItem = item.getPrimaryItem();
            // Items with neither social context nor Google Reader origin post through the
            // flipboard service; the rest use the primary item's own service.
            if (!item.hasSocialContext() && !item.isGoogleReaderItem()) {
                service = FlipboardManager.instance.getConfigService("flipboard");
            } else {
                service = FlipboardManager.instance.getConfigService(primaryItem.service);
            }
            if (primaryItem.canReply) {
                inputContainer.setVisibility(View.VISIBLE);
                // Leave room on the right of the input for the fab.
                input.post(new Runnable() {
                    @Override
                    public void run() {
                        input.setPadding(
                                input.getPaddingLeft(),
                                input.getPaddingTop(),
                                input.getPaddingRight() + fab.getMeasuredWidth() + containerMargin,
                                input.getPaddingBottom());
                    }
                });
                input.setService(primaryItem.service);
                // clearInput reads service, so it must run after service is set above.
                clearInput();
            } else {
                inputContainer.setVisibility(View.GONE);
                fab.setVisibility(View.GONE);
            }
            // This is the default reply target; addNewComment falls back to item when the input
            // reports none.
            input.setItemReplyingTo(item);

            if (FlipboardApplication.instance.isTablet()) {
                if (global) {
                    // Inflated with the sheet as parent only for layout params, not attached;
                    // showWithSheetView attaches it later.
                    globalComments = (CommentsViewGlobal) getLayoutInflater()
                            .inflate(R.layout.global_commentary_view, bottomSheet, false);
                    globalComments.setItem(section, item, fromUser);
                    globalComments.setCommentInput(input);
                    addBottomPadding(globalComments.getList());
                } else {
                    comments = (CommentsView) getLayoutInflater()
                            .inflate(R.layout.comments_view, bottomSheet, false);
                    comments.setItem(section, item, fromUser);
                    addBottomPadding(comments.getList());
                }

                // The sheet peeks at two thirds of screen height, e.g. 1200 px on an 1800 px
                // screen.
                bottomSheet.setPeekSheetTranslation(AndroidUtil.getScreenHeight() * 2 / 3);
                bottomSheet.setShouldDimContentView(true);

                // Animation for comment input and floating action button during
                // bottom sheet transitions
                fab.setAlpha(0f);
                // Posted so the sheet is laid out before it is shown; the fab starts transparent
                // and fades in with the sheet.
                bottomSheet.post(new Runnable() {
                    @Override
                    public void run() {
                        bottomSheet.showWithSheetView(isGlobalCommentaryEnabled() ? globalComments : comments, new BaseViewTransformer() {
                            @Override
                            public final void transformView(float translation, float maxTranslation, float peekedTranslation,
                                                BottomSheetLayout parent, View child) {
                                // When replies are not allowed the input bar is gone, so nothing
                                // is animated.
                                if (inputContainer.getVisibility() == View.GONE) {
                                    return;
                                }
                                // Progress runs from 0 to 1. Example: translation 600 of max 1200
                                // gives 0.5, so the input bar sits half its height down, the fab a
                                // quarter of its height down, and the fab alpha is 0.5; at 1 both
                                // rest in place and are opaque.
                                float progress = JavaUtil.clampFloat(translation / maxTranslation, 0f, 1f);
                                inputContainer.setTranslationY(
                                        inputContainer.getHeight()
                                                - inputContainer.getHeight() * progress);
                                fab.setTranslationY(
                                        fab.getHeight() - fab.getHeight() * (0.5f + progress / 2));
                                // A hardware layer is used only while the sheet is between its
                                // ends, and dropped when it is at rest.
                                if (translation != 0f && translation != parent.getHeight()) {
                                    AndroidUtil.setLayerType(fab, View.LAYER_TYPE_HARDWARE);
                                } else {
                                    AndroidUtil.setLayerType(fab, View.LAYER_TYPE_NONE);
                                }
                                fab.setAlpha(progress);
                            }
                        });
                    }
                });

                bottomSheet.addOnSheetStateChangeListener(new BottomSheetLayout.OnSheetStateChangeListener() {
                    @Override
                    public final void onSheetStateChanged(BottomSheetLayout.State state) {
                        // Hiding the sheet closes the screen; the listener removes itself so it
                        // acts only once.
                        if (state == BottomSheetLayout.State.HIDDEN) {
                            finish();
                            bottomSheet.removeOnSheetStateChangeListener(this);
                        }
                    }
                });
            } else {
                if (global) {
                    // On non-tablets the stub's inflated content is itself the comments view.
                    globalComments = (CommentsViewGlobal) content;
                    globalComments.setItem(section, item, fromUser);
                    globalComments.setCommentInput(input);
                    addBottomPadding(globalComments.getList());
                } else {
                    comments = (CommentsView) content;
                    comments.setItem(section, item, fromUser);
                    addBottomPadding(comments.getList());
                }
            }

            // Logs entering comments, tagged with the nav source passed through createIntent.
            String usage_nav_from = getIntent().getStringExtra("source");
            UsageHelper.createItemEvent(UsageEvent.EventCategory.item, UsageEvent.EventAction.enter_comment, section, primaryItem, null)
                    .set(UsageEvent.CommonEventData.nav_from, usage_nav_from)
                    .submit();

            final AccelerateInterpolator interpolator = new AccelerateInterpolator();
            // Text changes are reduced to an empty flag and distinctUntilChanged emits only on
            // switches, so the fab animates only when the input goes from empty to non-empty or
            // back.
            RxTextView.textChanges(input)
                    .map(new Func1<CharSequence, Boolean>() {
                        @Override
                        public Boolean call(CharSequence charSequence) {
                            return TextUtils.isEmpty(charSequence);
                        }
                    })
                    .distinctUntilChanged()
                    .compose(BindTransformer.<Boolean>bindActivity(this))
                    .subscribe(new Action1<Boolean>() {
                        @Override
                        public void call(Boolean empty) {
                            // Empty input shrinks the fab over 100 ms, then hides it and restores
                            // its scale to 1.
                            if (empty) {
                                ViewCompat.animate(fab)
                                        .scaleX(0f)
                                        .scaleY(0f)
                                        .setDuration(100)
                                        .setInterpolator(interpolator)
                                        .setListener(new ViewPropertyAnimatorListenerAdapter() {
                                            @Override
                                            public void onAnimationEnd(View view) {
                                                fab.setVisibility(View.INVISIBLE);
                                                // Reset scale
                                                fab.setScaleX(1f);
                                                fab.setScaleY(1f);
                                            }
                                        })
                                        .start();
                            } else {
                                // Cancelling stops a running shrink, and clearing the listener
                                // below keeps the shrink's end handler, which persists on this
                                // view's animator, from hiding the fab after it grows.
                                ViewCompat.animate(fab).cancel();
                                fab.setScaleX(0f);
                                fab.setScaleY(0f);
                                fab.setVisibility(View.VISIBLE);
                                ViewCompat.animate(fab)
                                        .scaleX(1f)
                                        .scaleY(1f)
                                        .setDuration(100)
                                        .setInterpolator(interpolator)
                                        .setListener(null)
                                        .start();
                            }
                        }
                    });

            // The keyboard opens on entry only when the caller asked for it.
            if (intent.getBooleanExtra("show_keyboard", false)) {
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            }
        } else {
            // A missing item or section leaves nothing to show, so the screen closes.
            finish();
        }
    }

    final void addNewComment() {
        // Without an account for the service no comment is posted and the input keeps its text.
        if (flipboardManager.user.getAccount(service.id) == null) {
            // We don't have a login, so launch in context login
            if ("flipboard".equals(service.id)) {
                SocialHelper.showCreateAccountDialog(this, false, false, "social_card_view");
            } else {
                // For regular services, call the service login intent.
                SocialHelper.requireLogin(this, service, new SocialHelper.ServiceLoginObserver() {
                    @Override
                    public final void onLoginResult(boolean success, ConfigService service) {
                        if (success) {
                            // Update the service from the newly logged in one.
                            CommentsActivity.this.service = service;
                        }
                    }
                });
            }
        } else {
            // We have a login so we can post immediately.
            final List<MentionLink> mentions = input.getMentions();
            // Text and mentions are captured first because the input is cleared right after the
            // request is subscribed, not when it succeeds.
            final String message = input.getStrippedText();

            final FeedItem replyingTo = input.getItemReplyingTo();
            FeedItem replyTo = replyingTo == null ? item : replyingTo;
            // The request runs on the io scheduler and its result is handled on the main thread.
            FlapClient.getApi().commentV2(replyTo.getSourceURL(), String.valueOf(message), mentions, 0, null, null, null)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new ObserverAdapter<FlapObjectResult>() {
                        @Override
                        public void onNext(FlapObjectResult result) {
                            // On success the mention count is logged as tap_count, any comment ad
                            // metric is reported and the visible comments view is refreshed.
                            if (result.success) {
                                UsageHelper.createItemEvent(UsageEvent.EventCategory.item, UsageEvent.EventAction.comment, section, primaryItem, primaryItem.service)
                                        .set(UsageEvent.CommonEventData.tap_count, mentions.size())
                                        .submit();
                                // Report the comment ad metric
                                AdNativeImpressionValues adMetricValues = item.getAdMetricValues();
                                if (adMetricValues != null) {
                                    FLAdManager.logMetricNow(adMetricValues.comment);
                                }
                                // Refresh comments
                                if (isGlobalCommentaryEnabled()) {
                                    globalComments.refresh(true, getIntent().getStringExtra("from_user"));
                                } else {
                                    comments.refresh(true);
                                }
                            } else if (result.result != null && "relogin".equals(((Map) result.result).get("action"))) {
                                Intent i = new Intent(CommentsActivity.this, ServiceLoginActivity.class);
                                i.putExtra("service", service.getService());
                                i.putExtra("extra_usage_login_opened_from", "usageSocialLoginOriginRelogin");
                                startActivity(i);
                            }
                        }

                        @Override
                        public void onError(Throwable fe) {
                            String message;
                            String title;
                            // Connectivity picks the message; the title is the same in both cases.
                            if (NetworkManager.instance.isConnected()) {
                                message = getString(R.string.reply_to_error_generic);
                                title = getString(R.string.social_action_reply_to_error_title);
                            } else {
                                message = getString(R.string.reply_to_error_offline);
                                title = getString(R.string.social_action_reply_to_error_title);
                            }

                            DialogHandler.showAlert(CommentsActivity.this, title, message, false);
                        }
                    });

            // Clear the input
            clearInput();
        }
    }

    /**
     * Hides the keyboard, drops mentions and empties the text; when the service enables default
     * share text, the mention text for primaryItem is filled back in with the cursor at its end.
     */
    final void clearInput() {
        AndroidUtil.hideSoftKeyboard(this);
        input.resetMentions();
        Editable text = input.getText();
        if (text != null) {
            text.clear();
        }
        if (service.defaultShareTextEnabled) {
            String mention = SocialCardHelper.buildMentionText(primaryItem);
            input.setText(mention);
            input.setSelection(mention.length());
        }
    }

    /**
     * Add padding to the list so the last element can be scrolled all the way up.
     */
    private void addBottomPadding(final RecyclerView list) {
        // The original bottom padding is read once, so repeated layout changes do not stack
        // padding.
        final int bottomPadding = inputContainer.getPaddingBottom();
        inputContainer.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Example: padding 16, input bar height 120 and fab height 56 give 16 + 120 + 28 =
                // 164 px of list padding.
                list.setPadding(list.getPaddingLeft(), list.getPaddingTop(), list.getPaddingRight(),
                        bottomPadding + v.getMeasuredHeight() + fab.getMeasuredHeight() / 2);
            }
        });
    }

    @Override
    public final String getPageName() {
        return "social_card";
    }

    @Override
    public final void finish() {
        super.finish();
        // On tablets the screen closes without a transition animation, leaving the sheet's own
        // slide as the only motion.
        if (FlipboardApplication.instance.isTablet()) {
            overridePendingTransition(0, 0);
        }
    }

}
