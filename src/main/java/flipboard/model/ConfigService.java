/*
 * Describes one service entry in the content drawer, mostly as configuration strings. Many fields
 * hold string keys rather than display text, and the accessor methods turn them into text through
 * FlipboardManager.instance.getDynamicString on every call. Accessors that take a shown flag
 * choose between a base field and its NoSub counterpart before the lookup. Icon and name resolve
 * through fallback chains, and copy returns a clone of the object or null.
 */
package flipboard.model;

import flipboard.service.FlipboardManager;
import flipboard.toolbox.JavaUtil;

import java.util.List;

public class ConfigService extends ContentDrawerListItemBase implements Cloneable {
    public String id;
    public String verifiedImageURL;
    public String displayName;
    /**
     * Consulted by displayName() only when displayName itself is null.
     */
    public String displayNameKey;
    /**
     * Stored with %@ placeholders; read it through getProfilePopOverUserNameFormat, which converts
     * them for String.format.
     */
    public String profilePopOverUserNameFormat;
    public String authenticationEndPoint;
    public String authenticationMode;
    public String icon48URL;
    public String icon64URL;
    public String icon96URL;
    public String icon128URL;
    public String icon64OpaqueURL;
    public String icon24URL;
    public String icon32URL;
    public String icon16URL;
    public boolean canCompose;
    public boolean canShare;
    /**
     * canRead, showSignIn, supportsLike and supportsUnlike start true, so they stay enabled unless
     * set false after construction.
     */
    public boolean canRead = true;
    public boolean showSignIn = true;

    public boolean hideLikesInSocialCard;

    public boolean defaultShareTextEnabled;
    public boolean newestCommentsFirst;
    public List<String> androidShareAppPackageName;

    public String shareIconStyle;
    public boolean supportsMultipleSelectedShareTargets;

    public boolean supportsShareTargets;

    public String shareActionType;

    public String shareItemPlaceholderStringKey;
    public String singularShareItemStringKey;
    public String pluralShareItemStringKey;
    public String singularGenericItemStringKey;
    public String pluralGenericItemStringKey;
    public String shareButtonTitleKey;
    public String secondaryShareButtonTitleKey;
    public String pluralShareTargetDisplayNameKey;
    public String primaryShareButtonTitleKey;

    public String authenticationUserNameKey;

    /**
     * Although named like text, these HTML fields and the callToAction fields below are passed to
     * getDynamicString by their accessors, so they hold keys; each base field pairs with a NoSub
     * field that the shown flag selects.
     */
    public String stateAuthenticatedNonEntitledSmartphoneHTML;
    public String stateAuthenticatedNonEntitledSmartphoneNoSubHTML;
    public String stateAuthenticatedNonSubscriberSmartphoneHTML;
    public String stateAuthenticatedNonSubscriberSmartphoneNoSubHTML;
    public String stateAuthenticatedNonEntitledTabletHTML;
    public String stateAuthenticatedNonEntitledTabletNoSubHTML;
    public String stateAuthenticatedNonSubscriberTabletHTML;
    public String stateAuthenticatedNonSubscriberTabletNoSubHTML;

    public String stateNonAuthenticatedHTML;
    public String stateNonAuthenticatedSmartphoneHTML;
    public String stateNonAuthenticatedSmartphoneNoSubHTML;
    public String stateNonAuthenticatedTabletHTML;
    public String stateNonAuthenticatedTabletNoSubHTML;

    public String callToActionLeadPromptUpgrade;
    public String callToActionLeadPromptUpgradeNoSub;
    public String callToActionLeadPromptSubscribe;
    public String callToActionLeadPromptSubscribeNoSub;
    public String callToActionLeadPromptSignIn;
    public String callToActionLeadPromptSignInNoSub;
    public String callToActionLeadPromptUpgradeBoldSubstring;
    public String callToActionLeadPromptUpgradeBoldSubstringNoSub;
    public String callToActionLeadPromptSubscribeBoldSubstring;
    public String callToActionLeadPromptSubscribeBoldSubstringNoSub;
    public String callToActionLeadPromptSignInBoldSubstring;
    public String callToActionLeadPromptSignInBoldSubstringNoSub;
    public String callToActionButtonTitleForNonSubscriber;
    public String callToActionButtonTitleForNonSubscriberNoSub;
    public String callToActionButtonTitleForNonAuthenticated;
    public String callToActionButtonTitleForNonAuthenticatedNoSub;
    /**
     * The link fields, unlike the other callToAction fields, are returned as stored with no
     * dynamic-string lookup.
     */
    public String callToActionButtonLinkForNonSubscriber;
    public String callToActionButtonLinkForNonSubscriberNoSub;
    public String callToActionButtonLinkForNonAuthenticated;
    public String callToActionButtonLinkForNonAuthenticatedNoSub;

