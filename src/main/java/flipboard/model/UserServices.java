/*
 * Holds a user's name and numeric id, linked accounts split into regular and read-later lists, a
 * user state revision string and an open experiments map.
 */
package flipboard.model;

import flipboard.json.JsonSerializable;

import java.util.List;
import java.util.Map;

public class UserServices extends JsonSerializable {
    public String name;
    public long userid;
    public List<UserService> myServices;
    public List<UserService> myReadLaterServices;
    public StateRevisions stateRevisions;
    public Map<String, Object> experiments;

    public static class StateRevisions extends JsonSerializable {
        public String user;
    }
}
