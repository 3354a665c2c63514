package com.renviro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.renviro.Api.NotificationManager;
import com.renviro.Api.NotificationModel;
import com.renviro.Util.Config;
import com.renviro.Util.SessionLifecycle;
import com.renviro.View.BaseActivity;
import com.renviro.View.Notifications;
import com.renviro.View.ProgramsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The splash pages and the notifications. */
public class SplashNotificationsTest extends AppTest {

    @Test
    public void splashPagesShowEachImageForItsDurationAndReturnAfterTenMinutes() throws Exception {
        ActivityController<InitialActivity> initial = Robolectric.buildActivity(InitialActivity.class).setup();
        // The launch asks for the splash pages once (InitialActivity, after its two seconds), also
        // when it is paused and resumed meanwhile.
        initial.pause().resume();
        waitFor(initial.get()::isFinishing);
        assertEquals(Arrays.asList(SplashActivity.class.getName()), asked());
        ActivityController<SplashActivity> splashStarted = Robolectric.buildActivity(SplashActivity.class).setup();
        SplashActivity splash = splashStarted.get();
        ImageView image = splash.findViewById(R.id.imageView);
        waitFor(() -> image.getDrawable() != null);
        long first = SystemClock.uptimeMillis();

        splash.onBackPressed();
        assertFalse(splash.isFinishing());

        // The stub's pages last 2 s and 3 s; each one's time starts when its image is shown (seen here
        // within the 100 ms steps of waitFor).
        waitFor(() -> splash.currentIndex == 1);
        long second = SystemClock.uptimeMillis();
        assertTrue(second - first >= 1900 && second - first <= 2100);
        waitFor(splash::isFinishing);
        assertTrue(SystemClock.uptimeMillis() - second >= 2900);
        assertEquals(Arrays.asList(ProgramsActivity.class.getName()), asked());
        ActivityController<ProgramsActivity> programs = Robolectric.buildActivity(ProgramsActivity.class).setup();

        // Five minutes in the background: the programme comes back; eleven: the splash pages first.
        // (SessionLifecycle reads the wall clock, which the test can't move: the time it went to
        // the background is moved back instead.)
        next(Void.class);
        initial.pause().stop();
        splashStarted.pause().stop();
        programs.pause().stop();
        backgroundFor(5);
        programs.restart();
        assertNull(next(SplashActivity.class));
        programs.pause().stop();
        backgroundFor(11);
        programs.restart();
        assertNotNull(next(SplashActivity.class));
    }

    @Test
    public void splashPagesLeadToOneProgrammeWhenLeftEarlyOrTurned() throws Exception {
        // Back before the pages have come: the programme now, and not again after the pages.
        SplashActivity left = Robolectric.buildActivity(SplashActivity.class).setup().get();
        left.onBackPressed();
        waitFor(() -> left.currentIndex == 2);
        assertEquals(Arrays.asList(ProgramsActivity.class.getName()), asked());

        // Turned while the first page shows: only the new screen goes on to the programme.
        ActivityController<SplashActivity> turned = Robolectric.buildActivity(SplashActivity.class).setup();
        ImageView image = turned.get().findViewById(R.id.imageView);
        waitFor(() -> image.getDrawable() != null);
        turned.recreate();
        waitFor(turned.get()::isFinishing);
        assertEquals(Arrays.asList(ProgramsActivity.class.getName()), asked());
    }

    @Test
    public void aRefusedNotificationsLoadIsReportedAndTheNextOneRuns() throws Exception {
        Config config = Config.getInstance(app());
        String key = config.apiKey;
        config.apiKey = "wrong";
        List<String> calls = new ArrayList<>();
        NotificationManager.Listener listener = new NotificationManager.Listener() {
            public void onSuccess() { calls.add("success"); }
            public void onError() { calls.add("error"); }
        };
        NotificationManager.getInstance(app()).loadNotifications(listener);
        waitFor(() -> calls.size() == 1);
        config.apiKey = key;
        NotificationManager.getInstance(app()).loadNotifications(listener);
        waitFor(() -> calls.size() == 2);
        assertEquals(Arrays.asList("error", "success"), calls);
        assertEquals(3, NotificationManager.getInstance(app()).getData().size());
    }

    @Test
    public void notificationsListNewestFirstAndTheStartTellsOfNewOnes() throws Exception {
        BaseActivity programs = startApp();
        String news = app().getString(R.string.new_notifications);
        waitFor(() -> news.equals(ShadowToast.getTextOfLatestToast()));

        clickDrawerItem(programs, R.string.notifications);
        Notifications screen = open(Notifications.class);
        ListView list = screen.findViewById(R.id.notifications_listView);
        waitFor(() -> list.getAdapter().getCount() == 3);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            shown.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.message)).getText().toString());
        }
        assertEquals(Arrays.asList("Poster Session A starts at 10 in the Poster Hall.",
                "Lunch is served in the Exhibit Hall.", "Registration opens at 8:15 in the main lobby."), shown);

        // Once seen, the next start tells of nothing new.
        ShadowToast.reset();
        startApp();
        waitFor(() -> true);
        assertFalse(news.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void notificationOrderAndTime() throws Exception {
        NotificationModel[] notes = new Gson().fromJson("[{'msg':'a','date':'12/31/2024','time':18.05},"
                + "{'msg':'b','date':'01/01/2025','time':8.0},{'msg':'c','date':'12/31/2024','time':9.45},"
                + "{'msg':'d','date':'01/01/2025','time':10.15},{'msg':'e','date':'12/31/2024','time':9.3}]", NotificationModel[].class);
        List<NotificationModel> list = Arrays.asList(notes);
        Collections.sort(list);
        String order = "";
        for (NotificationModel n : list) order += n.msg;
        assertEquals("dbace", order);
        assertEquals("12/31/2024 18:05", new java.text.SimpleDateFormat("MM/dd/yyyy HH:mm").format(list.get(2).getNotificationDate()));
        // 9.3 is half past nine
        assertEquals("12/31/2024 09:30", new java.text.SimpleDateFormat("MM/dd/yyyy HH:mm").format(list.get(4).getNotificationDate()));
    }

    /** Moves the moment the app went to the background that many minutes back. */
    private static void backgroundFor(int minutes) throws Exception {
        Field callbacks = Application.class.getDeclaredField("mActivityLifecycleCallbacks");
        callbacks.setAccessible(true);
        for (Object lifecycle : (List<?>) callbacks.get(app())) {
            if (lifecycle instanceof SessionLifecycle) {
                Field time = SessionLifecycle.class.getDeclaredField("backgroundTime");
                time.setAccessible(true);
                time.setLong(lifecycle, time.getLong(lifecycle) - minutes * 60000L);
            }
        }
    }

    /** The classes of the activities the app asked for since the last look. */
    private static List<String> asked() {
        List<String> names = new ArrayList<>();
        Intent intent;
        while ((intent = shadowOf(app()).getNextStartedActivity()) != null) names.add(intent.getComponent().getClassName());
        return names;
    }

    /** The next activity of that class the app asked for, passing over others; null (and none left) if none. */
    private static Intent next(Class<?> type) {
        Intent intent;
        while ((intent = shadowOf(app()).getNextStartedActivity()) != null) {
            if (intent.getComponent().getClassName().equals(type.getName())) return intent;
        }
        return null;
    }
}
