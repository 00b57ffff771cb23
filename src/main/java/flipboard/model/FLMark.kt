/*
 * Declares a class with no members, fields or constructor parameters.
 */
package flipboard.model

class FLMark
