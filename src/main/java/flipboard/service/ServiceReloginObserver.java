/*
 * Lets a result observer show a login UI for a service on its activity. showRelogin posts to the
 * main thread and does nothing if the activity is missing or not running. Otherwise it adds the
 * fragment from createFragment over the content view, or starts ServiceLoginActivity with the
 * service name when no fragment is supplied.
 */
package flipboard.service;

import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import flipboard.activities.FlipboardActivity;
import flipboard.activities.ServiceLoginActivity;

import java.util.Map;

/**
 * Observer that can present a relogin UI for a service.
 */
public abstract class ServiceReloginObserver implements Flap.TypedResultObserver<Map<String, Object>> {
    /**
     * The default null makes showRelogin start ServiceLoginActivity; subclasses override this to
     * supply their own fragment.
     */
    public Fragment createFragment(String service, String origin) {
        return null;
    }

    public abstract FlipboardActivity getActivity();

    /**
     * show a relogin fragment on the main thread.
     */
    public void showRelogin(final String service, final String origin) {
        FlipboardManager.instance.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                FlipboardActivity activity = getActivity();
                // The request is dropped, not retried, when no running activity is available.
                if (activity == null || !activity.isRunning()) {
                    return;
                }

                final Fragment f = createFragment(service, origin);
                if (f != null) {
                    FragmentManager fm = activity.getSupportFragmentManager();
                    FragmentTransaction transaction = fm.beginTransaction();
                    // The fragment is added on top of the activity's root content view.
                    transaction.add(android.R.id.content, f).commit();
                } else {
                    Intent intent = new Intent(activity, ServiceLoginActivity.class);
                    intent.putExtra("service", service);
                    intent.putExtra("extra_usage_login_opened_from", "usageSocialLoginOriginRelogin");
                    activity.startActivity(intent);
                }
            }
        });
    }
}