    public String followAlertTitleKey;
    public String pastTenseLikeAlertTitleKey;
    public String pastTenseShareAlertTitleKey;

    /**
     * Has no NoSub pair, so callToActionSubscribePrompt() always looks up this one key.
     */
    public String callToActionSubscribePrompt;
    public String callToActionSubscribePromptForSmartphoneAuthenticated;
    public String callToActionSubscribePromptForSmartphoneAuthenticatedNoSub;
    public String callToActionSubscribePromptForSmartphoneNonAuthenticated;
    public String callToActionSubscribePromptForSmartphoneNonAuthenticatedNoSub;
    public String callToActionSubscribePromptForTabletAuthenticated;
    public String callToActionSubscribePromptForTabletAuthenticatedNoSub;
    public String callToActionSubscribePromptForTabletNonAuthenticated;
    public String callToActionSubscribePromptForTabletNonAuthenticatedNoSub;
    public String callToActionUpgradePromptForSmartphone;
    public String callToActionUpgradePromptForSmartphoneNoSub;
    public String callToActionUpgradePromptForTablet;
    public String callToActionUpgradePromptForTabletNoSub;

    public String tocServiceTileColor;
    public String tocSignInTextKey;

    public boolean supportsUnreadCounts;

    public String subsectionMethodName;
    public boolean displayUserNameInAvatarPopOver;
    public String likeIconStyle;
    public String likeActionType;
    public boolean supportsLike = true;
    public boolean supportsUnlike = true;
    public int loginPageTabletPortraitWidth = 500;
    public int loginPageTabletPortraitHeight = 500;
    public int loginPageTabletLandscapeWidth = 500;
    public int loginPageTabletLandscapeHeight = 500;
    public String meteringTimeUnit = "day";
    public int meteringUnitsPerSession = 1;
    public int meteringMaxArticleCountPerSession = 3;
    public int minimumReadArticlesBeforeMeteringShown = 0;
    public long meteringReadArticleExpirationTime = 2592000;
    public String meteringInterstitialBackgroundUrl = "http://cdn.flipboard.com/assets/nyt/interstitial.jpg";
    public String meteringRoadblockBackgroundUrl = "http://cdn.flipboard.com/assets/nyt/roadblock.jpg";
    public Image meteringPartnerLogo;
    public String subscribeWebLink;

    public String flipboardCompanyAccountUserId;

    /**
     * fromServer and isReadLaterService are transient, so serialization that honours the modifier
     * leaves them out; isSubscriptionService, declared next, is not transient.
     */
    public transient boolean fromServer;

    public transient boolean isReadLaterService;
    public boolean isSubscriptionService;

    private final static int DEFAULT_LOGIN_WINDOW_SIZE = 500;

    /**
     * A non-null displayName is returned as is; otherwise displayNameKey is looked up, and if that
     * lookup gives null, getName falls through to the capitalized id.
     */
    public String displayName() {
        return (displayName != null) ? displayName : FlipboardManager.instance.getDynamicString(displayNameKey);
    }

    /**
     * Starts with the inherited icon field, then walks the URLs from 128 down to 16 and returns
     * the first non-null; icon64OpaqueURL is not part of the chain. Example: with only icon48URL
     * and icon16URL set, icon48URL is returned; with none set, null.
     */
    @Override
    public String getIcon() {
        return (icon != null) ? icon :
                (icon128URL != null) ? icon128URL : (icon96URL != null) ? icon96URL : (icon64URL != null) ? icon64URL :
                        (icon48URL != null) ? icon48URL : (icon32URL != null) ? icon32URL : (icon24URL != null) ? icon24URL :
                                (icon16URL != null) ? icon16URL : null;
    }

    /**
     * Prefers the inherited title, then displayName(), and last JavaUtil.capitalize(id), so a
     * service with neither a title nor display text still gets a name built from its id.
     */
    @Override
    public String getName() {
        String name = (title != null ? title : displayName());
        return name != null ? name : JavaUtil.capitalize(id);
    }

    public String getProfilePopOverUserNameFormat() {
        if (profilePopOverUserNameFormat != null) {
            return profilePopOverUserNameFormat.replace("%@", "%s");
        }
        return "@%s";
    }

    /**
     * This accessor and the flagless ones after it pass their key straight to getDynamicString on
     * each call; nothing is cached, and a null key is passed through unchanged.
     */
    public String followAlertTitle() {
        return FlipboardManager.instance.getDynamicString(followAlertTitleKey);
    }

