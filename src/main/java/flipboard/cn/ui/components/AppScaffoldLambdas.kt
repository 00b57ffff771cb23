/*
 * Provides a stored RowScope composable lambda that draws nothing when invoked.
 */
package flipboard.cn.ui.components

import androidx.compose.runtime.Composable

object AppScaffoldLambdas {
val emptyRowContent: @Composable() (androidx.compose.foundation.layout.RowScope.() -> Unit) = {}
}
