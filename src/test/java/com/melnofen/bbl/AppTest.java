/*
 * Gives each Robolectric test a fresh setup and shared helpers for driving activities without a
 * device. Before each test the stub server is started and reset, the default shared preferences
 * are fetched, external storage reports mounted, and a Wi-Fi network reports connected. Tests seed
 * a session with loggedIn and open screens with launch. They block on asynchronous results with
 * waitUntil, which alertDialog and nextStarted both build on. The texts helper flattens a view
 * tree into its visible strings for assertions.
 */
package com.melnofen.bbl;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubs.StubServer;

/**
 * Runs the app's activities under Robolectric against the stand-ins of stubs/StubServer.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * Subclasses read what the app sent to this server, such as SMS and doubts, and switch it down
     * or query users through it.
     */
    protected StubServer server;
    protected Context context;
    protected SharedPreferences prefs;

    @Before
    public void startStandIns() throws Exception {
        server = StubServer.start();
        // reset clears whatever an earlier test left on the server, so every test starts from the
        // same data.
        server.reset();
        context = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Tests begin on Wi-Fi. setWifi(false) switches the active network to mobile data, which
        // is still reported as connected.
        setWifi(true);
    }

    protected void setWifi(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                on ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Stores what a login leaves behind. */
    protected void loggedIn(String userId, String mobile, String countryCode) {
        // commit rather than apply writes synchronously, so these values are in place before the
        // next launched activity reads them.
        prefs.edit().putString("LogIn", "LoggedIn").putString("USER_ID", userId).putString("Mobile", mobile)
                .putString("CountryCode", countryCode).commit();
    }

    /** Runs the main looper, as the app's requests answer on it, until the condition holds. */
    protected void waitUntil(BooleanSupplier condition) {
        // The deadline is 15 seconds of wall-clock time. Once it has passed, the loop fails the
        // test instead of spinning forever.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            // Each pass advances the main looper's clock by 50 ms and runs any callbacks due in
            // that span before checking the condition. The 20 ms sleep gives background request
            // threads real time to post their answers.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            if (condition.getAsBoolean())
                return;
            if (System.currentTimeMillis() > end)
                fail("timed out waiting");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Waits for an alert dialog other than the progress dialogs the app shows while it loads. */
    protected android.app.AlertDialog alertDialog() {
        // ProgressDialog is itself an AlertDialog subclass. It must therefore be excluded
        // explicitly, or the wait would end on a loading dialog.
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof android.app.ProgressDialog));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    protected <T extends Activity> T launch(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        // setup drives the activity through create, start, post-create, resume and visible, so its
        // views exist and are laid out when launch returns.
        return controller.setup().get();
    }

    protected <T extends Activity> T launch(Class<T> type) {
        // Builds an explicit intent for the class, with no extras.
        return launch(type, new Intent(context, type));
    }

    /** Waits for the activity to start another one and returns its intent. */
    protected Intent nextStarted(Activity activity) {
        // peek leaves the intent queued and get then removes it. A later nextStarted on the same
        // activity therefore waits for the following start, not this one.
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull(intent);
        return intent;
    }

    /** Every text shown below the view, in order. */
    protected static List<String> texts(View view) {
        List<String> found = new ArrayList<>();
        // Only TextViews are checked for visibility, so buttons and edit texts count too. The
        // children of a hidden group are still visited, and any visible text inside it is
        // included.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE)
            found.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                found.addAll(texts(((ViewGroup) view).getChildAt(i)));
        return found;
    }
}
