/*
 * Holds one topic's list of magazines, stored as a value in the RecommendedMagazinesResponse map.
 */
package flipboard.model.flapresponse;

import flipboard.json.JsonSerializable;
import flipboard.model.Magazine;

import java.util.List;

public class RecommendedMagazinesResponseResult extends JsonSerializable {
    public List<Magazine> results;
}
