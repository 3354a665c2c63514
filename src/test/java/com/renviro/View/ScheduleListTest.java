/*
 * Tests the posters and networking lists shown by ScheduleList, and holds helpers that the session
 * and detail tests share. openFromDrawer finds a drawer entry by the title stored in its
 * DrawerItemTag instead of a fixed position. logInThroughMySchedule completes the login that a
 * star asks for while logged out. stored() reloads the saved schedule on each call, so every check
 * sees its current state.
 */
package com.renviro.View;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import com.renviro.AppTest;
import com.renviro.MyScheduleTest;
import com.renviro.R;
import com.renviro.Util.Schedule;
import com.renviro.model.DrawerItemTag;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/**
 * Job 11: the posters and networking lists, opened from the drawer.
 */
public class ScheduleListTest extends AppTest {

    /** Starts the app and loads the stub server's conference through the refresh button. */
    static ProgramsActivity startWithStubData() throws Exception {
        ProgramsActivity programs = startApp();
        refresh(programs);
        ListView list = programs.findViewById(R.id.listView);
        // The refresh loads asynchronously, so the helper returns only once the programme list has
        // rows.
        waitFor(() -> list.getAdapter().getCount() > 0);
        return programs;
    }

    /** Clicks the drawer entry that opens the given title, as the user would. */
    static ScheduleList openFromDrawer(BaseActivity activity, int title) throws Exception {
        // The position counts every drawer item, tagged or not, so it matches the index
        // setSelectionAtPosition expects.
        int position = 0;
        for (IDrawerItem item : activity.drawer.getDrawerItems()) {
            if (item.getTag() instanceof DrawerItemTag
                    && ((DrawerItemTag) item.getTag()).title.equals(activity.getString(title))) {
                activity.drawer.setSelectionAtPosition(position, true);
                return open(ScheduleList.class);
            }
            position++;
        }
        throw new AssertionError("no drawer entry");
    }

    /** Opens the My Schedule screen that a star asked for while logged out, and logs in through its dialog. */
    static MySchedule logInThroughMySchedule(Intent asked) throws Exception {
        // A star tapped while logged out must have started MySchedule.
        assertEquals(MySchedule.class.getName(), asked.getComponent().getClassName());
        MyScheduleTest.setAgenda("", "", ""); // the server's agenda as other tests left it is emptied
        MySchedule mySchedule = Robolectric.buildActivity(MySchedule.class, asked).setup().get();
        // The latest dialog is the login dialog MySchedule shows during setup.
        Dialog login = ShadowDialog.getLatestDialog();
        ((EditText) login.findViewById(R.id.email)).setText("ada.rivers@example.org");
        ((EditText) login.findViewById(R.id.password)).setText("stub-pass");
        login.findViewById(R.id.login_btn).performClick();
        // the agenda has been fetched once the list is filled
        waitFor(() -> !mySchedule.scheduleList.isEmpty());
        return mySchedule;
    }

    @Test
    public void postersListsThePosterSessionsAndOpensOne() throws Exception {
        ScheduleList posters = openFromDrawer(startWithStubData(), R.string.posters);

        ListView list = posters.findViewById(R.id.listView);
        // The stub data has exactly one poster session.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Poster Session A", posters.sessionsList.get(0).getName());

        shadowOf(list).performItemClick(0);
        Intent detail = shadowOf(posters).getNextStartedActivity();
        assertEquals(ScheduleDetail.class.getName(), detail.getComponent().getClassName());
        // The detail gets session id 5, the subIncluded flag and the session name as its title.
        assertEquals(5, detail.getIntExtra("ssnId", 0));
        assertTrue(detail.getBooleanExtra("subIncluded", false));
        assertEquals("Poster Session A", detail.getStringExtra("titleText"));
    }

    @Test
    public void networkingListsNetworkingSessionsWithoutPosterSearch() throws Exception {
        ScheduleList networking = openFromDrawer(startWithStubData(), R.string.network);

        assertEquals(2, networking.sessionsList.size());
        assertEquals("Exhibit Hall", networking.sessionsList.get(0).getName());
        assertEquals("Welcome Reception", networking.sessionsList.get(1).getName());
        // The networking list offers no search item; only the posters list does.
        assertNull(shadowOf(networking).getOptionsMenu().findItem(R.id.action_search));
    }

    @Test
    public void posterSearchSearchesPosters() throws Exception {
        ScheduleList posters = openFromDrawer(startWithStubData(), R.string.posters);

        // performIdentifierAction returns true only when the search item exists and was handled.
        assertTrue(shadowOf(posters).getOptionsMenu().performIdentifierAction(R.id.action_search, 0));
        Intent search = shadowOf(posters).getNextStartedActivity();
        assertEquals(SearchAbstracts.class.getName(), search.getComponent().getClassName());
        assertEquals("posters", search.getStringExtra("searchType"));
    }

    @Test
    public void starAsksForLoginThenAddsAndRemovesTheSession() throws Exception {
        ScheduleList posters = openFromDrawer(startWithStubData(), R.string.posters);
        ListView list = posters.findViewById(R.id.listView);

        // Logged out: MySchedule asks for the login, then adds the session without a second tap.
        shadowOf(list).populateItems();
        list.getChildAt(0).findViewById(R.id.schedule_star).performClick();
        MySchedule mySchedule = logInThroughMySchedule(shadowOf(posters).getNextStartedActivity());
        // After login, MySchedule holds a session-only entry, one with no abstract, for session 5.
        assertTrue(mySchedule.scheduleList.stream()
                .anyMatch(item -> !item.hasAbstract() && Integer.valueOf(5).equals(item.getSessionId())));
        assertTrue(stored().hasSession(5));
        // A fresh Schedule is fetched from the server on each poll until the server also has
        // session 5.
        waitFor(() -> {
            Schedule onServer = new Schedule();
            return onServer.retrieveSynchronously(app()) && onServer.hasSession(5);
        });

        // Logged in, the star takes it out and puts it back at once.
        list.getChildAt(0).findViewById(R.id.schedule_star).performClick();
        // The star flips isScheduled at once, while the stored schedule catches up asynchronously.
        assertEquals(0, posters.sessionsList.get(0).isScheduled);
        waitFor(() -> !stored().hasSession(5));
        // Rows are laid out again before the second tap puts the session back.
        shadowOf(list).populateItems();
        list.getChildAt(0).findViewById(R.id.schedule_star).performClick();
        assertEquals(1, posters.sessionsList.get(0).isScheduled);
        waitFor(() -> stored().hasSession(5));
    }

    /**
     * A new Schedule reloaded from storage each call, never a copy kept between checks.
     */
    static Schedule stored() {
        Schedule schedule = new Schedule();
        schedule.reload(app());
        return schedule;
    }
}
