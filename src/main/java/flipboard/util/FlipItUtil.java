/*
 * Handles gift links: building a shortened gift URL with sharer details, recognizing gift payloads
 * in FlipItExtras, and turning them into a section plus an intent. openLengthenedUrl tries the
 * gift flow first, then falls back to FlipboardUrlHandler for flipboard URLs or to a plain view
 * intent. handleGiftOfFlipboard and createGiftDialog both go through buildReceiveGiftIntent, which
 * changes the user's sections as it builds the intent.
 */
package flipboard.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;
import androidx.collection.SimpleArrayMap;

import flipboard.model.FeedItem;
import flipboard.model.FlipItExtras;
import flipboard.model.GiftOfFlipboardObject;
import flipboard.model.Image;
import flipboard.model.LengthenURLResponse;
import flipboard.model.flapresponse.ShortenURLResponse;
import flipboard.service.Account;
import flipboard.service.FlapClient;
import flipboard.service.FlipboardManager;
import flipboard.service.FlipboardUrlHandler;
import flipboard.service.Section;
import flipboard.service.User;
import flipboard.toolbox.Format;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import rx.Observable;

public class FlipItUtil {

	/**
	 * Prefixes each key, so "sharer_id" is stored as "context.sharer_id".
	 */
	public static void putContextValue(Map<String, String> map, String key, String value) {
		map.put(String.format("context.%s", key), value);
	}

	/**
	 * The receive side later reads sharer_name, sharer_avatar_url, cover_image_url and topic_tags
	 * without the prefix. Topic ids are joined with commas, so ["a","b"] becomes "a,b" and is
	 * split back on commas when received.
	 */
	public static Observable<ShortenURLResponse> shortenGiftUrl(String openGiftUrl, final Account sharerAccount, String smallImageUrl, List<String> topicIds) {
		ArrayMap<String, String> flipItContext = new ArrayMap<>(5);
		putContextValue(flipItContext, "sharer_username", sharerAccount.getUsername());
		putContextValue(flipItContext, "sharer_id", sharerAccount.getUserId());
		putContextValue(flipItContext, "sharer_name", sharerAccount.getName());
		putContextValue(flipItContext, "sharer_avatar_url", sharerAccount.getAvatarUrl());
		putContextValue(flipItContext, "cover_image_url", smallImageUrl);
		putContextValue(flipItContext, "topic_tags", TextUtils.join(",", topicIds));

        return FlapClient.getNetwork().shortenWithIntent("gift_of_flipboard", openGiftUrl, null, null, flipItContext);
	}

    @Nullable
    public static Pair<Intent, GiftOfFlipboardObject> buildReceiveGiftIntent(Context context, FlipItExtras flipItExtras, String fromSource) {
        Pair<Intent, GiftOfFlipboardObject> pair = null;
        if (isGiftOfFlipboard(flipItExtras) &&
                    FlipboardManager.instance.getConfigSetting().EnableGiftOfFlipboardReceiveFlow) {
            SimpleArrayMap<String, String> giftContext = flipItExtras.data.context;
            GiftOfFlipboardObject giftOfFlipboard = flipItExtras.data.gift_of_flipboard;
            GiftOfFlipboardObject.GiftData gift = giftOfFlipboard.original;
            FeedItem cover = new FeedItem();
            cover.title = gift.sectionTitle;
            if (giftContext != null) {
                cover.authorDisplayName = giftContext.get("sharer_name");
                cover.authorImage = new Image();
                cover.authorImage.smallURL = giftContext.get("sharer_avatar_url");
                cover.imageURL = giftContext.get("cover_image_url");
                String tags = giftContext.get("topic_tags");
                if (!TextUtils.isEmpty(tags)) {
                    // "tech,art" becomes ["tech", "art"]; the copy into an ArrayList makes the
                    // fixed-size list from Arrays.asList resizable.
                    cover.categories = new ArrayList<String>(Arrays.asList(tags.split(",")));
                }
            }

            cover.type = "gift";
            User user = FlipboardManager.instance.getUser();
            // Create a section for gift of flipboard
            Section section = user.findSectionByRemoteId(gift.remoteid);
            if (section == null) {
                section = new Section(gift.remoteid, gift.sectionTitle, gift.service, null, false);
            }
            section.giftOfFlipboardCover = cover;

            //add to transient sections if there is no flipboard account
            if (user.hasNoFlipboardAccount()) {
                user.addTransientSection(section);
            } else {
                // The result of addSection replaces the local section, so the intent below uses
                // the remote id of the section the user actually holds.
                section = user.addSection(section, false, false, null);
            }
            Intent intent = ActivityUtil.INSTANCE.createSectionIntent(context, section.getRemoteId(), fromSource);
            // Together with SINGLE_TOP, an existing instance of the section screen is reused and
            // the activities above it are cleared.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            pair = new Pair<>(intent, giftOfFlipboard);
        }

        // Logs the result, including null when the payload is not a usable gift.
        Log.main.info(Format.format("receiveGiftOfFlipboard: %s", pair));
        return pair;
    }

