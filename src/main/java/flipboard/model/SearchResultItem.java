/*
 * Binds one entry of a search service response. feedType holds one of the FEED_TYPE constants and
 * defaults to the article value, so an entry whose JSON lacks that key is treated as an article.
 */
package flipboard.model;

import java.util.Date;
import java.util.List;

/**
 * object bound to json array response from search service.
 * one feed item should be mapped to one search result item.
 */
public class SearchResultItem {
    public static String FEED_TYPE_ARTICLE = "article";
    public static String FEED_TYPE_TOPIC = "topic";
    public static String FEED_TYPE_TOP_RESULT = "top_result";
    public static String FEED_TYPE_MAGAZINE = "magazine";
    public static String FEED_TYPE_PROFILE = "profile";
    public static String FEED_TYPE_LOADING = "loading";
    public static String FEED_TYPE_MORE = "seemore";
    public static String FEED_TYPE_3RD_PARTY_RESULT = "3rd_party";
    public static String FEED_TYPE_COLLAPSED = "collapsed_item";
    public static String FEED_TYPE_SOURCE = "publishername";
    public static String FEED_TYPE_HEADER_TOP = "header_top";
    public static String FEED_TYPE_HEADER_SUB = "header_sub";
    public static String FEED_TYPE_PROMOTED = "promote";


    public String feedType = FEED_TYPE_ARTICLE;
    public String title;
    public String titleSuffix;
    /**
     * Nests further SearchResultItem objects, so one result can carry a list of sub-results of its
     * own.
     */
    public List<SearchResultItem> topicList;
    public String url;
    public String publisherName;
    /**
     * publisherName and publishername are distinct fields that differ only in case, and nothing
     * here copies one into the other, so readers must pick the one the response actually fills.
     */
    public String publishername;
    /**
     * Typed as Object, so it holds whatever value type the JSON parser produces; callers must
     * check its runtime type before using it.
     */
    public Object remoteid;
    public String service;
    public float categoryWeight;
    public float categoryListWeight;
    public Image image;
    public Image images;
    public String imageURL;
    public String bannerColor;
    public String categoryList;
    public String categoryTitle;
    public String metricsDisplay;
    public String magazineAuthor;
    public String id;
    public String nextPage;
    public String category;
    public String topic;
    public String excerptText;

    public boolean isFavicon;
    public String userid;

    public boolean verified;
    public String verifiedType;
    public Date createddate;
    public Date dateCreated;

    /**
     * transient excludes searchTerm from default serialization, so it is set in memory rather than
     * read from or written to the response.
     */
    public transient String searchTerm;
}
