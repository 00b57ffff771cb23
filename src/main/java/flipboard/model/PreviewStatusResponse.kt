/*
 * Carries a preview status reply; every constructor parameter has a default, so it can be built
 * with no arguments.
 */
package flipboard.model

data class PreviewStatusResponse(val code: Int = 0,
                                 val preview: Preview? = Preview(),
                                 val result: Boolean = false,
                                 val time: Int = 0,
                                 val displayMessage: String? = "",
                                 val errorcode: Int = 0,
                                 val errormessage: String? = "") {

    companion object {
        const val CAN_PUBLISH_NOT_RESOVED: Int = 201
        const val IS_NOT_PUBLISH: Int = 1100
    }

    /**
     * Inside this class, Preview means this nested type, so the preview field holds a cover and a
     * title.
     */
    data class Preview(val cover: Cover? = Cover(),
                       val title: String? = "")

    data class Cover(val type: String? = "", val url: String? = "")
}
