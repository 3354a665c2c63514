/*
 * Robolectric tests that start the app against the stub server and check where each drawer entry
 * and grid tile leads, how config flags and a stored login change those entries, that the social
 * entries load the configured pages, and that feedback and poster votes reach the server and the
 * vote record correctly. Two more tests feed edited plists to the Config and CommonPlist parsers
 * through a wrapped context. The helpers work on whatever dialog was shown last: submit types into
 * it and presses its positive button. opened drains earlier activity intents, runs a tap, and
 * describes the activity or dialog that the tap produced.
 */
package com.renviro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.renviro.Util.CommonPlist;
import com.renviro.Util.Config;
import com.renviro.Util.PreferenceStore;
import com.renviro.View.BaseActivity;
import com.renviro.View.ImageWebViewer;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;
import java.util.TreeSet;

/** The drawer, the classic view's grid, the social pages, feedback and poster voting. */
public class ClassicViewTest extends AppTest {

    /**
     * Taps every drawer entry in turn and records "name: result" from opened. It then taps every
     * grid tile and checks that the tiles give the same results as the drawer, apart from the
     * drawer's first entry.
     */
    @Test
    public void drawerAndGridOpenEveryEntry() throws Exception {
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        BaseActivity programs = startApp();
        List<String> drawer = new ArrayList<>();
        for (int name : drawerEntries(programs)) {
            // Each drawer entry is an int string resource. opened drains earlier intents before
            // the tap, so each result reflects only this tap.
            drawer.add(programs.getString(name) + ": " + opened(() -> clickDrawerItem(programs, name)));
        }
        // Entries that start an activity read as the short class name, the title extra and the url
        // extra when one is set. Entries that show a progress dialog read "downloading", and
        // entries that show an alert dialog read its title.
        assertEquals(Arrays.asList("Classic View: LandingPageActivity Schedule", "Schedule: ProgramsActivity Schedule",
                "Search: SearchAbstracts Search", "Happening Now: HappeningNow Happening Now",
                "My Schedule: MySchedule My Schedule", "Posters: ScheduleList Posters", "E-Posters: EPosters E-Posters",
                "Travel Awardees: TravelAwardees Travel Awardees", "Attendees: Affiliates Attendees",
                "Speakers: Affiliates Speakers", "Networking: ScheduleList Networking", "Info: GeneralInfo Info",
                "Maps: downloading", "Sponsors: downloading", "Notes: Notes Notes",
                "Notifications: Notifications Notifications", "Facebook: ImageWebViewer Facebook https://www.facebook.com/",
                "Twitter: ImageWebViewer Twitter https://twitter.com/", "Feedback: Feedback", "Poster Voting: Poster Voting"), drawer);

        // The grid offers the same entries but the classic view itself.
        clickDrawerItem(programs, R.string.classic);
        GridView grid = open(LandingPageActivity.class).findViewById(R.id.gridView);
        Set<String> tiles = new TreeSet<>();
        // Each tile is built straight from the adapter with a null convertView, so no layout pass
        // is needed. The position is passed as both position and id.
        for (int i = 0; i < grid.getCount(); i++) {
            View tile = grid.getAdapter().getView(i, null, grid);
            int position = i;
            tiles.add(((TextView) tile.findViewById(R.id.label)).getText() + ": "
                    + opened(() -> grid.performItemClick(tile, position, position)));
        }
        // Drawer lines after Classic View are put into tile form by uppercasing the part before
        // the colon. For example, "Info: GeneralInfo Info" becomes "INFO: GeneralInfo Info".
        Set<String> entries = new TreeSet<>();
        for (String entry : drawer.subList(1, drawer.size())) {
            entries.add(entry.substring(0, entry.indexOf(':')).toUpperCase() + entry.substring(entry.indexOf(':')));
        }
        // Both sides are TreeSets, so tile order does not matter, only the label and result pairs.
        assertEquals(entries, tiles);
    }

