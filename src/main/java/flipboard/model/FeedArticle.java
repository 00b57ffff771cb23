package flipboard.model;

import flipboard.json.JsonSerializable;

/**
 * The article block of a feed item; partnerID names the publisher partner (for example "ft").
 */
public class FeedArticle extends JsonSerializable {
    public String partnerID;
}
