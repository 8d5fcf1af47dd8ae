package com.renterex.autohue;

import android.content.Context;

import com.renterex.autohue.db.Bridge;
import com.renterex.autohue.util.HueUtils;
import com.soldevo.resources.PluginResources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Job A1: the application start (database with the seeding of an older saved bridge, HTTP client, Gson).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void applicationStartsWithDatabaseClientAndGson() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof com.renterex.autohue.Tasker.PluginApplication);
        assertNotNull(AutoHueApplication.getHttpClient());
        assertNotNull(AutoHueApplication.getGson());
        // no older bridge in the preferences: nothing seeded
        assertTrue(AutoHueApplication.getDatabase().getBridgeDao().loadAll().isEmpty());
    }

    @Test
    public void olderSavedBridgeIsSeededOnFirstCreation() {
        AutoHueApplication app = (AutoHueApplication) RuntimeEnvironment.getApplication();
        app.getSharedPreferences("Activities.EditActivity", Context.MODE_PRIVATE).edit()
                .putString("com.renterex.autohue.extra.IPADDRESS", "192.0.2.7").commit();
        HueUtils.saveUsername(app, "192.0.2.7", "olduser");
        app.deleteDatabase("autohue-db");

        app.onCreate();

        List<Bridge> bridges = AutoHueApplication.getDatabase().getBridgeDao().loadAll();
        assertEquals(1, bridges.size());
        assertEquals("192.0.2.7", bridges.get(0).getIpAddress());
        assertEquals("olduser", bridges.get(0).getSecret());
    }

    @Test
    public void localeStringIdsEqualTheGeneratedOnes() {
        assertEquals(R.string.soldevo_locale_menu_save, PluginResources.Strings.soldevo_locale_menu_save);
        assertEquals(R.string.soldevo_locale_breadcrumb_format, PluginResources.Strings.soldevo_locale_breadcrumb_format);
    }
}