    public String pastTenseLikeAlertTitle() {
        return FlipboardManager.instance.getDynamicString(pastTenseLikeAlertTitleKey);
    }

    public String pastTenseShareAlertTitle() {
        return FlipboardManager.instance.getDynamicString(pastTenseShareAlertTitleKey);
    }

    public String shareItemPlaceholderString() {
        return FlipboardManager.instance.getDynamicString(shareItemPlaceholderStringKey);
    }

    public String singularShareItemString() {
        return FlipboardManager.instance.getDynamicString(singularShareItemStringKey);
    }

    public String pluralShareItemString() {
        return FlipboardManager.instance.getDynamicString(pluralShareItemStringKey);
    }

    public String singularGenericItemString() {
        return FlipboardManager.instance.getDynamicString(singularGenericItemStringKey);
    }

    public String pluralGenericItemString() {
        return FlipboardManager.instance.getDynamicString(pluralGenericItemStringKey);
    }

    public String shareButtonTitle() {
        return FlipboardManager.instance.getDynamicString(shareButtonTitleKey);
    }

    public String secondaryShareButtonTitle() {
        return FlipboardManager.instance.getDynamicString(secondaryShareButtonTitleKey);
    }

    public String pluralShareTargetDisplayName() {
        return FlipboardManager.instance.getDynamicString(pluralShareTargetDisplayNameKey);
    }

    public String primaryShareButtonTitle() {
        return FlipboardManager.instance.getDynamicString(primaryShareButtonTitleKey);
    }

    /**
     * A true flag selects the base field and false its NoSub counterpart before the lookup; for
     * example stateAuthenticatedNonEntitledSmartphoneHTML(false) resolves
     * stateAuthenticatedNonEntitledSmartphoneNoSubHTML. The other flag-taking accessors through
     * callToActionUpgradePromptForTablet follow the same pattern.
     */
    public String stateAuthenticatedNonEntitledSmartphoneHTML(boolean shown) {
        return FlipboardManager.instance.getDynamicString(shown ? stateAuthenticatedNonEntitledSmartphoneHTML : stateAuthenticatedNonEntitledSmartphoneNoSubHTML);
    }

    public String stateAuthenticatedNonSubscriberSmartphoneHTML(boolean shown) {
        return FlipboardManager.instance.getDynamicString(shown ? stateAuthenticatedNonSubscriberSmartphoneHTML : stateAuthenticatedNonSubscriberSmartphoneNoSubHTML);
    }

    public String stateAuthenticatedNonEntitledTabletHTML(boolean shown) {
        return FlipboardManager.instance.getDynamicString(shown ? stateAuthenticatedNonEntitledTabletHTML : stateAuthenticatedNonEntitledTabletNoSubHTML);
    }

    public String stateAuthenticatedNonSubscriberTabletHTML(boolean shown) {
        return FlipboardManager.instance.getDynamicString(shown ? stateAuthenticatedNonSubscriberTabletHTML : stateAuthenticatedNonSubscriberTabletNoSubHTML);
    }

    public String stateNonAuthenticatedSmartphoneHTML(boolean shown) {
        return FlipboardManager.instance.getDynamicString(shown ? stateNonAuthenticatedSmartphoneHTML : stateNonAuthenticatedSmartphoneNoSubHTML);
    }

    public String stateNonAuthenticatedTabletHTML(boolean shown) {
        return FlipboardManager.instance.getDynamicString(shown ? stateNonAuthenticatedTabletHTML : stateNonAuthenticatedTabletNoSubHTML);
    }

    public String callToActionLeadPromptUpgrade(boolean shown) {
        return FlipboardManager.instance.getDynamicString(shown ? callToActionLeadPromptUpgrade : callToActionLeadPromptUpgradeNoSub);
    }

    public String callToActionLeadPromptSubscribe(boolean shown) {
        return FlipboardManager.instance.getDynamicString(shown ? callToActionLeadPromptSubscribe : callToActionLeadPromptSubscribeNoSub);
    }

    public String callToActionLeadPromptSignIn(boolean shown) {
        return FlipboardManager.instance.getDynamicString(shown ? callToActionLeadPromptSignIn : callToActionLeadPromptSignInNoSub);
    }

    public String callToActionLeadPromptUpgradeBoldSubstring(boolean shown) {
        return FlipboardManager.instance.getDynamicString(shown ? callToActionLeadPromptUpgradeBoldSubstring : callToActionLeadPromptUpgradeBoldSubstringNoSub);
    }

    public String callToActionLeadPromptSubscribeBoldSubstring(boolean shown) {
        return FlipboardManager.instance.getDynamicString(shown ? callToActionLeadPromptSubscribeBoldSubstring : callToActionLeadPromptSubscribeBoldSubstringNoSub);
    }

