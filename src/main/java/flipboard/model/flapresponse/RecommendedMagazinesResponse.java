/*
 * Holds a deserialized response that maps topic keys to recommended magazine lists, and
 * getResultsForTopic looks up the list for one topic.
 */
package flipboard.model.flapresponse;

import flipboard.json.JsonSerializable;
import flipboard.model.Magazine;

import java.util.List;
import java.util.Map;

public class RecommendedMagazinesResponse extends JsonSerializable {
    public boolean success;
    public Map<String, RecommendedMagazinesResponseResult> magazines;

    public List<Magazine> getResultsForTopic(String topic) {
        if (magazines != null) {
            RecommendedMagazinesResponseResult results = magazines.get(topic);
            if (results != null) {
                return results.results;
            }
        }
        // Null is returned both when the map is absent and when the topic has no entry.
        return null;
    }
}
