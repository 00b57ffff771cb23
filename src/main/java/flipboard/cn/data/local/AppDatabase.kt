package flipboard.cn.data.local

import androidx.room.RoomDatabase

import flipboard.cn.data.local.dao.ArticleDao

/**
 * Room entry point; the concrete class is generated, and callers get DAOs only through these
 * methods.
 */
abstract class AppDatabase : RoomDatabase() {

    abstract fun articleDao(): ArticleDao

}
