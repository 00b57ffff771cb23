package flipboard.json;

import java.util.Map;

/**
 * A model that keeps the JSON fields it does not declare, so they are written back unchanged
 * (see JsonSerializationWrapper.PreserveUnknownElementsAdapter).
 */
public interface PreserveUnknownElements {
    Map<String, Object> getUnknownElements();

    void setUnknownElements(Map<String, Object> unknownElements);
}
