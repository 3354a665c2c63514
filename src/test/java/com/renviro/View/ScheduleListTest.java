package com.renviro.View;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import com.renviro.AppTest;
import com.renviro.R;
import com.renviro.Util.PreferenceStore;
import com.renviro.Util.Schedule;
import com.renviro.model.DrawerItemTag;

import org.junit.Test;

/**
 * Job 11: the posters and networking lists, opened from the drawer.
 */
public class ScheduleListTest extends AppTest {

    /** Starts the app and loads the stub server's conference through the refresh button. */
    static ProgramsActivity startWithStubData() throws Exception {
        ProgramsActivity programs = startApp();
        refresh(programs);
        ListView list = programs.findViewById(R.id.listView);
        waitFor(() -> list.getAdapter().getCount() > 0);
        return programs;
    }

    /** Clicks the drawer entry that opens the given title, as the user would. */
    static ScheduleList openFromDrawer(BaseActivity activity, int title) throws Exception {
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

    static void logIn() {
        PreferenceStore.saveEmail(app(), "ada.rivers@example.org");
        PreferenceStore.savePassword(app(), "stub-pass");
        PreferenceStore.saveAffId(app(), 1);
    }

    @Test
    public void postersListsThePosterSessionsAndOpensOne() throws Exception {
        ScheduleList posters = openFromDrawer(startWithStubData(), R.string.posters);

        ListView list = posters.findViewById(R.id.listView);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Poster Session A", posters.sessionsList.get(0).getName());

        shadowOf(list).performItemClick(0);
        Intent detail = shadowOf(posters).getNextStartedActivity();
        assertEquals(ScheduleDetail.class.getName(), detail.getComponent().getClassName());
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
        assertNull(shadowOf(networking).getOptionsMenu().findItem(R.id.action_search));
    }

    @Test
    public void posterSearchSearchesPosters() throws Exception {
        ScheduleList posters = openFromDrawer(startWithStubData(), R.string.posters);

        assertTrue(shadowOf(posters).getOptionsMenu().performIdentifierAction(R.id.action_search, 0));
        Intent search = shadowOf(posters).getNextStartedActivity();
        assertEquals(SearchAbstracts.class.getName(), search.getComponent().getClassName());
        assertEquals("posters", search.getStringExtra("searchType"));
    }

    @Test
    public void starAsksForLoginThenAddsAndRemovesTheSession() throws Exception {
        ScheduleList posters = openFromDrawer(startWithStubData(), R.string.posters);
        ListView list = posters.findViewById(R.id.listView);

        // Logged out: MySchedule, which asks for the login.
        shadowOf(list).populateItems();
        list.getChildAt(0).findViewById(R.id.schedule_star).performClick();
        assertEquals(MySchedule.class.getName(),
                shadowOf(posters).getNextStartedActivity().getComponent().getClassName());

        logIn();
        list.getChildAt(0).findViewById(R.id.schedule_star).performClick();
        assertEquals(1, posters.sessionsList.get(0).isScheduled);
        // The server's answer makes the schedule stored on the device.
        waitFor(() -> stored().hasSession(5));

        shadowOf(list).populateItems();
        list.getChildAt(0).findViewById(R.id.schedule_star).performClick();
        assertEquals(0, posters.sessionsList.get(0).isScheduled);
        waitFor(() -> !stored().hasSession(5));
    }

    static Schedule stored() {
        Schedule schedule = new Schedule();
        schedule.reload(app());
        return schedule;
    }
}
