/*
 * Keeps the comma-separated experiments parameter, built from three sources: client groups saved
 * in settings preferences, groups taken from the server's experiment map, and a pending buffer.
 * saveClientExperiment adds an "experimentId_groupId" token to the preference, updateExperiments
 * rebuilds the static clientExperiments string from a server map, and getExperimentsParam joins
 * all three. saveServerExperiments stores the server map as JSON and applies it, and
 * loadExperiments reads that JSON back from the given preferences and applies it. Server groups
 * appear in the parameter only after one of these two has run. The static fields are shared state,
 * and only updateExperiments is synchronized.
 */
package flipboard.abtest;

import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import flipboard.json.JsonSerializationWrapper;
import flipboard.service.FlipboardManager;
import flipboard.toolbox.Format;
import flipboard.toolbox.JavaUtil;

import java.security.InvalidParameterException;
import java.util.Map;

/**
 * Client side utility class for Experiments.
 */
public class Experiments {

    private static final String EXPERIMENT_PREF_KEY_FROM_CLIENT = "experiments_from_client";
    private static final String EXPERIMENT_PREF_KEY_FROM_SERVER = "experiments_from_server";

    /**
     * Holds comma-separated "key_group" tokens built by updateExperiments from server data. It
     * stays null until an update yields at least one token, and an update that yields none leaves
     * the previous value in place.
     */
    public static String clientExperiments;

    /**
     * Joined last by getExperimentsParam; each run of updateExperiments replaces it with an empty
     * builder.
     */
    public static StringBuilder pendingExperiments = new StringBuilder();

    /**
     * Saves a client side experiment group in the preferences.
     */
    public static void saveClientExperiment(@NonNull String experimentId, @NonNull String groupId) {
        if (JavaUtil.isBlank(experimentId) || JavaUtil.isBlank(groupId)) {
            throw new IllegalArgumentException("Experiment Id:" + experimentId
                    + " or group id:" + groupId + " is null or empty");
        }
        // For example, ids "12" and "3" give the token "12_3".
        String experimentGroup = Format.format("%s_%s", experimentId, groupId);
        String experimentsFromPref = FlipboardManager.instance.settingsPrefs.getString(EXPERIMENT_PREF_KEY_FROM_CLIENT, null);
        // Wrapping both the stored list and the token in commas makes the check match whole tokens
        // only. With "12_34" stored, adding "12_3" is not taken for a duplicate, while adding
        // "12_34" again leaves the list unchanged.
        if (experimentsFromPref == null || experimentsFromPref.length() == 0) {
            experimentsFromPref = experimentGroup;
        } else if (!("," + experimentsFromPref + ",").contains("," + experimentGroup + ",")) {
            experimentsFromPref = Format.format("%s,%s", experimentsFromPref, experimentGroup);
        }
        // apply() writes in the background, but later getString calls see the new value at once.
        FlipboardManager.instance.settingsPrefs.edit().putString(EXPERIMENT_PREF_KEY_FROM_CLIENT, experimentsFromPref).apply();
    }

    /**
     * Constructs the parameter value from all stored experiment groups.
     *
     * @return the experiments parameter value
     */
    public static String getExperimentsParam() {
        // Client preference tokens come first, then server tokens, then pending ones, with a comma
        // only between non-empty parts. With only server "5_1" present the result is "5_1"; with
        // nothing stored it is the empty string.
        StringBuilder result = new StringBuilder();
        String clientExperiments = FlipboardManager.instance.settingsPrefs.getString(EXPERIMENT_PREF_KEY_FROM_CLIENT, null);
        if (clientExperiments != null && clientExperiments.length() > 0) {
            result.append(clientExperiments);
        }

        String settingsFromServer = Experiments.clientExperiments;
        if (settingsFromServer != null) {
            if (result.length() != 0) {
                result.append(",");
            }
            result.append(settingsFromServer);
        }

        if (pendingExperiments != null && pendingExperiments.length() > 0) {
            if (result.length() != 0) {
                result.append(",");
            }
            result.append(pendingExperiments);
        }

        return result.toString();
    }

    public static synchronized void updateExperiments(@NonNull Map<String, Object> experimentsMap, boolean isClientExperiment) {
        StringBuilder tempClientExperiment = new StringBuilder();
        // Resetting the buffer here drops anything queued before this update from the parameter.
        pendingExperiments = new StringBuilder();
        for (String experimentKey : experimentsMap.keySet()) {
            Map<String, Object> experimentMap = JavaUtil.getMap(experimentsMap, experimentKey);
            // Only entries whose "client_test" flag is false or absent add a token; flagged
            // entries add nothing here.
            boolean shouldSave = JavaUtil.getBoolean(experimentMap, "client_test", false);
            String groupId = JavaUtil.getString(experimentMap, "group", null);
            // Entries with a blank or missing group are skipped; debug builds print a stack trace
            // for them instead of throwing.
            if (!JavaUtil.isBlank(groupId)) {
                if (!shouldSave) {
                    if (tempClientExperiment.length() != 0) {
                        tempClientExperiment.append(",");
                    }
                    tempClientExperiment.append(experimentKey);
                    tempClientExperiment.append("_");
                    tempClientExperiment.append(groupId);
                } else {
                    // TODO: Handle experiment result in life cycle
                }
            } else if (FlipboardManager.instance.isDebugBuild) {
                new InvalidParameterException("Group id is null or empty for Experiment: " + experimentKey).printStackTrace();
            }
        }
        // For example, {"7": {"group":"b"}, "9": {"group":"c"}} yields "7_b,9_c" in the map's key
        // order.
        if (tempClientExperiment.length() > 0) {
            Experiments.clientExperiments = tempClientExperiment.toString();
        }
    }

    /**
     * Loads the server experiments saved in the given preferences.
     */
    public static void loadExperiments(SharedPreferences prefs) {
        String experimentsSave = prefs.getString(EXPERIMENT_PREF_KEY_FROM_SERVER, null);
        if (experimentsSave != null) {
            // The raw Map read from the JSON written by saveServerExperiments is passed on
            // unchecked.
            Map experimentsMap = JsonSerializationWrapper.readFromString(experimentsSave, Map.class);
            if (experimentsMap != null) {
                updateExperiments(experimentsMap, true);
            }
        }
    }

    /**
     * Update and save experiments data in {@link flipboard.abtest.Experiments}
     */
    public static void saveServerExperiments(Map<String, Object> experiments) {
        if (experiments == null) {
            return;
        }
        // The map is persisted first so that loadExperiments can restore it on a later start.
        FlipboardManager.instance.settingsPrefs.edit()
                .putString(EXPERIMENT_PREF_KEY_FROM_SERVER, JsonSerializationWrapper.toJsonString(experiments)).apply();
        updateExperiments(experiments, false);
    }

}
