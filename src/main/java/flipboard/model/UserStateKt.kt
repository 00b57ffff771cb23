/*
 * Adds a validity check on UserState, reachable from Java as UserStateKt.
 */
@file:JvmName("UserStateKt")

package flipboard.model

fun UserState.isValid(): Boolean {
    // True only when tocSections is non-null and non-empty; a null state or data is invalid.
    return this.state?.data?.tocSections.isNullOrEmpty().not()
}
