/*
 * Robolectric tests that drive the affiliates screens, the travel awardees screen and a
 * presentation screen, using the startApp, open, refresh, waitFor and clickDrawerItem helpers
 * inherited from AppTest. Some tests reach a screen the way a user would, through the drawer, the
 * grid and the login dialog. Others load data by calling the query classes directly and then build
 * Affiliates with a title extra that selects speakers or attendees. Lists are read through rows(),
 * which renders every adapter position. Expected strings therefore mix header letters with "Last,
 * First" rows, and positions given to openRow count the header rows too.
 */
package com.renviro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.renviro.Database.DataBaseManager;
import com.renviro.DatabaseModel.AffiliatesModel;
import com.renviro.Services.AffiliateQuery;
import com.renviro.Services.AttendeesQuery;
import com.renviro.Util.Config;
import com.renviro.View.Affiliates;
import com.renviro.View.AffiliatesBio;
import com.renviro.View.PresentationDetail;
import com.renviro.View.ProgramsActivity;
import com.renviro.View.TravelAwardees;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Attendees, speakers and travel awardees (jobs 13 and 14) and the rules they rest on. */
public class AffiliatesTest extends AppTest {

    @Test
    public void attendeesFromTheGridLogInThenListTheServersAttendeesAndOpenABio() throws Exception {
        // Choosing the classic drawer entry makes the grid screen the next activity opened.
        clickDrawerItem(startApp(), R.string.classic);
        GridView grid = open(LandingPageActivity.class).findViewById(R.id.gridView);
        // The loop does not break, so every tile labelled ATTENDEES gets a click.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View tile = grid.getAdapter().getView(i, null, grid);
            if (text(tile, R.id.label).equals("ATTENDEES")) grid.performItemClick(tile, i, i);
        }
        Affiliates screen = open(Affiliates.class);
        // Opening the attendees screen raises a login dialog, and the test fills it in as a user
        // would.
        AlertDialog login = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) login.findViewById(R.id.email)).setText("ada.rivers@example.org");
        ((EditText) login.findViewById(R.id.password)).setText("stub-pass");
        login.findViewById(R.id.login_btn).performClick();

        ListView list = screen.findViewById(R.id.affiliates_list);
        // The list fills only after the login and the fetch, so the test waits until the adapter
        // exists and has rows.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        assertEquals("[A, Adeyemi, Femi, L, Liu, Grace, M, Mendes, Carla, P, Patel, Dev, R, Rivers, Ada]", rows(list).toString());

        // Position 5 is the third person: headers sit at 0, 2 and 4, and people at 1 and 3.
        AffiliatesBio bio = openRow(list, 5, AffiliatesBio.class);
        // Five fields are joined with "|" so that one assertion checks the whole bio header and
        // body.
        assertEquals("Mendes, Carla|Postdoctoral Fellow|Lisbon Institute of Ecology|Lisbon  Portugal|Carla models algal blooms in lakes.",
                text(bio, R.id.affiliates_titleName) + "|" + text(bio, R.id.affiliates_subTitleName) + "|"
                        + text(bio, R.id.affiliates_subTitleCompany) + "|" + text(bio, R.id.affiliates_address) + "|"
                        + text(bio, R.id.affiliates_bio_desc));
        // Each social icon is visible only for a network the person has data for.
        assertEquals(View.VISIBLE, bio.findViewById(R.id.instagramIcon).getVisibility());
        assertEquals(View.GONE, bio.findViewById(R.id.twitterIcon).getVisibility());
    }

    @Test
    public void speakersFromTheDrawerAfterARefreshOpenABioAndItsPresentation() throws Exception {
        ProgramsActivity programme = startApp();
        refresh(programme);
        // a talk with no sub-type, so no sub-type colour
        SQLiteDatabase db = new DataBaseManager(app()).getWritableDatabase();
        db.execSQL("UPDATE abstracts SET sub_type = '' WHERE abstract_id = 101");
        db.close();
        clickDrawerItem(programme, R.string.speakers);
        ListView list = open(Affiliates.class).findViewById(R.id.affiliates_list);
        assertEquals("[F, Fischer, Elena, L, Liu, Grace, M, Mendes, Carla, O, Okafor, Ben, R, Rivers, Ada]", rows(list).toString());

        // Position 9 is the fifth and last person, after five headers and four people.
        ListView talks = openRow(list, 9, AffiliatesBio.class).findViewById(R.id.submission_list);
        assertEquals(4, talks.getAdapter().getCount());
        PresentationDetail talk = openRow(talks, 1, PresentationDetail.class);
        assertEquals("Rivers in a Warming World", text(talk, R.id.submissionDetail_title));
    }

    @Test
    public void travelAwardeesListSearchAndBio() throws Exception {
        ProgramsActivity programme = startApp();
        refresh(programme);
        clickDrawerItem(programme, R.string.travel);
        TravelAwardees screen = open(TravelAwardees.class);
        ListView list = screen.findViewById(R.id.affiliates_list);
        assertEquals("[M, Mendes, Carla, P, Patel, Dev]", rows(list).toString());

        ((EditText) screen.findViewById(R.id.search)).setText("graduate westbrook");
        assertEquals("[P, Patel, Dev]", rows(list).toString());
        // Position 1 is the one person row under its header.
        AffiliatesBio bio = openRow(list, 1, AffiliatesBio.class);
        assertEquals("Patel, Dev", text(bio, R.id.affiliates_titleName));
        assertEquals("Dev is starting a PhD on urban soils.", text(bio, R.id.affiliates_bio_desc));
    }

    @Test
    public void aReusedRowShowsOnlyItsOwnSocialIcons() throws Exception {
        AffiliateQuery.retrieveAffiliatesAsync(app());
        ListView list = speakers().findViewById(R.id.affiliates_list);
        // Rivers has Twitter and LinkedIn; her row is then reused for Fischer, who has neither.
        View row = list.getAdapter().getView(9, null, list);
        assertEquals(View.VISIBLE, row.findViewById(R.id.twitterIcon).getVisibility());
        // assertSame proves the adapter reused the view, so the visibility checks below test the
        // reset of a recycled row.
        assertSame(row, list.getAdapter().getView(1, row, list));
        assertEquals(View.GONE, row.findViewById(R.id.twitterIcon).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.linkedinIcon).getVisibility());
    }

    @Test
    public void speakersAndAttendeesMergeIntoOneRowEach() throws Exception {
        AffiliateQuery.retrieveAffiliatesAsync(app());
        AttendeesQuery.retrieveAttendeesAsync(app());

        // Both loads write to the one affiliates table: 5 attendees plus 5 speakers, less 3 people
        // who are both, gives the 7 rows of the unfiltered query.
        assertEquals("[Adeyemi, Liu, Mendes, Patel, Rivers]", names("where is_attendee=1"));
        assertEquals("[Fischer, Liu, Mendes, Okafor, Rivers]", names("where is_speaker=1"));
        assertEquals("[Adeyemi, Fischer, Liu, Mendes, Okafor, Patel, Rivers]", names(""));
    }

    @Test
    public void anErrorReplyShowsInTheEmptyAttendeesView() throws Exception {
        // With a key the server rejects, its error text is expected in the noResult view of the
        // empty attendees view.
        Config.getInstance(app()).apiKey = "wrong-key";
        Affiliates screen = Robolectric.buildActivity(Affiliates.class,
                new Intent(app(), Affiliates.class).putExtra("title", app().getString(R.string.attendees))).setup().get();
        waitFor(() -> text(screen, R.id.noResult).equals("Missing or wrong api_key"));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.affiliates_emptyView).getVisibility());
    }

    @Test
    public void searchNeedsEveryWordInANameTitleOrCompany() throws Exception {
        AffiliateQuery.retrieveAffiliatesAsync(app());
        Affiliates screen = speakers();
        ListView list = screen.findViewById(R.id.affiliates_list);
        EditText search = screen.findViewById(R.id.search);

        // Each word may match a different field, so a name and a company together still find one
        // person.
        search.setText("ada northfield");
        assertEquals("[R, Rivers, Ada]", rows(list).toString());
        // A doubled space and a change of case still match the same person.
        search.setText("hydrology  ADA");
        assertEquals("[R, Rivers, Ada]", rows(list).toString());
        search.setText("ada lagos");
        assertEquals("[]", rows(list).toString());
        // When nothing matches, the list is empty and the search field carries an error naming the
        // query.
        assertEquals("No! Word that matches 'ada lagos'", search.getError().toString());
        search.setText(" ");
        // A blank query shows the full list again, 10 rows made of 5 headers and 5 people.
        assertEquals(10, list.getAdapter().getCount());
    }

    @Test
    public void sectionsGroupLastNamesByTheirCapitalInitial() throws Exception {
        // Rows are inserted directly, so the only speakers are these four.
        SQLiteDatabase db = new DataBaseManager(app()).getWritableDatabase();
        int id = 0;
        for (String lname : new String[] {"de Souza", "Abe", "Davis", "adams"}) {
            ContentValues row = new ContentValues();
            row.put("aff_id", ++id);
            row.put("fname", "X");
            row.put("lname", lname);
            row.put("is_speaker", 1);
            row.put("comm_member", "");
            db.insert("affiliates", null, row);
        }
        db.close();
        ListView list = speakers().findViewById(R.id.affiliates_list);
        // Sorting ignores case, and headers come from the upper-cased initial, so "adams" falls
        // under A and "de Souza" under D.
        assertEquals("[A, Abe, X, adams, X, D, Davis, X, de Souza, X]", rows(list).toString());

        // Position 3 is the D header, and tapping a header shows its letter as a toast.
        list.performItemClick(list.getAdapter().getView(3, null, list), 3, 3);
        assertEquals("D", ShadowToast.getTextOfLatestToast());
    }

    private static Affiliates speakers() {
        return Robolectric.buildActivity(Affiliates.class,
                new Intent(app(), Affiliates.class).putExtra("title", app().getString(R.string.speakers))).setup().get();
    }

    private static String names(String where) {
        List<String> names = new ArrayList<>();
        // The where text is appended raw after the table name, so it must be empty or a complete
        // clause starting with "where".
        for (AffiliatesModel a : AffiliateQuery.getAffiliatesDetails(app(), "SELECT * FROM affiliates " + where + " order by lname")) {
            names.add(a.getLname());
        }
        return names.toString();
    }

    /** The rows as the list draws them: a header's letter, or a person's "Last, First". */
    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        // A list with no adapter yet yields an empty list instead of failing.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            // Header rows are told apart by their view id, not by their position.
            rows.add(row.getId() == R.id.section ? text(row, R.id.section) : text(row, R.id.affiliates_title));
        }
        return rows;
    }

    private static <T extends Activity> T openRow(ListView list, int position, Class<T> screen) throws Exception {
        // The row view is built fresh and clicked at its own position, and open then returns the
        // activity that the click started.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        return open(screen);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String text(Activity screen, int id) {
        // The lookup goes through the window's decor view, so any view in the activity can be
        // read.
        return text(screen.getWindow().getDecorView(), id);
    }
}
