/*
 * Reacts to a broadcast carrying a user id, tuuid, service name, an optional OAuth token and an
 * optional category list, and reconciles the app's current user with it. onReceive reads the
 * extras. When a token is present, it converts the token through the manager asynchronously and
 * calls syncUser from the success callback with the returned ids. Otherwise it calls syncUser
 * directly, but only when both uid and tuuid came in. syncUser either adopts the incoming id, adds
 * a service section for a matching id, or hands the app's existing id back out. The oauthToken
 * field carries the latest broadcast's token into syncUser.
 */
package flipboard.sstream;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import flipboard.app.FlipboardApplication;
import flipboard.model.ConfigFirstLaunch;
import flipboard.model.FirstRunSection;
import flipboard.service.Account;
import flipboard.service.Flap;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.User;
import flipboard.toolbox.JavaUtil;
import flipboard.toolbox.Observer;
import flipboard.util.FlipboardUtil;
import flipboard.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/*
Receives user id, token and category broadcasts and syncs the app's user state with them.
 */
public class SstreamBroadcastReceiver extends BroadcastReceiver {

    /**
     * Overwritten by every broadcast and null when the broadcast carries no token; syncUser
     * completes first launch only when it is null.
     */
    public String oauthToken = null;

    public static final Log LOG = Log.getLog("sstream");

    /**
     * Three cases: the app has no uid yet; the app's uid equals sstreamUid; anything else. A null
     * sstreamUid for a user who already has an id falls to the last branch.
     */
    public void syncUser(final User currentUser, String sstreamUid, String udid, String tuuid, final String serviceName, List<String> categories) {
        if (!currentUser.hasUid()) {
            Log.log(Log.Level.DEBUG, "App does not have userid yet. Setting it up ...");
            if (oauthToken == null) {
                FlipboardManager.instance.completeFirstLaunch();
            }
            // A null id or "0" counts as no id, so nothing is stored or synced here, but the
            // categories below are still applied.
            if (sstreamUid != null && !sstreamUid.equals("0")) {
                // API has a userid, transfer it to app
                FlipboardManager.instance.setUser(currentUser);
                // Mode 0 is private storage; the same ids are also set on the manager just below.
                FlipboardApplication.instance
                        .getSharedPreferences("uid-prefs", 0)
                        .edit()
                        .putString("tuuid", tuuid)
                        .putString("udid", udid)
                        .apply();

                FlipboardManager.instance.setSstreamTuuid("Sstream", tuuid);
                FlipboardManager.instance.setSstreamUdid("Sstream", udid);
                currentUser.setUid(sstreamUid);
                // Runs asynchronously; the service section is added only after a SYNC_SUCCEEDED
                // message, and other messages are ignored.
                currentUser.syncWithServer(new Observer<User, User.Message, Object>() {
                    @Override
                    public void onChanged(User user, User.Message message, Object o) {
                        if (message == User.Message.SYNC_SUCCEEDED) {
                            Log.log(Log.Level.DEBUG, "App down sync succeeded");
                            addServiceSection(currentUser, serviceName, "sstream_default");
                        }
                    }
                });
                LOG.debug("SstreamBroadcastReceiver: Down sync");
            }
            // New users are only initialized when categories were provided.
            if (categories != null && categories.size() > 0) {
                // A null config skips all section setup for the new user.
                ConfigFirstLaunch config = FlipboardManager.instance.loadFirstLaunchConfig();
                if (config != null) {
                    int numSections = 0;
                    if (!categories.isEmpty()) {
                        // Example: three or more matched categories return here, so no first-run
                        // sections are added; with two matches, addFirstRunSections receives 2.
                        numSections = addMatchingSections(currentUser, config, categories);
                        // If 3 sections selected from api, don't add the first-run sections
                        if (numSections >= 3)
                            return;
                    }
                    currentUser.addFirstRunSections(config, numSections, "sstream_default");
                }
            }
        } else if (sstreamUid != null && currentUser.uid.equals(sstreamUid)) {
            addServiceSection(currentUser, serviceName, "sstream_default");
            Log.log(Log.Level.DEBUG, "Userid synced from api is the same as app userid. Add new service %s", serviceName);
        } else {
            Log.log(Log.Level.DEBUG, "Userid synced from api is %s, but app already has userid %s, fire SStream intent to sync app userid %s", Log.mask(3, sstreamUid), currentUser.uid, currentUser.uid);
            // The app keeps its own id and passes its uid and tuuid to syncUserChange instead of
            // adopting the incoming id.
            FlipboardUtil.syncUserChange(currentUser.uid, FlipboardManager.instance.getTuuid(), null, false);
        }
    }

