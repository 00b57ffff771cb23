/*
 * Builds the flip sheet's content: it inflates the flip_ui layout into this vertical LinearLayout,
 * binds its views, fills the magazine grid and shows a share toggle only for a Twitter or Facebook
 * compose account the user has. A toggle starts checked when its service is among the user's
 * selected share services. FlipUIController reads the caption, the toggles and gridComponent from
 * this view when a flip is made, and onLayout keeps the grid's column count matched to the current
 * width.
 */
package flipboard.gui;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import flipboard.cn.R;
import flipboard.gui.section.component.MagazineGridComponent;
import flipboard.service.Account;
import flipboard.service.FlipboardManager;

import java.util.ArrayList;
import java.util.List;

/**
 * View managing flip UI, consisting of:
 * - commentary field
 * - magazine selection grid
 * - share on Facebook / Twitter
 */
public class FlipUIView extends LinearLayout {

    public FlipUIView(Context context) {
        super(context);
        setUp();
    }

    /**
     * The order matters: the layout must be inflated before ButterKnife.bind, and bind must run
     * before any bound field such as commentary or magazineGrid is used.
     */
    public final void setUp() {
        setOrientation(VERTICAL);
        setBackgroundColor(getResources().getColor(R.color.background_light));

        LayoutInflater.from(getContext()).inflate(R.layout.flip_ui, this);
        ButterKnife.bind(this);

        commentary.setService("flipboard");

        this.gridComponent = new MagazineGridComponent(magazineGrid);
        FlipboardManager flipboardManager = FlipboardManager.instance;
        // The magazine list is read once here, so magazines added to the user later are not shown
        // unless setMagazines is called again; selection mode is DISABLED.
        this.gridComponent.setMagazines(flipboardManager.getUser().getMagazines(), true, MagazineGridComponent.SelectionMode.DISABLED);

        List<Account> composeAccounts = new ArrayList<Account>(flipboardManager.getComposeAccounts());
        // Check for Twitter and Facebook.
        boolean twitterFound = false;
        boolean facebookFound = false;

        List<String> enabledServices = flipboardManager.getUser().getSelectedShareServices();
        for (Account account : composeAccounts) {
            // A null list of selected services leaves every toggle unchecked.
            boolean enabled = enabledServices != null && enabledServices.contains(account.getService());
            // A present Twitter or Facebook account sets its toggle, checked when the service is enabled.
            String service = account.getService();
            // Accounts for any other service are ignored.
            switch (service) {
                case "twitter":
                    twitterShareToggle.setChecked(enabled);
                    twitterFound = true;
                    break;
                case "facebook":
                    facebookShareToggle.setChecked(enabled);
                    facebookFound = true;
                    break;
            }
        }
        int unPressedState = getResources().getColor(R.color.gray_medium);
        int pressedState = getResources().getColor(R.color.gray);
        // If Twitter is found, make the Twitter button visible, otherwise hide it.
        if (twitterFound) {
            // The config's tile color is expected as RRGGBB; the "#FF" prefix makes it a fully
            // opaque #AARRGGBB value for parseColor.
            int coloredState = Color.parseColor("#FF" + flipboardManager.getConfigService("twitter").tocServiceTileColor);
            twitterShareToggle.setAllStateColors(unPressedState, coloredState, pressedState, coloredState);
            twitterShareToggle.setVisibility(VISIBLE);
        } else {
            twitterShareToggle.setVisibility(GONE);
        }
        // If Facebook is found, make the Facebook button visible, otherwise hide it.
        if (facebookFound) {
            int coloredState = Color.parseColor("#FF" + flipboardManager.getConfigService("facebook").tocServiceTileColor);
            facebookShareToggle.setAllStateColors(unPressedState, coloredState, pressedState, coloredState);
            facebookShareToggle.setVisibility(VISIBLE);
        } else {
            facebookShareToggle.setVisibility(GONE);
        }
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // The column count is the width divided by the minimum column width, truncated: 1080 px
        // over 300 px gives 3, and a width below the minimum gives 0.
        int newColumnCount = (int) (getWidth() / getResources().getDimension(R.dimen.min_magazine_column_width));
        magazineGrid.setNumColumns(newColumnCount);
    }

    /**
     * The five view fields below are filled by FlipUIView$$ViewBinder during ButterKnife.bind and
     * nulled by its unbinder.
     */
    public LinearLayout header;
    public FLMentionEditText commentary;
    public FLDynamicGridView magazineGrid;

    public FLChameleonToggleButton twitterShareToggle;

    public FLChameleonToggleButton facebookShareToggle;

    /**
     * Created in setUp around magazineGrid; FlipUIController registers itself as its selection
     * listener.
     */
    public MagazineGridComponent gridComponent;

}
