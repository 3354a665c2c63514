package com.renviro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.renviro.Api.NotificationManager;
import com.renviro.Database.DataBaseManager;
import com.renviro.Util.CommonPlist;
import com.renviro.Services.AttendeesQuery;
import com.renviro.Util.FAB;
import com.renviro.Util.PreferenceStore;
import com.renviro.Util.Schedule;
import com.renviro.View.BaseActivity;
import com.renviro.View.ProgramsActivity;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.Nameable;

import androidx.core.content.FileProvider;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import stub.ConferenceApiServer;

/**
 * Base of the app's tests: the stub API server runs on a free port that the app is pointed at, and
 * each test starts like a fresh install (the app keeps some state in static fields, which a real
 * process would lose when it ends).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    private static ConferenceApiServer server;

    /** The stub API server, on a free port of this machine that the app's api_url is pointed at. */
    @BeforeClass
    public static void startServer() throws Exception {
        if (server == null) {
            server = ConferenceApiServer.start(0);
        }
    }

    @Before
    public void freshInstall() throws Exception {
        setStatic(DataBaseManager.class, "firstLaunch", true);
        setStatic(Schedule.class, "INSTANCE", null);
        setStatic(NotificationManager.class, "instance", null);
        setStatic(com.renviro.Util.Config.class, "INSTANCE", null);
        // FileProvider keeps the files folder it first saw, and each test has a folder of its own.
        setStatic(FileProvider.class, "sCache", new HashMap<>());
        CommonPlist.getInstance(app()).apiUrl = server.url();
        setStatic(AttendeesQuery.class, "attendeesError", "");
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /**
     * Runs the main looper, its clock moving on faster than real time, until the condition holds:
     * for work that finishes on other threads or after a delay.
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached in time");
            }
            Thread.sleep(20);
        }
    }

    /**
     * Waits until the app asks for an activity of the given class, passing over the others it asked
     * for before, and starts it as the system would.
     */
    public static <T extends Activity> T open(Class<T> expected) throws Exception {
        final Intent[] found = new Intent[1];
        waitFor(() -> {
            Intent next;
            while ((next = shadowOf(app()).getNextStartedActivity()) != null) {
                if (next.getComponent().getClassName().equals(expected.getName())) {
                    found[0] = next;
                    return true;
                }
            }
            return false;
        });
        return Robolectric.buildActivity(expected, found[0]).setup().get();
    }

    /**
     * Starts the app from its launcher and returns the programme screen it opens, through the
     * splash pages when they are on.
     */
    public static ProgramsActivity startApp() throws Exception {
        Robolectric.buildActivity(InitialActivity.class).setup();
        if (com.renviro.Util.Config.getInstance(app()).show_splash_pages) {
            open(SplashActivity.class);
        }
        return open(ProgramsActivity.class);
    }

    /** Taps the drawer item of that name on a screen with the drawer, as the user would. */
    public static void clickDrawerItem(Activity screen, int nameRes) throws Exception {
        Field field = BaseActivity.class.getDeclaredField("drawer");
        field.setAccessible(true);
        Drawer drawer = (Drawer) field.get(screen);
        List<IDrawerItem> items = drawer.getDrawerItems();
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) instanceof Nameable && ((Nameable) items.get(i)).getName().getTextRes() == nameRes) {
                drawer.setSelectionAtPosition(i, true);
                return;
            }
        }
        throw new AssertionError("no drawer item " + screen.getString(nameRes));
    }

    /** Stores the stub's user the way the login dialog does on a successful login. */
    public static void logInStubUser() {
        PreferenceStore.saveEmail(app(), "ada.rivers@example.org");
        PreferenceStore.savePassword(app(), "stub-pass");
        PreferenceStore.saveFirstName(app(), "Ada");
        PreferenceStore.saveLastName(app(), "Rivers");
        PreferenceStore.saveAffId(app(), 1);
    }

    /**
     * Taps the refresh button once the app shows it (the server's data is newer than the bundled
     * copy) and waits until every table has been reloaded from the server.
     */
    public static void refresh(Activity activity) throws Exception {
        ViewGroup content = activity.findViewById(android.R.id.content);
        View button = content.getChildAt(content.getChildCount() - 1);
        waitFor(() -> button instanceof FAB && button.getVisibility() == View.VISIBLE);
        button.performClick();
        waitFor(() -> button.getVisibility() == View.GONE);
    }

    /** The name resources of the entries in a screen's drawer, in order, dividers left out. */
    public static List<Integer> drawerEntries(Activity screen) throws Exception {
        Field field = BaseActivity.class.getDeclaredField("drawer");
        field.setAccessible(true);
        List<Integer> names = new ArrayList<>();
        for (IDrawerItem item : ((Drawer) field.get(screen)).getDrawerItems()) {
            if (item instanceof Nameable) names.add(((Nameable) item).getName().getTextRes());
        }
        return names;
    }

    /** The stub API server of this run, to look at what the app sent it. */
    public static ConferenceApiServer server() {
        return server;
    }

    public static android.app.Application app() {
        return RuntimeEnvironment.getApplication();
    }
}
