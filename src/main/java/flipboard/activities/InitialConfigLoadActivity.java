package flipboard.activities;

import android.content.Intent;

import flipboard.service.ConfigLoader;
import flipboard.service.FlipboardManager;

public class InitialConfigLoadActivity extends FlipboardActivity {
    static final String[] configFiles = new String[] {"services.json", "config.json", "dynamicStrings.json"};
    boolean stopped;
    final ConfigLoader[] configLoaders = new ConfigLoader[configFiles.length];

    /**
     * Waits on the first loader that hasn't finished yet.
     */
    void waitForNextLoader(long timeout) throws InterruptedException {
        // Waits on at most one loader per call, the first unfinished one in array order. Returns
        // at once if all are done.
        for (ConfigLoader loader : configLoaders) {
            if (!loader.isDone()) {
                loader.waitFor(timeout);
                break;
            }
        }
    }

    void launch(Intent intent) {
        flipboardManager.postWhenLoaded(new LaunchTask(this, intent));
    }

    boolean allLoadersDone() {
        for (ConfigLoader loader : configLoaders) {
            if (!loader.isDone()) {
                return false;
            }
        }
        return true;
    }

    void wakeLoaders() {
        for (ConfigLoader loader : configLoaders) {
            // notifyAll must run while holding the loader's monitor, or it throws
            // IllegalMonitorStateException.
            synchronized (loader) {
                loader.notifyAll();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        FlipboardManager manager = FlipboardManager.instance;
        Intent intentToLaunch = manager.getLaunchIntent();
        if (intentToLaunch == null) {
            finish();
        } else {
            for (int i = 0; i < configFiles.length; i++) {
                configLoaders[i] = manager.loadConfig("config.json", null);
            }

            startLoaders();

            // Clears any flags carried on the stored launch intent before it is launched.
            intentToLaunch.setFlags(0);
            new ConfigLoadThread(this, "load-config", manager, intentToLaunch).start();
        }
    }

    final void updateProgress(final int percentage) {
        flipboardManager.postWhenLoaded(new ProgressUpdateTask(this, percentage));
    }

    @Override
    public void onStop() {
        stopped = true;
        super.onStop();
    }
}
