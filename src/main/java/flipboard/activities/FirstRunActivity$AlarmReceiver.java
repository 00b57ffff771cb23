/*
 * Receives an alarm broadcast and hands an AlarmTask built from the intent to
 * FirstRunActivity.runWithWakeLock, which posts it under a partial wake lock.
 */
package flipboard.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class FirstRunActivity$AlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context ctx, Intent data) {
        FirstRunActivity.runWithWakeLock(ctx, new AlarmTask(this, data, ctx));
    }
}
