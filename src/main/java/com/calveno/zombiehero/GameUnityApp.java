/*
 * Application subclass built on MultiDexApplication; onCreate only calls super, and both SDK init
 * methods are empty.
 */
package com.calveno.zombiehero;

import androidx.multidex.MultiDexApplication;

public class GameUnityApp extends MultiDexApplication {

    final String TAG = "ZH";
    @Override
    public void onCreate() {
        super.onCreate();
    }
    void initADSDK(){
    }
    private void initSDK(){
    }
}
