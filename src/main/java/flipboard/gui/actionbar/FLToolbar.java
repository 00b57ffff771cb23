/*
 * Extends the AppCompat Toolbar with an optional title view, follow button and busy indicator, a
 * bottom divider, back and logo navigation, and a social action menu. Construction wraps the
 * context in a theme chosen from the XML attributes, then lets Barber copy those attributes into
 * public fields. Next, initialize binds resources, installs the single menu dispatcher, sets
 * navigation, adds the optional views selected by featureFlags and applies colors. Every menu
 * click passes through menuItemClickDispatcher, which asks listeners from newest to oldest until
 * one consumes it. The menuEnabled flag gates menu inflation and additions, and inverted and
 * dimmed drive text and icon colors.
 */
package flipboard.gui.actionbar;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.annotation.ColorInt;
import androidx.annotation.LayoutRes;
import androidx.annotation.MenuRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;

import butterknife.ButterKnife;

import com.bytedance.applog.tracker.Tracker;
import com.flipboard.bottomsheet.commons.SetTextSizeBottomSheetView;

import flipboard.activities.DetailActivity;
import flipboard.activities.FlipboardActivity;
import flipboard.app.FeatureToggle;
import flipboard.app.FlipboardApplication;
import flipboard.cn.R;
import flipboard.gui.FLBusyView;
import flipboard.gui.FLTextView;
import flipboard.gui.FollowButton;
import flipboard.gui.SocialFormatter;
import flipboard.gui.TextSectionFollowButton;
import flipboard.gui.item.WebDetailView;
import flipboard.model.ConfigService;
import flipboard.model.FeedItem;
import flipboard.model.FeedSectionLink;
import flipboard.service.ContentShareable;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.toolbox.AndroidUtil;
import flipboard.toolbox.JavaUtil;
import flipboard.util.ActivityUtil;
import flipboard.util.ColorFilterUtil;
import flipboard.util.DevicePropertiesKt;
import flipboard.util.FLTextUtil;
import flipboard.util.FlipboardUtil;
import flipboard.util.ImageSave;
import flipboard.util.share.ShareHelper;
import flipboard.util.share.SocialHelper;

import io.sweers.barber.Barber;

import java.util.ArrayList;
import java.util.List;

import me.grantland.widget.AutofitHelper;

/**
 * A Toolbar with an optional back button, Flipboard logo, title view, follow button and loading indicator, styled
 * with the Flipboard theme colors.
 */
public class FLToolbar extends Toolbar {
    /**
     * Host activity, found from the context in initialize and left null in the layout editor. The
     * menu, navigation and sstream handlers all call through it.
     */
    public FlipboardActivity activity;

    // Bit flags selecting the optional views: 1 = title view, 2 = follow button, 4 = loading indicator
    public int featureFlags = 0;

    // Used to draw a divider along the bottom edge of the toolbar
    public boolean dividerEnabled = false;
    /**
     * White acts as the unset marker: refreshColors swaps it for the separator color that matches
     * inverted, so a white given in XML is replaced too.
     */
    public int dividerColor = Color.WHITE;

    // Size of the loading indicator, bound from resources
    public int busyViewSize;

    /**
     * Read by the system share action through getFallbackContentShareable, to complete the shared
     * item.
     */
    public ContentShareable fallbackShareable;
    public boolean showBackButton;
    public boolean showLogo;
    /**
     * Selects white title text and icons instead of black, the inverted sstream layout and the
     * inverted separator color.
     */
    public boolean inverted;
    /**
     * Takes precedence over inverted for icon tinting, giving nav_gray icons.
     */
    public boolean dimmed;
    public CharSequence titleText;
    /**
     * Horizontal inset of the divider at each end, in pixels.
     */
    public int containerMargin;

    // Optional view for the single-line title view
    public FLTextView titleTextView;
    // Optional button for following a section
    public FollowButton followButton;
    // Optional view for a busy indicator
    public FLBusyView loadingIndicator;
    // Optional custom views can be set as the title
    public View customTitleView;

