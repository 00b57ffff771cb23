package flipboard.cn.ui.screens.records

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import flipboard.cn.ui.components.AppText
import flipboard.cn.ui.theme.AppColors
import flipboard.cn.ui.theme.AppDimens

/**
 * Each lambda is created once and shared, so the read-records screen reuses the same composable
 * instances for its clear-confirm dialog and clear-all button instead of rebuilding them on every
 * recomposition.
 */
internal object ComposableSingletonsUserReadRecordsScreen {
    // Lambda #1: Clear confirm dialog message
    @JvmField
    val lambda1: @Composable () -> Unit = {
        Text("\u786e\u5b9a\u8981\u6e05\u7a7a\u6240\u6709\u5df2\u8bfb\u8bb0\u5f55\u5417\uff1f\u6b64\u64cd\u4f5c\u4e0d\u53ef\u6062\u590d\u3002")
    }
    
    // Lambda #2: Clear confirm dialog title
    @JvmField
    val lambda2: @Composable () -> Unit = {
        Text("清空已读记录")
    }
    
    // Lambda #3: Clear confirm dialog confirm button
    @JvmField
    val lambda3: @Composable RowScope.() -> Unit = {
        Text("确定")
    }
    
    // Lambda #4: Clear confirm dialog cancel button
    @JvmField
    val lambda4: @Composable RowScope.() -> Unit = {
        Text("取消")
    }
    
    // Lambda #5: Clear all button text
    @JvmField
    val lambda5: @Composable RowScope.() -> Unit = {
        AppText(
            text = "清空全部",
            color = AppColors.gray600,
            fontSize = AppDimens.textSize14
        )
    }
}
