/*
 * Checks the session detail screen reached from the programme loaded from the stub server. It
 * covers its header, its abstract list and what tapping an abstract starts, including an
 * open-board poster that starts nothing and the star that schedules an abstract. openSession finds
 * a session by name in the programme's sessionsList and clicks the list row at that index, which
 * relies on the rows following sessionsList order.
 */
package com.renviro.View;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.renviro.AppTest;
import com.renviro.R;

import org.junit.Test;

/**
 * Job 5: a session's header and abstracts, opened from the programme.
 */
public class ScheduleDetailTest extends AppTest {

    /** Taps the programme's session with the given name and opens its detail. */
    static ScheduleDetail openSession(ProgramsActivity programs, String name) throws Exception {
        // The search stops at the first session with the name; a missing name fails with an
        // AssertionError.
        for (int i = 0; i < programs.sessionsList.size(); i++) {
            if (programs.sessionsList.get(i).getName().equals(name)) {
                shadowOf((ListView) programs.findViewById(R.id.listView)).performItemClick(i);
                return open(ScheduleDetail.class);
            }
        }
        throw new AssertionError("no session " + name);
    }

    @Test
    public void sessionShowsItsAbstractsAndOpensAPresentation() throws Exception {
        ScheduleDetail detail = openSession(ScheduleListTest.startWithStubData(), "Water Quality I");

        assertEquals("Water Quality I", ((TextView) detail.findViewById(R.id.sessionTitle)).getText().toString());
        assertEquals("Monitoring and modelling of inland waters.",
                ((TextView) detail.findViewById(R.id.sessionDescription)).getText().toString());
        // The time line also carries the room.
        assertTrue(((TextView) detail.findViewById(R.id.sessionTime)).getText().toString().contains("Room B"));
        ListView list = detail.findViewById(R.id.listView);
        assertEquals(2, list.getAdapter().getCount());

        shadowOf(list).performItemClick(0);
        Intent presentation = shadowOf(detail).getNextStartedActivity();
        assertEquals(PresentationDetail.class.getName(), presentation.getComponent().getClassName());
        // The presentation gets the abstract id, the session id and the submission title as
        // extras.
        assertEquals(201, presentation.getIntExtra("abstractId", 0));
        assertEquals(2, presentation.getIntExtra("ssnId", 0));
        assertEquals("Low-cost Sensors for Nitrate Monitoring", presentation.getStringExtra("submissionTitle"));
    }

    @Test
    public void sessionWithoutSubmissionsListsNoAbstracts() throws Exception {
        ScheduleDetail detail = openSession(ScheduleListTest.startWithStubData(), "Exhibit Hall");

        // With no submissions the abstract list is hidden and empty.
        assertEquals(View.GONE, detail.findViewById(R.id.listView).getVisibility());
        assertEquals(0, detail.abstractsList.size());
    }

    @Test
    public void openBoardPosterOpensNothing() throws Exception {
        ScheduleList posters = ScheduleListTest.openFromDrawer(ScheduleListTest.startWithStubData(), R.string.posters);
        shadowOf((ListView) posters.findViewById(R.id.listView)).performItemClick(0);
        ScheduleDetail detail = open(ScheduleDetail.class);
        ListView list = detail.findViewById(R.id.listView);
        assertEquals(3, list.getAdapter().getCount());
        // The third abstract of the poster session is an open-board one.
        assertTrue(detail.abstractsList.get(2).isOpen_board());

        // Tapping the open-board abstract starts no activity.
        shadowOf(list).performItemClick(2);
        assertNull(shadowOf(detail).getNextStartedActivity());
    }

    @Test
    public void starAsksForLoginThenAddsAndRemovesTheAbstract() throws Exception {
        ScheduleDetail detail = openSession(ScheduleListTest.startWithStubData(), "Water Quality I");
        ListView list = detail.findViewById(R.id.listView);

        // populateItems lays out the rows, so getChildAt returns real row views.
        shadowOf(list).populateItems();
        list.getChildAt(1).findViewById(R.id.schedule_star).performClick();
        // Logged out, the star starts a login screen carrying the tapped abstract's id, 202.
        Intent login = shadowOf(detail).getNextStartedActivity();
        assertEquals(202, login.getIntExtra("sub_id", 0));

        // added once the login through My Schedule has gone through
        ScheduleListTest.logInThroughMySchedule(login);
        assertTrue(ScheduleListTest.stored().hasSubmission(202, null));

        // Rows are laid out again before the second tap, which removes the abstract
        // asynchronously.
        shadowOf(list).populateItems();
        list.getChildAt(1).findViewById(R.id.schedule_star).performClick();
        waitFor(() -> !ScheduleListTest.stored().hasSubmission(202, null));
    }
}
