/*
 * A category offered during first run, parsed from JSON with its images, feed identity and related
 * topics.
 */
package flipboard.model;

import flipboard.json.JsonSerializable;

import java.util.List;

public class FirstRunSection extends JsonSerializable {
    public String title;
    public String alternateTitle;
    public String description;
    public String imageURL;
    public String maskImageName;
    public String selectedImageName;
    public String remoteid;
    public String feedType;
    public boolean preselected;
    public boolean selectedIfNoCategoryPicker;
    public String position;
    public List<TopicInfo> relatedTopics;

    /**
     * Transient, so the user's choice is neither read from nor written to JSON.
     */
    public transient boolean isSelected;
}
