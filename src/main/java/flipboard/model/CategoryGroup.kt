package flipboard.model

data class CategoryGroup(
    val title: String,
    val categories: List<Category>,
    var expireTime: Long? = null
) {
    // A group is valid only while it has an expiry time that is still in the future.
    fun isValid(): Boolean {
        var valid = title != null && categories != null
        if (valid) {
            val time = expireTime
            val current = System.currentTimeMillis()
            // A null expireTime counts as expired, and so does an expiry equal to the current
            // millisecond.
            valid = time != null && time > current
        }
        return valid
    }
}
