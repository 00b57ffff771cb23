package flipboard.activities;

/**
 * Adds no behaviour; it is a second activity class for the same detail view, as
 * DetailTabletActivityStayOnRotation is for the tablet one.
 */
public class DetailActivityStayOnRotation extends DetailActivity {
}
