package flipboard.model

interface BaseNotificationItem {
    /**
     * The line flag is kept by each implementation and can be changed later through its setter.
     */
    var isShowLine: Boolean
    val date: Long
}
