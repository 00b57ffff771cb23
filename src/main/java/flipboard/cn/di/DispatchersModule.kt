/*
 * Binds the IO and Default coroutine dispatchers under @Dispatcher qualifiers, so two
 * CoroutineDispatcher bindings can coexist and callers pick one by FbDispatchers value.
 */
package flipboard.cn.di

import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import flipboard.cn.util.Dispatcher
import flipboard.cn.util.FbDispatchers
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

@Module
@InstallIn(SingletonComponent::class)
object DispatchersModule {

    /**
     * The binding is unscoped, but Dispatchers.IO is one shared object, so every caller still gets
     * the same pool.
     */
    @Provides
    @Dispatcher(FbDispatchers.IO)
    fun providesIODispatcher(): CoroutineDispatcher = Dispatchers.IO

    @Provides
    @Dispatcher(FbDispatchers.Default)
    fun providesDefaultDispatcher(): CoroutineDispatcher = Dispatchers.Default
}