    /**
     * Valid only when the response is non-null and successful and has a result with a URL;
     * branch_share is not checked here, and buildReceiveGiftIntent handles a null one.
     */
    public static boolean isValidLengthenResponse(@Nullable LengthenURLResponse lengthenResponse) {
        if (lengthenResponse == null || !lengthenResponse.success ||
              lengthenResponse.result == null || lengthenResponse.result.url == null) {
            return false;
        }

        return true;
    }

	public static boolean handleGiftOfFlipboard(@NonNull Context context, @NonNull FlipItExtras flipItExtras,
												String fromSource) {
		boolean isGiftOfFlipboard;
		if (flipItExtras.data == null || TextUtils.isEmpty(flipItExtras.data.intent)) {
			return false;
		}

		// Only the intent "gift_of_flipboard" goes on to the fuller check in
		// buildReceiveGiftIntent; every other value returns false.
		switch (flipItExtras.data.intent) {
			case "gift_of_flipboard":
				isGiftOfFlipboard = true;
				break;
			default:
				isGiftOfFlipboard = false;
				break;
		}

		if (isGiftOfFlipboard) {
			Pair<Intent, GiftOfFlipboardObject> pair = buildReceiveGiftIntent(context, flipItExtras, fromSource);
            // True only when an intent was built; giftOffer is set before the section screen
            // starts.
            isGiftOfFlipboard = pair != null;
            if (isGiftOfFlipboard) {
                FlipboardManager.instance.giftOffer = pair.second;
                context.startActivity(pair.first);
            }
		}

		return isGiftOfFlipboard;
	}

	/**
	 * The gift flow gets the first try. If it does not handle the link, a flipboard-scheme URL
	 * goes to FlipboardUrlHandler with the fallback intent, and any other scheme opens in a view
	 * intent.
	 */
	public static void openLengthenedUrl(Context context, @NonNull LengthenURLResponse.Result lengthenUrl, String fromSource, Intent fallbackIntent) {
		Uri ugcUrl = Uri.parse(lengthenUrl.url);
		boolean handled = false;
		if (lengthenUrl.branch_share != null) {
			handled = FlipItUtil.handleGiftOfFlipboard(context, lengthenUrl.branch_share, fromSource);
		}
		if (!handled) {
			if (ugcUrl.getScheme().equals("flipboard")) {
				FlipboardUrlHandler.handleUrl(context,  ugcUrl, fromSource, fallbackIntent);
			} else {
				context.startActivity(new Intent(Intent.ACTION_VIEW).setData(ugcUrl));
			}
		}
	}

	/**
	 * Requires data, its context, gift_of_flipboard and its original to be non-null, and the
	 * intent to equal "gift_of_flipboard"; this is stricter than the intent check alone in
	 * handleGiftOfFlipboard.
	 */
	public static boolean isGiftOfFlipboard(@Nullable FlipItExtras flipItExtras) {
		if (flipItExtras != null && flipItExtras.data != null && flipItExtras.data.context != null &&
                flipItExtras.data.gift_of_flipboard != null && flipItExtras.data.gift_of_flipboard.original != null) {
            if ("gift_of_flipboard".equals(flipItExtras.data.intent)) {
                return true;
            }
        }
		return false;
	}
}
