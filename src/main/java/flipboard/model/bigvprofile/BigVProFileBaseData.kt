/*
 * An empty open class that User and DynamicItem extend as a shared supertype.
 */
package flipboard.model.bigvprofile

open class BigVProFileBaseData