    /**
     * With networking and voting switched off and the Facebook url blank, those entries vanish
     * from both the drawer and the grid. The stored email, password and affiliate id make Logout
     * the last entry of each.
     */
    @Test
    public void flagsAndLoginStateChooseTheEntries() throws Exception {
        Config config = Config.getInstance(app());
        config.show_networking = false;
        config.show_voting = false;
        config.facebook_url = "";
        PreferenceStore.saveEmail(app(), "ada.rivers@example.org");
        PreferenceStore.savePassword(app(), "stub-pass");
        PreferenceStore.saveAffId(app(), 1);
        BaseActivity programs = startApp();
        List<String> drawer = names(programs);
        assertTrue(drawer.contains("Speakers"));
        assertFalse(drawer.contains("Networking") || drawer.contains("Poster Voting") || drawer.contains("Facebook"));
        assertEquals("Logout", drawer.get(drawer.size() - 1));

        clickDrawerItem(programs, R.string.classic);
        LandingPageActivity landing = open(LandingPageActivity.class);
        GridView grid = landing.findViewById(R.id.gridView);
        List<String> tiles = labels(grid);
        assertTrue(tiles.contains("SPEAKERS"));
        assertFalse(tiles.contains("NETWORKING") || tiles.contains("POSTER VOTING") || tiles.contains("FACEBOOK"));
        assertEquals("LOGOUT", tiles.get(tiles.size() - 1));

        // Logging out from the grid takes the entry away from the grid; from the drawer, from the drawer.
        grid.performItemClick(null, tiles.size() - 1, 0);
        // labels rebuilds every tile from the adapter, so it sees the grid after the Logout tap
        // has changed its entries.
        assertFalse(labels(grid).contains("LOGOUT"));
        // The drawer is checked separately because logging out from the grid only changed the
        // grid.
        clickDrawerItem(programs, R.string.action_logout);
        assertFalse(names(programs).contains("Logout"));
    }

    /**
     * Each social entry must open ImageWebViewer titled with the entry's name and load the url
     * held in Config for that page.
     */
    @Test
    public void socialEntriesShowTheConfiguredPages() throws Exception {
        BaseActivity programs = startApp();
        for (int page : new int[]{R.string.facebook, R.string.twitter}) {
            clickDrawerItem(programs, page);
            ImageWebViewer viewer = open(ImageWebViewer.class);
            assertEquals(app().getString(page), viewer.getSupportActionBar().getTitle());
            String url = page == R.string.facebook ? Config.getInstance(app()).facebook_url : Config.getInstance(app()).twitter_url;
            assertEquals(url, shadowOf((WebView) viewer.findViewById(R.id.webView)).getLastLoadedUrl());
        }
    }

    @Test
    public void feedbackPostsTheTextWithTheDevice() throws Exception {
        BaseActivity programs = startApp();
        // Empty text sends nothing: the API is pointed at a socket that nothing may reach.
        CommonPlist plist = CommonPlist.getInstance(app());
        // The real API url is kept so it can be restored once the silent-socket check is done.
        String api = plist.apiUrl;
        // The socket has a backlog of one and is bound to loopback on a free port. Any connection
        // the app makes would be accepted within the one-second timeout.
        try (ServerSocket silent = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
            plist.apiUrl = "http://127.0.0.1:" + silent.getLocalPort() + "/";
            clickDrawerItem(programs, R.string.feedback);
            submit("");
            silent.setSoTimeout(1000);
            try {
                // accept returns only if the app connected. The timeout exception is the passing
                // path.
                silent.accept();
                throw new AssertionError("empty feedback was sent");
            } catch (SocketTimeoutException expected) {
            }
        }
        // The url is restored so that the second, non-empty submission reaches the stub server.
        plist.apiUrl = api;

        clickDrawerItem(programs, R.string.feedback);
        submit("The maps were a great help");
        // The server is static and shared by every test in the run, so the list may hold other
        // posts. The wait therefore matches on this exact text before the fields are checked.
        List<Map<String, List<String>>> received = server().feedback;
        waitFor(() -> received.stream().anyMatch(f -> f.get("feedback").get(0).equals("The maps were a great help")));
        Map<String, List<String>> sent = received.stream()
                .filter(f -> f.get("feedback").get(0).equals("The maps were a great help")).findFirst().get();
        // The device fields are compared with the values Robolectric reports for the platform, the
        // model and the build.
        assertEquals("android", sent.get("os").get(0));
        assertEquals(Build.VERSION.SDK_INT + "", sent.get("os_version").get(0));
        assertEquals(Build.MODEL, sent.get("device").get(0));
        assertEquals(BuildConfig.VERSION_NAME, sent.get("app_version").get(0));
    }

