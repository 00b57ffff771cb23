/*
 * Base class whose toString renders the object as JSON through the shared Gson.
 */
package flipboard.json;

public class JsonSerializable {
    @Override
    public String toString() {
        return JsonSerializationWrapper.toJsonString(this);
    }
}
