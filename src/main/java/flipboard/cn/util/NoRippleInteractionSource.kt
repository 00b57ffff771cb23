/*
 * An interaction source that drops every interaction, so anything collecting from it never sees a
 * press.
 */
package flipboard.cn.util

import androidx.compose.foundation.interaction.Interaction
import androidx.compose.foundation.interaction.MutableInteractionSource
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow

/**
 * 禁用波纹效果的交互源
 */
class NoRippleInteractionSource : MutableInteractionSource {
    override val interactions: Flow<Interaction> = emptyFlow<Interaction>()
    override suspend fun emit(interaction: Interaction) = Unit
    /**
     * Reports every emit as accepted even though nothing is delivered.
     */
    override fun tryEmit(interaction: Interaction) = true
}
