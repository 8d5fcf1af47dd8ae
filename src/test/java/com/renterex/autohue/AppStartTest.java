package com.renterex.autohue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;

import com.renterex.autohue.Activities.EditActivity;
import com.renterex.autohue.Activities.huestate.HueStateActivity;

import com.renterex.autohue.db.Bridge;
import com.renterex.autohue.util.HueUtils;
import com.twofortyfouram.resources.PluginResources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The application start (database with the seeding of an older saved bridge, HTTP client, Gson);
 * the battery optimisation prompt and the help links.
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
        assertEquals(R.string.twofortyfouram_locale_menu_save, PluginResources.Strings.twofortyfouram_locale_menu_save);
        assertEquals(R.string.twofortyfouram_locale_breadcrumb_format, PluginResources.Strings.twofortyfouram_locale_breadcrumb_format);
    }

    @Test
    public void batteryPromptOpensItsSettingsAndHelpOpensACustomTab() {
        HueStateActivity activity = Robolectric.buildActivity(HueStateActivity.class,
                HostExample.editIntent(HueStateActivity.class, null)).setup().get();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Battery Optimisation", shadowOf(prompt).getTitle().toString());
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, settings.getAction());
        assertEquals("package:com.renterex.autohue", settings.getDataString());

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_help));
        Intent help = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, help.getAction());
        assertEquals("http://help.example/#tutorials", help.getDataString());
        assertTrue(help.hasExtra("android.support.customtabs.extra.SESSION"));
    }

    @Test
    public void pluginScreensPromptOnlyWhileTheAppIsNotExempt() {
        Robolectric.buildActivity(EditActivity.class, HostExample.editIntent(EditActivity.class, null)).setup();
        assertTrue(batteryPromptShown());

        ShadowDialog.reset();
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE))
                .setIgnoringBatteryOptimizations("com.renterex.autohue", true);
        Robolectric.buildActivity(EditActivity.class, HostExample.editIntent(EditActivity.class, null)).setup();
        assertFalse(batteryPromptShown());
    }

    private static boolean batteryPromptShown() {
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && "Battery Optimisation".equals(shadowOf((AlertDialog) dialog).getTitle().toString())) {
                return true;
            }
        }
        return false;
    }
}
