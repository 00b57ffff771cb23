package flipboard.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;

import com.bytedance.applog.tracker.Tracker;

import flipboard.cn.R;
import flipboard.service.FlipboardManager;
import flipboard.util.ActivityUtil;

/**
 * Activity whose instance only exists briefly on screen, and whose job is to select either the login or profile screen
 * as appropriate, based on whether the user is logged in or not.
 */

public class BriefingProfileShim extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        int pageType = getIntent().getIntExtra("page_type", 0);

        // Account status picks the screen. A page_type of 1 opens the accounts list and any other
        // value, including the default 0, opens favorites.
        if (FlipboardManager.instance.getUser().hasAccount("flipboard")) {
            if (pageType == 1) {
                startActivity(GenericFragmentActivity.createIntent(this, this.getResources().getString(R.string.your_accounts), 2, "briefing"));
            }else {
                ActivityUtil.INSTANCE.openFavorites(this, "briefing");
            }
         } else {
            ActivityUtil.INSTANCE.startLogin(this, "briefing");
        }

        // The shim finishes right after starting its target, so it never stays on the back stack.
        finish();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        Tracker.dispatchTouchEvent(event);
        return super.dispatchTouchEvent(event);
    }
}
