/*
 * Open, extendable class holding one mutable tag string, empty by default.
 */
package flipboard.model

open class BaseListAllHashTag (var tag: String=""): BaseListAllHashTagInterface {
}
