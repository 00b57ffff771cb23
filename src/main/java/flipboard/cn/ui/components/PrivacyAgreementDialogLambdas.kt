/*
 * Supplies the composable title and button-label lambdas for a privacy agreement dialog, each
 * reading its text from string resources at composition time.
 */
package flipboard.cn.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import flipboard.cn.R
import flipboard.cn.ui.theme.AppDimens

object PrivacyAgreementDialogLambdas {
/**
 * Stacks the app name in bold primary color above the dialog title, both left-aligned from the top
 * of the column.
 */
val privacyTitleContent: @Composable() (() -> Unit) = {
        Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            Text(
                text = stringResource(id = R.string.app_name),
                color = MaterialTheme.colorScheme.primary,
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.headlineSmall
            )
            // Adds fixed vertical space between the two headings, sized by the theme dimension.
            SpacerVertical(AppDimens.spacer8)
            Text(
                text = stringResource(id = R.string.privacy_dialog_title),
                fontWeight = FontWeight.Medium,
                style = MaterialTheme.typography.titleMedium
            )
        }
    }
/**
 * Agree and disagree labels take a RowScope receiver, matching button content slots.
 */
val agreeButtonText: @Composable() (androidx.compose.foundation.layout.RowScope.() -> Unit) = { Text(text = stringResource(id = R.string.privacy_dialog_agree)) }
val disagreeButtonText: @Composable() (androidx.compose.foundation.layout.RowScope.() -> Unit) = { Text(text = stringResource(id = R.string.privacy_dialog_disagree)) }
}
