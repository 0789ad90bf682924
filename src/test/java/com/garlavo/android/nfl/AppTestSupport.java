package com.garlavo.android.nfl;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.garlavo.android.nfl.basename.activity.SplashActivity;
import com.garlavo.android.nfl.library.adobepass.NFLAdobePassAccount;
import com.garlavo.android.nfl.library.adobepass.NFLAdobePassConfigration;
import com.garlavo.android.nfl.library.util.VersionUtil;
import com.garlavo.android.nfl.shaw.library.parser.AccountParser;
import com.garlavo.common.connection.HttpDataService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import stub.server.StubServer;

/**
 * The host's part for tests of the app: the stand-in server, the app's static state between tests
 * (Robolectric keeps a sandbox's statics), the launcher's start of SplashActivity and the running
 * of the main looper while the app's background threads work.
 */
public final class AppTestSupport {

    /** Upper bound for any wait on the app's background work. */
    public static final long TIMEOUT_MS = 60000;

    private AppTestSupport() {
    }

    /**
     * Starts the stand-in server for the variant ("basename" or "shaw", optionally ",adobepass",
     * ",geo"), points the app at it and clears the statics a previous test left behind. Its games
     * change state (pre-game, kick-off) on the hours after the one it starts in: in that hour's last
     * minute it waits for the next, so that no test sees a game change under it.
     */
    public static StubServer startServer(String variant) throws Exception {
        // Milliseconds left in the current hour of epoch time: at 10:59:30 that is 30000, which is
        // under a minute, so the start sleeps until 11:00:00.
        long toNextHour = 3600000 - System.currentTimeMillis() % 3600000;
        if (toNextHour < 60000) {
            Thread.sleep(toNextHour);
        }
        StubServer server = new StubServer();
        // start returns the server's base URL, which is kept in the garlavo.server property that
        // signIn reads.
        System.setProperty("garlavo.server", server.start(0, variant));
        // The fields are reached by name through reflection, so renaming them in the app makes
        // this throw NoSuchFieldException.
        setStatic(VersionUtil.class, "sShaw", null);
        setStatic(NFLAdobePassAccount.class, "sAccount", null);
        // Adobe Pass use and the HTTP client's cookies are also reset, so no earlier sign-in
        // carries over.
        NFLAdobePassConfigration.setUsingAdobepass(false);
        HttpDataService.clearCookies(true);
        return server;
    }

    /**
     * Signs the user in at the stand-in through the app's sign-in request (NFLAccountManager.login's
     * parser), its session cookie kept by the app's HTTP client, as on an earlier run: the next
     * start-up finds the user's subscription. Call after startServer, before the launch.
     */
    public static void signIn(String user, String password) throws Exception {
        // The code must be exactly "loginsuccess"; any other code fails the test and is shown in
        // the message.
        String code = AccountParser.parse(System.getProperty("garlavo.server") + "/account/signin.xml", user, password, true).getCode();
        if (!"loginsuccess".equals(code)) {
            throw new AssertionError("Sign-in of " + user + ": " + code);
        }
    }

    /** Launches SplashActivity as the launcher does (MAIN, LAUNCHER, a new task). */
    public static SplashActivity launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setComponent(new ComponentName(RuntimeEnvironment.getApplication(), SplashActivity.class))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // setup creates, starts and resumes the activity and makes it visible, so its start-up
        // begins at once.
        return Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
    }

    /**
     * Launches the app and runs its start-up until it starts the variant's main activity, which is
     * then created, started and resumed.
     */
    public static Activity launchToMain() {
        launch();
        // Waits for the activity the splash screen starts next and brings it up.
        return startNext();
    }

    /**
     * Runs the main looper, while the app's threads work, until the condition holds; its clock
     * goes on with the waiting (10 ms a step), so that the app's short delays pass.
     */
    public static void idleUntil(BooleanSupplier condition) {
        // The deadline uses wall-clock time, not the looper's clock.
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (true) {
            // Each step moves the looper's clock forward by 10 ms and runs whatever became due, so
            // posted delays expire as the loop goes on.
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            // The condition is checked after each step, so even one that is already true costs one
            // step.
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out waiting for the app");
            }
            try {
                // The real sleep gives background threads time to work instead of the loop
                // spinning.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The next activity the app starts (waiting for it), created, started and resumed. */
    public static Activity startNext() {
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent from the queue, and the one-element array
        // carries it out of the lambda.
        idleUntil(() -> (next[0] = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        try {
            // The activity class is loaded from the intent's component name, so only explicit
            // intents can be followed.
            Class<? extends Activity> cls = Class.forName(next[0].getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(cls, next[0]).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The intent of the next started activity of this class (waiting for it); others are passed over. */
    public static Intent started(Class<? extends Activity> cls) {
        Intent[] next = new Intent[1];
        idleUntil(() -> {
            // Drains the queue in start order; intents that don't match are dropped, not kept for
            // a later startNext.
            while ((next[0] = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                // Implicit intents have no component and are skipped.
                if (next[0].getComponent() != null && cls.getName().equals(next[0].getComponent().getClassName())) {
                    return true;
                }
            }
            return false;
        });
        return next[0];
    }

    /** The views under root, itself included, that match, in layout order. */
    public static List<View> views(View root, Predicate<View> match) {
        List<View> found = new ArrayList<>();
        // Depth-first, with each parent before its children.
        if (match.test(root)) {
            found.add(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(views(((ViewGroup) root).getChildAt(i), match));
            }
        }
        return found;
    }

    private static void setStatic(Class<?> cls, String name, Object value) throws Exception {
        Field field = cls.getDeclaredField(name);
        // Lets the app's private static fields be written.
        field.setAccessible(true);
        field.set(null, value);
    }
}
