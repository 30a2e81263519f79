/*
 * Application subclass that stores its instance in a static field when created and installs
 * MultiDex.
 */
package com.jalrazo;

import android.app.Application;
import android.support.multidex.MultiDex;

public class BaseApplication extends Application {
    ///证明app已经启动
    public static BaseApplication bApp;
    @Override
    public void onCreate() {
        super.onCreate();
        bApp = this;
        MultiDex.install(this);
    }
}
