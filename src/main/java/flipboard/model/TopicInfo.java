/*
 * Small topic descriptor, created empty for JSON or copied from a TocSection or FeedSectionLink;
 * isSelected is transient, so selection state stays in memory and is not serialized.
 */
package flipboard.model;

import flipboard.json.JsonSerializable;

import java.util.List;

public class TopicInfo extends JsonSerializable {

    public String service;
    public String feedType;
    public String title;
    public String remoteid;
    public List<TopicInfo> children;
    public transient boolean isSelected;

    public TopicInfo() {
    }

    /**
     * Takes sectionTitle rather than TocSection.title as the topic title; both copy constructors
     * leave children null.
     */
    public TopicInfo(TocSection section) {
        service = section.service;
        title = section.sectionTitle;
        remoteid = section.remoteid;
        feedType = section.feedType;
    }

    public TopicInfo(FeedSectionLink section) {
        service = section.service;
        title = section.title;
        remoteid = section.remoteid;
        feedType = section.feedType;
    }
}
