/*
 * Search sections plus a next-page string and a success flag.
 */
package flipboard.model

data class SearchPartnerResult(
        val nextPage: String,
        val sections: List<SearchSection>,
        val success: Boolean) {
    /**
     * True only when sections is non-empty and success is true.
     */
    val isValid: Boolean get() = !sections.isNullOrEmpty() && success
}
