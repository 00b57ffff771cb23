package flipboard.model;

import flipboard.json.JsonSerializable;

/**
 * The article block of a feed item; partnerID names the publisher partner (for example "ft"), url is
 * the article page and templatePath its template under the magazine's directory.
 */
public class FeedArticle extends JsonSerializable {
    public String partnerID;
    public String url;
    public String templatePath;
}
