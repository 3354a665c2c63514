/*
 * Drives the schedule, login, appointment and password screens under Robolectric against a stub
 * server, then checks both what the screens show and the agenda the server keeps. The static
 * helpers seed that agenda with a POST to conf_my_agenda (setAgenda), read it back with a GET
 * (agenda), and build appointment JSON dated relative to today, so grouping by day does not depend
 * on when the tests run. Each test seeds an agenda, starts the programme, logs in through the
 * dialog or logInStubUser, and then waits on adapter counts or server text, because the app's
 * requests finish on background threads. afterRequests is for the cases where nothing visible
 * changes to wait for.
 */
package com.renviro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.renviro.DatabaseModel.ProgramModel;
import com.renviro.Util.CommonPlist;
import com.renviro.Util.CommonUtils;
import com.renviro.Util.OwnSubmission;
import com.renviro.Util.PreferenceStore;
import com.renviro.Util.Schedule;
import com.renviro.View.Appointment;
import com.renviro.View.EPosters;
import com.renviro.View.MySchedule;
import com.renviro.View.PresentationDetail;
import com.renviro.View.ProgramsActivity;
import com.renviro.View.ScheduleDetail;
import com.renviro.View.password.PasswordResetActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.Scanner;
import java.util.concurrent.atomic.AtomicBoolean;

/** Login and logout, my schedule, appointments, the password screens and the schedule's stars (issue 9). */
public class MyScheduleTest extends AppTest {

    /**
     * The query string shared by the agenda's GET and POST; it carries the stub's keys and
     * affiliate 1, the same affiliate the login test expects after a successful login.
     */
    static final String KEYS = "?assoc_id=1&conf_id=1&api_key=stub-key&aff_id=1";

