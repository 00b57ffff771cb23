/*
 * Declares an empty marker interface, so implementing types gain no methods, only a shared type.
 */
package flipboard.model

interface CircleBaseData
