/*
 * Application subclass adding nothing beyond AutoHueApplication's own startup.
 */
package com.renterex.autohue.Tasker;

import com.renterex.autohue.AutoHueApplication;

public final class PluginApplication extends AutoHueApplication {
    @Override
    public void onCreate() {
        super.onCreate();
    }
}
