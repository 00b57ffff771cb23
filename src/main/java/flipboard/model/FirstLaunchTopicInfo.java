/*
 * Holds topics split into three tranches plus a topic hierarchy, and runs two passes across all
 * four lists. checkDuplicates shares one map across the lists and their nested children, so a
 * repeat anywhere fails. removeTopics filters each top-level list in place by remote id.
 */
package flipboard.model;

import flipboard.json.JsonSerializable;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class FirstLaunchTopicInfo extends JsonSerializable {
    public List<TopicInfo> alwaysFirstTrancheTopics;

    public List<TopicInfo> secondTrancheTopics;

    public List<TopicInfo> thirdTrancheTopics;

    public List<TopicInfo> topicHierarchy;

    /**
     * Throws IllegalStateException on the first topic whose remote id or title was already seen in
     * any earlier list or at any level.
     */
    public void checkDuplicates() {
        HashMap<String, String> ids = new HashMap<String, String>();
        checkDuplicates(ids, alwaysFirstTrancheTopics);
        checkDuplicates(ids, secondTrancheTopics);
        checkDuplicates(ids, thirdTrancheTopics);
        checkDuplicates(ids, topicHierarchy);
    }

    private static void checkDuplicates(Map<String, String> ids, List<TopicInfo> topics) {
        if (topics == null || topics.isEmpty()) {
            return;
        }
        for (TopicInfo topicInfo : topics) {
            // Both keys and values are checked, so topics with ids "a" and "b" but the same title
            // still count as duplicates; containsValue scans the whole map.
            if (ids.containsKey(topicInfo.remoteid) || ids.containsValue(topicInfo.title)) {
                throw new IllegalStateException("Duplicate topic: " + topicInfo.title + " | " + topicInfo.remoteid);
            }
            ids.put(topicInfo.remoteid, topicInfo.title);
            // Children share the same map, so a child that repeats a topic from its parent or
            // another tranche also fails.
            if (topicInfo.children != null) {
                checkDuplicates(ids, topicInfo.children);
            }
        }
    }

    /**
     * Matching is by remote id only, and only the top level of each list is filtered; nested
     * children are left untouched.
     */
    public void removeTopics(List<TopicInfo> topicsToRemove) {
        if (topicsToRemove == null || topicsToRemove.isEmpty()) {
            return;
        }
        removeTopics(alwaysFirstTrancheTopics, topicsToRemove);
        removeTopics(secondTrancheTopics, topicsToRemove);
        removeTopics(thirdTrancheTopics, topicsToRemove);
        removeTopics(topicHierarchy, topicsToRemove);
    }

    private static void removeTopics(List<TopicInfo> topics, List<TopicInfo> topicsToRemove) {
        // a tranche may be absent from the response
        if (topics == null) {
            return;
        }
        final Iterator<TopicInfo> topicInfoIterator = topics.iterator();
        while (topicInfoIterator.hasNext()) {
            final TopicInfo topicInfo = topicInfoIterator.next();
            for (TopicInfo removeTopic : topicsToRemove) {
                // Topics with a null remote id never match and are kept; the iterator's remove
                // needs a modifiable list.
                if (topicInfo.remoteid != null && topicInfo.remoteid.equals(removeTopic.remoteid)) {
                    topicInfoIterator.remove();
                    break;
                }
            }
        }
    }
}
