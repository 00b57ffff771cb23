package flipboard.model.flapresponse;

import java.util.List;

import flipboard.model.TopicInfo;

/** Topics the server recommends for the first-run topic picker. */
public class ServerTopicPickerResponse extends FlipboardBaseResponse {
    public List<TopicInfo> results;
}
