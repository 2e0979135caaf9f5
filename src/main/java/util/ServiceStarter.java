package util;

import android.content.Context;
import android.content.Intent;

public final class ServiceStarter {
    // minSdk is 26, where a started foreground service must go through startForegroundService.
    public static void startForegroundService(Context context, Intent intent) {
        context.startForegroundService(intent);
    }
}
