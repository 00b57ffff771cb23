package flipboard.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Knows which apps are installed, so sharing can offer only the apps that are there. The set is
 * read at registration and kept up to date as packages are added and removed.
 */
public class PackageObserver {
    public static final PackageObserver instance = new PackageObserver();

    private static final String WECHAT_PACKAGE = "com.tencent.mm";
    private static final String WEIBO_PACKAGE = "com.sina.weibo";

    private final Set<String> installedPackages = Collections.synchronizedSet(new HashSet<String>());
    private boolean registered;

    public synchronized void register(Context context) {
        if (registered) {
            return;
        }
        registered = true;
        Context appContext = context.getApplicationContext();
        for (PackageInfo info : appContext.getPackageManager().getInstalledPackages(0)) {
            installedPackages.add(info.packageName);
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addDataScheme("package");
        appContext.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getData() == null) {
                    return;
                }
                String packageName = intent.getData().getSchemeSpecificPart();
                if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
                    installedPackages.add(packageName);
                } else if (!intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
                    installedPackages.remove(packageName);
                }
            }
        }, filter);
    }

    public Set<String> getInstalledPackages() {
        return new HashSet<>(installedPackages);
    }

    public String getWechatPackage() {
        return WECHAT_PACKAGE;
    }

    public String getWeiboPackage() {
        return WEIBO_PACKAGE;
    }
}
