package flipboard.cn.di

import android.content.Context
import androidx.room.Room
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import flipboard.cn.data.local.AppDatabase
import javax.inject.Singleton

/**
 * 数据库
 */
@Module
@InstallIn(SingletonComponent::class)
object DatabaseModule {

    /**
     * One Room database for the app, in the file "app_database.db".
     */
    @Provides
    @Singleton
    fun provideDatabase(@ApplicationContext context: Context): AppDatabase =
        Room.databaseBuilder(context, AppDatabase::class.java, "app_database.db").build()
}
