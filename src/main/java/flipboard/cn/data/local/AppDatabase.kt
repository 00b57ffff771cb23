/*
 * Declares the Room database over four entity tables at schema version 1, with exportSchema off so
 * no schema file is written; articleDao is the only data access it exposes.
 */
package flipboard.cn.data.local

import androidx.room.Database
import androidx.room.RoomDatabase

import flipboard.cn.data.local.dao.ArticleDao
import flipboard.cn.data.local.entity.ArticleEntity
import flipboard.cn.data.local.entity.ArticleRecordEntity
import flipboard.cn.data.local.entity.ImageEntity
import flipboard.cn.data.local.entity.SectionEntity

@Database(
    entities = [ArticleEntity::class, SectionEntity::class, ImageEntity::class, ArticleRecordEntity::class],
    version = 1,
    exportSchema = false
)
abstract class AppDatabase : RoomDatabase() {

    abstract fun articleDao(): ArticleDao

}
