/*
 * Names the two coroutine dispatchers a Dispatcher qualifier can select.
 */
package flipboard.cn.util

/**
 * Fb协程调度器枚举
 */
enum class FbDispatchers {
    Default,
    IO
}
