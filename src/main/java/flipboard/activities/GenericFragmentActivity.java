/*
 * Hosts a single fragment chosen by an integer type passed in the launching intent. createIntent
 * packs the title, type and navigation source, and onCreate reads them back and builds the
 * matching fragment. onCreate then picks a layout with or without a toolbar and commits the
 * fragment under a fixed tag, reusing the instance the fragment manager restored on recreation.
 * The same type drives getPageName. The hosted fragment's visibility hint is set on creation and
 * cleared on destroy, and activity results are passed on to every attached fragment.
 */
package flipboard.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import flipboard.clustertabs.ClusterTabFragment;
import flipboard.cn.R;
import flipboard.gui.PinFragment;
import flipboard.gui.actionbar.FLToolbar;
import flipboard.gui.debug.NetworkRequestListFragment;
import flipboard.gui.personal.SocialNetworksFragment;
import flipboard.gui.section.EmptyMagazineFragment;
import flipboard.gui.section.MagazineGridFragment;
import flipboard.gui.section.SuggestedUsersFragment;
import flipboard.gui.section.UserListFragment;
import flipboard.toolbox.JavaUtil;

import java.util.List;

/**
 * A generic fragment activity that hosts one of several fragments, chosen by the fragment type extra.
 * Types not listed in {@link #noToolbarTypes} get a FLToolbar around the fragment.
 */
public class GenericFragmentActivity extends FlipboardActivity {

    /**
     * Types in this list get the plain fragment_container layout with no toolbar, so their title
     * extra is never shown. contains(fragmentType) boxes the int and compares by value: 22
     * matches, 12 does not.
     */
    public static final List<Integer> noToolbarTypes = JavaUtil.toList(new Integer[]{11, 20, 21, 16, 17, 19, 22, 23, 24});

    /**
     * Set in onCreate and replaced by the restored instance after recreation; it stays null when
     * the type matches no case.
     */
    public Fragment fragment;
    /** Pickers and user lists turn it off: they show no auto-publish button. */
    public boolean showAutoPublishButton = true;
    /**
     * Read from the generic_fragment_type extra with a default of 0; 0 and any other unmatched
     * value create no fragment.
     */
    public int fragmentType;

    @Override
    public String getPageName() {
        String value;

        // Maps the type to a page name. Types without a case here, such as 18, 19, 23 and 24,
        // report unnamed_generic even though onCreate builds fragments for them.
        switch (fragmentType) {
            case 22:
                value = "cluster_tabs";
                break;
            case 11:
                value = "topic_picker";
                break;
            case 2:
                value = "accounts";
                break;
            case 3:
                value = "request_log";
                break;
            case 4:
                value = "user_list";
                break;
            case 16:
                value = "magazine_contributors";
                break;
            case 15:
                value = "licenses";
                break;
            case 5:
                value = "suggested_users";
                break;
            case 13:
                value = "barcode_authenticator";
                break;
            case 17:
                value = "help_web";
                break;
            case 20:
                value = "magazine_picker";
                break;
            case 21:
                value = "gift_picker";
                break;
            case 12:
                value = "magazine_empty";
                break;
            case 10:
                value = "magazine_grid";
                break;
            default:
                value = "unnamed_generic";
        }

        return value;
    }

