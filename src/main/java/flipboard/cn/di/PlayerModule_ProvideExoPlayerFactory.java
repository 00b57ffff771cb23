/*
 * Dagger factory for ExoPlayer. create() keeps the context provider, and each get() resolves the
 * context and passes it to PlayerModule.provideExoPlayer, whose result must not be null.
 */
package flipboard.cn.di;

import android.content.Context;

import androidx.media3.exoplayer.ExoPlayer;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

/**
 * Each get() builds a new player from the application context the provider supplies.
 */
public final class PlayerModule_ProvideExoPlayerFactory implements Factory<ExoPlayer> {
  private final Provider<Context> contextProvider;

  private PlayerModule_ProvideExoPlayerFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public ExoPlayer get() {
    // The context is fetched on every call and nothing is cached here, so each get() returns
    // whatever the module builds for that call.
    return provideExoPlayer(contextProvider.get());
  }

  public static PlayerModule_ProvideExoPlayerFactory create(Provider<Context> contextProvider) {
    return new PlayerModule_ProvideExoPlayerFactory(contextProvider);
  }

  public static ExoPlayer provideExoPlayer(Context context) {
    return Preconditions.checkNotNullFromProvides(PlayerModule.INSTANCE.provideExoPlayer(context));
  }
}