    /** The user's agenda as the stub server keeps it. */
    static String agenda() throws Exception {
        try (InputStream in = new URL(CommonPlist.getInstance(app()).apiUrl + "conf_my_agenda" + KEYS).openStream()) {
            // The \\A delimiter matches only at the start of input, so next() returns the whole
            // reply as one string.
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }

    /** Waits until the requests the app has started so far have come back to the screen. */
    static void afterRequests() throws Exception {
        // SERIAL_EXECUTOR runs its tasks one at a time in the order they were queued, so this
        // marker only sets the flag after every task queued on it before; idling the main looper
        // then delivers their results to the screen.
        AtomicBoolean done = new AtomicBoolean();
        AsyncTask.SERIAL_EXECUTOR.execute(() -> done.set(true));
        waitFor(done::get);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * setDoOutput makes HttpURLConnection send a POST; reading the response code is what completes
     * the request, and the code is returned for the caller to check.
     */
    static int post(String path, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(CommonPlist.getInstance(app()).apiUrl + path).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        return c.getResponseCode();
    }

    /**
     * Replaces the server's whole agenda; each argument is pasted in as raw JSON array contents,
     * so "1,8" becomes "fav_ssn":[1,8] and "" gives an empty array. Asserting 200 stops the test
     * at once if the stub refused the seed.
     */
    public static void setAgenda(String ssn, String sub, String own) throws Exception {
        assertEquals(200, post("conf_my_agenda" + KEYS, "{\"fav_ssn\":[" + ssn + "],\"fav_sub\":[" + sub + "],\"own_ssn\":[" + own + "]}"));
    }

    static String day(int offset) {
        // Today plus offset whole days in the app's MM/dd/yyyy form; the long literal keeps the
        // product in long arithmetic, e.g. offset 2 adds 172800000 ms.
        return new SimpleDateFormat("MM/dd/yyyy", Locale.US).format(new Date(System.currentTimeMillis() + offset * 86400000L));
    }

    static String appointment(String name) {
        // Times use the dotted hour.minute form. Tests look for this exact string in the server's
        // agenda, so the app must save an appointment with the same field order and spacing.
        return "{\"name\":\"" + name + "\",\"desc\":\"\",\"start_date\":\"" + day(0) + "\",\"start_time\":\"15.00\",\"end_time\":\"15.30\"}";
    }

    /** Opens My Schedule from the programme's drawer. */
    static MySchedule openMySchedule(ProgramsActivity programme) throws Exception {
        clickDrawerItem(programme, R.string.my_schedule);
        return open(MySchedule.class);
    }

    /**
     * Empty strings are passed on purpose, to bring up the dialog's field errors.
     */
    static void tapLogin(Dialog dialog, String email, String password) {
        ((EditText) dialog.findViewById(R.id.email)).setText(email);
        ((EditText) dialog.findViewById(R.id.password)).setText(password);
        dialog.findViewById(R.id.login_btn).performClick();
    }

    static String error(Dialog dialog, int field) {
        CharSequence error = ((TextView) dialog.findViewById(field)).getError();
        // Turning the error into a String lets assertEquals compare it with a string resource;
        // null means the field has no error.
        return error == null ? null : error.toString();
    }

    static View row(ListView list, int position) {
        // Builds a fresh row view from the adapter instead of reading a laid-out child, so rows
        // that are off screen or not yet laid out can still be clicked.
        return list.getAdapter().getView(position, null, list);
    }

    static int position(ListView sessions, int ssnId) {
        // ssnId must be in the list: the loop has no stop condition of its own.
        for (int i = 0; ; i++) {
            if (((ProgramModel) sessions.getAdapter().getItem(i)).getSsn_id() == ssnId) return i;
        }
    }

    @Test
    public void loginDialogStoresTheUserAndLogoutClearsIt() throws Exception {
        // One appointment today, so a successful login leaves exactly one day in the list.
        setAgenda("", "", appointment("Coffee with Ben"));
        ProgramsActivity programme = startApp();
        MySchedule mySchedule = openMySchedule(programme);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        // The checks go from an empty email, to an empty password, to a password the dialog
        // rejects by itself, to one only the server refuses; the user must still be logged out
        // after all of them.
        tapLogin(dialog, "", "");
        assertEquals(mySchedule.getString(R.string.error), error(dialog, R.id.email));
        tapLogin(dialog, "ada.rivers@example.org", "");
        assertEquals(mySchedule.getString(R.string.error), error(dialog, R.id.password));
        tapLogin(dialog, "ada.rivers@example.org", "abc");
        assertEquals(mySchedule.getString(R.string.error_invalid_password), error(dialog, R.id.password));
        tapLogin(dialog, "ada.rivers@example.org", "wrong-pass");
        waitFor(dialog::isShowing);
        assertEquals(mySchedule.getString(R.string.error_incorrect_password), error(dialog, R.id.password));
        assertFalse(CommonUtils.isLoggedIn(app()));

        // The stub accepts this password; the day list reaching one row shows the agenda was
        // fetched after the login.
        tapLogin(dialog, "ada.rivers@example.org", "stub-pass");
        ListView days = mySchedule.findViewById(R.id.listView);
        waitFor(() -> days.getAdapter().getCount() == 1);
        assertEquals(1, PreferenceStore.getAffId(app()));
        assertEquals("Ada", PreferenceStore.getFirstName(app()));
        assertTrue(drawerEntries(mySchedule).contains(R.string.action_logout));

        clickDrawerItem(mySchedule, R.string.action_logout);
        assertFalse(CommonUtils.isLoggedIn(app()));
        assertEquals("", PreferenceStore.getEmail(app()));
        assertFalse(drawerEntries(mySchedule).contains(R.string.action_logout));
        // The schedule stays cleared when My Schedule reads it again; there the user logs in again.
        MySchedule again = openMySchedule(programme);
        assertTrue(Schedule.getInstance(app()).getOwnSubmissions().isEmpty());
        tapLogin(ShadowDialog.getLatestDialog(), "ada.rivers@example.org", "stub-pass");
        ListView list = again.findViewById(R.id.listView);
        waitFor(() -> list.getAdapter().getCount() == 1);

        // The classic grid's logout tile, the last one, clears the same.
        clickDrawerItem(programme, R.string.classic);
        // The logout tile is taken to be the grid's last item, so a tile added after it would
        // change what this click does.
        GridView tiles = open(LandingPageActivity.class).findViewById(R.id.gridView);
        shadowOf(tiles).performItemClick(tiles.getAdapter().getCount() - 1);
        assertFalse(CommonUtils.isLoggedIn(app()));
        openMySchedule(programme);
        assertTrue(Schedule.getInstance(app()).getOwnSubmissions().isEmpty());
    }

    @Test
    public void myScheduleListsTheDaysAndEachItemOpensItsScreen() throws Exception {
        // Session 1, submission 401 and an appointment today; the stub's programme puts the
        // keynote today and the submission tomorrow, giving two days.
        setAgenda("1", "{\"sub_id\":401}", appointment("Coffee with Ben"));
        ProgramsActivity programme = startApp();
        // The programme is loaded first, so the agenda's ids have sessions and submissions to
        // match against.
        refresh(programme);
        logInStubUser();
        ListView days = openMySchedule(programme).findViewById(R.id.listView);
        waitFor(() -> days.getAdapter().getCount() == 2);

        // A day opens another MySchedule listing that day; position 0 of that list is the day's
        // header, so items start at 1.
        shadowOf(days).performItemClick(0);
        ListView today = open(MySchedule.class).findViewById(R.id.listView);
        waitFor(() -> today.getAdapter().getCount() == 3); // the day's header, the keynote, the appointment
        shadowOf(today).performItemClick(1);
        assertEquals("Opening Keynote", open(ScheduleDetail.class).getIntent().getStringExtra("titleText"));
        shadowOf(today).performItemClick(2);
        // The form gets the whole appointment as a Serializable extra.
        OwnSubmission own = (OwnSubmission) open(Appointment.class).getIntent().getSerializableExtra("submission");
        assertEquals("Coffee with Ben", own.getName());

        shadowOf(days).performItemClick(1);
        ListView tomorrow = open(MySchedule.class).findViewById(R.id.listView);
        waitFor(() -> tomorrow.getAdapter().getCount() == 2);
        shadowOf(tomorrow).performItemClick(1);
        // The talk's screen receives the submission's id under "abstractId".
        assertEquals(401, open(PresentationDetail.class).getIntent().getIntExtra("abstractId", 0));
    }

    @Test
    public void anItemWithoutATimeStaysUnderItsDay() throws Exception {
        // the keynote today, the policy workshop two days on, and an appointment today with no time
        setAgenda("1,8", "", "{\"name\":\"Call home\",\"desc\":\"\",\"start_date\":\"" + day(0) + "\"}");
        ProgramsActivity programme = startApp();
        refresh(programme);
        logInStubUser();
        ListView days = openMySchedule(programme).findViewById(R.id.listView);
        // Waiting for at least two rather than exactly two lets an extra day, such as a separate
        // group for the untimed item, fail the assertion below instead of timing out.
        waitFor(() -> days.getAdapter().getCount() >= 2);
        assertEquals(2, days.getAdapter().getCount());
    }

    static void pick(Appointment form, int field, int hour, int minute) {
        form.findViewById(field).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        // Only a time picker gets the given hour and minute; a date picker is confirmed as it
        // opens. Both kinds are AlertDialogs, which is why the cast for the positive button holds.
        // The idle lets the field's listener run.
        if (picker instanceof TimePickerDialog) ((TimePickerDialog) picker).updateTime(hour, minute);
        ((android.app.AlertDialog) picker).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String save(Appointment form) {
        // Returns the error label's text, which carries the form's validation message after a
        // refused save.
        shadowOf(form).clickMenuItem(R.id.action_save);
        return ((TextView) form.findViewById(R.id.errorLabel)).getText().toString();
    }

    /** The user comes back to a screen: it resumes. */
    static void backTo(android.app.Activity activity) {
        // Calls onResume directly, so the screen reloads as on a return without driving the rest
        // of the lifecycle.
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnResume(activity);
    }

    @Test
    public void appointmentIsAddedEditedAndDeletedWithTheSchedule() throws Exception {
        // An empty agenda, so the new appointment is its only item.
        setAgenda("", "", "");
        logInStubUser();
        MySchedule mySchedule = openMySchedule(startApp());
        shadowOf(mySchedule).clickMenuItem(R.id.action_add);
        Appointment form = open(Appointment.class);
        // With nothing typed, the subject is the error reported first.
        assertEquals("Subject is required", save(form));
        ((EditText) form.findViewById(R.id.subjectField)).setText("Coffee with Ben");
        // Confirms the date the picker opens with; the agenda check below expects today.
        pick(form, R.id.startDateField, 0, 0);
        pick(form, R.id.startTimeField, 15, 0);
        // An end before the start must be refused before anything is sent.
        pick(form, R.id.endTimeField, 14, 30);
        assertEquals("End time must be after start time", save(form));
        pick(form, R.id.endTimeField, 15, 30);
        save(form);
        waitFor(form::isFinishing);
        // The agenda is passed as the message, so a failure shows what the server holds.
        assertTrue(agenda(), agenda().contains(appointment("Coffee with Ben")));

        // Back on My Schedule, the day shows; the appointment opens from that day's list.
        backTo(mySchedule);
        ListView days = mySchedule.findViewById(R.id.listView);
        assertEquals(1, days.getAdapter().getCount());
        shadowOf(days).performItemClick(0);
        MySchedule day = open(MySchedule.class);
        ListView today = day.findViewById(R.id.listView);
        waitFor(() -> today.getAdapter().getCount() == 2);
        // Row 1, after the day's header, is the appointment.
        shadowOf(today).performItemClick(1);
        form = open(Appointment.class);
        ((EditText) form.findViewById(R.id.subjectField)).setText("Tea with Ben");
        save(form);
        waitFor(form::isFinishing);
        assertTrue(agenda(), agenda().contains(appointment("Tea with Ben")));
        // Editing replaces the appointment rather than adding a second one.
        assertFalse(agenda().contains("Coffee"));

        backTo(day);
        shadowOf(today).performItemClick(1);
        form = open(Appointment.class);
        shadowOf(form).clickMenuItem(R.id.action_delete);
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(form::isFinishing);
        // Deleting the only appointment leaves own_ssn empty on the server.
        assertTrue(agenda(), agenda().contains("\"own_ssn\":[]"));
    }

    @Test
    public void passwordLinksPostResetAndChangeRequests() throws Exception {
        openMySchedule(startApp());
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.resetPassword).performClick();
        PasswordResetActivity reset = open(PasswordResetActivity.class);
        ((EditText) reset.findViewById(R.id.email)).setText("nobody@example.org");
        // An unknown email leaves nothing visible to wait for, so the test waits for the requests
        // themselves and then checks the change form stayed hidden.
        reset.findViewById(R.id.button_reset).performClick();
        afterRequests();
        assertEquals(View.GONE, reset.findViewById(R.id.changePassword).getVisibility());
        ((EditText) reset.findViewById(R.id.email)).setText("ada.rivers@example.org");
        reset.findViewById(R.id.button_reset).performClick();
        // A known email shows the change form on the same screen; the first back press below goes
        // back to the reset form.
        waitFor(() -> reset.findViewById(R.id.changePassword).getVisibility() == View.VISIBLE);
        reset.onBackPressed(); // back to the reset form
        assertFalse(reset.isFinishing());
        reset.onBackPressed();
        assertTrue(reset.isFinishing());

        // The change form shown after a reset sends the typed email, and stays open when refused.
        dialog.findViewById(R.id.resetPassword).performClick();
        PasswordResetActivity typed = open(PasswordResetActivity.class);
        ((EditText) typed.findViewById(R.id.email)).setText("ada.rivers@example.org");
        typed.findViewById(R.id.button_reset).performClick();
        waitFor(() -> typed.findViewById(R.id.changePassword).getVisibility() == View.VISIBLE);
        ((EditText) typed.findViewById(R.id.old_password)).setText("wrong-pass");
        ((EditText) typed.findViewById(R.id.new_password)).setText("new-pass");
        // The old password is wrong, so the screen must stay open once the request has returned.
        typed.findViewById(R.id.button_change).performClick();
        afterRequests();
        assertFalse(typed.isFinishing());
        ((EditText) typed.findViewById(R.id.old_password)).setText("stub-pass");
        typed.findViewById(R.id.button_change).performClick();
        waitFor(typed::isFinishing);

        // The finally block sets the stub user's password back on the server even when a check
        // fails, since the other tests log in with it.
        try {
            // The dialog's own change link sets the password back.
            ((EditText) dialog.findViewById(R.id.email)).setText("ada.rivers@example.org");
            dialog.findViewById(R.id.changePassword).performClick();
            PasswordResetActivity change = open(PasswordResetActivity.class);
            ((EditText) change.findViewById(R.id.old_password)).setText("new-pass");
            ((EditText) change.findViewById(R.id.new_password)).setText("stub-pass");
            change.findViewById(R.id.button_change).performClick();
            waitFor(change::isFinishing);
            // A 200 from the login with the original password shows the change went through.
            assertEquals(200, post("conf_affiliate_login?assoc_id=1&conf_id=1&api_key=stub-key&email=ada.rivers@example.org&pass=stub-pass", ""));
        } finally {
            post("conf_affiliate_reset?assoc_id=1&email=ada.rivers@example.org&old_pass=new-pass&new_pass=stub-pass", "");
        }
    }

    @Test
    public void starsAndAddButtonsChangeTheSchedulesTheServerKeeps() throws Exception {
        setAgenda("", "", appointment("Coffee with Ben"));
        ProgramsActivity programme = startApp();
        refresh(programme);
        ListView sessions = programme.findViewById(R.id.listView);
        // More than one row means the refreshed programme has arrived.
        waitFor(() -> sessions.getAdapter().getCount() > 1);
        // The keynote's row is looked up by session id rather than taken at a fixed position.
        int keynote = position(sessions, 1);

        // Logged out, the star asks for the login on My Schedule.
        row(sessions, keynote).findViewById(R.id.schedule_star).performClick();
        // Logged out, the star changes nothing and instead starts My Schedule for the login.
        assertEquals(MySchedule.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
        // Logged in on another screen, the star keeps what the server had.
        clickDrawerItem(programme, R.string.eposters);
        open(EPosters.class);
        tapLogin(ShadowDialog.getLatestDialog(), "ada.rivers@example.org", "stub-pass");
        // Own submissions appearing shows the login fetched the server's agenda, so the star's
        // save below starts from it.
        waitFor(() -> !Schedule.getInstance(app()).getOwnSubmissions().isEmpty());
        row(sessions, keynote).findViewById(R.id.schedule_star).performClick();
        waitFor(() -> agenda().contains("\"fav_ssn\":[1]"));
        // The appointment outlives the star's save, so the star adds to the fetched agenda rather
        // than sending only the new session.
        assertTrue(agenda().contains("Coffee with Ben"));

        // The detail of session 2 lists its abstracts; the first one's star adds submission 201.
        shadowOf(sessions).performItemClick(position(sessions, 2));
        ScheduleDetail session = open(ScheduleDetail.class);
        ListView abstracts = session.findViewById(R.id.listView);
        row(abstracts, 0).findViewById(R.id.schedule_star).performClick();
        waitFor(() -> agenda().contains("\"fav_sub\":[{\"sub_id\":201}]"));

        shadowOf(abstracts).performItemClick(1);
        PresentationDetail talk = open(PresentationDetail.class);
        talk.findViewById(R.id.add_mySchedule).performClick();
        waitFor(() -> agenda().contains("{\"sub_id\":202}"));
        // Adding a talk from its detail screen keeps the session starred earlier.
        assertTrue(agenda().contains("\"fav_ssn\":[1]"));
    }

    @Test
    public void fetchedAgendaIsSavedAndReloaded() throws Exception {
        // fav_sub mixes an object with r_uid, one without, and a bare number.
        setAgenda("3", "{\"sub_id\":202,\"r_uid\":2003},{\"sub_id\":201},7", appointment("Coffee with Ben"));
        logInStubUser();
        Schedule schedule = Schedule.getInstance(app());
        assertTrue(schedule.retrieveSynchronously(app()));
        assertTrue(schedule.hasSubmission(0, 0)); // a bare number stands for an empty submission

        // A new Schedule rather than the shared instance, so reload can only read what
        // retrieveSynchronously saved.
        Schedule reloaded = new Schedule();
        reloaded.reload(app());
        assertEquals(Arrays.asList(3), reloaded.getSessions());
        assertTrue(reloaded.hasSubmission(202, 2003));
        assertTrue(reloaded.hasSubmission(201, null));
        assertEquals("Coffee with Ben", reloaded.getOwnSubmissions().get(0).getName());
        assertEquals(schedule.getOwnSubmissions(), reloaded.getOwnSubmissions());

        // With the server out of reach the reload fails; the last reply is not read again.
        CommonPlist.getInstance(app()).apiUrl = "http://127.0.0.1:1/";
        assertFalse(schedule.retrieveSynchronously(app()));
    }

    @Test
    public void loggedInNeedsEmailPasswordAndAffiliate() {
        assertFalse(CommonUtils.isLoggedIn(app()));
        logInStubUser();
        assertTrue(CommonUtils.isLoggedIn(app()));
        // An affiliate id of -1 counts as no affiliate.
        PreferenceStore.saveAffId(app(), -1);
        assertFalse(CommonUtils.isLoggedIn(app()));
        logInStubUser();
        PreferenceStore.savePassword(app(), "");
        assertFalse(CommonUtils.isLoggedIn(app()));
        logInStubUser();
        PreferenceStore.saveEmail(app(), "");
        assertFalse(CommonUtils.isLoggedIn(app()));
    }
}
