/*
 * Lists the read-later services from the manager's configuration and lets the user connect or
 * disconnect each one. ReadLaterAdapter builds one Service per configured read-later service when
 * it is constructed. It draws each row from the user's linked account for that service id. A tap
 * on a linked service opens ReadLaterSignOutActivity under request SIGN_OUT, and a tap on an
 * unlinked one records pendingServiceId and opens ServiceLoginActivity under request 1.
 * onActivityResult uses that pending id after a successful login and redraws the rows; if the
 * finishOnSuccessfulLogin extra was set, it also finishes with RESULT_OK.
 */
package flipboard.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bytedance.applog.tracker.Tracker;

import flipboard.gui.actionbar.FLToolbar;
import flipboard.cn.R;
import flipboard.model.ConfigService;
import flipboard.service.Account;
import flipboard.service.FlipboardManager;
import flipboard.service.User;

public class ReadLaterActivity extends FlipboardActivity {

    /**
     * Signed-in user, read in onCreate; the adapter asks it for each row's account and for the
     * first connected service id.
     */
    public User user;

    public ReadLaterAdapter adapter;
    /**
     * Copied from the finishOnSuccessfulLogin extra; when true, the first successful login closes
     * this screen with RESULT_OK.
     */
    public boolean finishOnLogin;
    /**
     * Service id whose login is in flight; it is set just before ServiceLoginActivity starts and
     * cleared once a successful result is handled, so a repeated OK result changes nothing.
     */
    public String pendingServiceId;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            // A successful login is acted on only if a row started it; without a pending id
            // nothing changes.
            if (pendingServiceId != null) {
                user.removeOtherAccounts(pendingServiceId);
                pendingServiceId = null;
                adapter.notifyDataSetChanged();
                if (finishOnLogin) {
                    setResult(Activity.RESULT_OK);
                    finish();
                }
            }
        } else if (requestCode == SIGN_OUT) {
            // Any return from the sign-out screen redraws the rows, whatever its result code,
            // because the account may have been logged out.
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCreate(Bundle b) {
        super.onCreate(b);
        // The base onCreate may already have started finishing the activity; stop before reading
        // the user or inflating views.
        if (isFinishing()) {
            return;
        }
        this.user = flipboardManager.getUser();
        this.finishOnLogin = getIntent().getBooleanExtra("finishOnSuccessfulLogin", false);
        setContentView(R.layout.settings_screen);
        ((FLToolbar) findViewById(R.id.toolbar)).setTitle(getText(R.string.read_later));

        ListView lv = (ListView) findViewById(R.id.settings_listview);
        // The same adapter supplies the rows and handles their clicks.
        lv.setAdapter(adapter = new ReadLaterAdapter());
        lv.setOnItemClickListener(adapter);
    }

    @Override
    public String getUsageName() {
        return "read_later";
    }

    public static class Service {
        public String name;
        public String id;
    }

    public class ReadLaterAdapter extends ArrayAdapter<Service> implements AdapterView.OnItemClickListener {

        public ReadLaterAdapter() {
            // Resource ids of 0 are passed because getView inflates its own row layout instead of
            // using ArrayAdapter's default views.
            super(ReadLaterActivity.this, 0, 0);
            for (ConfigService configService : FlipboardManager.instance.getReadLaterServices()) {
                final Service service = new Service();
                service.name = configService.getName();
                service.id = configService.id;
                add(service);
            }
        }

        @Override
        @NonNull
        public View getView(int position, View reusedView, @NonNull ViewGroup parent) {
            Service service = getItem(position);
            View view;
            // Inflates readlater_list_row only when no recycled row is offered; a recycled row is
            // refilled in place.
            if (reusedView == null) {
                LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = layoutInflater.inflate(R.layout.readlater_list_row, null);
            } else {
                view = reusedView;
            }

            TextView nameView = (TextView) view.findViewById(R.id.name);
            nameView.setText(service.name);

            Account account = user.getAccountForService(service.id);
            String firstConnectedServiceId = user.getFirstConnectedServiceId();

            ImageView default_service_icon = (ImageView) view.findViewById(R.id.rightIcon);
            TextView usernameTextView = (TextView) view.findViewById(R.id.username);

            // The right icon marks the row whose linked account belongs to the user's first
            // connected service; other rows use INVISIBLE rather than GONE, so the icon keeps its
            // space.
            if (account != null && account.getService().equals(firstConnectedServiceId)) {
                if (default_service_icon.getVisibility() != View.VISIBLE) {
                    default_service_icon.setVisibility(View.VISIBLE);
                }
            } else {
                if (default_service_icon.getVisibility() != View.INVISIBLE) {
                    default_service_icon.setVisibility(View.INVISIBLE);
                }
            }
            // The username line appears only for a linked account and collapses with GONE
            // otherwise.
            if (account != null) {
                if (usernameTextView.getVisibility() != View.VISIBLE) {
                    usernameTextView.setVisibility(View.VISIBLE);
                }
                usernameTextView.setText(account.getUsername());
            } else {
                if (usernameTextView.getVisibility() != View.GONE) {
                    usernameTextView.setVisibility(View.GONE);
                }
            }
            return view;
        }

        @Override
        public void onItemClick(@NonNull AdapterView<?> parent, @NonNull View view, int position, long id) {
            Tracker.onItemClick(parent, view, position, id);
            // Guards getItem against a position outside the adapter's range.
            if (position >= getCount()) {
                return;
            }

            Service service = getItem(position);
            Account account = user.getAccountForService(service.id);
            Intent goToIntent = null;
            if (account != null) {
                goToIntent = new Intent(ReadLaterActivity.this, ReadLaterSignOutActivity.class);
                goToIntent.putExtra("account_name", service.name);
                goToIntent.putExtra("account_username", account.getUsername());
                goToIntent.putExtra("account_id", service.id);
                startActivityForResult(goToIntent, SIGN_OUT);
            } else if (service.id != null) {
                // Unlinked service with an id: remember it so onActivityResult can act on the
                // login result, then open the login screen. A null id opens nothing.
                goToIntent = new Intent(ReadLaterActivity.this, ServiceLoginActivity.class);
                goToIntent.putExtra("service", service.id);
                goToIntent.putExtra("viewSectionAfterSuccess", false);
                goToIntent.putExtra("extra_usage_login_opened_from", "usageSocialLoginOriginSettings");
                pendingServiceId = service.id;
                startActivityForResult(goToIntent, 1);
            }
        }
    }

    /**
     * Request code for the sign-out screen; logins use request code 1.
     */
    private static final int SIGN_OUT = 2;
}
