/*
 * Exercises the e-poster screen: login through its dialog when no credentials are stored, the
 * poster list loaded from the stub server, opening a poster as a PDF, closing the dialog, logout
 * from the drawer, and the category filters. Logged-in state comes from PreferenceStore, so tests
 * that save an email, password and affiliation id get no dialog at all, and the dialog field stays
 * null. The filter helpers click a menu item, flush the fragment manager so the dialog fragment
 * tagged "filter" exists, and read its list. titles() renders every row and joins the titles into
 * one string, so order and contents are compared together.
 */
package com.renviro.View;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;

import com.renviro.AppTest;
import com.renviro.R;
import com.renviro.Services.AbstractQuery;
import com.renviro.Util.PreferenceStore;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

public class EPostersTest extends AppTest {

    @Test
    public void ePostersFromTheDrawerAfterLoginOpenAPoster() throws Exception {
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        ResolveInfo pdfViewer = new ResolveInfo();
        pdfViewer.activityInfo = new android.content.pm.ActivityInfo();
        pdfViewer.activityInfo.packageName = "viewer";
        pdfViewer.activityInfo.name = "viewer.Pdf";
        // The viewer is made resolvable by registering a ResolveInfo for this exact intent shape,
        // ACTION_VIEW with the PDF type.
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW).setType("application/pdf"), pdfViewer);

        ProgramsActivity programs = startApp();
        // Drawer position 9 opens EPosters.
        programs.drawer.setSelection(9, true);
        EPosters ePosters = open(EPosters.class);

        // e-posters require login here: the dialog comes first
        ((EditText) ePosters.dialog.findViewById(R.id.email)).setText("ada.rivers@example.org");
        ((EditText) ePosters.dialog.findViewById(R.id.password)).setText("stub-pass");
        ePosters.dialog.findViewById(R.id.login_btn).performClick();

        ListView list = ePosters.findViewById(R.id.listView);
        waitFor(() -> list.getAdapter().getCount() > 0);
        assertEquals("[Biochar for Heavy-metal Soils, Low-cost Sensors for Nitrate Monitoring, Urban Particulate Matter Maps]", titles(ePosters));

        // Row index 2 is the third title in the order asserted above.
        list.performItemClick(null, 2, 2);
        // peekNextStartedActivity does not consume the intent, so the next line still receives it.
        waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null);
        Intent view = shadowOf(app()).getNextStartedActivity();
        assertEquals("application/pdf", view.getType());
        File file = new File(app().getFilesDir(), "pdfs/" + view.getData().getLastPathSegment());
        assertTrue(new String(Files.readAllBytes(file.toPath())).contains("E-poster 301"));
    }

    @Test
    public void closingTheLoginDialogLeavesTheScreen() throws Exception {
        EPosters ePosters = Robolectric.buildActivity(EPosters.class).setup().get();
        // No credentials are stored, so the login dialog shows as soon as the screen is set up.
        assertTrue(ePosters.dialog.isShowing());
        ePosters.dialog.findViewById(R.id.close_btn).performClick();
        assertTrue(ePosters.isFinishing());
    }

    @Test
    public void loggedInUserGetsTheListAndLogoutClosesTheScreen() throws Exception {
        PreferenceStore.saveEmail(app(), "ada.rivers@example.org");
        PreferenceStore.savePassword(app(), "stub-pass");
        PreferenceStore.saveAffId(app(), 1);
        EPosters ePosters = Robolectric.buildActivity(EPosters.class).setup().get();
        // With credentials already stored, the login dialog is never created.
        assertNull(ePosters.dialog);
        ListView list = ePosters.findViewById(R.id.listView);
        waitFor(() -> list.getAdapter().getCount() == 3);

        // Drawer position 18 here logs out: the screen finishes and the stored affiliation id
        // falls back to -1.
        ePosters.drawer.setSelection(18, true);
        assertTrue(ePosters.isFinishing());
        assertEquals(-1, PreferenceStore.getAffId(app()));
    }

    @Test
    public void filtersNarrowTheListByPrimaryAndSecondaryCategoryAndClear() throws Exception {
        // the refresh fills the abstracts table the categories come from
        AbstractQuery.retrieveAbstractsAsync(app());
        PreferenceStore.saveEmail(app(), "ada.rivers@example.org");
        PreferenceStore.savePassword(app(), "stub-pass");
        PreferenceStore.saveAffId(app(), 1);
        EPosters ePosters = Robolectric.buildActivity(EPosters.class).setup().get();
        ListView list = ePosters.findViewById(R.id.listView);
        waitFor(() -> list.getAdapter().getCount() == 3);

        showFilter(ePosters, R.id.action_filter_second).performItemClick(null, 0, 0); // Monitoring, Remediation
        assertEquals("[Low-cost Sensors for Nitrate Monitoring, Urban Particulate Matter Maps]", titles(ePosters));

        ListView choices = showFilter(ePosters, R.id.action_filter);
        // Three primary categories. Picking index 2 narrows the list already filtered by the
        // secondary category, so the two filters combine and leave one poster.
        assertEquals(3, choices.getCount());
        choices.performItemClick(null, 2, 2); // Air, Soil, Water
        assertEquals("[Low-cost Sensors for Nitrate Monitoring]", titles(ePosters));

        showFilter(ePosters, R.id.action_filter);
        DialogFragment dialog = filterDialog(ePosters);
        Toolbar toolbar = dialog.getView().findViewById(R.id.filters_toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.action_clear, 0);
        ePosters.getSupportFragmentManager().executePendingTransactions();
        // Clearing from the primary filter's toolbar restores the list as the secondary filter
        // alone left it, so the secondary choice survives the clear.
        assertEquals("[Low-cost Sensors for Nitrate Monitoring, Urban Particulate Matter Maps]", titles(ePosters));
        assertFalse(dialog.isAdded());
    }

    private static ListView showFilter(EPosters ePosters, int menuId) {
        shadowOf(ePosters).clickMenuItem(menuId);
        // Transactions are executed at once so that the dialog fragment is attached and its view
        // exists before it is looked up.
        ePosters.getSupportFragmentManager().executePendingTransactions();
        return filterDialog(ePosters).getView().findViewById(R.id.filtersList);
    }

    private static DialogFragment filterDialog(EPosters ePosters) {
        return (DialogFragment) ePosters.getSupportFragmentManager().findFragmentByTag("filter");
    }

    private static String titles(EPosters ePosters) {
        ListView list = ePosters.findViewById(R.id.listView);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is inflated afresh with a null convertView, and the title is read from its
            // eposter_title view.
            titles.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.eposter_title)).getText().toString());
        }
        return titles.toString();
    }
}
