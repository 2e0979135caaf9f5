// Stand-in for flutter_foreground_task's ForegroundService: an Android Service with its R8-named static task (e0).
package com.pravera.flutter_foreground_task.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import app.runtime.TaskController;

public class ForegroundService extends Service {
    public static TaskController e0;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
