/*
 * Describes a profile section whose category and follow state can change after it is made, while
 * the other fields stay fixed.
 */
package flipboard.model

import android.text.TextUtils

data class ProfileSection(val title: String?,
                          val remoteid: String?,
                          val type: String?,
                          val newCount: Int = 0,
                          val subsCount: Int = 0,
                          var category: String? = null,
                          val description: String? = null,
                          val desc: String? = null,
                          val imageURL: String? = null,
                          val coverImageURL: String? = null,
                          val authorImageURL: String? = null,
                          var isFollowing: Boolean = false) {

    /**
     * TextUtils.isEmpty treats null and zero-length text alike, so all three fields must be set,
     * though a whitespace-only value such as " " still passes.
     */
    fun isValid(): Boolean {
        return !TextUtils.isEmpty(title) && !TextUtils.isEmpty(remoteid) && !TextUtils.isEmpty(type)
    }
}
