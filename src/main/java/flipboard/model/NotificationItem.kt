/*
 * Holds one notification entry and checks whether it is usable.
 */
package flipboard.model

import flipboard.service.NotificationDataManager

data class NotificationItem(val id: String,
                            var type: String,
                            val title: String?,
                            val text: String,
                            val createdDate: Long,
                            val actionURL: ActionURL,
                            val inlineImage: Image,
                            val itemid: String,
                        val excerptText: String? = null) {


    fun isValid(): Boolean {
        // Needs non-blank id and text, a type listed in NotificationDataManager.types and a valid
        // actionURL; title, image and excerpt go unchecked.
        return (id.isNotBlank()
                && NotificationDataManager.types.contains(type)
                && text.isNotBlank()
                && actionURL.isValid())
    }
}
