/*
 * Holds details of an original section and a list of TocSection entries, and pulls out the topic
 * entries among them.
 */
package flipboard.model;

import flipboard.json.JsonSerializable;

import java.util.LinkedList;
import java.util.List;

public class GiftOfFlipboardObject extends JsonSerializable {
    public static class GiftData extends JsonSerializable {
        public String sectionTitle, type, remoteid, service;
    }
    public GiftData original;
    public List<TocSection> tocSections;
    /**
     * Keeps only entries whose feedType is exactly "topic", in their original order, and wraps
     * each in a TopicInfo.
     */
    public List<TopicInfo> getTopicsFromTocSections() {
        List<TopicInfo> topics = new LinkedList<>();
        for (TocSection tocSection : tocSections) {
            if (FeedSectionLink.TYPE_TOPIC.equals(tocSection.feedType)) {
                topics.add(new TopicInfo(tocSection));
            }
        }
        return topics;
    }
}