    /**
     * A3 is accepted and stored in posterVotes. A second A3 is logged as "vote skipped" under the
     * tag "vote" but still shows the thank-you toast. Z9 is refused with a toast naming it and is
     * not stored.
     */
    @Test
    public void votingPostsANumberOnceAndShowsARefusal() throws Exception {
        BaseActivity programs = startApp();
        clickDrawerItem(programs, R.string.poster_voting);
        submit("A3");
        waitFor(() -> votes(programs).contains("A3"));

        // The log is cleared so that the skip check reads only the second submission's lines.
        ShadowLog.clear();
        clickDrawerItem(programs, R.string.poster_voting);
        submit("A3");
        // The check runs right after submit with no wait, so the skip must be decided on the main
        // thread.
        assertTrue(ShadowLog.getLogsForTag("vote").stream().anyMatch(l -> l.msg.equals("vote skipped")));
        assertEquals("Your vote has been submitted. Thank you.", ShadowToast.getTextOfLatestToast());

        clickDrawerItem(programs, R.string.poster_voting);
        submit("Z9");
        waitFor(() -> "There is no poster number Z9".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(votes(programs).contains("Z9"));
    }

    @Test
    public void theGridsVotingKeepsTheSameRecord() throws Exception {
        BaseActivity programs = startApp();
        // This seeds posterVotes in the preferences file named after the package, the same file
        // that votes() reads.
        programs.getSharedPreferences(app().getPackageName(), Context.MODE_PRIVATE).edit()
                .putStringSet("posterVotes", new java.util.HashSet<>(Arrays.asList("A2"))).commit();
        clickDrawerItem(programs, R.string.classic);
        LandingPageActivity landing = open(LandingPageActivity.class);
        GridView grid = landing.findViewById(R.id.gridView);
        // The tile's index in the label list serves as the tap position.
        int voting = labels(grid).indexOf("POSTER VOTING");

        // A number already recorded is not sent again; a refused one is not recorded.
        grid.performItemClick(null, voting, 0);
        submit("A2");
        assertEquals("Your vote has been submitted. Thank you.", ShadowToast.getTextOfLatestToast());
        grid.performItemClick(null, voting, 0);
        submit("Q7");
        waitFor(() -> "There is no poster number Q7".equals(ShadowToast.getTextOfLatestToast()));
        // Only the seeded A2 remains in the set. The repeat was not added again and the refused Q7
        // was not stored.
        assertEquals(1, votes(landing).size());
    }

    @Test
    public void configParsing() throws Exception {
        // Built on the app context, Config reads the shipped raw config.
        Config shipped = new Config(app());
        assertEquals("1", shipped.confId);
        assertTrue(shipped.show_networking && shipped.show_map && shipped.show_sponsor && shipped.affliate_requires_login);

        // The two login keys are optional; a missing required key stops the parse there.
        String xml = raw(R.raw.config);
        // The regex removes each key ending in _requires_login together with its <true/>. Both
        // flags then read false while the other flags still parse.
        Config noLogins = new Config(plist(xml.replaceAll("<key>\\w+_requires_login</key>\\s*<true/>", "")));
        assertFalse(noLogins.eposters_requires_login || noLogins.affliate_requires_login);
        assertTrue(noLogins.show_networking && noLogins.show_sponsor);
        // Without show_speakers, the parse stops at that key: show_attendees is still set, while
        // the flags asserted false keep their default.
        Config noSpeakers = new Config(plist(xml.replaceAll("<key>show_speakers</key>\\s*<true/>", "")));
        assertTrue(noSpeakers.show_attendees);
        assertFalse(noSpeakers.show_speakers || noSpeakers.show_splash_pages || noSpeakers.show_networking);
    }

    @Test
    public void commonPlistParsing() throws Exception {
        CommonPlist shipped = new CommonPlist(app());
        // Each CommonPlist built here rereads the shipped file, independent of the apiUrl that
        // freshInstall sets on the shared instance.
        assertEquals("http://127.0.0.1:8765/", shipped.apiUrl);
        assertEquals("conf_splash_pages", shipped.conf_splash_pages);
        assertEquals("conf_sponsor_url.php", shipped.sponsorUrl);

        // Without the optional keys there are no splash pages, and the key after them is read.
        CommonPlist optionalOut = new CommonPlist(plist(raw(R.raw.common)
                .replaceAll("<key>(reset_password_url|conf_splash_pages)</key>\\s*<string>\\w*</string>", "")));
        assertNull(optionalOut.conf_splash_pages);
        assertNull(optionalOut.resetPasswordUrl);
        assertEquals("conf_sponsor_url.php", optionalOut.sponsorUrl);
    }

    private static String raw(int id) {
        // With "\A" as the delimiter, next() returns the whole resource as one token.
        return new Scanner(app().getResources().openRawResource(id)).useDelimiter("\\A").next();
    }

    /** A context whose raw resources all read as the given plist. */
    private static Context plist(String xml) {
        Resources base = app().getResources();
        // The Resources copy shares the app's assets, metrics and configuration and overrides only
        // openRawResource. Any raw id then returns the given XML, as bytes in the platform default
        // charset.
        Resources resources = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
            @Override
            public InputStream openRawResource(int id) {
                return new ByteArrayInputStream(xml.getBytes());
            }
        };
        // Every other call is forwarded to the app, so the parsers see a normal context.
        return new ContextWrapper(app()) {
            @Override
            public Resources getResources() {
                return resources;
            }
        };
    }