    @Override
    public void onReceive(@NonNull Context context, @NonNull Intent intent) {

        final String sstreamUid = intent.getStringExtra("uid");
        final String tuuid = intent.getStringExtra("tuuid");
        final String serviceName = intent.getStringExtra("logged_in_to_service");
        // Stored in the field so that syncUser, which may run later from the token callback, can
        // read it.
        oauthToken = intent.getStringExtra("oauth_token");

        // Stays empty unless sync_categories is true, and an empty list makes syncUser skip
        // new-user section setup.
        final List<String> categories = new ArrayList<>();
        if (intent.getBooleanExtra("sync_categories", false)) {

            final ArrayList<String> categoriesExtras = intent.getStringArrayListExtra("news_stream_categories");
            if (categoriesExtras != null) {
                for (String sect : categoriesExtras) {
                    // Lowercased with Locale.US to match the section titles, which
                    // addMatchingSections lowercases the same way.
                    categories.add(sect.toLowerCase(Locale.US));
                }
            }
        }
        Log.log(Log.Level.DEBUG, "api broadcast received, uid: %s, tuuid %s, serviceName %s, oauthToken %s",
                sstreamUid,
                Log.mask(6, tuuid),
                serviceName,
                Log.mask(6, oauthToken));
        // Captured once, so the async callback syncs the user that was current when the broadcast
        // arrived.
        final User currentUser = FlipboardManager.instance.getUser();
        if (oauthToken != null) {
            Log.log(Log.Level.DEBUG, "Converting token to userid, session id tuple ...");
            FlipboardManager.instance.convertToken(currentUser, oauthToken, new Flap.TypedResultObserver<Map<String, Object>>() {
                @Override
                public void notifySuccess(Map<String, Object> infoMap) {
                    Log.main.info("ConvertToken success %s", infoMap.keySet());
                    // Missing keys give null; a null userid makes syncUser skip the id transfer
                    // for a user without one.
                    String newUid = JavaUtil.getString(infoMap, "userid", null);
                    String newUdid = JavaUtil.getString(infoMap, "udid", null);
                    String newTuuid = JavaUtil.getString(infoMap, "tuuid", null);
                    Log.log(Log.Level.DEBUG, "ConvertToken success. Userid is %s", newUid);
                    SstreamBroadcastReceiver.this.syncUser(currentUser, newUid, newUdid, newTuuid, serviceName, categories);
                }

                @Override
                public void notifyFailure(String errorUrl) {
                    Log.main.warning("ConvertToken failure %s", errorUrl);
                    Log.log(Log.Level.ERROR, "ConvertToken failure %s", errorUrl);
                }
            });
        } else if (sstreamUid != null && tuuid != null){
            Log.log(Log.Level.DEBUG, "Received userid without authtoken, session id tuple, now sync user ...");
            syncUser(currentUser, sstreamUid, FlipboardManager.instance.getUdid(), tuuid, serviceName, categories);
        } else {
            Log.log(Log.Level.ERROR, "no user info found to sync user state");
        }
    }



    /**
     * A null serviceName does nothing. Otherwise the user info is refreshed first, then a section
     * built from the service's account goes to replaceSection with the tag. A failed refresh or a
     * missing account adds nothing.
     */
    public void addServiceSection(final User user, final String serviceName, final String tag) {
        if (serviceName == null) {
            return;
        }
        user.syncUserInfo(new Flap.TypedResultObserver() {
            @Override
            public void notifySuccess(Object o) {
                Account account = user.getAccountForService(serviceName);
                if (account != null) {
                    Section newSection = new Section(account);
                    newSection.setDoesNeedUpdating(true);
                    user.replaceSection(newSection, tag);
                }
            }

            @Override
            public void notifyFailure(String s) {

            }
        });
    }

    /**
     * Counts config sections whose lowercased title appears in categories. Iteration runs over the
     * config, so a duplicate category cannot add a section twice. Example: categories [tech, news]
     * against titles Tech and Sports adds Tech and returns 1.
     */
    public final int addMatchingSections(User user, ConfigFirstLaunch config, List<String> categories) {
        int sectionsAdded = 0;
        for (FirstRunSection section : config.SectionsToChooseFrom) {
            String titleNormalized = section.title.toLowerCase(Locale.US);
            if (categories.contains(titleNormalized)) {
                Section newSection = new Section(section, section.title);
                user.addSection(newSection, true, true, "sstream_default");
                newSection.setDoesNeedUpdating(true);
                sectionsAdded ++;
            }
        }
        return sectionsAdded;
    }

}