    /**
     * Ordered newest first, because addMenuItemClickListener inserts at the front.
     */
    public final List<OnMenuItemClickListener> menuItemClickListeners = new ArrayList<>();
    @SuppressWarnings("FieldCanBeLocal")
    public final OnMenuItemClickListener menuItemClickDispatcher = new OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            // Returns the result of the last listener asked. The loop stops at the first true, so
            // with listeners [social, options], an id the social handler does not know falls
            // through to the activity's onOptionsItemSelected.
            boolean consumed = false;
            for (OnMenuItemClickListener listener : menuItemClickListeners) {
                consumed = listener.onMenuItemClick(menuItem);
                if (consumed) {
                    break;
                }
            }
            return consumed;
        }
    };
    /**
     * Its color is synced from dividerColor only in updateDividerPaint, so changing dividerColor
     * alone does not repaint.
     */
    public final Paint dividerPaint = new Paint();
    /**
     * While false, inflateMenu, addMenuItem, inflateSocialActions and inflateDebugMenu do nothing;
     * items already in the menu are kept.
     */
    public boolean menuEnabled = true;

    /**
     * Creates a new FLToolbar
     *
     * @param context the hosting Activity instance
     */
    public FLToolbar(Context context, AttributeSet attrs) {
        // The theme wrapper must exist before super runs, hence the static helper. Field
        // initializers run after super, then Barber overwrites them from XML, and only then can
        // initialize read the flags.
        super(wrapWithToolbarTheme(context, attrs, 0), attrs);
        applyStyleAttributes(attrs);
        initialize(context);
    }

    /**
     * Inspects the XML attributes to determine which Flipboard theme wrapper to use: regular, inverted or tablet footer.
     */
    public static Context wrapWithToolbarTheme(Context context, AttributeSet attrs, int defStyleAttr) {
        // Reads indices 6 and 7 of the FLToolbar styleable directly, because the theme is needed
        // before Barber can run on this instance.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.FLToolbar, defStyleAttr, 0);
        boolean inverted = typedArray.getBoolean(6, false);
        boolean tabletFooter = typedArray.getBoolean(7, false);
        typedArray.recycle();

        // The tablet footer wins over inverted; with neither set, the regular theme is used.
        int themeId = tabletFooter ? R.style.FLToolbar_TabletFooter
                : inverted ? R.style.FLToolbar_Inverted
                : R.style.FLToolbar_Regular;

        return new ContextThemeWrapper(context, themeId);
    }

    /**
     * Manually tints all the menu icons in the Toolbar.
     */
    public void tintMenuIcons() {
        Menu menu = getMenu();
        int count = menu.size();
        for (int i = 0; i < count; i++) {
            MenuItem menuItem = menu.getItem(i);
            // The compose item keeps its own icon, and a checked like item keeps the highlight
            // tint that getSocialIcon gave it.
            if (menuItem.getItemId() != R.id.menu_flip_compose) {
                if (menuItem.getItemId() != R.id.menu_like || !menuItem.isChecked()) {
                    Drawable icon = menuItem.getIcon();
                    if (icon != null) {
                        // Same precedence as resolveIconColor(false): dimmed gives nav_gray,
                        // otherwise white when inverted, else black.
                        menuItem.setIcon(ColorFilterUtil.tintDrawable(icon, dimmed ?
                                getResources().getColor(R.color.nav_gray) : inverted ? Color.WHITE : Color.BLACK));
                    }
                }
            }
        }
    }

    /**
     * Updates the divider paint color and invalidates the view.
     */
    public final void updateDividerPaint() {
        dividerPaint.setColor(dividerColor);
        invalidate();
    }

    /**
     * Adds social actions to this Toolbar.
     *
     * @param section the section this item appears in
     * @param socialContextItem the FeedItem to display social context for
     * @param useSocialContextForFollows whether social actions may be shown; also selects the flip source
     * @param allowsComments whether or not comments can be added
     * @param shareableItem the FeedItem to use as a base for sharing content
     * @param usage the source of the social action
     */
    public void inflateSocialActions(final Section section, final FeedItem socialContextItem, final boolean useSocialContextForFollows, final boolean allowsComments, final FeedItem shareableItem, final String usage) {
        // Nothing is inflated and no listener is registered while the menu is disabled.
        if (!menuEnabled) {
            return;
        }
        // Look up the appropriate ConfigService to query for permissions for this item.
        final ConfigService service;
        // Items with social context, and Google Reader items, are checked against their own
        // service's permissions; all other items use the flipboard service.
        if (socialContextItem.hasSocialContext() || socialContextItem.isGoogleReaderItem()) {
            service = FlipboardManager.instance.getConfigService(socialContextItem.service);
        } else {
            service = FlipboardManager.instance.getConfigService("flipboard");
        }

        final boolean fromSocialCard;
        // The like and both share actions need a logged-in user and useSocialContextForFollows;
        // fromSocialCard is false otherwise.
        if (FlipboardManager.instance.getUser().isLoggedIn() && useSocialContextForFollows) {
            fromSocialCard = true;
        } else {
            fromSocialCard = false;
        }

        Menu menu = getMenu();
        // Inflated through the activity's inflater straight into the menu, bypassing the
        // overridden inflateMenu and its menuEnabled check, so tinting is done at the end of this
        // method instead.
        activity.getMenuInflater().inflate(R.menu.social_actions, menu);

        MenuItem menuItem = menu.findItem(R.id.menu_tune_flipboard);
        // The tune item is shown only in the international edition. It is pinned to the bar when
        // the resource flag allows, and otherwise shown only if there is room.
        if (FeatureToggle.isInternationalEdition()) {
            menuItem.setVisible(true);
            if (getResources().getBoolean(R.bool.toolbar_action_icon_tune_menu_enabled)) {
                menuItem.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS);
            } else {
                menuItem.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_IF_ROOM);
            }
        } else {
            menuItem.setVisible(false);
        }

        // Each following block removes an item whose condition fails, and otherwise labels it or
        // sets its icon for the chosen service.
        if (!fromSocialCard || !shareableItem.canShare(service)) {
            menu.removeItem(R.id.menu_share_social);
        } else {
            menu.findItem(R.id.menu_share_social)
                .setTitle(JavaUtil.capitalize(service.singularShareItemString()))
                .setIcon(FlipboardUtil.getSocialShareIcon(service));
        }

        if (!shareableItem.canShareLink || !fromSocialCard) {
            menu.removeItem(R.id.menu_share_system);
        }

        if (!fromSocialCard || !socialContextItem.canLike(service)) {
            menu.removeItem(R.id.menu_like);
        } else {
            final boolean isLiked = socialContextItem.isLiked();
            // The checked state and the highlighted icon mirror the item's current like state.
            menu.findItem(R.id.menu_like)
                    .setTitle(JavaUtil.capitalize(SocialFormatter.getLikeActionLabel(activity, service)))
                    .setIcon(getSocialIcon(service, isLiked))
                    .setChecked(isLiked);
        }

        // Comments also need a tablet device and the feature not to be disabled.
        if (!socialContextItem.canReply || !allowsComments ||
            FlipboardManager.instance.isFeatureDisabled() || !DevicePropertiesKt.isTabletDevice()) {
            menu.removeItem(R.id.menu_comment);
        } else {
            menu.findItem(R.id.menu_comment)
                    .setIcon(FlipboardUtil.getActionBarCommentIcon(service));
        }

        if (!shareableItem.canShareLink ||
                FlipboardManager.instance.isMagazineDisabled() ||
                FlipboardManager.instance.isFeatureEnabled()) {
            menu.removeItem(R.id.menu_flip);
        } else {
            menu.findItem(R.id.menu_flip).setTitle(JavaUtil.capitalize(getResources().getString(R.string.add_button)));
        }

        menu.removeItem(R.id.menu_save_image);

        // Added at the front of the listener list, so these handlers run before any added earlier.
        // Ids not listed here return false and fall through to older listeners.
        addMenuItemClickListener(new OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                switch (menuItem.getItemId()) {
                    case R.id.menu_flip: {
                        // The flip source is recorded as detail when social context is used for
                        // follows, and as social_card otherwise.
                        String fromSource = useSocialContextForFollows ? "detail" : "social_card";
                        SocialHelper.showFlipShare(activity, activity.getShareTargetView(), section, shareableItem, fromSource);
                        return true;
                    }
                    case R.id.menu_like: {
                        SocialHelper.toggleLike(shareableItem, activity, section, usage);
                        return true;
                    }
                    case R.id.menu_save_image:
                        ImageSave.saveImage(activity, shareableItem, section);
                        return true;
                    case R.id.menu_share_social:
                        SocialHelper.shareItemToService(activity, section, shareableItem, usage);
                        return true;
                    case R.id.menu_share_system: {
                        // The shared item is completed from the toolbar's fallback shareable
                        // before the sheet opens.
                        FeedItem item = ShareHelper.fillShareItem(shareableItem, getFallbackContentShareable(FLToolbar.this));
                        SocialHelper.showShareSheet(activity, item, section, usage, null);
                        return true;
                    }
                    case R.id.menu_comment: {
                        activity.startActivity(flipboard.activities.CommentsActivity.createIntent(activity, section, socialContextItem, "detail_button"));
                        return true;
                    }
                    case R.id.menu_text_size: {
                        // Maps the stored percentage to a slider position: 80→0, 100→1, 125→2,
                        // 150→3, and any other number →1. A non-numeric stored value makes
                        // parseInt throw.
                        int newProgress = 0;
                        SharedPreferences sp = FlipboardManager.instance.settingsPrefs;
                        final String fontSize = sp.getString("pref_font_size", "100");
                        switch (Integer.parseInt(fontSize)) {
                            case 80:
                                newProgress = 0;
                                break;
                            case 100:
                                newProgress = 1;
                                break;
                            case 125:
                                newProgress = 2;
                                break;
                            case 150:
                                newProgress = 3;
                                break;
                            default:
                                newProgress = 1;
                                break;
                        }
                        // This case requires the host to be a DetailActivity. The sheet is shown
                        // only once its web view exists, but the click is consumed either way.
                        DetailActivity detailActivity = (DetailActivity) activity;
                        WebDetailView webDetailView = detailActivity.webDetailView;
                        if (webDetailView != null && webDetailView.getWebView() != null) {
                            FrameLayout view = new SetTextSizeBottomSheetView(detailActivity, newProgress, new SetTextSizeBottomSheetView.OnSelectPointListener() {
                                // These fields are captured once, when the sheet is built, so
                                // every selection edits the same web settings and preferences
                                // editor.
                                final int textScale = detailActivity.getResources().getInteger(R.integer.rss_text_scale);
                                final SharedPreferences.Editor editor = sp.edit();
                                final WebSettings webSettings = detailActivity.webDetailView.getWebView().getSettings();

                                @Override
                                public void onSelectPoint(int index) {
                                    switch (index) {
                                        case 0:
                                            // Zoom is the chosen percentage scaled by
                                            // rss_text_scale with integer division; for example, a
                                            // scale of 115 gives 80*115/100 = 92. Every choice
                                            // also removes the font_size key.
                                            webSettings.setTextZoom(80 * textScale / 100);
                                            editor.putString("pref_font_size", "80").remove("font_size");
                                            break;
                                        case 2:
                                            webSettings.setTextZoom(125 * textScale / 100);
                                            editor.putString("pref_font_size", "125").remove("font_size");
                                            break;
                                        case 3:
                                            webSettings.setTextZoom(150 * textScale / 100);
                                            editor.putString("pref_font_size", "150").remove("font_size");
                                            break;
                                        case 1:
                                            webSettings.setTextZoom(100 * textScale / 100);
                                            editor.putString("pref_font_size", "100").remove("font_size");
                                            break;
                                    }

                                    // Writes asynchronously. An index outside 0 to 3 changes
                                    // nothing, but the editor is still applied.
                                    editor.apply();
                                }
                            });
                            // The sheet is full width unless orientation is locked, in which case
                            // it wraps its content.
                            view.setLayoutParams(new FrameLayout.LayoutParams(FlipboardApplication.instance.isOrientationLocked() ? ViewGroup.LayoutParams.WRAP_CONTENT : ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                            detailActivity.bottomSheetLayout.setAllowScrollDownToDismiss(false);
                            detailActivity.bottomSheetLayout.showWithSheetView(view);
                        }
                        return true;
                    }
                    case R.id.menu_tune_flipboard: {
                        // Anchors the tuning popup on the on-bar action view when there is one; if
                        // the item sits in the overflow, the toolbar itself is the anchor.
                        View button = findViewById(R.id.menu_tune_flipboard);
                        FlipboardUtil.showFeedTuningMenu(section, shareableItem, button != null ? button : FLToolbar.this, "detail");
                        return true;
                    }
                }

                return false;
            }
        });

        // Runs last, so the checked like icon set above keeps its highlight and every other item
        // gets the theme color.
        tintMenuIcons();
    }

    /**
     * Adds the debug options only while runnable tracking is on. The bug report item is disabled
     * without the tracking flag, and the options handler forwards clicks to the activity.
     */
    public void inflateDebugMenu() {
        if (FlipboardManager.instance.trackRunnables && menuEnabled) {
            inflateMenu(R.menu.debug_options);

            Menu menu = getMenu();
            if (!FlipboardManager.instance.trackingFlag) {
                menu.findItem(R.id.debug_report_bug).setEnabled(false);
            }
            addOptionsItemHandler();
        }
    }

    /**
     * Appends an item with no group or order; ignored while the menu is disabled.
     */
    public void addMenuItem(int id, CharSequence title) {
        if (menuEnabled) {
            getMenu().add(Menu.NONE, id, Menu.NONE, title);
        }
    }

    @Override
    public void dispatchDraw(@NonNull Canvas canvas) {
        super.dispatchDraw(canvas);
        if (dividerEnabled) {
            // Places the line one pixel above the bottom padding, shifted by scroll so it stays at
            // the visible edge. For example, height 56 with no padding or scroll gives a rect from
            // y 55 to 56.
            final float offsetBottom = getScrollY() + getHeight() - getPaddingBottom() - 1;
            // Inset by containerMargin at both ends.
            canvas.drawRect(getScrollX() + containerMargin, offsetBottom, getWidth() + getScrollX() - containerMargin, offsetBottom + 1, dividerPaint);
        }
    }

    /**
     * Removes a custom title view that has been set
     */
    public void removeCustomTitleView() {
        // Callable with no custom title set; the field is cleared regardless.
        if (customTitleView != null) {
            removeView(customTitleView);
        }
        customTitleView = null;
    }

    /**
     * Adds an sstream-style home button that, when pressed, opens the section and finishes the hosting Activity.
     *
     * @param section the Section whose title will be used and that will be opened
     */
    public void setSstreamHomeButton(@NonNull final Section section, final String usage, @Nullable String title) {

        // Does nothing without a remote id, since the click handler needs it to build the section
        // intent.
        if (section == null || section.getRemoteId() == null) {
            return;
        }

        int layoutId = inverted ? R.layout.actionbar_home_button_sstream_inverted
                : R.layout.actionbar_home_button_sstream;
        Button button = (Button) activity.getLayoutInflater().inflate(layoutId, this, false);
        // The text shrinks from 14dip down to 11dip to fit on one line.
        AutofitHelper autofitHelper = AutofitHelper.create(button);
        autofitHelper.setMaxLines(1);
        autofitHelper.setMaxTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0F);
        autofitHelper.setMinTextSize(TypedValue.COMPLEX_UNIT_DIP, 11.0F);

        // An explicit title overrides the section's own title.
        button.setText(title != null? title : section.getTitle());
        button.setPadding(button.getPaddingLeft(), 0, button.getPaddingRight(), 0);
        // Inserted as the first child, ahead of the other toolbar views.
        addView(button,0, new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.START | Gravity.CENTER_VERTICAL));

        // Shared by the button and the navigation icon, replacing any back handler. Opening the
        // section also finishes this activity.
        final OnClickListener onClickListener = new OnClickListener() {
            @Override
            public void onClick(@NonNull View view) {
                Tracker.onClick(view);
                Intent intent = ActivityUtil.INSTANCE.createSectionIntent(activity, section.getRemoteId(), usage);
                intent.putExtra("launched_by_flipboard_activity", false);
                intent.putExtra("launched_by_sstream", true);
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.switch_app_in, R.anim.switch_app_out);
                activity.finish();
            }
        };
        button.setOnClickListener(onClickListener);
        setNavigationOnClickListener(onClickListener);

        // Remove the loading indicator if present
        if (hasLoadingIndicator()) {
            removeView(loadingIndicator);
            // Clearing the field makes hasLoadingIndicator false, so getLoadingIndicator throws
            // from then on.
            loadingIndicator = null;
        }
    }

    /**
     * Gets the FLBusyView for use showing a loading indicator.
     *
     * @return the View hosted in this Toolbar that can show a busy indicator
     */
    public FLBusyView getLoadingIndicator() {
        if (hasLoadingIndicator()) {
            return loadingIndicator;
        } else {
            // Callers must check hasLoadingIndicator first, or set the loading indicator bit in
            // featureFlags.
            throw new RuntimeException("No FLBusyView in this FLToolbar");
        }
    }

    /**
     * @return the view currently being used as the title
     */
    @Nullable
    public View getTitleView() {
        // The built-in title view takes precedence over a custom one.
        if (hasTitleView()) {
            return titleTextView;
        } else if (customTitleView != null) {
            return customTitleView;
        }
        return null;
    }

    /**
     * @return the text of the default title view, or null if there is none.
     */
    @Override
    public CharSequence getTitle() {
        // Reports only the built-in title view's text, not Toolbar's own title.
        return titleTextView != null? titleTextView.getText() : null;
    }

    /**
     * Forwards menu item clicks to the hosting Activity's options item callback; added only once.
     */
    public void addOptionsItemHandler() {
        // The flag makes repeated calls, such as from inflateDebugMenu, register the activity
        // forwarder only once.
        if (!debugMenuInstalled) {
            debugMenuInstalled = true;
            addMenuItemClickListener(new OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    return activity.onOptionsItemSelected(menuItem);
                }
            });
        }
    }

    @ColorInt
    public final int resolveIconColor(boolean highlight) {
        // Highlight beats dimmed, and dimmed beats inverted; for example, a liked item on an
        // inverted bar gets link_blue.
        return highlight ? getResources().getColor(R.color.link_blue) :
                       dimmed ? getResources().getColor(R.color.nav_gray) :
                                inverted ? Color.WHITE :
                                           Color.BLACK;
    }

    @Override
    public void inflateMenu(@MenuRes int resId) {
        if (!menuEnabled) {
            return;
        }
        super.inflateMenu(resId);
        // Tinting right after inflation gives the new icons the theme color.
        tintMenuIcons();
    }

    /**
     * @return the tinted icon for use as the Like action menu item.
     */
    public Drawable getSocialIcon(ConfigService service, boolean isLiked) {
        final int iconColor = resolveIconColor(isLiked);
        // Calling mutate gives this drawable its own state, so the tint does not change other
        // drawables loaded from the same resource.
        Drawable drawable = ResourcesCompat.getDrawable(getResources(), FlipboardUtil.getActionBarLikeIcon(service, isLiked), null);
        drawable = drawable.mutate();
        ColorFilterUtil.tintDrawable(drawable, iconColor);
        return drawable;
    }

    /**
     * Common class initializer shared between constructors.
     *
     * @param context the Context this Toolbar is being created in
     */
    public final void initialize(@NonNull Context context) {
        // If this is used in the layout editor, activity will be null.
        if (!isInEditMode()) {
            activity = (FlipboardActivity) AndroidUtil.findActivity(context);
        }
        // Binding sets busyViewSize, which addOptionalViews needs to size the loading indicator,
        // so binding must come first.
        ButterKnife.bind(this);

        // The dispatcher is the only listener the overridden setter accepts.
        setOnMenuItemClickListener(menuItemClickDispatcher);

        updateNavigationAndLogo();

        addOptionalViews();

        // Colors are applied after the optional views exist, so the title and follow button
        // receive them.
        refreshColors();
    }

    public final void addOptionalViews() {
        // For example, featureFlags 5 (binary 101) yields a title view and a loading indicator but
        // no follow button.
        final boolean hasFollowButton = (featureFlags & 2) == 2;
        final boolean hasTitleView = (featureFlags & 1) == 1;
        final boolean hasLoadingIndicator = (featureFlags & 4) == 4;
        final int contentInsetStart = getContentInsetStart();

        // Add the section follow button if the feature is turned on
        if (hasFollowButton) {
            followButton = new TextSectionFollowButton(activity);
            followButton.setInverted(inverted);
            // The follow button aligns to the end when orientation is unlocked, and to the start
            // otherwise.
            int gravity = FlipboardApplication.instance.isOrientationUnlocked() ? Gravity.END | Gravity.CENTER_VERTICAL : Gravity.START | Gravity.CENTER_VERTICAL;
            LayoutParams params = new LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, gravity);
            // Explicit width and height replace the wrap_content values.
            params.width = (int) activity.getResources().getDimension(R.dimen.section_follow_width);
            params.height = (int) activity.getResources().getDimension(R.dimen.section_follow_height);
            addView(followButton, params);
        }

        // Add the loading indicator view if the feature is turned on
        if (hasLoadingIndicator) {
            loadingIndicator = new FLBusyView(activity);
            // Starts hidden; callers show it through getLoadingIndicator.
            loadingIndicator.setVisibility(View.GONE);
            loadingIndicator.setId(R.id.loading_indicator_spinner);
            LayoutParams layoutParams = new LayoutParams(busyViewSize, busyViewSize, Gravity.START | Gravity.CENTER_VERTICAL);
            // The vertical margins reuse the start content inset.
            layoutParams.setMargins(0, contentInsetStart, 0, contentInsetStart);
            addView(loadingIndicator, layoutParams);
        }

        // Add the single-line title view if the feature is turned on
        if (hasTitleView) {
            titleTextView = new FLTextView(getContext());
            // White on inverted bars and black otherwise; refreshColors repeats this.
            titleTextView.setTextColor(getResources().getColor(inverted ? R.color.white : R.color.true_black));
            titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.header_title_fltoolbar));
            titleTextView.setMaxLines(1);
            FLTextUtil.setBold(titleTextView, true);
            if (!isInEditMode()) {
                titleTextView.setTypeface(FlipboardManager.instance.mediumTypeface);
            }
            final AutofitHelper autofitHelper = AutofitHelper.create(titleTextView);
            autofitHelper.setMinTextSize(
                    TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.header_title_fltoolbar_min)
            );
            final LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER);
            addView(titleTextView, params);
            // Applies the XML title text now that the view exists; setTitle drops text while there
            // is no title view.
            setTitle(titleText);
        }
    }

    /**
     * Can be called again after the flags change; each call either reinstalls the back listener or
     * clears the icon.
     */
    public final void updateNavigationAndLogo() {
        // Manage the back navigation/logo icons
        if (showBackButton) {
            setNavigationIcon(R.drawable.ic_arrow_back_black_toolbar);
            setNavigationContentDescription(R.string.back_button);
            setNavigationOnClickListener(new OnClickListener() {
                @Override
                public void onClick(@NonNull View view) {
                    Tracker.onClick(view);
                    // Back navigation goes through the activity's navigateBack.
                    activity.navigateBack();
                }
            });
        } else {
            setNavigationIcon(null);
        }
        if (showLogo) {
            setLogo(R.drawable.actionbar_f_logo);
        } else {
            setLogo(null);
        }
    }

    public final void refreshColors() {
        // Configure view colors
        if (followButton != null) {
            followButton.setInverted(inverted);
        }
        if (titleTextView != null) {
            titleTextView.setTextColor(getResources().getColor(inverted ? R.color.white : R.color.true_black));
            FLTextUtil.setBold(titleTextView, true);
        }
        // Once replaced, dividerColor no longer equals white, so a later change to inverted does
        // not update it on the next refresh.
        if (dividerColor == Color.WHITE) {
            dividerColor = getDefaultDividerColor();
        }
        if (dividerEnabled) {
            // The paint is synced only while the divider is on; setDividerEnabled syncs it when
            // the divider is turned on later.
            updateDividerPaint();
        }
    }

    /**
     * Inflates the given layout and sets it as the custom title view.
     *
     * @param resId the layout resource id for the View to use as the title view.
     */
    public void setCustomTitleView(@LayoutRes int resId) {
        View v = LayoutInflater.from(getContext()).inflate(resId, this, false);
        // Uses the shared static params: wrap width, full height, centered.
        LayoutParams layoutParams = defaultLayoutParams;
        setCustomTitle(v, layoutParams);
    }

    public void setDividerEnabled(boolean enabled) {
        dividerEnabled = enabled;
        // Also syncs the paint color and forces a redraw, even when disabling.
        updateDividerPaint();
    }

    public void setFollowButtonVisibility(int visibility) {
        // Does nothing unless the follow button bit was set in featureFlags.
        if (hasFollowButton()) {
            getFollowButton().setVisibility(visibility);
        }
    }

    @Override
    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        // Any other listener is silently ignored; register through addMenuItemClickListener
        // instead.
        if (listener == menuItemClickDispatcher) {
            super.setOnMenuItemClickListener(listener);
        }
    }

    /**
     * Subtitles are not supported: these setters do nothing, and getSubtitle returns null.
     */
    @Override
    public void setSubtitle(int resId) {
    }

    @Override
    public void setSubtitle(CharSequence s) {
    }

    @Override
    public void setSubtitleTextAppearance(Context context, int resId) {
    }

    @Override
    public void setSubtitleTextColor(@ColorInt int color) {
    }

    @Override
    public void setTitle(int resId) {
        // Resolves the string and routes it to setTitle(CharSequence), so it too affects only the
        // built-in title view.
        setTitle(getResources().getString(resId));
    }

    @Override
    public void setTitleTextAppearance(Context context, int resId) {
    }

    public void setCustomTitle(@NonNull View view, @NonNull ViewGroup.LayoutParams layoutParams) {
        // Replaces any earlier custom title rather than stacking views.
        removeCustomTitleView();
        customTitleView = view;
        addView(view, layoutParams);
    }

    public void removeMenuItem(int id) {
        getMenu().removeItem(id);
    }

    /**
     * Sets the back button and logo to be shown per the provided flags.
     *
     * @param showBackButton use back buttons for navigation
     * @param showLogo       show the Flipboard logo
     */
    public void setNavigationFlags(boolean showBackButton, boolean showLogo) {
        this.showBackButton = showBackButton;
        this.showLogo = showLogo;
        // Reapplies the icon, logo and back listener for the new flags.
        updateNavigationAndLogo();
    }

    public void setMenuItemTitle(int resId, String title) {
        MenuItem menuItem = getMenu().findItem(resId);
        // These menu helpers ignore ids that are not in the menu.
        if (menuItem != null) {
            menuItem.setTitle(title);
        }
    }

    public void setMenuItemVisible(int resId, boolean isVisible) {
        MenuItem menuItem = getMenu().findItem(resId);
        if (menuItem != null) {
            menuItem.setVisible(isVisible);
        }
    }

    public void setMenuItemShowAsAction(int resId, int action) {
        MenuItem menuItem = getMenu().findItem(resId);
        if (menuItem != null) {
            menuItem.setShowAsAction(action);
        }
    }

    /**
     * @return the follow button for this toolbar, or null if it is not enabled.
     */
    @Nullable
    public FollowButton getFollowButton() {
        return followButton;
    }

    public boolean hasFollowButton() {
        return followButton != null;
    }

    public boolean hasLoadingIndicator() {
        return loadingIndicator != null;
    }

    public boolean hasTitleView() {
        return titleTextView != null;
    }

    public boolean isShowingBackButton() {
        return showBackButton;
    }

    /**
     * Sets the {@link FeedSectionLink} to use to manage section follow state.
     *
     * @param sectionLink the link to a section to follow and unfollow
     * @param usage       the source of the follow
     */
    public void setFollowSectionLink(FeedSectionLink sectionLink, String usage) {
        // Ignored when there is no follow button.
        if (hasFollowButton()) {
            followButton.setSectionLink(sectionLink);
            followButton.setFrom(usage);
        }
    }

    /**
     * Sets the text used for the default title view, if there is one.
     *
     * @param title the text to set as the title
     */
    @Override
    public void setTitle(CharSequence title) {
        // Without the title view bit, the title is dropped; Toolbar's own title is never set.
        if (titleTextView != null) {
            titleTextView.setText(title);
        }
    }

    public static ContentShareable getFallbackContentShareable(FLToolbar FLToolbar) {
        return FLToolbar.fallbackShareable;
    }

    @ColorInt
    private int getDefaultDividerColor() {
        return getResources().getColor(inverted ? R.color.separator_inverted : R.color.separator);
    }

    /**
     * Adds an callback to allow other components to respond to menu events.
     *
     * @param clickListener the callback to add.
     */
    public void addMenuItemClickListener(OnMenuItemClickListener clickListener) {
        // Inserting at index 0 gives the newest listener the first chance to consume a click.
        menuItemClickListeners.add(0, clickListener);
    }

    @Override
    public CharSequence getSubtitle() {
        return null;
    }

    /**
     * Applies the attributes in the provided AttributeSet.
     *
     * @param attrs the attributes to apply to this view
     */
    public final void applyStyleAttributes(@Nullable AttributeSet attrs) {
        // Fills the attribute-backed fields from XML; this must run before initialize, which reads
        // them.
        Barber.style(this, attrs, R.styleable.FLToolbar);
    }

    public void setAllowMenuToDispaly(boolean enabled) {
        // Affects only later inflation and additions; existing menu items stay.
        menuEnabled = enabled;
    }

    public void setFallbackContentShareable(ContentShareable contentShareable) {
        fallbackShareable = contentShareable;
    }

    /**
     * A single instance shared by every toolbar for custom title views.
     */
    public static final LayoutParams defaultLayoutParams = new LayoutParams(
            LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.CENTER);

    // Whether the options item handler has already been added
    public boolean debugMenuInstalled = false;
}
