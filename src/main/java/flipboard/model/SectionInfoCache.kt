/*
 * Defines the Room table row that caches a section's id, title, description and author image URL,
 * keyed and uniquely indexed by remote_id. The column name constants below are shared by the
 * entity annotations.
 */
package flipboard.model

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey

@Entity(tableName = TABLE_NAME_SECTION_INFO, indices = [Index("remote_id", unique = true)])
data class SectionInfoCache(
    @PrimaryKey @ColumnInfo(name = COLUMN_SECTION_INFO_REMOTE_ID) val remoteId: String,
    @ColumnInfo(name = COLUMN_SECTION_INFO_TITLE) val title: String,
    @ColumnInfo(name = COLUMN_SECTION_INFO_DESCRIPTION) val description: String,
    @ColumnInfo(name = COLUMN_SECTION_INFO_AUTHOR_IMAGE_URL) val authorImageUrl: String?
) {

    /**
     * Unlike SectionInfo.isValid, this also requires a non-blank author image URL, where blank
     * means empty or whitespace only.
     */
    fun isValid(): Boolean = !remoteId.isNullOrBlank()
            && !title.isNullOrBlank()
            && !authorImageUrl.isNullOrBlank()
}

const val TABLE_NAME_SECTION_INFO = "section_info"

const val COLUMN_SECTION_INFO_REMOTE_ID = "remote_id"
const val COLUMN_SECTION_INFO_TITLE = "title"
const val COLUMN_SECTION_INFO_DESCRIPTION = "description"
const val COLUMN_SECTION_INFO_AUTHOR_IMAGE_URL = "author_img"
