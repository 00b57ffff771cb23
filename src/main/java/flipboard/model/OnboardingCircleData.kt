/*
 * Marker interface with no members, so implementing it adds no behavior.
 */
package flipboard.model

interface OnboardingCircleData {

}
