/*
 * Wraps a user's synced state: a State carrying a revision and a Data block of table-of-contents
 * sections, hidden URLs, muted authors, share and push settings, and properties kept as unknown
 * elements. Mutating helpers such as addHiddenURL, muteAuthors and setSelectedShareServices change
 * the Data in place and record the change in the modified flag. The copy constructor builds a
 * State with new list containers for hidden URLs and global muted authors. Revision numbers are
 * strings parsed as integers, with -1 meaning none.
 */
package flipboard.model;

import androidx.collection.ArrayMap;

import flipboard.json.JsonSerializable;
import flipboard.json.PreserveUnknownElements;
import flipboard.toolbox.JavaUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserState extends FlapObjectResult {
    public static final String USER = "user";

    public String type = USER;
    public State state;

    public UserState() {
    }

    public UserState(UserState userState) {
        // A null source, or one without a state, yields a State with empty hidden-URL,
        // muted-author, per-section and section lists.
        state = new State(userState == null ? null : userState.state);
    }

    public UserState(UserInfo userInfo) {
        // Takes the first entry of the states list from userInfo.get(), so that list must hold at
        // least one element.
        this.state = userInfo.get().states.get(0);
    }

    /**
     * Set by the mutators below when they change Data; transient keeps it out of Java
     * serialization.
     */
    public transient boolean modified;
    public String revision;
    public long userid;
    public UserStatistics statistics;

    /** The state's revision number: its own when set, else its state's; -1 when neither has one. */
    public int getRevision() {
        // The outer revision wins over the state's: revision "12" with a state revision of "7"
        // returns 12. A non-numeric string makes Integer.parseInt throw NumberFormatException.
        if (revision != null) {
            return Integer.parseInt(revision);
        }
        return state == null ? -1 : state.getRevision();
    }

    public boolean empty() {
        return this.state == null;
    }

    /**
     * State, data and the section list must all exist; the State copy constructor always supplies
     * an empty section list.
     */
    public void addSection(TocSection section) {
        this.state.data.tocSections.add(section);
    }

    /**
     * Returns false rather than throwing when state, data or the list is missing; List.contains
     * matches the URL with String.equals.
     */
    public boolean isHiddenURL(String uri) {
        if (this.state != null
                && this.state.data != null
                && this.state.data.hiddenURLStrings != null
                && this.state.data.hiddenURLStrings.contains(uri)) {
            return true;
        }
        return false;
    }

    /**
     * Requires state and data to exist. List.add does not check membership, so with the ArrayList
     * the copy constructor creates a URL already present is appended again. The method returns
     * false only when the list is null, and then modified is left as it was.
     */
    public boolean addHiddenURL(String uri) {
        List<String> hiddenURLStrings = this.state.data.hiddenURLStrings;
        if(hiddenURLStrings != null && hiddenURLStrings.add(uri)) {
            modified = true;
            return true;
        }
        return false;
    }

    /**
     * Stores the caller's list itself, not a copy, and always marks the state modified.
     */
    public void setSelectedShareServices(List<String> selectedShareServices) {
        this.state.data.selectedShareServices = selectedShareServices;
        modified = true;
    }

    public List<String> getSelectedShareServices() {
        return this.state.data.getSelectedShareServices();
    }


    public Map<String, Boolean> getPushNotificationSettings() {
        // Data hands back a fresh copy, so edits to the returned map change nothing until they are
        // passed back through setPushNotificationSettings.
        return this.state.data != null ? this.state.data.getPushNotificationSettings() : null;
    }

    public void setPushNotificationSettings(Map<String, Boolean> pushNotificationSettings) {
        // Does nothing, and leaves modified unchanged, when there is no state or data to hold the
        // map.
        if (state != null && state.data != null) {
            state.data.pushNotificationSettings = pushNotificationSettings;
            modified = true;
        }
    }

    /**
     * An author counts as muted if it appears in the global list or, when a section is given, in
     * that section's list. Both lookups use MutedAuthor.equals, which matches on service name plus
     * author id or username.
     */
    public boolean isAuthorMuted(MutedAuthor mutedAuthor, String sectionIdentifier) {
        if (this.state == null || this.state.data == null) {
            return false;
        }

        // 单独屏蔽某个author
        List<MutedAuthor> mutedAuthors = this.state.data.mutedAuthors;
        if (mutedAuthors != null) {
            if (mutedAuthors.contains(mutedAuthor)) {
                return true;
            }
        }

        // 在频道页面中屏蔽某个author
        if (sectionIdentifier != null) {
            Map<String, List<MutedAuthor>> mutedAuthorsForSectionIdentifiers = this.state.data.mutedAuthorsForSectionIdentifiers;
            if (mutedAuthorsForSectionIdentifiers != null) {
                List<MutedAuthor> mutedAuthors2 = mutedAuthorsForSectionIdentifiers.get(sectionIdentifier);
                if (mutedAuthors2 != null) {
                    if (mutedAuthors2.contains(mutedAuthor)) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    public boolean muteAuthors(List<MutedAuthor> authors, String sectionIdentifier) {
        List<MutedAuthor> mutedAuthors;
        if (sectionIdentifier != null) {
            // The getter creates the map if it is absent, so the put below always has a map to
            // write into. A section seen for the first time gets a new empty list registered, even
            // if no author ends up added.
            mutedAuthors = this.state.data.getMutedAuthorsForSectionIdentifiers().get(sectionIdentifier);
            if (mutedAuthors == null) {
                mutedAuthors = new ArrayList<MutedAuthor>();
                this.state.data.mutedAuthorsForSectionIdentifiers.put(sectionIdentifier, mutedAuthors);
            }
        } else {
            // getMutedAuthors likewise creates and stores an empty global list on first use.
            mutedAuthors = this.state.data.getMutedAuthors();
        }
        int count = 0;
        // Repeats within the input are skipped too, because an added author is already in the list
        // when the next one is checked: two entries with the same service and id give a count of
        // 1.
        for (MutedAuthor author : authors) {
            // 需要服务名以及作者ID或用户名，且尚未被屏蔽
            if ((author.authorID == null && author.authorUsername == null) || author.serviceName == null
                    || mutedAuthors.contains(author)) {
                continue;
            }
            mutedAuthors.add(author);
            count++;
        }
        // Assigns rather than ORs, so a call that adds nobody sets modified to false even if an
        // earlier change had set it to true.
        modified = count > 0;
        return count > 0;
    }

    public boolean unmuteAuthors(List<MutedAuthor> authors, String sectionIdentifier) {
        List<MutedAuthor> mutedAuthors;
        // With a section id but no section map, the global list is used instead. With a map that
        // has no entry for that section, mutedAuthors is null and nothing is removed.
        if (sectionIdentifier != null && this.state.data.mutedAuthorsForSectionIdentifiers != null) {
            mutedAuthors = this.state.data.mutedAuthorsForSectionIdentifiers.get(sectionIdentifier);
        } else {
            mutedAuthors = this.state.data.mutedAuthors;
        }
        int count = 0;
        if (mutedAuthors != null) {
            for (MutedAuthor author : authors) {
                // List.remove drops the first element equal under MutedAuthor.equals, so one input
                // author removes at most one matching entry.
                if (mutedAuthors.remove(author)) {
                    count++;
                }
            }
        }
        // As in muteAuthors, modified is overwritten with whether anything changed.
        modified = count > 0;
        return count > 0;
    }

    /**
     * Identifies an author on a service; authorDisplayName plays no part in equality.
     */
    public static class TargetAuthor extends JsonSerializable {
        public String authorID;
        public String authorUsername;
        public String serviceName;
        public String authorDisplayName;

        @Override
        public boolean equals(Object o) {
            if (o instanceof TargetAuthor) {
                TargetAuthor other = (TargetAuthor) o;
                // Both service names must be present and pass JavaUtil.equalsIgnoreSpacesAndCase.
                // An exact authorID match then decides; if the ids are missing or differ, the
                // usernames can still make the two equal through the same helper.
                if ((other.serviceName != null) && (this.serviceName != null) && JavaUtil.equalsIgnoreSpacesAndCase(other.serviceName, this.serviceName)) {
                    if ((other.authorID != null) && (this.authorID != null) && other.authorID.equals(this.authorID)) {
                        return true;
                    } else if ((other.authorUsername != null) && (this.authorUsername != null) && JavaUtil.equalsIgnoreSpacesAndCase(other.authorUsername, this.authorUsername)) {
                        return true;
                    }
                }
            }
            return false;
        }
    }

    /**
     * Muted-author entry whose JSON properties without a matching field are held in _more and
     * exchanged through getUnknownElements and setUnknownElements.
     */
    public static class MutedAuthor extends TargetAuthor implements PreserveUnknownElements {
        public Map<String, Object> _more; // properties without direct mapping to a class field

        @Override
        public boolean equals(Object o) {
            // Same matching rule as TargetAuthor.equals, but only other MutedAuthor instances can
            // match.
            if (o instanceof MutedAuthor) {
                TargetAuthor other = (MutedAuthor) o;
                if ((other.serviceName != null) && (this.serviceName != null) && JavaUtil.equalsIgnoreSpacesAndCase(other.serviceName, this.serviceName)) {
                    if ((other.authorID != null) && (this.authorID != null) && other.authorID.equals(this.authorID)) {
                        return true;
                    } else if ((other.authorUsername != null) && (this.authorUsername != null) && JavaUtil.equalsIgnoreSpacesAndCase(other.authorUsername, this.authorUsername)) {
                        return true;
                    }
                }
            }
            return false;
        }

        @Override
        public Map<String, Object> getUnknownElements() {
            return _more;
        }

        @Override
        public void setUnknownElements(Map<String, Object> unknownElements) {
            this._more = unknownElements;
        }
    }

    /**
     * Body of the synced state; properties with no field here are held in _more through the
     * unknown-elements accessors.
     */
    public static class Data extends JsonSerializable implements PreserveUnknownElements {
        public List<TocSection> tocSections;
        public List<String> hiddenURLStrings;
        public List<MutedAuthor> mutedAuthors;
        /**
         * The only list initialized at declaration, so a freshly built Data always has a non-null
         * mutedSourceDomains.
         */
        public List<String> mutedSourceDomains = new ArrayList<String>();
        public Map<String, List<MutedAuthor>> mutedAuthorsForSectionIdentifiers;
        public Map<String, Boolean> pushNotificationSettings;
        public Map<String, Object> _more; // properties without direct mapping to a class field
        public List<String> emailAddressesForBugReporting;
        public String prominenceOverrideType;
        public List<String> selectedShareServices;
        public List<String> flipboardCompanyFollowPromptBlacklist;
        public String rateMeReply; // 评论

        @Override
        public Map<String, Object> getUnknownElements() {
            return _more;
        }

        @Override
        public void setUnknownElements(Map<String, Object> unknownElements) {
            this._more = unknownElements;
        }

        public List<MutedAuthor> getMutedAuthors() {
            // Creates and stores an empty list on first call, so later callers share and mutate
            // that same list.
            if (mutedAuthors == null)
                mutedAuthors = new ArrayList<MutedAuthor>();
            return mutedAuthors;
        }

        public Map<String, List<MutedAuthor>> getMutedAuthorsForSectionIdentifiers() {
            if (mutedAuthorsForSectionIdentifiers == null)
                mutedAuthorsForSectionIdentifiers = new ArrayMap<String, List<MutedAuthor>>();
            return mutedAuthorsForSectionIdentifiers;
        }

        /**
         * Always returns a new ArrayMap, empty when no settings are stored, so callers never
         * receive the stored map itself.
         */
        public Map<String, Boolean> getPushNotificationSettings() {
            if (pushNotificationSettings == null) {
                return new ArrayMap<String, Boolean>();
            }
            Map<String, Boolean> settings = new ArrayMap<String, Boolean>();
            settings.putAll(pushNotificationSettings);
            return settings;
        }

        public List<String> getSelectedShareServices() {
            // Unlike the getters above, returns the stored reference, which may be null.
            return selectedShareServices;
        }

    }

    /**
     * Revisioned container for Data. The copy constructor builds a working copy whose list
     * containers are new, but whose elements and several fields are the source's own objects.
     */
    public static class State extends JsonSerializable {
        public Data data;
        public String revision;
        public long dateModified;
        public String type;
        public boolean unmodified;

        public State() {
        }

        public State(State state) {
            data = new Data();
            if (state != null) {
                type = state.type;
                dateModified = state.dateModified;
                revision = state.revision;
                if (state.data != null) {
                    if (state.data.hiddenURLStrings != null) {
                        data.hiddenURLStrings = new ArrayList<String>(state.data.hiddenURLStrings);
                    }
                    // The new ArrayList copies hold the same MutedAuthor objects as the source.
                    if (state.data.mutedAuthors != null) {
                        data.mutedAuthors = new ArrayList<MutedAuthor>(state.data.mutedAuthors);
                    }

                    data.mutedSourceDomains = new ArrayList<String>(state.data.mutedSourceDomains);
                    if (state.data.mutedAuthorsForSectionIdentifiers != null) {
                        // Copies only the outer map; the per-section lists inside are the same
                        // list objects as in the source.
                        data.mutedAuthorsForSectionIdentifiers = new HashMap<String, List<MutedAuthor>>(state.data.mutedAuthorsForSectionIdentifiers);
                    }
                    // These fields are shared by reference, not copied.
                    data.pushNotificationSettings = state.data.pushNotificationSettings;
                    data.emailAddressesForBugReporting = state.data.emailAddressesForBugReporting;
                    data.prominenceOverrideType = state.data.prominenceOverrideType;
                    data.selectedShareServices = state.data.selectedShareServices;
                    if (state.data._more != null) {
                        data._more = new ArrayMap<String, Object>();
                        data._more.putAll(state.data._more);
                    }
                    if (state.data.flipboardCompanyFollowPromptBlacklist != null) {
                        data.flipboardCompanyFollowPromptBlacklist = new ArrayList<String>(state.data.flipboardCompanyFollowPromptBlacklist);
                    }
                    data.rateMeReply = state.data.rateMeReply;
                }
            }

            // Whatever the source held, these three are non-null afterwards, which addHiddenURL
            // and muteAuthors can rely on.
            if (data.hiddenURLStrings == null) {
                data.hiddenURLStrings = new ArrayList<String>();
            }
            if (data.mutedAuthors == null) {
                data.mutedAuthors = new ArrayList<MutedAuthor>();
            }
            if (data.mutedAuthorsForSectionIdentifiers == null) {
                data.mutedAuthorsForSectionIdentifiers = new ArrayMap<String, List<MutedAuthor>>();
            }
            // Sections are not copied; the new state always starts with an empty section list.
            data.tocSections = new ArrayList<TocSection>();
        }

        public int getRevision() {
            // Parses the stored string: null gives -1, and a non-numeric value throws
            // NumberFormatException.
            return revision == null ? -1 : Integer.parseInt(revision);
        }

    }
}
