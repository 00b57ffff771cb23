package flipboard.model

interface BaseNotificationItem {
    /**
     * The line flag is kept by each implementation and can be changed later through setShowLine.
     */
    fun isShowLine(): Boolean
    fun setShowLine(isShow:Boolean)
    fun getDate(): Long
}
