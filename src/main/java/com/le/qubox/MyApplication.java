/*
 * Opens the shared settings store once at process start, so SPUtil works on every screen.
 */
package com.le.qubox;

import android.app.Application;

import com.le.qubox.utils.SPUtil;

public class MyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        SPUtil.init(this);
    }
}
