/*
 * Shows the user's profile as a ProfileFragment on a screen with a toolbar. onCreate binds the
 * views and makes the toolbar the action bar, with the profile title, a white background and a
 * divider. It then adds the fragment into the bound container under the tag PROFILE.
 */
package flipboard.activities;

import android.os.Bundle;
import android.view.View;

import butterknife.ButterKnife;

import flipboard.cn.R;
import flipboard.gui.actionbar.FLToolbar;
import flipboard.gui.section.ProfileFragment;

public class ProfileActivity extends FlipboardActivity {
    public FLToolbar toolbar;
    public View fragmentContainer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_container_with_toolbar);
        ButterKnife.bind(this);

        // Runs after ButterKnife.bind, since toolbar is null before binding.
        setSupportActionBar(toolbar);
        toolbar.setTitle(R.string.profile);
        toolbar.setBackgroundColor(0xFFFFFFFF);
        toolbar.setDividerEnabled(true);

        // Adds the fragment on first creation; after state restore it is already present.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(fragmentContainer.getId(), ProfileFragment.Companion.newInstance(), "PROFILE")
                    .commit();
        }
    }

    @Override
    public String getPageName() {
        // Fixed page name for this screen, whatever the profile shown.
        return "profile";
    }

}
