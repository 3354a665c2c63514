/*
 * Robolectric tests of the programme filter, search, happening now and the presentation screen,
 * plus the queries and date formatting beneath them. The UI tests start the app, refresh it from
 * the stub server and then drive views, waiting on lists that fill asynchronously. The lower tests
 * fill the tables with the app's own loaders, or insert sessions directly, and call the queries.
 * Filter choices live in sets on MainApplication that ProgramsActivity reads. Each FilterActivity
 * result is handed back with closeFilter. Helpers find filter rows by their name text and work out
 * the stub conference's dates relative to today.
 */
package com.renviro;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.renviro.Database.DataBaseManager;
import com.renviro.DatabaseModel.AbstractsModel;
import com.renviro.DatabaseModel.ProgramModel;
import com.renviro.DatabaseModel.SessionsModel;
import com.renviro.Services.AbstractQuery;
import com.renviro.Services.AffiliateQuery;
import com.renviro.Services.ParticipantsQuery;
import com.renviro.Services.ScheduleQuery;
import com.renviro.Services.SessionQuery;
import com.renviro.Util.DateTime;
import com.renviro.Util.PreferenceStore;
import com.renviro.View.EditNote;
import com.renviro.View.HappeningNow;
import com.renviro.View.PresentationDetail;
import com.renviro.View.ProgramsActivity;
import com.renviro.View.ScheduleDetail;
import com.renviro.View.SearchAbstracts;
import com.renviro.View.filter.FilterActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;
import java.util.stream.Collectors;

/** Filter the programme, search, happening now and the presentation screen. */
public class FilterSearchTest extends AppTest {

    /**
     * After a refresh the shown day lists four sessions. Keeping only Keynote leaves one session
     * and a badge of "1", and reset followed by apply brings back all four and hides the badge.
     */
    @Test
    public void filterNarrowsTheProgrammeAndResetClearsIt() throws Exception {
        ProgramsActivity programs = startApp();
        refresh(programs);
        ListView list = programs.findViewById(R.id.listView);
        TextView badge = programs.findViewById(R.id.filter_badge);
        waitFor(() -> list.getAdapter().getCount() == 4);

        FilterActivity filter = openFilter(programs);
        RecyclerView rows = filter.findViewById(R.id.recycler_filter);
        // names reads only the rows laid out so far, so the wait lasts until the RecyclerView has
        // bound the group rows.
        waitFor(() -> names(rows).equals(asList("Date", "Session Type", "Primary Category", "Secondary Category")));
        row(rows, "Session Type").performClick();
        waitFor(() -> names(rows).equals(asList("Keynote", "Oral", "Poster", "Workshop")));
        row(rows, "Keynote").findViewById(R.id.toggle_filter_state).performClick();
        // Apply acts as both "back to groups" and "done", so it is pressed twice to finish the
        // activity.
        filter.findViewById(R.id.button_apply).performClick(); // back to the groups
        filter.findViewById(R.id.button_apply).performClick(); // done
        // Robolectric does not pass the result back on its own, so closeFilter replays it into the
        // programme screen.
        closeFilter(programs, filter);

        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("Opening Keynote", ((ProgramModel) list.getAdapter().getItem(0)).getName());
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("1", badge.getText().toString());

        filter = openFilter(programs);
        filter.findViewById(R.id.button_reset).performClick();
        filter.findViewById(R.id.button_apply).performClick();
        closeFilter(programs, filter);
        waitFor(() -> list.getAdapter().getCount() == 4);
        assertEquals(View.GONE, badge.getVisibility());
    }

