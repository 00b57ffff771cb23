/*
 * Builds the localized text of a social card: a summary of like, comment, share and generic
 * counts, the error, label and login-alert strings for like and share actions, and a "featuring"
 * line of section titles. The count helpers feed one another: getCommentarySummary sums each
 * item's and crosspost's counts into a map keyed by a "singular/plural" format, then picks one
 * half per total. The featuring methods collect distinct section titles, grow the shown list until
 * the text passes 70 characters, and pass the rest as an overflow count to formatFeaturingText.
 * Only these featuring methods use the stored context; the static helpers take their own.
 */
package flipboard.gui;

import android.content.Context;
import android.graphics.Paint;

import flipboard.cn.R;
import flipboard.model.CommentaryResult;
import flipboard.model.ConfigService;
import flipboard.model.FeedItem;
import flipboard.model.FeedSectionLink;
import flipboard.service.FlipboardManager;
import flipboard.service.User;
import flipboard.toolbox.Format;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SocialFormatter {
    /**
     * Used by the instance methods to load string resources.
     */
    public Context context;

    public SocialFormatter(Context context) {
        this.context = context;
    }

    /**
     * The service's ConfigService decides each format; a null format, for hidden likes or missing
     * share or generic strings, makes addCount drop that count.
     */
    public static void addCommentaryCounts(Context context, HashMap<String, Integer> counts, String serviceName, CommentaryResult.Item commentary) {
        ConfigService configService = FlipboardManager.instance.getConfigService(serviceName);
        if (commentary.likeCount > 0) {
            addCount(counts, getLikeCountFormat(context, configService), commentary.likeCount);
        }
        if (commentary.commentCount > 0) {
            addCount(counts, getCommentCountFormat(context, configService), commentary.commentCount);
        }
        if (commentary.shareCount > 0) {
            addCount(counts, getShareCountFormat(context, configService), commentary.shareCount);
        }
        if (commentary.genericCount > 0) {
            addCount(counts, getGenericCountFormat(context, configService), commentary.genericCount);
        }
    }

    /**
     * Keying by the format string merges counts of one kind: a self like count of 2 and a
     * crosspost like count of 3 under the same format end up as 5.
     */
    public static void addCount(HashMap<String, Integer> counts, String countFormat, int countValue) {
        if (countFormat != null && countValue > 0) {
            Integer currentCount = counts.get(countFormat);
            counts.put(countFormat, currentCount != null  ? currentCount + countValue : countValue);
        }
    }

    /**
     * Returns an empty string when no item carries a positive count, otherwise the totals joined
     * by the list separator in the order each format was first added.
     */
    public static String getCommentarySummary(Context context, FeedItem item) {
        // counts are keyed by their format, so counts of the same kind are summed across items
        HashMap<String, Integer> counts = new LinkedHashMap<>();

        // start with the counts for self
        if (item.commentary != null) {
            addCommentaryCounts(context, counts, item.service, item.commentary);
        }

        // move on to crossposts
        if (item.crossPosts != null) {
            for (FeedItem crossPost : item.crossPosts) {
                if (crossPost.commentary != null)
                    addCommentaryCounts(context, counts, crossPost.service, crossPost.commentary);
            }
        }

        if (counts.isEmpty()) {
            return "";
        }

        StringBuilder builder = new StringBuilder();
        // The map is a LinkedHashMap, so this loop follows insertion order: likes, comments,
        // shares, then generic, as the first item supplied them.
        for (Map.Entry<String, Integer> count : counts.entrySet()) {
            if (builder.length() > 0) {
                builder.append(context.getString(R.string.list_tags_separator));
            }

            String countFormat = count.getKey();
            int commentValue = count.getValue();

            // the format string consists of singular/plural strings separated by a slash
            int indexOfSlash = countFormat.indexOf('/');
            // Every stored total is at least 1, since addCount keeps positive values only; with
            // "%d comment/%d comments", a total of 1 uses "%d comment" and 4 uses "%d comments".
            if (indexOfSlash >= 0) {
                String countStringFormat;
                if (commentValue == 1) {
                    countStringFormat = countFormat.substring(0, indexOfSlash);
                } else {
                    countStringFormat = countFormat.substring(indexOfSlash + 1);
                }
                builder.append(Format.format(countStringFormat, commentValue));
            } else {
                FlipboardManager.log2.warning("invalid activity counts key format: %s", countFormat);
            }
        }

        return builder.toString();
    }

    /**
     * Gives "%d <singular>/%d <plural>" from the service's config, or null when either word is
     * missing, so no generic count is shown.
     */
    public static String getGenericCountFormat(Context context, ConfigService configService) {
        String singular = configService.singularGenericItemString();
        String plural = configService.pluralGenericItemString();
        if (singular != null && plural != null) {
            return "%d " + singular + "/" + "%d " + plural;
        } else {
            return null;
        }
    }

    public static String getLikeCountFormat(Context context, ConfigService configService) {
        // A null return here keeps likes out of the summary altogether.
        if (configService.hideLikesInSocialCard) {
            return null;
        }
        // Only "favorite" and "plusOne" get their own wording; a null, "star" or any other type
        // uses the plain liked format.
        if (configService.likeActionType != null) {
            if (configService.likeActionType.equals("favorite")) {
                return Format.format("%s/%s",
                        context.getResources().getString(R.string.favorited_this_inline_n_person_format),
                        context.getResources().getString(R.string.favorited_this_inline_n_people_format));
            } else if (configService.likeActionType.equals("plusOne")) {
                return Format.format("%s/%s",
                        context.getResources().getString(R.string.plus_oned_this_inline_n_people_format),
                        context.getResources().getString(R.string.plus_oned_this_inline_n_people_format));
            }
        }
        return Format.format("%s/%s",
                context.getResources().getString(R.string.liked_this_inline_n_person_format),
                context.getResources().getString(R.string.liked_this_inline_n_people_format));
    }
    public static String getCommentCountFormat(Context context, ConfigService configService) {
        return Format.format("%s/%s",
                context.getResources().getString(R.string.comment_single_inline_format),
                context.getResources().getString(R.string.comments_multiple_inline_format));
    }
    public static String getShareCountFormat(Context context, ConfigService configService) {
        String singular = configService.singularShareItemString();
        String plural = configService.pluralShareItemString();
        if (singular != null && plural != null) {
            return "%d " + singular + "/" + "%d " + plural;
        } else {
            return null;
        }
    }
    /**
     * Unlike the count format, "star" has its own label here; any other or null type falls back to
     * the like label.
     */
    public static String getLikeActionLabel(Context context, ConfigService configService) {
        if (configService.likeActionType != null) {
            if (configService.likeActionType.equals("favorite")) {
                return context.getString(R.string.social_action_favorite);
            } else if (configService.likeActionType.equals("star")) {
                return context.getString(R.string.social_action_star);
            } else if (configService.likeActionType.equals("plusOne")) {
                return context.getString(R.string.social_action_plusone);
            }
        }
        return context.getString(R.string.social_action_like);
    }

    /**
     * The like flag picks between the error for doing the action and the one for undoing it, for
     * each action type.
     */
    public static String getLikeErrorTitle(Context context, ConfigService configService, boolean like) {
        if (configService.likeActionType != null) {
            if (configService.likeActionType.equals("favorite")) {
                return context.getString(like ? R.string.favorite_error_title : R.string.unfavorite_error_title);
            } else if (configService.likeActionType.equals("star")) {
                return context.getString(like ? R.string.star_error_title : R.string.unstar_error_title);
            } else if (configService.likeActionType.equals("plusOne")) {
                return context.getString(like ? R.string.plusone_error_title : R.string.unplusone_error_title);
            }
        }
        return context.getString(like ? R.string.like_error_title : R.string.unlike_error_title);
    }

    /**
     * A null or unknown share type gives the generic share error title.
     */
    public static String getShareErrorTitle(Context context, ConfigService configService) {
        if (configService.shareActionType != null) {
            if (configService.shareActionType.equals("retweet")) {
                return context.getString(R.string.retweet_error_title);
            } else if (configService.shareActionType.equals("reblog")) {
                return context.getString(R.string.reblog_error_title);
            } else if (configService.shareActionType.equals("repost")) {
                return context.getString(R.string.repost_error_title);
            }
        }
        return context.getString(R.string.share_error_title);
    }

    /**
     * The chosen message is a format string that receives the service name; an unknown or null
     * like type falls back to the like message.
     */
    public static String getLoginAlertLikeMessage(Context context, ConfigService configService) {
        String message = null;
        String likeActionType = configService.likeActionType;
        if (likeActionType != null) {
            if (likeActionType.equals("favorite")) {
                message = context.getString(R.string.login_alert_favorite_item_msg_format);
            } else if (likeActionType.equals("star")) {
                message = context.getString(R.string.login_alert_star_item_msg_format);
            } else if (likeActionType.equals("plusOne")) {
                message = context.getString(R.string.login_alert_plusone_item_msg_format);
            }
        }
        if (message == null) {
            message = context.getString(R.string.login_alert_like_item_msg_format);
        }

        return Format.format(message, configService.getName());
    }

    public static String getLoginAlertShareMessage(Context context, ConfigService configService) {
        return Format.format(context.getString(R.string.login_alert_share_item_msg_format), configService.getName());
    }

    /**
     * Puts the separator only between names, so one name comes back unchanged and an empty list
     * gives "".
     */
    public final String joinNames(List<String> names, String separator) {
        if (names.size() == 0) {
            return "";
        }

        StringBuilder nameBuilder = new StringBuilder(names.get(0));
        for (int i = 1; i < names.size(); i++) {
            nameBuilder.append(separator).append(names.get(i));
        }

        return nameBuilder.toString();
    }

    /**
     * listSize is the number of names shown and overflowCount the number left out; with no
     * overflow the last name is joined by the "and" format, otherwise all names are listed
     * followed by the count of others, and a negative overflow gives "".
     */
    public final String formatFeaturingText(List<String> names, int listSize, int overflowCount) {
        if (listSize == 0) {
            return "";
        } else if (listSize == 1 && overflowCount == 0) {
            return Format.format(context.getString(R.string.featuring_inline_by_x_singular_format), names.get(0));
        } else if (overflowCount == 0) {
            String lastName = names.get(names.size() - 1);
            return Format.format(context.getString(R.string.featuring_inline_by_x_and_x_fortmat),
                    joinNames(names.subList(0, names.size() - 1), context.getString(R.string.comma) + context.getString(R.string.white_space_single)), lastName);
        } else if (overflowCount == 1) {
            return Format.format(context.getString(R.string.featuring_inline_by_x_and_n_other_person_format),
                    joinNames(names, context.getString(R.string.comma) + context.getString(R.string.white_space_single)), 1);
        } else if (overflowCount > 0) {
            return Format.format(context.getString(R.string.featuring_inline_by_x_and_n_others_format),
                    joinNames(names, context.getString(R.string.comma) + context.getString(R.string.white_space_single)), overflowCount);
        } else {
            return "";
        }
    }

    /**
     * Returns "" for a null or empty list; otherwise the featuring text built from the first
     * section title of each item.
     */
    public String getFeaturingText(List<FeedItem> usageTracking) {
        if (usageTracking == null || usageTracking.size() == 0) {
            return "";
        }

        List<String> allAuthors = new ArrayList<String>();

        for (FeedItem t : usageTracking) {
            final String section = getSectionTitle(t);
            User user = FlipboardManager.instance.getUser();
            // Items the current user owns, items without a title, and titles already collected are
            // skipped, so each title appears once.
            if (!user.isOwnItem(t, user.getFlipboardAccount().getUserId()) && section != null && !allAuthors.contains(section)) {
                allAuthors.add(section);
            }
        }

        List<String> authorsToShow = new ArrayList<String>();

        // Names are added one at a time until the formatted text exceeds 70 characters; the name
        // that crosses the limit stays in. With 5 titles, if the text passes 70 after the third, 3
        // are shown and the text ends with "2 others".
        for (String author: allAuthors) {
            authorsToShow.add(author);
            if (formatNameList(authorsToShow, allAuthors.size()).length() > 70) {
                break;
            }
        }

        return formatNameList(authorsToShow, allAuthors.size());
    }

    /**
     * Collects and trims section titles in the same way as getFeaturingText, but expects a
     * non-null list.
     */
    public String getFittedFeaturingText(List<FeedItem> postsTracking, int maxPxWidth, int minPxWidth, Paint paintToMeasureText) {
        // Gather distinct section titles and build the inline list of names
        List<String> allAuthors = new ArrayList<String>();

        for (FeedItem t : postsTracking) {
            final String section = getSectionTitle(t);
            User user = FlipboardManager.instance.getUser();

            if(!user.isOwnItem(t, user.getFlipboardAccount().getUserId()) &&  section != null && !allAuthors.contains(section)) {
                allAuthors.add(section);
            }
        }

        List<String> authorsToShow = new ArrayList<String>();
        for (String author: allAuthors) {
            authorsToShow.add(author);
            if (formatNameList(authorsToShow, allAuthors.size()).length() > 70) {
                break;
            }
        }

        return formatNameList(authorsToShow, allAuthors.size());
    }

    /**
     * The overflow is the titles not shown: 5 collected and 3 shown gives 2.
     */
    public final String formatNameList(List<String> names, int totalAuthors) {
        int listSize = names.size();
        int overflowCount = totalAuthors - listSize;

        return formatFeaturingText(names, listSize, overflowCount);
    }

    /**
     * Uses only the first section link and turns newlines into spaces so the title stays on one
     * line; null when any link piece along the way is missing.
     */
    public final String getSectionTitle(FeedItem item) {
        if(item == null
                || item.sectionLinks == null
                || item.sectionLinks.size() <= 0
                || item.sectionLinks.get(0) == null
                || item.sectionLinks.get(0).title == null) {
            return null;
        }
        return item.sectionLinks.get(0).title.replace('\n', ' ');
    }

}
