/*
 * Shows a section's magazines in a dynamic grid. newInstance packs a section id and a navigation
 * source into the arguments. onCreate resolves the section through the user's findOrCreateSection,
 * and onCreateView wires a MagazineGridComponent to the grid and fills it from the section's
 * sidebar groups. Tapping a magazine opens it, and tapping the create entry opens the default
 * create-magazine flow; both pass navFrom along. onCreate must run before onCreateView, because
 * the view reads section.
 */
package flipboard.gui.section;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import flipboard.activities.FlipboardFragment;
import flipboard.gui.FLDynamicGridView;
import flipboard.gui.section.component.MagazineGridComponent;
import flipboard.model.Magazine;
import flipboard.model.SidebarGroup;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.util.ActivityUtil;

import java.util.List;

import rx.functions.Action1;

public class MagazineGridFragment extends FlipboardFragment {
    public Section section;
    public String navFrom;
    private static final String ARG_SECTION_ID = "argument_section_id";
    private static final String ARG_NAV_FROM = "argument_nav_from";

    public static MagazineGridFragment newInstance(String sectionID, String navFrom) {
        Bundle args = new Bundle();
        args.putString(ARG_SECTION_ID, sectionID);
        args.putString(ARG_NAV_FROM, navFrom);

        MagazineGridFragment fragment = new MagazineGridFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments, section and navFrom stay null, and onCreateView would then fail at
        // getSidebarGroups. Create the fragment through newInstance.
        if(getArguments() != null) {
            navFrom = getArguments().getString(ARG_NAV_FROM);
            String sectionID = getArguments().getString(ARG_SECTION_ID);
            section = FlipboardManager.instance.getUser().findOrCreateSection(sectionID, true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FLDynamicGridView gridView = new FLDynamicGridView(getActivity());

        // Declared final so that the subscriber below can fill it whenever the sidebar groups
        // arrive.
        final MagazineGridComponent component = new MagazineGridComponent(gridView);
        component.setSelectionListener(new MagazineGridComponent.OnMagazineSelectedListener() {
            @Override
            public void onMagazineSelected(Magazine magazine) {
                ActivityUtil.INSTANCE.openMagazine(getActivity(), magazine, navFrom);
            }

            @Override
            public void onCreateNewMagazineSelected() {
                ActivityUtil.INSTANCE.openCreateMagazineDefault(getFlipboardActivity(), navFrom, false);
            }
        });

        section.getSidebarGroups().subscribe(new Action1<List<SidebarGroup>>() {
                    @Override
                    public void call(List<SidebarGroup> sidebarGroups) {
                        // Only the first sidebar group is used. The grid stays empty if the list,
                        // that group or its items are null or empty; otherwise its feed items are
                        // converted to magazines and shown with selection disabled.
                        if (sidebarGroups != null && !sidebarGroups.isEmpty()) {
                            SidebarGroup magazineGroup = sidebarGroups.get(0);
                            if (magazineGroup != null && magazineGroup.items != null && !magazineGroup.items.isEmpty()) {
                                List<Magazine> magazines = Magazine.convertFeedItemListToMagazineList(magazineGroup.items);
                                component.setMagazines(magazines, false, MagazineGridComponent.SelectionMode.DISABLED);
                            }
                        }
                    }
                }
        );

        return gridView;
    }
}
