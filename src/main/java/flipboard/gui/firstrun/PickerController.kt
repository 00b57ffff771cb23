/*
 * Callbacks a picker page uses to report selection changes, start clicks and final section
 * submission.
 */
package flipboard.gui.firstrun

import flipboard.model.ChinaFirstRunSection
import flipboard.model.FirstRunSectionGroup

interface PickerController {
    fun submitSections(sections: List<ChinaFirstRunSection>)

    fun onSelectionChanged(hasEnoughSelected: Boolean, groups: List<FirstRunSectionGroup>)

    fun onStartClicked()
}
