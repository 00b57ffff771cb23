/*
 * Holds hint configuration: two global float caps and a list of Hint entries, each with visibility
 * filters, timing and pulse appearance values, and nested Condition trees. Hint titles and
 * subtitles are resolved at call time from their keys through
 * FlipboardManager.instance.getDynamicString, so they follow whatever strings the manager holds
 * when asked.
 */
package flipboard.model;

import flipboard.json.JsonSerializable;
import flipboard.service.FlipboardManager;

import java.util.List;

public class ConfigHints extends JsonSerializable {
    public float hintsPerSessionFrequencyCap;
    public float hintSeparationTimeInterval;
    public List<Hint> hints;

    public static class Hint extends JsonSerializable {
        public final static String TYPE_PULSE = "pulse";

        public boolean enabled = true;
        public String id;
        public List<Condition> inclusionConditions;
        public List<Condition> conditions;
        public int minVersion = -1;
        public int maxVersion = -1;
        public float duration = 8.0f;
        public String titleKey;
        public String subtitleKey;
        public String type;
        public String tag;
        public String url;
        public boolean modal;
        public float backgroundOpacity;
        public boolean ignoresGlobalCaps;
        public List<String> locales;
        public List<String> languages;
        public List<String> tags;
        public List<String> idioms;
        public float presentationDelay;

        public boolean hidePulse;

        public float pulseOpacity = 0.7f;
        public float pulseSize = 90.0f;
        public float bubbleDistance = 40.0f;

        /**
         * Returns whatever getDynamicString yields for subtitleKey, with a null key passed through
         * unchanged; title() works the same way with titleKey.
         */
        public String subtitle() {
            return FlipboardManager.instance.getDynamicString(subtitleKey);
        }

        public String title() {
            return FlipboardManager.instance.getDynamicString(titleKey);
        }
    }

    public static class Condition extends JsonSerializable {
        public String type;
        public String comparison;
        public String action;
        public float value;
        /**
         * Each Condition can hold its own conditions list, so conditions form a tree of any depth.
         */
        public List<Condition> conditions;
    }
}
