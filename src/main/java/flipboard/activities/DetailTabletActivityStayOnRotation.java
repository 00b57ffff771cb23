/*
 * Declares a DetailTabletActivity subclass that adds no members of its own.
 */
package flipboard.activities;

public class DetailTabletActivityStayOnRotation extends DetailTabletActivity{
}