    public String callToActionLeadPromptSignInBoldSubstring(boolean shown) {
        return FlipboardManager.instance.getDynamicString(shown ? callToActionLeadPromptSignInBoldSubstring : callToActionLeadPromptSignInBoldSubstringNoSub);
    }

    public String callToActionButtonTitleForNonSubscriber(boolean shown) {
        return FlipboardManager.instance.getDynamicString(shown ? callToActionButtonTitleForNonSubscriber : callToActionButtonTitleForNonSubscriberNoSub);
    }

    public String callToActionButtonTitleForNonAuthenticated(boolean shown) {
        return FlipboardManager.instance.getDynamicString(shown ? callToActionButtonTitleForNonAuthenticated : callToActionButtonTitleForNonAuthenticatedNoSub);
    }

    /**
     * Unlike its neighbours it takes no flag, since callToActionSubscribePrompt has no NoSub field
     * to choose.
     */
    public String callToActionSubscribePrompt() {
        return FlipboardManager.instance.getDynamicString(callToActionSubscribePrompt);
    }

    public String callToActionSubscribePromptForSmartphoneAuthenticated(boolean shown) {
        return FlipboardManager.instance.getDynamicString(shown ? callToActionSubscribePromptForSmartphoneAuthenticated : callToActionSubscribePromptForSmartphoneAuthenticatedNoSub);
    }

    public String callToActionSubscribePromptForSmartphoneNonAuthenticated(boolean shown) {
        return FlipboardManager.instance.getDynamicString(shown ? callToActionSubscribePromptForSmartphoneNonAuthenticated : callToActionSubscribePromptForSmartphoneNonAuthenticatedNoSub);
    }

    public String callToActionSubscribePromptForTabletAuthenticated(boolean shown) {
        return FlipboardManager.instance.getDynamicString(shown ? callToActionSubscribePromptForTabletAuthenticated : callToActionSubscribePromptForTabletAuthenticatedNoSub);
    }

    public String callToActionSubscribePromptForTabletNonAuthenticated(boolean shown) {
        return FlipboardManager.instance.getDynamicString(shown ? callToActionSubscribePromptForTabletNonAuthenticated : callToActionSubscribePromptForTabletNonAuthenticatedNoSub);
    }

    public String callToActionUpgradePromptForSmartphone(boolean shown) {
        return FlipboardManager.instance.getDynamicString(shown ? callToActionUpgradePromptForSmartphone : callToActionUpgradePromptForSmartphoneNoSub);
    }

    public String callToActionUpgradePromptForTablet(boolean shown) {
        return FlipboardManager.instance.getDynamicString(shown ? callToActionUpgradePromptForTablet : callToActionUpgradePromptForTabletNoSub);
    }

    /**
     * Chooses by the shown flag like the title accessors but returns the chosen field itself,
     * skipping getDynamicString, so the stored value must already be the final link.
     */
    public String callToActionButtonLinkForNonSubscriber(boolean shown) {
        return shown ? callToActionButtonLinkForNonSubscriber : callToActionButtonLinkForNonSubscriberNoSub;
    }

    public String callToActionButtonLinkForNonAuthenticated(boolean shown) {
        return shown ? callToActionButtonLinkForNonAuthenticated : callToActionButtonLinkForNonAuthenticatedNoSub;
    }

    /**
     * Looks up tocSignInTextKey on every call.
     */
    public String tocSignInText() {
        return FlipboardManager.instance.getDynamicString(tocSignInTextKey);
    }

    /**
     * A null verifiedImageURL falls back to a fixed built-in icon URL; any non-null value is
     * returned unchanged.
     */
    public String getVerifiedImageURLOrDefault() {
        return (verifiedImageURL == null) ? "http://cdn.flipboard.com/serviceIcons/twitter-verified-small.png" : verifiedImageURL;
    }

    /**
     * Returns the result of clone(); if clone throws CloneNotSupportedException, the empty catch
     * swallows it and the method returns null, so a null return means cloning failed.
     */
    public ConfigService copy() {
        try {
            return (ConfigService) this.clone();
        } catch (CloneNotSupportedException e) {
        }
        return null;
    }

    /**
     * Every ConfigService reports itself as a folder.
     */
    @Override
    public boolean isFolder() {
        return true;
    }

    /**
     * Item type 5 sets services apart from other drawer items such as ConfigFolder, which reports
     * 3.
     */
    @Override
    public int getItemType() {
        return 5;
    }

    /**
     * True exactly when followAlertTitleKey is set; whether that key resolves to any text is not
     * checked.
     */
    public boolean supportsFollow() {
        return (this.followAlertTitleKey != null);
    }
}
