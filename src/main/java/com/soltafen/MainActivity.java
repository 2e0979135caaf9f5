package com.soltafen;

import android.app.Activity;
import android.os.Bundle;

import app.dispatch.PlatformCallbackHandler;
import channel.EventStream;
import messaging.BinaryMessenger;
import messaging.ChannelInvoker;
import session.SessionState;

/** The activity the host starts: it hosts the app's method channel and hands the UI's event sink to the service. */
public class MainActivity extends Activity {
    public static final String METHOD_CHANNEL = "com.soltafen/ble";

    /** The messenger shared with the UI (the Flutter engine's). */
    public final BinaryMessenger messenger = new BinaryMessenger();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new ChannelInvoker(messenger, METHOD_CHANNEL).setMethodCallHandler(new PlatformCallbackHandler(0, this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        BleScanService.inForeground = true;
    }

    @Override
    protected void onPause() {
        BleScanService.inForeground = false;
        super.onPause();
    }

    /** The UI listens to the event channel: events reach it through its sink until it cancels. */
    public void onListen(EventStream sink) {
        BleScanService.sessionState = new SessionState(sink);
    }

    public void onCancel() {
        BleScanService.sessionState = null;
    }
}
