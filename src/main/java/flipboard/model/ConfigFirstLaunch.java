package flipboard.model;

import java.util.List;

/**
 * firstLaunchSections.json: the sections a new user may choose from (the preselected ones are
 * added), and the defaults added after them (TopicPickerDefaultSections when the topic picker
 * runs, DefaultSections otherwise).
 */
public class ConfigFirstLaunch extends CategoryConfig {
    public List<FirstRunSection> SectionsToChooseFrom;
    public List<FirstRunSection> DefaultSections;
    public List<FirstRunSection> TopicPickerDefaultSections;
}
