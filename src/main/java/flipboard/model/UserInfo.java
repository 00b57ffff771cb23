/*
 * User account payload that may arrive flat or wrapped in a nested userInfo object. get returns
 * the nested object when present and this one otherwise, and empty uses it to test whether any
 * user states were returned.
 */
package flipboard.model;

import java.util.List;
import java.util.Map;

/**
 * A class representing application user information.
 *
 * @see UserState
 */
public class UserInfo extends FlapObjectResult {
    public String profileBackgroundImage;
    public String token;
    public Personal personal;
    public List<UserState.State> states;
    public Permission permission;
    public List<Magazine> magazines;
    public List<Menus> menus;
    /**
     * Defaults to true, so a payload without this key reads as having a table of contents.
     */
    public boolean hasToc = true;
    public Map<String, Object> experiments;
    public boolean isNewCreated;

    public long userid;
    public boolean privateProfile;
    public PublisherInfo publisherInfo;
    public boolean isPublisher;
    public List<Decoration> decorations;
    public StoreInfo member;
    public Censor censor;
    public List<UserService> myServices;
    public List<UserService> myReadLaterServices;
    public UserStatistics userState;
    public List<UserStatusDetailV2Response.UserStatus> stickPosts;
    public String name;
    public int gender = 0;
    public UserInfo userInfo;
    public boolean isIntroducer;

    public boolean empty() {
        // True when the resolved object's states is null or has no entries; get resolves only one
        // level, so a userInfo nested inside the nested one is not followed.
        return get().states == null || get().states.size() == 0;
    }

    public UserInfo get() {
        return userInfo == null ? this : userInfo;
    }
}
