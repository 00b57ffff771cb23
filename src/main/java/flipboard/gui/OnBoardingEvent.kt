/*
 * Declares a class with no members, constructed only for its type.
 */
package flipboard.gui

class OnBoardingEvent {

}
