/*
 * Pairs a Permission with a result code, success flag and time value.
 */
package flipboard.model

/**
 * Every field has a default, so an absent field becomes zero, false or a default Permission.
 */
data class PermissionResponse(
    val code: Int = 0,
    val permission: Permission = Permission(),
    val success: Boolean = false,
    val time: Long = 0
)
