/*
 * Two Compose dialogs report a user's choice through a callback and then call onDismissRequest, so
 * the caller closes the dialog in that handler. The date dialog limits picks to today or earlier
 * unless allowFutureDates is set. It enforces that cutoff in three places: which days can be
 * picked, whether confirm is enabled, and what the confirm click reports. The second dialog shows
 * a radio list of strings and returns the one chosen.
 */
package flipboard.cn.ui.components

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.selection.selectable
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.DatePicker
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.SelectableDates
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import flipboard.cn.R
import flipboard.cn.ui.theme.AppDimens

import java.util.Calendar

@Composable
fun AppDatePickerDialog(
    onDismissRequest: () -> Unit,
    onDateSelected: (Long?) -> Unit,
    allowFutureDates: Boolean = false,
) {
    // Captured once when the dialog first composes, so the cutoff stays fixed across
    // recompositions, even if the dialog stays open past midnight. It is the local clock time read
    // as UTC, on the same scale as the picker's dates.
    val today = remember { Calendar.getInstance().run { timeInMillis + timeZone.getOffset(timeInMillis) } }
    // Rebuilt on each composition, but it always compares against the remembered cutoff and the
    // current allowFutureDates flag.
    val dates = object : SelectableDates {
        override fun isSelectableDate(utcTimeMillis: Long): Boolean {
            // The picker passes UTC midnight of each local day, which is never later than the local
            // time read as UTC for today, so today stays selectable when future dates are not allowed.
            return allowFutureDates || utcTimeMillis <= today
        }
    }
    // The picker reads the dates rule to decide which days can be tapped, and it holds the chosen
    // day as UTC-midnight millis in selectedDateMillis.
    val state = rememberDatePickerState(selectableDates = dates)
    // Confirm is only enabled once a selectable date has been picked
    val confirmEnabled = remember {
        // derivedStateOf recomputes only when selectedDateMillis changes. Because remember has no
        // keys, the allowFutureDates value used here is the one from the first composition.
        derivedStateOf {
            val selectedDate = state.selectedDateMillis
            selectedDate != null && (allowFutureDates || selectedDate <= today)
        }
    }
    DatePickerDialog(
        onDismissRequest = onDismissRequest,
        confirmButton = {
            TextButton(onClick = {
                val selectedDate = state.selectedDateMillis
                if (selectedDate == null || (!allowFutureDates && selectedDate > today)) {
                    // Reports null when nothing is picked or the pick passes the cutoff. For
                    // example, with future dates disallowed, tomorrow's midnight is greater than
                    // today and gives null. The dialog still closes afterwards.
                    onDateSelected(null)
                } else {
                    // Passes the UTC-midnight millis of the chosen day unchanged.
                    onDateSelected(selectedDate)
                }
                onDismissRequest()
            }, enabled = confirmEnabled.value) {
                AppText(R.string.btn_confirm)
            }
        },
        dismissButton = {
            TextButton(onClick = onDismissRequest) {
                AppText(R.string.btn_cancel)
            }
        }
    ) {
        DatePicker(state)
    }
}

@Composable
fun SingleChoiceAlertDialog(
    onDismissRequest: () -> Unit,
    title: String,
    options: List<String>,
    onOptionSelected: (String) -> Unit,
) {
    // The first option starts selected, so options must not be empty because first() throws on an
    // empty list. With no remember key, a new options list keeps the earlier selection.
    val selectedOption = remember { mutableStateOf(options.first()) }
    AlertDialog(
        onDismissRequest = onDismissRequest,
        confirmButton = {
            TextButton(onClick = {
                onOptionSelected(selectedOption.value)
                onDismissRequest()
            }) {
                AppText(R.string.btn_confirm)
            }
        },
        dismissButton = {
            TextButton(onClick = onDismissRequest) {
                AppText(R.string.btn_cancel)
            }
        },
        title = { AppText(title) },
        text = {
            Column(Modifier.fillMaxWidth()) {
                // Selection is matched by string equality, so duplicate labels show as selected
                // together.
                options.forEach { option ->
                    val isSelected = option == selectedOption.value
                    // The whole row is clickable as well as the radio button, and both write the
                    // same value.
                    Row(
                        Modifier
                            .fillMaxWidth()
                            .selectable(
                                selected = isSelected,
                                onClick = { selectedOption.value = option }
                            )
                            .padding(vertical = AppDimens.padding8),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        RadioButton(
                            selected = isSelected,
                            onClick = { selectedOption.value = option }
                        )
                        SpacerHorizontal(AppDimens.spacer16)
                        AppText(
                            text = option,
                            style = MaterialTheme.typography.bodyLarge
                        )
                    }
                }
            }
        }
    )
}
