/*
 * Acts as an automation host around the plug-in inside Robolectric, and run() picks one of three
 * modes from system properties. The screen and fire modes must call startStandIns, then
 * exampleSetup, then open the screen or send the broadcast, in that order. Bundles pass between
 * runs as JSON files: openScreen stores what a screen returned with writeBundle, and readBundle
 * rebuilds it for the next EDIT intent or for fire. The static hue and lifx fields are shared by
 * every method and stay set for the life of the JVM, while settle drives the main looper so
 * background work can post its results back.
 */
package com.renterex.autohue;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.renterex.autohue.Activities.InfoActivity;
import com.renterex.autohue.db.Bridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Map;

import stubs.HueBridgeServer;
import stubs.LifxCloudServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the automation host's part, and no more: it opens a plug-in screen as the host does, keeps the
 * bundle and blurb the screen returns, and fires a stored bundle at the plug-in's receiver.
 * <p>
 * Run with {@code mvn -B test -Dtest=HostExample} and:
 * <ul>
 * <li>no option: starts the launcher screen;</li>
 * <li>{@code -Dscreen=<activity class>}: opens that screen with the EDIT intent (plus the bundle of
 * {@code -Dbundle=<file>} when that file exists), lets it load, writes target/screens/&lt;class&gt;.png,
 * presses back, prints the result code, bundle and blurb and stores them in the {@code -Dbundle} file;</li>
 * <li>{@code -Dfire=<file>}: sends the stored bundle to the receiver as the host's FIRE broadcast and
 * prints the result code and %variables that come back.</li>
 * </ul>
 * The screen and fire modes start the stand-in Hue bridge ({@code -Dhue.port}, default 18080) and LIFX cloud
 * ({@code -Dlifx.port}, default 18081, token {@value #LIFX_TOKEN}) and point the plug-in at them; the bridge is
 * already linked and the token entered, as a user would have done. Tests use the same pieces with port 0.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class HostExample {

    /**
     * These names must match the strings the plug-in reads character for character, because a
     * mismatched extra name just reads back as absent rather than raising an error.
     */
    static final String EXTRA_BUNDLE = "com.twofortyfouram.locale.intent.extra.BUNDLE";
    static final String EXTRA_BLURB = "com.twofortyfouram.locale.intent.extra.BLURB";
    static final String ACTION_EDIT = "com.twofortyfouram.locale.intent.action.EDIT_SETTING";
    static final String ACTION_FIRE = "com.twofortyfouram.locale.intent.action.FIRE_SETTING";
    static final String HOST_CAPABILITIES = "net.dinglisch.android.tasker.extras.HOST_CAPABILITIES";
    static final String COMPLETION_INTENT = "net.dinglisch.android.tasker.extras.COMPLETION_INTENT";
    static final String RESULT_CODE = "net.dinglisch.android.tasker.extras.RESULT_CODE";
    static final String VARIABLES = "net.dinglisch.android.tasker.extras.VARIABLES";
    /** Returns variables (2), replaces variables (8), waits for the result (32). */
    static final int CAPABILITIES = 2 | 8 | 32;
    /**
     * The same token is handed to LifxCloudServer and saved in preferences by exampleSetup, so the
     * server accepts what the plug-in sends.
     */
    static final String LIFX_TOKEN = "example-token";
    static final String COMPLETION_ACTION = "com.renterex.autohue.example.COMPLETION";

    /**
     * Set once by startStandIns and never cleared, so bridgeAddress and anything else reading
     * these fields needs startStandIns to have run first.
     */
    static HueBridgeServer hue;
    static LifxCloudServer lifx;

    /**
     * Starts the stand-ins once per JVM and points the plug-in's host settings at them. Must run before
     * Objects.Constants is loaded, which reads the settings once.
     */
    static void startStandIns(int huePort, int lifxPort) throws IOException {
        // The null check makes later calls no-ops, so the ports given on the first call win and
        // later port arguments are ignored.
        if (hue == null) {
            hue = HueBridgeServer.start(huePort);
            lifx = LifxCloudServer.start(lifxPort, LIFX_TOKEN);
            System.setProperty("autohue.lifx.api", "http://127.0.0.1:" + lifx.getPort());
            System.setProperty("autohue.hue.discovery", "http://127.0.0.1:" + hue.getPort() + "/api/");
        }
    }

    /** The stand-in bridge's address as the plug-in stores it. */
    static String bridgeAddress() {
        // Host and port with no scheme, built from the port the server actually bound, which
        // differs from the argument when port 0 was asked for.
        return "127.0.0.1:" + hue.getPort();
    }

    /** What the user has done before: the stand-in bridge linked and saved, the LIFX token entered. */
    static Bridge exampleSetup() {
        Context app = RuntimeEnvironment.getApplication();
        Bridge bridge = new Bridge(bridgeAddress(), "autohueuser", "001788FFFE000001");
        AutoHueApplication.getDatabase().getBridgeDao().insert(bridge);
        // commit() writes synchronously, so the token is already stored when a screen or receiver
        // reads the preferences right after this returns.
        app.getSharedPreferences("TOKEN", Context.MODE_PRIVATE).edit().putString("lifx_tok", LIFX_TOKEN).commit();
        return bridge;
    }

    /** The host's EDIT intent for a screen, with a stored bundle or none. */
    static Intent editIntent(Class<? extends Activity> screen, Bundle bundle) {
        // The explicit component sends the intent straight to the given class, whatever intent
        // filters the manifest declares.
        Intent edit = new Intent(ACTION_EDIT).setComponent(new ComponentName(RuntimeEnvironment.getApplication(), screen));
        // CAPABILITIES is 2 | 8 | 32, which is 42.
        edit.putExtra(HOST_CAPABILITIES, CAPABILITIES);
        if (bundle != null) {
            edit.putExtra(EXTRA_BUNDLE, bundle);
        }
        return edit;
    }

    @Test
    public void run() throws Exception {
        String screen = System.getProperty("screen");
        String fire = System.getProperty("fire");
        // When both fire and screen are set, fire wins and screen is ignored.
        if (fire != null && !fire.isEmpty()) {
            startStandIns(Integer.getInteger("hue.port", 18080), Integer.getInteger("lifx.port", 18081));
            exampleSetup();
            printCompletion(fire(readBundle(new File(fire))));
        } else if (screen != null && !screen.isEmpty()) {
            startStandIns(Integer.getInteger("hue.port", 18080), Integer.getInteger("lifx.port", 18081));
            exampleSetup();
            openScreen(screen, System.getProperty("bundle"));
        } else {
            // The launcher mode starts no servers and seeds nothing; setup() takes the activity
            // through create, start and resume so its views are laid out before the screenshot.
            Activity activity = Robolectric.buildActivity(InfoActivity.class).setup().get();
            screenshot(activity, InfoActivity.class.getName());
        }
    }

    private void openScreen(String className, String bundlePath) throws Exception {
        // Throws ClassNotFoundException for an unknown name and ClassCastException when the class
        // is not an Activity.
        Class<? extends Activity> screen = Class.forName(className).asSubclass(Activity.class);
        File bundleFile = bundlePath == null || bundlePath.isEmpty() ? null : new File(bundlePath);
        // A bundle path whose file does not exist yet opens the screen with no bundle, but the
        // same path still receives the result below.
        Intent edit = editIntent(screen, bundleFile != null && bundleFile.isFile() ? readBundle(bundleFile) : null);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen, edit).setup();
        Activity activity = controller.get();
        // The wait property, 3000 ms by default, gives background loads time to post results to
        // the main looper before the screenshot.
        settle(Long.getLong("wait", 3000));
        screenshot(activity, className);

        activity.onBackPressed();
        if (activity.isFinishing()) {
            // Robolectric ends a back press in its own finish, past the screen's finish(), which is where
            // several screens set their result; on a device the back press goes through finish().
            activity.finish();
        }
        // Runs the looper again so work queued by finish() is done before the result is read.
        settle(500);
        int code = shadowOf(activity).getResultCode();
        Intent result = shadowOf(activity).getResultIntent();
        // RESULT_OK is -1 and RESULT_CANCELED is 0 in Android; any other code is printed as its
        // number.
        System.out.println("Result code: " + (code == Activity.RESULT_OK ? "RESULT_OK" : code == Activity.RESULT_CANCELED ? "RESULT_CANCELED" : code));
        if (result == null || result.getBundleExtra(EXTRA_BUNDLE) == null) {
            System.out.println("No bundle returned");
            return;
        }
        Bundle bundle = result.getBundleExtra(EXTRA_BUNDLE);
        for (String key : bundle.keySet()) {
            System.out.println("Bundle " + key + " = " + bundle.get(key));
        }
        System.out.println("Blurb: " + result.getStringExtra(EXTRA_BLURB));
        // Only an OK result with a path is stored, so a cancelled screen leaves the earlier file
        // untouched.
        if (bundleFile != null && code == Activity.RESULT_OK) {
            writeBundle(bundleFile, bundle, result.getStringExtra(EXTRA_BLURB));
            System.out.println("Stored in " + bundleFile);
        }
    }

    /**
     * Fires a bundle at the plug-in as the host does: an ordered FIRE broadcast with a completion intent.
     * Returns the completion intent that comes back (result code and %variables), or null after 15 s.
     */
    static Intent fire(Bundle bundle) throws InterruptedException {
        final Context app = RuntimeEnvironment.getApplication();
        // A one-element array because the anonymous receiver can only capture effectively final
        // locals, yet it has to hand the intent back.
        final Intent[] completion = new Intent[1];
        BroadcastReceiver completionReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                completion[0] = intent;
            }
        };
        app.registerReceiver(completionReceiver, new IntentFilter(COMPLETION_ACTION), Context.RECEIVER_EXPORTED);

        // setPackage limits delivery to receivers in the plug-in's own package.
        Intent fire = new Intent(ACTION_FIRE).setPackage(app.getPackageName());
        fire.putExtra(EXTRA_BUNDLE, bundle);
        fire.putExtra(HOST_CAPABILITIES, CAPABILITIES);
        // The completion intent goes as a URI string carrying COMPLETION_ACTION, which is the
        // action the completionReceiver filter matches.
        fire.putExtra(COMPLETION_INTENT, new Intent(COMPLETION_ACTION).toUri(Intent.URI_INTENT_SCHEME));
        app.sendOrderedBroadcast(fire, null);

        // Each pass of settle(50) idles the looper, which lets the broadcast and the reply arrive,
        // so 15000 ms is roughly 300 passes.
        long end = System.currentTimeMillis() + 15000;
        while (completion[0] == null && System.currentTimeMillis() < end) {
            settle(50);
        }
        // Unregisters on timeout too; completion[0] is then still null, which printCompletion
        // reports.
        app.unregisterReceiver(completionReceiver);
        return completion[0];
    }

    private static void printCompletion(Intent completion) {
        if (completion == null) {
            System.out.println("No completion intent came back");
            return;
        }
        // A missing result code reads as the default 0, which cannot be told apart from a real 0.
        System.out.println("Result code: " + completion.getIntExtra(RESULT_CODE, 0));
        Bundle vars = completion.getBundleExtra(VARIABLES);
        if (vars != null) {
            for (String key : vars.keySet()) {
                System.out.println(key + " = " + vars.get(key));
            }
        }
    }

    /** Runs the main looper while background work posts back to it. */
    static void settle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        // The do-while idles and sleeps at least once even for 0 or negative millis, and the final
        // idle below catches work posted during the last sleep.
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        } while (System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void screenshot(Activity activity, String name) throws IOException {
        View root = activity.getWindow().getDecorView();
        // At xhdpi (2 px per dp) a 360dp width is 720 px; if layout has not run, width or height
        // is 0 and createBitmap throws.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory and keeps the dots of the full class name.
        File out = new File("target/screens/" + name + ".png");
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Screenshot: " + out.getAbsolutePath());
    }

    /** The stored bundle: a JSON object of key to {type, value}. */
    private static void writeBundle(File file, Bundle bundle, String blurb) throws IOException {
        Gson gson = new Gson();
        JsonObject values = new JsonObject();
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            JsonObject entry = new JsonObject();
            // The type tag is needed because JSON numbers cannot tell an Integer 5 from a Long 5,
            // and Bundle getters are typed; a null value is tagged "null".
            entry.addProperty("type", value == null ? "null" : value.getClass().getSimpleName());
            entry.add("value", gson.toJsonTree(value));
            values.add(key, entry);
        }
        JsonObject stored = new JsonObject();
        stored.add("bundle", values);
        // The blurb is kept for reference; readBundle never reads it back.
        stored.addProperty("blurb", blurb);
        // Files.write replaces any earlier content of the file.
        Files.write(file.toPath(), gson.toJson(stored).getBytes(StandardCharsets.UTF_8));
    }

    static Bundle readBundle(File file) throws IOException {
        // The file must hold an object with a "bundle" member in the form writeBundle produces.
        JsonObject stored = new JsonParser().parse(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        Bundle bundle = new Bundle();
        for (Map.Entry<String, JsonElement> e : stored.getAsJsonObject("bundle").entrySet()) {
            JsonObject entry = e.getValue().getAsJsonObject();
            String type = entry.get("type").getAsString();
            JsonElement value = entry.get("value");
            // Only String, Integer, Long, Boolean and ArrayList tags are rebuilt; any other tag,
            // such as "null" or "Double", drops that key without warning.
            if ("String".equals(type)) {
                bundle.putString(e.getKey(), value.getAsString());
            } else if ("Integer".equals(type)) {
                bundle.putInt(e.getKey(), value.getAsInt());
            } else if ("Long".equals(type)) {
                bundle.putLong(e.getKey(), value.getAsLong());
            } else if ("Boolean".equals(type)) {
                bundle.putBoolean(e.getKey(), value.getAsBoolean());
            } else if ("ArrayList".equals(type)) {
                // The list is read back as strings, so this covers the string lists that
                // Bundle.putStringArrayList stores.
                ArrayList<String> list = new Gson().fromJson(value, new TypeToken<ArrayList<String>>() {}.getType());
                bundle.putStringArrayList(e.getKey(), list);
            }
        }
        return bundle;
    }
}
