/*
 * Holds one linked service account as filled from JSON: identity, contact and profile fields,
 * subscription flags, cookies and web links. equals compares every field, while hashCode mixes
 * only a subset. That keeps the contract, because values that are equal in all fields also agree
 * on the subset. setProfileImage and getProfileImage read and write through an Image that is
 * created on first write. Cookie has its own field-wise equality, so cookie lists compare element
 * by element inside UserService.equals, and isVip reads verifiedType.
 */
package flipboard.model;

import android.text.TextUtils;

import flipboard.json.JsonSerializable;
import flipboard.toolbox.JavaUtil;

import java.util.List;

/**
 * Account data for one linked service, deserialized from JSON; equality compares the fields
 * below, not a single id.
 */
public class UserService extends JsonSerializable {
    public String userid;
    public String service;
    public String remoteid;
    public String name;
    public String email;
    public String dob;
    public String screenname;
    public String mobile;
    public Image profileImage;
    public String profileURL;
    public String profileBackgroundImage;
    public int gender;
    public List<WebLink> links;
    public String description;
    public String introduction; // 自我介绍
    public List<Cookie> cookies;
    public boolean isIntroducer; // 是否介绍人
    public boolean isPublisher;
    public String verifiedType; // 认证用户类型，比如vip
    public FeedSection profileSection; //个人频道
    public String subscriptionLevel; // 订阅等级
    public String subscriptionLevelDisplayName; // 订阅等级显示的名字
    /**
     * Starts true on a newly built instance, unlike the other boolean fields, which start false.
     */
    public boolean allowedToSubscribe = true; //是否可以获得订阅服务
    public boolean confirmedEmail;
    public long createdTime;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing getClass rather than using instanceof means an instance of a subclass never
        // equals a plain UserService, even when every field matches.
        if (o == null || getClass() != o.getClass()) return false;

