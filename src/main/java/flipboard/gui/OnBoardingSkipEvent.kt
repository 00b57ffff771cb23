/*
 * Declares an empty class with no members, so an instance carries no data beyond its type.
 */
package flipboard.gui

class OnBoardingSkipEvent
