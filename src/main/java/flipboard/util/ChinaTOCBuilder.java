/*
 * Builds a first-launch table of contents from the sections the user chose plus the configured
 * defaults. Chosen sections are flattened, so a flipboard-section group contributes its child
 * sections. Defaults whose remoteid is a known service are inserted from index 2, and the other
 * defaults are appended. Each entry is then added to the user: service sections become
 * placeholders, and every other section is collected and passed to requestSections.
 */
package flipboard.util;

import flipboard.activities.FlipboardActivity;
import flipboard.model.ChinaConfigFirstLaunch;
import flipboard.model.ChinaFirstRunSection;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.User;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class ChinaTOCBuilder extends TOCBuilder {

	public static void buildChinaToc(FlipboardActivity activity, ChinaConfigFirstLaunch chinaConfig, Set<ChinaFirstRunSection> selectedSections, final TOCBuilderObserver tocBuilderObserver) {
		FlipboardManager flipboardManager = FlipboardManager.instance;
		User user = flipboardManager.getUser();

		// Resets the static flag inherited from TOCBuilder before the build starts.
		activated = false;

		List<ChinaFirstRunSection> sections = new ArrayList<>();

		for (ChinaFirstRunSection section : selectedSections) {
			if (!section.isFlipboardSection) {
				sections.add(section);
			} else {
				for (ChinaFirstRunSection flipboardSection : section.flipboardSections) {
					sections.add(flipboardSection);
				}

			}
		}

		// Append the configured default sections
		int firstPosition = 2;
		for(ChinaFirstRunSection section: chinaConfig.defaults) {
			// Service sections are inserted from the third position on
			if (flipboardManager.hasServiceId(section.remoteid)) {
				// The index is clamped to the list size and then advanced. With five chosen
				// sections, two service defaults land at indexes 2 and 3 in config order. With one
				// chosen section, both are appended.
				sections.add(firstPosition <= sections.size() ? firstPosition : sections.size(), section);
				firstPosition++;
			} else {
				sections.add(section);
			}
		}

		int count = 0;
		List<Section> newSections = new ArrayList<>();
		for (ChinaFirstRunSection section : sections) {
			// Only the last addSection call receives true.
			boolean isLast = (count == (sections.size() - 1));

			// Service sections are added as placeholders
			if (flipboardManager.hasServiceId(section.remoteid)) {
				// The remoteid is used for both the id and the third argument; placeholders are
				// not collected, so they are not requested.
				Section followItem = new Section(section.remoteid, section.title, section.remoteid, null, false);
				followItem.setIsPlaceHolder(true);
				user.addSection(followItem, false, isLast, "first_launch");
			} else {
				newSections.add(user.addSection(new Section(section), true, isLast, "first_launch"));
			}
			count++;
		}
		requestSections(activity, newSections, tocBuilderObserver, false);
	}
}