    /**
     * Returns an empty set when no vote has been stored yet.
     */
    static Set<String> votes(Context context) {
        return context.getSharedPreferences(app().getPackageName(), Context.MODE_PRIVATE)
                .getStringSet("posterVotes", new java.util.HashSet<>());
    }

    /** Types the text into the dialog's field and presses its positive button. */
    static void submit(String text) {
        // The latest dialog must be an AlertDialog with a textField, or the cast or lookup fails.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.textField)).setText(text);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // idle runs main-thread work that the click posted. Work done on other threads still needs
        // waitFor.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Like Runnable, but it may throw checked exceptions, as clickDrawerItem and performItemClick
     * callers need.
     */
    private interface Tap {
        void run() throws Exception;
    }

    /** What a tap started: the screen with its title (and page), or the dialog it showed. */
    private static String opened(Tap tap) throws Exception {
        while (shadowOf(app()).getNextStartedActivity() != null) ;
        // Started intents were drained by the loop above. The latest dialog is remembered so that
        // an old dialog is not mistaken for this tap's result.
        Dialog before = ShadowDialog.getLatestDialog();
        tap.run();
        // Only the first intent started after the tap is described.
        Intent next = shadowOf(app()).getNextStartedActivity();
        if (next != null) {
            String url = next.getStringExtra("url");
            // The regex strips everything up to the last dot, so ".View.ImageWebViewer" gives
            // "ImageWebViewer".
            return next.getComponent().getShortClassName().replaceAll(".*\\.", "") + " " + next.getStringExtra("title")
                    + (url == null ? "" : " " + url);
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Getting the same dialog object back as before means the tap showed nothing new.
        if (dialog == before) return "nothing";
        // Dismissed so that the next tap starts with no dialog open.
        dialog.dismiss();
        // Any dialog other than a ProgressDialog is cast to AlertDialog, and its shadow supplies
        // the title.
        return dialog instanceof ProgressDialog ? "downloading" : shadowOf((AlertDialog) dialog).getTitle().toString();
    }

    private static List<String> names(Activity screen) throws Exception {
        List<String> names = new ArrayList<>();
        for (int name : drawerEntries(screen)) names.add(screen.getString(name));
        return names;
    }

    /**
     * Builds each tile fresh from the adapter, so it reflects the grid's current entries.
     */
    private static List<String> labels(GridView grid) {
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < grid.getCount(); i++) {
            labels.add(((TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.label)).getText().toString());
        }
        return labels;
    }
}
