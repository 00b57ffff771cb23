/*
 * Room table of sections; articles reference its id, and deleting a section deletes them.
 */
package flipboard.cn.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "sections_table")
data class SectionEntity(
    @PrimaryKey val id: String,
    val name: String?,
    val logoUrl: String?,
    val coverUrl: String?,
    val description: String?,
    val feedId: String?
)
