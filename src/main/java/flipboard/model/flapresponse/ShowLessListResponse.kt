/*
 * Response carrying nullable person and section lists for a show-less list.
 */
package flipboard.model.flapresponse

class ShowLessListResponse : FlipboardBaseResponse() {
    var persons: List<ShowLessListPerson>? = null
    var sections: List<ShowLessListSection>? = null

    fun isValid(): Boolean {
        // A null persons list still passes this check.
        return code == 200 && sections != null
    }
}
