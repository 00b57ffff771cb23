/*
 * Assigns eligible devices to a first-launch sign-in experiment and reports which sign-in features
 * to show. getTestGroup hashes the device udid with seed 226 into buckets 1 to 100, picks the
 * TestGroup whose range holds the bucket, and records it through Experiments.saveClientExperiment.
 * Each has* method reads a flag from that group, then lets a debug-only override from settings
 * preferences replace it. Every has* call recomputes the group and saves it again; the duplicate
 * check in saveClientExperiment keeps the stored list from growing.
 */
package flipboard.abtest.testcase;

import androidx.annotation.Nullable;

import flipboard.abtest.Experiments;
import flipboard.abtest.PseudoRandom;
import flipboard.app.FlipboardApplication;
import flipboard.service.FlipboardManager;

import java.util.Locale;

public class FirstLaunchTest {

    /**
     * This method and the next two each return a constant false.
     */
    public static boolean isNewSignUpFlowDisabled() {
        return false;
    }

    public static boolean isSmartLockDisabled() {
        return false;
    }

    public static boolean isPhoneLoginDisabled() {
        return false;
    }

    @Nullable
    public static TestGroup getTestGroup() {
        boolean shouldShowSignUp = FlipboardApplication.instance.isOrientationUnlocked();
        boolean shouldShowPhoneNumber = Locale.getDefault().getCountry().equals(Locale.US.getCountry());
        // Only devices with an unlocked orientation, a US default locale and a topic locale take
        // part; all others get null and no experiment is saved.
        if (shouldShowSignUp && shouldShowPhoneNumber
                && FlipboardManager.instance.isTopicLocale()) {
            String udid = FlipboardManager.instance.getUdid();
            for (TestGroup testGroup : TestGroup.values()) {
                // The groups cover buckets 1-30 and 81-100, so a bucket from 31 to 80 matches none
                // and the method returns null. Bucket 15, for example, selects the phone-number
                // group and saves "226_2".
                if (PseudoRandom.isInBucketRange(226, udid, 100, testGroup.minBucket, testGroup.maxBucket)) {
                    Experiments.saveClientExperiment(String.valueOf(226), String.valueOf(testGroup.groupId));
                    return testGroup;
                }
            }
        }
        return null;
    }

    @Nullable
    public static TestGroup getOverrideTestGroup() {
        if (FlipboardManager.instance.isDebugBuild) {
            // The preference must hold a numeric string, or parseInt throws NumberFormatException;
            // "0" means no override.
            int groupId = Integer.parseInt(FlipboardManager.instance.settingsPrefs
                    .getString("pref_key_first_launch_experiment_override", "0"));
            if (groupId != 0) {
                return TestGroup.findByGroupId(groupId);
            }
        }
        return null;
    }

    public static boolean hasNewSignInDesign() {
        // The bucketed group is still computed and saved even when an override wins below.
        TestGroup testGroup = FirstLaunchTest.getTestGroup();
        boolean newSignInDesigned = testGroup != null && testGroup.newSignInDesign;

        testGroup = FirstLaunchTest.getOverrideTestGroup();
        // A non-null override replaces the bucketed flag; with neither, the result is false.
        return testGroup != null ? testGroup.newSignInDesign : newSignInDesigned;
    }

    public static boolean hasSmartLock() {
        TestGroup testGroup = FirstLaunchTest.getTestGroup();
        boolean smartLock = testGroup != null && testGroup.smartLock;

        testGroup = FirstLaunchTest.getOverrideTestGroup();
        return testGroup != null ? testGroup.smartLock : smartLock;
    }

    public static boolean hasPhoneNumberOption() {
        TestGroup testGroup = FirstLaunchTest.getTestGroup();
        boolean phoneNumberOption = testGroup != null && testGroup.phoneNumberOption;


        testGroup = FirstLaunchTest.getOverrideTestGroup();
        return testGroup != null ? testGroup.phoneNumberOption : phoneNumberOption;
    }

    /**
     * Bucket ranges are inclusive and must not overlap, because getTestGroup returns the first
     * match in declaration order. groupId is both the saved experiment group and the key for the
     * debug override.
     */
    public enum TestGroup {
        NEW_SIGN_IN_SIGN_UP_DESIGN(1, 10, 1, true, false, false),
        NEW_SIGN_IN_SIGN_UP_DESIGN_WITH_PHONE_NUMBER_OPTION(11, 20, 2, true, true, false),
        NEW_SIGN_IN_SIGN_UP_DESIGN_WITH_SMART_LOCK(21, 30, 3, true, false, true),

        CONTROL_1(81, 90, 4, false, false, false),
        CONTROL_2(91, 100, 5, false, false, false);

        public int minBucket, maxBucket, groupId;
        public boolean newSignInDesign;
        public boolean phoneNumberOption;
        public boolean smartLock;

        TestGroup (int minBucket, int maxBucket, int groupId, boolean newSignInDesign, boolean phoneNumber, boolean smartLock) {
            this.minBucket = minBucket;
            this.maxBucket = maxBucket;
            this.groupId = groupId;
            this.newSignInDesign = newSignInDesign;
            this.phoneNumberOption = phoneNumber;
            this.smartLock = smartLock;
        }

        @Nullable
        public static TestGroup findByGroupId(int groupId) {
            for (TestGroup testGroup : values()) {
                if (testGroup.groupId == groupId) {
                    return testGroup;
                }
            }
            return null;
        }
    }
}