    /**
     * A second tap on a row whose list was just replaced must be ignored. Back pressed twice
     * leaves without applying, so the type filter stays empty even though Oral was toggled after
     * the reset.
     */
    @Test
    public void tapsBeforeTheRowsAreLaidOutAreDroppedAndBackAppliesNothing() throws Exception {
        ProgramsActivity programs = startApp();
        refresh(programs);
        FilterActivity filter = openFilter(programs);
        RecyclerView rows = filter.findViewById(R.id.recycler_filter);
        waitFor(() -> names(rows).contains("Session Type"));
        View group = row(rows, "Session Type");
        group.performClick();
        group.performClick(); // the list was just replaced, the row has no position yet
        waitFor(() -> names(rows).contains("Keynote"));
        row(rows, "Keynote").findViewById(R.id.toggle_filter_state).performClick();
        filter.findViewById(R.id.button_reset).performClick();
        row(rows, "Oral").findViewById(R.id.toggle_filter_state).performClick();
        filter.onBackPressed(); // back to the groups
        filter.onBackPressed(); // leave without applying
        assertTrue(filter.isFinishing());
        // selectedTypeFilter is the application-level set the programme reads. Empty means nothing
        // was applied.
        assertTrue(((MainApplication) app()).selectedTypeFilter.isEmpty());
    }

    @Test
    public void searchFromTheDrawerAndTheGridFindsAndOpensAPresentation() throws Exception {
        ProgramsActivity programs = startApp();
        refresh(programs);
        clickDrawerItem(programs, R.string.search);
        // The count is read right after the text is set with no wait, so the list filters on the
        // text change itself.
        ListView list = search(open(SearchAbstracts.class), "algal");
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        Spanned title = (Spanned) ((TextView) row.findViewById(R.id.submission_title)).getText();
        // The first BackgroundColorSpan marks the match. The term "algal" highlights "Algal", so
        // matching ignores case.
        BackgroundColorSpan mark = title.getSpans(0, title.length(), BackgroundColorSpan.class)[0];
        assertEquals("Algal", title.subSequence(title.getSpanStart(mark), title.getSpanEnd(mark)).toString());

        list.performItemClick(row, 0, 0);
        PresentationDetail detail = open(PresentationDetail.class);
        assertEquals(202, detail.getIntent().getIntExtra("abstractId", 0));

        clickDrawerItem(detail, R.string.classic);
        GridView grid = open(LandingPageActivity.class).findViewById(R.id.gridView);
        // Position 1 of the grid is tapped as the search tile, and the same term must give the
        // same single result.
        grid.performItemClick(null, 1, 1);
        assertEquals(1, search(open(SearchAbstracts.class), "algal").getAdapter().getCount());
    }

