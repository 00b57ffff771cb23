/*
 * Empty marker interface that every user-status entry class in this package implements.
 */
package flipboard.model.userstatus

interface BaseUserStatusInterface