        // Every field is compared null-safely, including those left out of hashCode.
        UserService other = (UserService) o;
        // Primitives are compared first with ==, so a mismatch there returns false before any of
        // the object comparisons run.
        return gender == other.gender
                && isIntroducer == other.isIntroducer
                && isPublisher == other.isPublisher
                && allowedToSubscribe == other.allowedToSubscribe
                && confirmedEmail == other.confirmedEmail
                && createdTime == other.createdTime
                && JavaUtil.objectsEqual(userid, other.userid)
                && JavaUtil.objectsEqual(service, other.service)
                && JavaUtil.objectsEqual(remoteid, other.remoteid)
                && JavaUtil.objectsEqual(name, other.name)
                && JavaUtil.objectsEqual(email, other.email)
                && JavaUtil.objectsEqual(dob, other.dob)
                && JavaUtil.objectsEqual(screenname, other.screenname)
                && JavaUtil.objectsEqual(mobile, other.mobile)
                && JavaUtil.objectsEqual(profileImage, other.profileImage)
                && JavaUtil.objectsEqual(profileURL, other.profileURL)
                && JavaUtil.objectsEqual(profileBackgroundImage, other.profileBackgroundImage)
                && JavaUtil.objectsEqual(links, other.links)
                && JavaUtil.objectsEqual(description, other.description)
                && JavaUtil.objectsEqual(introduction, other.introduction)
                && JavaUtil.objectsEqual(cookies, other.cookies)
                && JavaUtil.objectsEqual(verifiedType, other.verifiedType)
                && JavaUtil.objectsEqual(profileSection, other.profileSection)
                && JavaUtil.objectsEqual(subscriptionLevel, other.subscriptionLevel)
                && JavaUtil.objectsEqual(subscriptionLevelDisplayName, other.subscriptionLevelDisplayName);
    }

    @Override
    public int hashCode() {
        // Each field is mixed as 31 * previous + field hash, with null contributing 0; mobile, dob
        // and gender are left out of the hash, but equals still compares them.
        int result = email != null ? email.hashCode() : 0;
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (profileURL != null ? profileURL.hashCode() : 0);
        result = 31 * result + (profileBackgroundImage != null ? profileBackgroundImage.hashCode() : 0);
        result = 31 * result + (remoteid != null ? remoteid.hashCode() : 0);
        result = 31 * result + (screenname != null ? screenname.hashCode() : 0);
        result = 31 * result + (service != null ? service.hashCode() : 0);
        result = 31 * result + (userid != null ? userid.hashCode() : 0);
        result = 31 * result + (subscriptionLevel != null ? subscriptionLevel.hashCode() : 0);
        result = 31 * result + (subscriptionLevelDisplayName != null ? subscriptionLevelDisplayName.hashCode() : 0);
        result = 31 * result + (confirmedEmail ? 1 : 0);
        // Boxing lets Long.hashCode fold the 64-bit time into an int as the high 32 bits XOR the
        // low 32 bits; a createdTime of 5 contributes 5.
        result = 31 * result + ((Long) createdTime).hashCode();
        result = 31 * result + (cookies != null ? cookies.hashCode() : 0);
        result = 31 * result + (profileImage != null ? profileImage.hashCode() : 0);
        result = 31 * result + (profileSection != null ? profileSection.hashCode() : 0);
        result = 31 * result + (allowedToSubscribe ? 1 : 0);
        result = 31 * result + (description != null ? description.hashCode() : 0);
        result = 31 * result + (links != null ? links.hashCode() : 0);
        result = 31 * result + (verifiedType != null ? verifiedType.hashCode() : 0);
        result = 31 * result + (introduction != null ? introduction.hashCode() : 0);
        result = 31 * result + (isIntroducer ? 1 : 0);
        result = 31 * result + (isPublisher ? 1 : 0);
        return result;
    }

    /**
     * Creates an empty Image on first use and writes only its smallURL, leaving any other URLs on
     * an existing Image unchanged.
     */
    public void setProfileImage(String url) {
    	if (profileImage == null) {
    		profileImage = new Image();
    	}
    	profileImage.smallURL = url;
    }

    /**
     * Leaves the choice of URL to Image.getImage; returns null when no Image has been set or
     * deserialized.
     */
    public String getProfileImage() {
        if (profileImage != null) {
            return profileImage.getImage();
        }
        return null;
    }

    /**
     * One cookie for the service, compared by all three fields so that UserService.equals can
     * compare cookie lists element by element.
     */
    public static class Cookie extends JsonSerializable {
        public String domain;
        public String name;
        public String value;

        @Override
        public boolean equals(Object o) {
            // Uses instanceof, so a subclass of Cookie with the same three field values also
            // counts as equal.
            if (o instanceof Cookie) {
                Cookie other = (Cookie) o;
                return JavaUtil.objectsEqual(name, other.name)
                        && JavaUtil.objectsEqual(domain, other.domain)
                        && JavaUtil.objectsEqual(value, other.value);
            } else {
                return false;
            }
        }

        @Override
        public int hashCode() {
            // Seeded with 3 and multiplied by 23 for each of the same fields equals uses; with all
            // three null the result is 3*23*23*23 = 36501.
            int result = 3;
            result = 23 * result + ((name == null) ? 0 : name.hashCode());
            result = 23 * result + ((domain == null) ? 0 : domain.hashCode());
            result = 23 * result + ((value == null) ? 0 : value.hashCode());
            return result;
        }
    }

    public static class WebLink extends JsonSerializable {
        public String title;
        public String url;
    }

    /**
     * 对于服务是否是VIP用户的标识
     * @return true代表是vip用户
     */
    public boolean isVip() {
        // TextUtils.isEmpty covers both null and the empty string, and the match against "vip" is
        // case-sensitive, so "VIP" yields false.
        return !TextUtils.isEmpty(verifiedType) && verifiedType.equals("vip");
    }
}
