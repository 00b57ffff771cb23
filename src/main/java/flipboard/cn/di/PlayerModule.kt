/*
 * Gives Hilt a way to build an ExoPlayer from the application context.
 */
package flipboard.cn.di

import android.content.Context
import androidx.media3.exoplayer.ExoPlayer
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent

@Module
@InstallIn(SingletonComponent::class)
object PlayerModule {

    /**
     * The binding is unscoped, so each injection builds a new player, and whoever receives it must
     * release it.
     */
    @Provides
    fun provideExoPlayer(
        @ApplicationContext context: Context
    ): ExoPlayer {
        return ExoPlayer.Builder(context).build()
    }
}