    @Test
    public void happeningNowMarksTheCurrentAndTheNextSession() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        try {
            // A zone where it is now between noon and one, so two hours ahead stay on today.
            int hour = ZonedDateTime.now(ZoneOffset.UTC).getHour();
            TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", 12 - hour)));
            // Formatted after the zone change, so "today" is the date in the new zone.
            String today = new SimpleDateFormat("MM/dd/yyyy", Locale.US).format(new Date());
            SQLiteDatabase db = new DataBaseManager(app()).getWritableDatabase();
            // Times are decimal hours. Only Running (10 to 23) and Next (14 to 15) may be listed;
            // Ended is over, Later falls beyond the window, and Tomorrow is on another date.
            insertSession(db, 1, "Ended", today, 9.0, 10.0);
            insertSession(db, 2, "Running", today, 10.0, 23.0);
            insertSession(db, 3, "Next", today, 14.0, 15.0);
            insertSession(db, 4, "Later", today, 16.0, 17.0);
            insertSession(db, 5, "Tomorrow", "01/01/2099", 10.0, 23.0);
            db.close();

            clickDrawerItem(startApp(), R.string.happening_now);
            ListView list = open(HappeningNow.class).findViewById(R.id.listView);

            assertEquals(2, list.getAdapter().getCount());
            assertEquals("Running\nHAPPENING NOW", rowText(list, 0));
            assertEquals("Next\nUPCOMING", rowText(list, 1));
        } finally {
            // The default zone is JVM-wide, so it is restored even when an assertion fails.
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void presentationOffersItsPeopleScheduleAbstractVoteEPosterAndNote() throws Exception {
        ProgramsActivity programs = startApp();
        refresh(programs);
        PreferenceStore.saveEmail(app(), "ada.rivers@example.org");
        PreferenceStore.savePassword(app(), "stub-pass");
        PreferenceStore.saveAffId(app(), 1);
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);

        // The second day opens with the poster session; its first poster is A1.
        RecyclerView dates = programs.findViewById(R.id.dates);
        // There are three date chips, and child 1 is the second day.
        waitFor(() -> dates.getChildCount() == 3);
        dates.getChildAt(1).performClick();
        ListView sessions = programs.findViewById(R.id.listView);
        waitFor(() -> ((ProgramModel) sessions.getAdapter().getItem(0)).getName().equals("Poster Session A"));
        sessions.performItemClick(null, 0, 0);
        ((ListView) open(ScheduleDetail.class).findViewById(R.id.listView)).performItemClick(null, 0, 0);
        PresentationDetail detail = open(PresentationDetail.class);
        assertEquals(301, detail.getIntent().getIntExtra("abstractId", 0));

        ListView people = detail.findViewById(R.id.submissionDetail_list);
        // Poster A1 lists a single person.
        assertEquals(1, people.getAdapter().getCount());

        Button add = detail.findViewById(R.id.add_mySchedule);
        add.performClick();
        // The button label switches to "remove" and back, which shows the schedule state after
        // each tap.
        waitFor(() -> add.getText().toString().equals(detail.getString(R.string.remove_my_schedule)));
        add.performClick();
        waitFor(() -> add.getText().toString().equals(detail.getString(R.string.add_my_schedule)));

        detail.findViewById(R.id.view_abstract).performClick();
        // Waits until the abstract PDF for 301 exists under files/pdfs and is not empty.
        waitFor(() -> new File(app().getFilesDir(), "pdfs/1-301.pdf").length() > 0);

        // after an earlier vote, so the stored set is the one added to
        app().getSharedPreferences(app().getPackageName(), 0).edit()
                .putStringSet("posterVotes", new HashSet<>(asList("B2"))).commit();
        detail.findViewById(R.id.vote_abstract).performClick();
        // The positive button confirms the vote on the poster shown.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // kept in the preferences file, which a restart reads
        File prefs = new File(app().getDataDir(), "shared_prefs/" + app().getPackageName() + ".xml");
        // Reads the preferences XML from disk, so the vote must have been written out, with A1
        // added beside the seeded B2.
        waitFor(() -> prefs.exists() && new String(Files.readAllBytes(prefs.toPath())).contains("<string>A1</string>"));

        Toolbar toolbar = detail.findViewById(R.id.submissionDetail_toolbar);
        // The e-poster menu item is shown only after asynchronous work, so the test waits for it.
        waitFor(() -> toolbar.getMenu().findItem(R.id.action_eposter).isVisible());

        shadowOf(detail).clickMenuItem(R.id.action_add_note);
        // Add note opens EditNote with the abstract id as the "abstract_id" extra.
        assertEquals(301, open(EditNote.class).getIntent().getIntExtra("abstract_id", 0));
    }

    @Test
    public void scheduleMergesTheRowsOfASessionsAbstracts() throws Exception {
        loadTables();
        List<SessionsModel> day = ScheduleQuery.getByDate(app(), day(2));
        // Each session's type, category and second-category sets are the union over its abstracts'
        // rows. A session without abstracts, such as Lunch Break, has empty sets.
        assertEquals(asList("Poster Session A", "Lunch Break", "Soil and Air"), sessionNames(day));
        assertEquals(set("Poster"), day.get(0).getType());
        assertEquals(set("Air", "Soil", "Water"), day.get(0).getCategory());
        assertEquals(set("Monitoring", "Remediation"), day.get(0).getSecond_category());
        assertEquals(set(), day.get(1).getType());
        assertEquals(set("Oral", "Workshop"), day.get(2).getType());

        // With a null date the query returns the two sessions listed, and getPosters returns only
        // the poster session.
        assertEquals(asList("Exhibit Hall", "Welcome Reception"), sessionNames(ScheduleQuery.getByDate(app(), null)));
        assertEquals(asList("Poster Session A"), sessionNames(ScheduleQuery.getPosters(app())));
    }

