package flipboard.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import flipboard.activities.VideoActivity;
import flipboard.activities.VideoAdActivity;
import flipboard.model.Ad;
import flipboard.model.FeedItem;

import java.util.regex.Pattern;

public class VideoUtil {

    /**
     * Playback routes for a video; getVideoTypeName maps each one to a fixed label.
     */
    public enum VideoType {
        EMBEDDED_WEBVIEW,
        NATIVE,
        YOUTUBE_API,
        YOUTUBE_APP,
        YOUTUBE_WEBVIEW,
        WEBVIEW
    }

    /**
     * Returns false when there is no embed HTML.
     */
    public static boolean isLoopingVideo(FeedItem feedItem) {
        if (feedItem.videoEmbedHTML != null) {
            // (?s) lets "." cross newlines, so the HTML matches when a "<video" tag has a
            // whitespace-separated "loop" token before a ">": "<video src=a.mp4 loop>" matches,
            // "<video autoplay>" does not.
            return Pattern.matches("(?s).*<video.*\\s+loop\\s*.*>.*", feedItem.videoEmbedHTML);
        }
        return false;
    }

    /**
     * Launches VideoAdActivity with the ad video's URL and its impression metric values as extras.
     */
    public static void startVideoAdActivity(Context activity, Ad.VideoInfo item) {
        Intent intent = new Intent(activity, VideoAdActivity.class);
        intent.putExtra("url", item.url);
        intent.putExtra("impressionValues", item.metric_values);
        activity.startActivity(intent);
    }

    public static void openVideo(Activity activity, FeedItem feedItem, String referrerMetric, boolean fromSection) {
        Log log = Log.getLog("usage");
        String videoSiteURL = feedItem.videoSiteURL;
        // When videoSiteURL is null, sourceURL must be non-null, because the contains call below
        // dereferences it.
        if (videoSiteURL == null) {
            videoSiteURL = feedItem.sourceURL;
        }

        if (videoSiteURL.contains("player.vimeo.com")) {
            log.debug("VideoItemView onClick vimeo ");
            // Rewrite the player URL to the plain vimeo.com page of the video
            int idx = videoSiteURL.indexOf("video/");
            if (idx != -1) {
                String vimeoId = videoSiteURL.substring(idx + "video/".length());
                int queryIdx = vimeoId.indexOf('?');
                if (queryIdx != -1) {
                    vimeoId = vimeoId.substring(0, queryIdx);
                }
                videoSiteURL = "http://vimeo.com/" + vimeoId;
            }
        }
        String videoType;
        // The stream counts as h264 when the item has a direct h264URL or the site URL ends in
        // ".mp4".
        if (feedItem.h264URL != null || videoSiteURL.endsWith(".mp4")) {
            videoType = "h264";
        } else {
            videoType = "video";
        }
        log.debug("VideoItemView onClick h264 ");
        Uri uri = Uri.parse("flvideo://" + videoType + "?url=" +
                Uri.encode(feedItem.h264URL != null ? feedItem.h264URL : videoSiteURL));
        log.debug("VideoItemView startActivity");

        Intent intent = new Intent(activity, VideoActivity.class);
        intent.putExtra("uri", uri);
        intent.putExtra("extra_current_item", feedItem.id);

        // The embed HTML is passed only when there is no h264URL, so a direct stream takes
        // precedence in the player.
        if (feedItem.videoEmbedHTML != null && feedItem.h264URL == null) {
            intent.putExtra("videoEmbedHTML", feedItem.videoEmbedHTML);
        }
        // Dimensions are sent only when both are positive; otherwise the player gets neither.
        if (feedItem.original_width > 0 && feedItem.original_height > 0) {
            // use original_ for dimensions
            intent.putExtra("height", feedItem.original_height);
            intent.putExtra("width", feedItem.original_width);
        }
        if (VideoUtil.isLoopingVideo(feedItem)) {
            intent.putExtra("should_loop", true);
        }
        intent.putExtra("fromSection", fromSection);
        // Request code 101 lets the calling activity recognise this result in onActivityResult.
        activity.startActivityForResult(intent, 101);
    }

    /**
     * Checks run in a fixed order, and the first match wins: embed HTML, then h264/.mp4, then a
     * youtube.com URL, else plain webview. Unlike openVideo, an item with both embed HTML and an
     * h264URL is reported as EMBEDDED_WEBVIEW here. Like openVideo, it needs sourceURL non-null
     * when videoSiteURL is null.
     */
    public static VideoType getVideoType(FeedItem feedItem) {

        String videoEmbedType = null;
        String videoURL = feedItem.videoSiteURL;
        if (videoURL == null) {
            videoURL = feedItem.sourceURL;
        }
        if (feedItem.h264URL != null || videoURL.endsWith(".mp4")) {
            videoEmbedType = "h264";
        } else {
            videoEmbedType = "video";
        }

        if (feedItem.videoEmbedHTML != null) {
            return VideoType.EMBEDDED_WEBVIEW;
        }

        if ("h264".equals(videoEmbedType)) {
            return VideoType.NATIVE;
        }

        // A plain substring test, so any URL containing "youtube.com" anywhere qualifies.
        if (videoURL.indexOf("youtube.com") != -1) {
            return VideoType.YOUTUBE_WEBVIEW;
        }

        return VideoType.WEBVIEW;
    }

    /**
     * These are the labels sent in usage data; changing a string changes what is reported.
     */
    public static String getVideoTypeName(VideoType video) {
        switch (video) {
            case EMBEDDED_WEBVIEW:
                return "embedded_webview";
            case NATIVE:
                return "native";
            case YOUTUBE_API:
                return "youtubeApi";
            case YOUTUBE_APP:
                return "youtubeApp";
            case WEBVIEW:
                return "webview";
            case YOUTUBE_WEBVIEW:
                return "youtubeWebview";
            default:
                return "unknown";
        }
    }
}
