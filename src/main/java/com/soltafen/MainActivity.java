package com.soltafen;

import android.app.Activity;

public class MainActivity extends Activity {
    public static int requestCode;
}