    @Test
    public void filterGroupsNarrowTogetherAndTheBadgeCountsTheGroups() throws Exception {
        loadTables();
        MainApplication application = (MainApplication) app();
        application.selectedDateFilter.addAll(asList(day(2), day(3)));
        application.selectedTypeFilter.addAll(asList("Oral", "Poster"));
        application.selectedCategoryFilter.add("Air");
        // Built directly instead of through startApp, so the filters set above apply from the
        // start.
        ProgramsActivity programs = Robolectric.buildActivity(ProgramsActivity.class).setup().get();
        ListView list = programs.findViewById(R.id.listView);

        // The badge counts the groups that have a selection, not the values: dates, types and
        // categories give 3.
        assertEquals("3", ((TextView) programs.findViewById(R.id.filter_badge)).getText().toString());
        // Only the two selected dates appear as chips.
        waitFor(() -> ((RecyclerView) programs.findViewById(R.id.dates)).getChildCount() == 2);
        // Day 2: the poster session and "Soil and Air" have an Oral or Poster abstract on Air.
        waitFor(() -> list.getAdapter().getCount() == 2);
        application.selectedSubCategoryFilter.add("Remediation");
        // Reselecting the first date reruns the list, so the newly added subcategory takes effect.
        programs.selectedPosition(0);
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("Poster Session A", ((ProgramModel) list.getAdapter().getItem(0)).getName());
    }

    @Test
    public void searchMatchesTitlesKeywordsCoAuthorsSpeakersAndPosterNumbers() throws Exception {
        loadTables();
        // Titles, keywords, co-authors in "c. mendes" form, speakers and poster numbers all match,
        // ignoring case. The ids are compared in the order the query returns them.
        assertEquals(asList(101), ids(AbstractQuery.searchTitles(app(), "Warming")));
        assertEquals(asList(101), ids(AbstractQuery.searchTitles(app(), "temperature")));
        assertEquals(asList(201), ids(AbstractQuery.searchTitles(app(), "c. mendes")));
        assertEquals(asList(401, 301), ids(AbstractQuery.searchTitles(app(), "elena")));
        assertEquals(asList(302), ids(AbstractQuery.searchTitles(app(), "a2")));
        assertEquals(asList(303, 402, 301), ids(AbstractQuery.searchTitles(app(), "liu")));
        // searchPosters keeps only the poster abstracts among the "liu" matches.
        assertEquals(asList(303, 301), ids(AbstractQuery.searchPosters(app(), "liu")));
    }

    @Test
    public void searchScreenSkipsBlankTermsAndShowsAbstractsWithoutASubType() throws Exception {
        loadTables();
        SQLiteDatabase db = new DataBaseManager(app()).getWritableDatabase();
        // Blanks the sub_type of the one abstract that "algal" matches.
        db.execSQL("UPDATE abstracts SET sub_type = '' WHERE abstract_id = 202");
        db.close();
        Intent intent = new Intent(app(), SearchAbstracts.class).putExtra("searchType", "titles");
        SearchAbstracts screen = Robolectric.buildActivity(SearchAbstracts.class, intent).setup().get();

        // A term of spaces only gives no rows.
        assertEquals(0, search(screen, "   ").getAdapter().getCount());
        ListView list = search(screen, "algal");
        View row = list.getAdapter().getView(0, null, list);
        // An empty sub_type hides the label instead of showing it blank.
        assertEquals(View.GONE, row.findViewById(R.id.subTypeLabel).getVisibility());
    }

