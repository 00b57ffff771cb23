/*
 * Room accessors for the section_info table: look up one cached row by remote_id, or insert one or
 * many.
 */
package flipboard.room

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import flipboard.model.SectionInfoCache

@Dao
interface SectionInfoDAO {

    @Query("select * from section_info where remote_id=:remoteId limit 1")
    fun getSectionInfoByRemoteId(remoteId:String?):SectionInfoCache?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertSectionInfo(sectionInfo: SectionInfoCache): Long

    /**
     * Batch insert keeps existing rows on conflict; the single insert replaces them.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    fun insertSectionInfos(sectionInfos : List<SectionInfoCache>):Array<Long>


}