    /**
     * Only these three extras are set. Types whose fragment reads more need the caller to add
     * those extras to the returned intent: 17 reads extra_help_url, 16 and 10 read
     * extra_section_id, and 13 reads extra_token_uri.
     */
    public static Intent createIntent(Context context, String title, int fragmentType, String navFrom) {
        Intent intent = new Intent(context, GenericFragmentActivity.class);
        intent.putExtra("fragment_title", title);
        intent.putExtra("generic_fragment_type", fragmentType);
        intent.putExtra("extra_nav_from", navFrom);

        return intent;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Forwards the result to each attached fragment and skips null entries in the manager's
        // list, so the hosted fragment sees results that arrive at the activity.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (Fragment fragment : fragments) {
            if (fragment != null) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getIntent().getExtras();
        // With no extras there is no type to build, so the activity closes before any content view
        // is set.
        if (args == null) {
            finish();
            return;
        }
        fragmentType = args.getInt("generic_fragment_type", 0);
        String navFrom = args.getString("extra_nav_from");
        // Picks the fragment for the type. Picker and suggested-user types also clear
        // showAutoPublishButton, and 21 and 22 switch to a full-screen layout. Any other value
        // leaves fragment null.
        switch (fragmentType) {
            case 17:
                fragment = WebHelpFragment.newInstance(args.getString("extra_help_url"));
                break;
            case 24:
                showAutoPublishButton = false;
                fragment = CategoryPickerFragment.newInstance(navFrom);
                break;
            case 20:
                showAutoPublishButton = false;
                fragment = MagazinePickerFragment.newInstance(navFrom);
                break;
            case 21:
                setFullScreenLayout(true);
                fragment = GiftPickerFragment.newInstance(navFrom);
                break;
            case 22:
                setFullScreenLayout(true);
                fragment = new ClusterTabFragment();
                // The cluster tab screen also turns off swipe-back.
                setSwipeBackEnabled(false);
                break;
            case 15:
                fragment = LicensesFragment.newInstance();
                break;
            case 3:
                fragment = new NetworkRequestListFragment();
                break;
            case 11:
                showAutoPublishButton = false;
                fragment = TopicMagazinePickerFragment.newInstance(args.getBoolean("argument_is_inapp_picker"), navFrom);
                break;
            case 16:
                fragment = MagazineContributorsFragment.newInstance(args.getString("extra_section_id"));
                break;
            case 23:
                showAutoPublishButton = false;
                fragment = RelatedTopicsPickerFragment.newInstance(navFrom);
                break;
            case 2:
                fragment = SocialNetworksFragment.newInstance(false);
                break;
            case 19:
                fragment = SocialInfoFragment.newInstance(args.getString("type"), args.getString("sid"), args.getString("item_id_string"));
                break;
            case 4:
                fragment = new UserListFragment();
                // The user list takes the whole intent extras as its arguments rather than going
                // through a factory method.
                fragment.setArguments(args);
                break;
            case 5:
                fragment = SuggestedUsersFragment.newInstance(args.getString("extra_user_id"), navFrom);
                showAutoPublishButton = false;
                break;
            case 13:
                fragment = FlipboardAuthenticatorFragment.newInstance((Uri) args.getParcelable("extra_token_uri"));
                break;
            case 10:
                fragment = MagazineGridFragment.newInstance(args.getString("extra_section_id"), navFrom);
                break;
            case 12:
                fragment = new EmptyMagazineFragment();
                break;
            case 18:
                fragment = PinFragment.newInstance();
                break;
            default:
                break;
        }

        FLToolbar toolbar = null;
        String title = args.getString("fragment_title");

        // Example: type 12 is not listed, so it gets the toolbar layout, the toolbar becomes the
        // action bar and its divider is forced on.
        if (noToolbarTypes.contains(fragmentType)) {
            setContentView(R.layout.fragment_container);
        } else {
            setContentView(R.layout.fragment_container_with_toolbar);

            toolbar = (FLToolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            if (fragmentType == 12) {
                // Force toolbar divider
                toolbar.setDividerEnabled(true);
            }
        }

        // toolbar is only non-null on the toolbar layout, so titles for listed types are dropped.
        if (title != null && toolbar != null) {
            toolbar.setTitle(title);
        }
        if (fragment != null) {
            // After recreation the fragment manager has already re-added the fragment under this
            // tag. Reusing that fragment keeps its state, and the newly built instance is
            // discarded; replacing it would throw the restored state away.
            Fragment restored = savedInstanceState != null ? getSupportFragmentManager().findFragmentByTag("generic_fragment_type") : null;
            if (restored != null) {
                fragment = restored;
            } else {
                getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment, "generic_fragment_type").commit();
            }
            // The hint is set right after the commit or restore so a FlipboardPageFragment counts
            // as visible and resumes as active.
            fragment.setUserVisibleHint(true);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (fragment != null) {
            // Clears the visibility hint that onCreate set, as the activity goes away.
            fragment.setUserVisibleHint(false);
        }
    }
}
