/*
 * Draws empty gaps for Compose layouts, sized either by a fixed Dp or by a share of leftover space
 * in a Column or Row. Each function picks an optional extra modifier: the plain Modifier when no
 * color is given, otherwise one that fills the cross axis and paints it.
 */
package flipboard.cn.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp

@Composable
fun SpacerVertical(
    height: Dp,
    color: Color? = null
) {
    // A Spacer with only a height has zero width, so without fillMaxWidth the background color
    // would not show.
    val middleModifier = if (color != null) {
        Modifier.fillMaxWidth().background(color)
    } else {
        Modifier
    }
    // Size comes first, then the middle part is chained; Modifier.then on the empty Modifier adds
    // nothing.
    Spacer(modifier = Modifier.height(height).then(middleModifier))
}

@Composable
fun SpacerHorizontal(
    width: Dp,
    color: Color? = null
) {
    val middleModifier = if (color != null) {
        Modifier.fillMaxHeight().background(color)
    } else {
        Modifier
    }
    Spacer(modifier = Modifier.width(width).then(middleModifier))
}

@Composable
fun ColumnScope.SpacerVerticalWeight(
    weight: Float = 1f,
    color: Color? = null
) {
    val middleModifier = if (color != null) {
        Modifier.fillMaxWidth().background(color)
    } else {
        Modifier
    }
    // Weight needs the ColumnScope receiver, and Compose rejects a weight of zero or less.
    Spacer(modifier = Modifier.weight(weight).then(middleModifier))
}

@Composable
fun RowScope.SpacerHorizontalWeight(weight: Float = 1f, color: Color? = null) {
    val middleModifier = if (color != null) {
        Modifier.fillMaxHeight().background(color)
    } else {
        Modifier
    }
    Spacer(modifier = Modifier.weight(weight).then(middleModifier))
}