    @Test
    public void dateTimeFormatsHoursAndDates() {
        // The fraction is read as minute digits: 13.3 gives 1:30 PM, 11.45 gives 11:45 AM, and
        // whole hours such as 9.0 drop the minutes. Hour 0 reads as 12 AM.
        assertEquals("1:30 PM", DateTime.formatTime(13.3));
        assertEquals("11:45 AM", DateTime.formatTime(11.45));
        assertEquals("9 AM", DateTime.formatTime(9.0));
        assertEquals("12 AM", DateTime.formatTime(0.0));
        assertEquals("11:59 PM", DateTime.formatTime("23.59"));
        assertEquals("Monday, January 05", DateTime.formatDate("01/05/2026"));
        assertEquals("Jan 05", DateTime.getFromattedProgramDate("01/05/2026"));
        assertEquals("Mon", DateTime.formatDateDay("01/05/2026"));
        assertEquals("", DateTime.formatDateDay(null));
        // Text that cannot be parsed gives null from formatDate, while formatDateDay returns an
        // empty string for null.
        assertNull(DateTime.formatDate("soon"));
        assertEquals("Monday, January 05", DateTime.capitalizeDate("MONDAY, JANUARY 05"));
        assertTrue(DateTime.isSameDate(new SimpleDateFormat("MMM dd").format(new Date())));
    }

    private static FilterActivity openFilter(ProgramsActivity programs) throws Exception {
        // Taps the programme's filter control and waits for FilterActivity to be requested.
        programs.findViewById(R.id.filter).performClick();
        return open(FilterActivity.class);
    }

    private static void closeFilter(ProgramsActivity programs, FilterActivity filter) {
        assertTrue(filter.isFinishing());
        // Replays the filter's result code and intent into the programme screen, matched by the
        // filter's own intent.
        shadowOf(programs).receiveResult(filter.getIntent(), shadowOf(filter).getResultCode(),
                shadowOf(filter).getResultIntent());
    }

    private static List<String> names(RecyclerView rows) {
        List<String> names = new ArrayList<>();
        // Only laid-out children are read, in screen order, so rows scrolled out or not yet bound
        // are missing.
        for (int i = 0; i < rows.getChildCount(); i++) {
            names.add(((TextView) rows.getChildAt(i).findViewById(R.id.text_filter_name)).getText().toString());
        }
        return names;
    }

    private static View row(RecyclerView rows, String name) {
        // An absent name gives indexOf -1, and getChildAt then returns null.
        return rows.getChildAt(names(rows).indexOf(name));
    }

    private static ListView search(SearchAbstracts screen, String term) {
        ((EditText) screen.findViewById(R.id.search)).setText(term);
        return screen.findViewById(R.id.abstracts_list);
    }

    private static String rowText(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.title)).getText() + "\n"
                + ((TextView) row.findViewById(R.id.sectionLabel)).getText();
    }

    /**
     * Fills only the id, name, date and decimal-hour times. Any other column of the sessions table
     * keeps its default.
     */
    private static void insertSession(SQLiteDatabase db, int id, String name, String date, double start, double end) {
        ContentValues session = new ContentValues();
        session.put("ssn_id", id);
        session.put("name", name);
        session.put("date", date);
        session.put("start_time", start);
        session.put("end_time", end);
        db.insert("sessions", null, session);
    }

    /** The server's programme, read into the app's tables by the app's own loaders. */
    private static void loadTables() {
        // The tests read the tables right after this call, so each loader must have written its
        // table by the time it returns.
        SessionQuery.retrieveSessionsAsync(app());
        AbstractQuery.retrieveAbstractsAsync(app());
        ParticipantsQuery.retrieveParticipantsAsync(app());
        AffiliateQuery.retrieveAffiliatesAsync(app());
    }

    /** The date of the stub conference's day n; day 1 is today. */
    private static String day(int n) {
        // day(1) is today and day(2) is tomorrow, in the MM/dd/yyyy form used by the sessions
        // table.
        return LocalDate.now().plusDays(n - 1).format(DateTimeFormatter.ofPattern("MM/dd/yyyy"));
    }

    private static List<String> sessionNames(List<SessionsModel> sessions) {
        return sessions.stream().map(SessionsModel::getName).collect(Collectors.toList());
    }

    private static List<Integer> ids(List<AbstractsModel> rows) {
        // Keeps the query's order, which the search assertions compare.
        return rows.stream().map(AbstractsModel::getAbstract_id).collect(Collectors.toList());
    }

    private static Set<String> set(String... values) {
        // A HashSet makes the comparison ignore order and duplicates.
        return new HashSet<>(asList(values));
    }
}
