/*
 * Declares a memberless interface, implemented by BaseListAllHashTag, as a common supertype.
 */
package flipboard.model

interface BaseListAllHashTagInterface{
}
