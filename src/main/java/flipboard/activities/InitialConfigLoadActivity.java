/*
 * Loads three config files before forwarding to the intent the manager wants launched. onResume
 * creates and starts one ConfigLoader for each file, then a ConfigLoadThread waits on the loaders
 * in turn, posting a progress update after each wait, and at the end posts LaunchTask. LaunchTask
 * starts the intent unless the screen was stopped and finishes the screen either way. The stopped
 * flag, set in onStop, is read by both the loader thread and LaunchTask.
 */
package flipboard.activities;

import android.content.Intent;

import flipboard.service.ConfigLoader;
import flipboard.service.FlipboardManager;

public class InitialConfigLoadActivity extends FlipboardActivity {
    /**
     * configLoaders is index-aligned with this array.
     */
    static final String[] configFiles = new String[] {"services.json", "config.json", "dynamicStrings.json"};
    boolean stopped;
    final ConfigLoader[] configLoaders = new ConfigLoader[configFiles.length];

    /**
     * Waits on the first loader that hasn't finished yet.
     */
    void waitForNextLoader(long timeout) throws InterruptedException {
        for (ConfigLoader loader : configLoaders) {
            // Returns at once when every loader is done.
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
            synchronized (loader) {
                // Wakes any thread waiting on that loader's monitor.
                loader.notifyAll();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        FlipboardManager manager = FlipboardManager.instance;
        Intent intentToLaunch = manager.getLaunchIntent();
        // Nothing to launch, so just close.
        if (intentToLaunch == null) {
            finish();
        } else {
            for (int i = 0; i < configFiles.length; i++) {
                configLoaders[i] = manager.loadConfig(configFiles[i], null);
            }

            startLoaders();

            // Clears every flag on the intent before it is started.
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

    void startLoaders() {
        for (ConfigLoader loader : configLoaders) {
            loader.start();
        }
    }

    /** Starts the stored launch intent, unless this screen was stopped meanwhile, and closes it. */
    static class LaunchTask implements Runnable {
        final InitialConfigLoadActivity activity;
        final Intent intent;

        LaunchTask(InitialConfigLoadActivity activity, Intent intent) {
            this.activity = activity;
            this.intent = intent;
        }

        @Override
        public void run() {
            if (!activity.stopped) {
                activity.startActivity(intent);
            }
            activity.finish();
        }
    }

    /** Shows the share of config files loaded as the window's progress (which runs 0 to 10000). */
    static class ProgressUpdateTask implements Runnable {
        final InitialConfigLoadActivity activity;
        final int percentage;

        ProgressUpdateTask(InitialConfigLoadActivity activity, int percentage) {
            this.activity = activity;
            this.percentage = percentage;
        }

        @Override
        public void run() {
            activity.setProgress(percentage * 100);
        }
    }

    /** Waits for the loaders one by one, reporting progress, then launches the intent. */
    static class ConfigLoadThread extends Thread {
        final InitialConfigLoadActivity activity;
        final FlipboardManager manager;
        final Intent intent;

        ConfigLoadThread(InitialConfigLoadActivity activity, String name, FlipboardManager manager, Intent intent) {
            super(name);
            this.activity = activity;
            this.manager = manager;
            this.intent = intent;
        }

        @Override
        public void run() {
            try {
                // Stops early once the screen is stopped; launch is still posted, and LaunchTask
                // then only finishes.
                while (!activity.stopped && !activity.allLoadersDone()) {
                    activity.waitForNextLoader(1000);
                    int done = 0;
                    for (ConfigLoader loader : activity.configLoaders) {
                        if (loader.isDone()) {
                            done++;
                        }
                    }
                    // Two of three done gives 200 / 3 = 66 by integer division, shown as 6600.
                    activity.updateProgress(done * 100 / activity.configLoaders.length);
                }
            } catch (InterruptedException e) {
                // An interrupt ends the thread without launching.
                return;
            }
            activity.launch(intent);
        }
    }
}
