package flipboard.model;

/** A link from an item to a section or author (the tablet views tag their links with it). */
public class ItemLink extends FeedSectionLink {
}
