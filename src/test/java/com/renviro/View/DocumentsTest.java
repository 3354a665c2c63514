package com.renviro.View;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.widget.ListView;
import android.widget.TextView;


import com.renviro.AppTest;
import com.renviro.LandingPageActivity;
import com.renviro.R;
import com.renviro.Util.CommonPlist;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

/** Jobs 15 (General info) and 16 (maps, sponsor and abstract PDFs handed to a viewer). */
public class DocumentsTest extends AppTest {

    /**
     * Both storage permissions, in this order, because the request the app makes is compared
     * element by element with assertArrayEquals.
     */
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    @Test
    public void infoListsTheDocumentsAndOpensThem() throws Exception {
        allowStorageAndPdfViewer();
        // Drawer position 11 is the General info entry that the next line expects to have been
        // started; a change to the drawer order breaks this.
        startApp().drawer.setSelection(11, true);
        GeneralInfo info = open(GeneralInfo.class);
        final ListView list = info.findViewById(R.id.listView);
        // Three documents are expected once the asynchronous load finishes; index 1 is rendered
        // next to read its label.
        waitFor(() -> list.getAdapter().getCount() == 3);
        TextView row = (TextView) list.getAdapter().getView(1, null, list);
        assertEquals("Venue floor plan", row.getText().toString());

        list.performItemClick(null, 1, 1); // in_app: shown in the app
        Intent web = shadowOf(info).getNextStartedActivity();
        assertEquals(ImageWebViewer.class.getName(), web.getComponent().getClassName());
        // The viewer URL is the plist's API base joined with the file's path.
        assertEquals(api() + "files/floor-plan.png", web.getStringExtra("url"));

        list.performItemClick(null, 0, 0); // a PDF: downloaded and handed to a viewer
        // viewer() waits until the PDF has been downloaded and an ACTION_VIEW intent started.
        Intent view = viewer();
        assertEquals("application/pdf", view.getType());
        assertTrue(read(view).contains("Programme at a glance"));
    }

    @Test
    public void mapsDownloadThePdfAndHandItToAViewer() throws Exception {
        allowStorageAndPdfViewer();
        startApp().drawer.setSelection(12, true);
        Intent view = viewer();
        assertEquals("application/pdf", view.getType());
        // The file name is "1-" followed by Math.abs of the title's hashCode, so the expected URI
        // is derived the same way instead of hard-coding a number.
        assertEquals("content://com.renviro.fileprovider/pdfs/1-" + Math.abs("Maps".hashCode()) + ".pdf", view.getData().toString());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertTrue(read(view).contains("Venue map"));
    }

    @Test
    public void storageIsAskedForFirstAndTheAbstractDownloadResumesWhenGranted() throws Exception {
        addPdfViewer();
        LandingPageActivity host = start();
        CommonPlist plist = CommonPlist.getInstance(app());
        // The abstract PDF as PresentationDetail asks for it: a .php script read as a PDF.
        host.downloadFile(plist.apiUrl + plist.submissionPdf + "?assoc_id=1&conf_id=1&api_key=stub-key&abstract_id=101", "101");
        // With no storage permission granted, the download only requests permissions under code
        // 1000, and no file is written yet.
        ShadowActivity.PermissionsRequest asked = shadowOf(host).getLastRequestedPermission();
        assertEquals(1000, asked.requestCode);
        assertArrayEquals(STORAGE, asked.requestedPermissions);
        assertFalse(new File(host.getFilesDir(), "pdfs/1-101.pdf").exists());

        // Robolectric does not answer the request, so the permissions are granted on the shadow
        // app and the result callback is called by hand with the same code 1000. That call resumes
        // the pending download.
        shadowOf(app()).grantPermissions(STORAGE);
        host.onRequestPermissionsResult(1000, STORAGE, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        Intent view = viewer();
        // The file name comes from the second argument of downloadFile, here "101".
        assertEquals("content://com.renviro.fileprovider/pdfs/1-101.pdf", view.getData().toString());
        assertTrue(read(view).contains("Abstract 101"));
    }

    @Test
    public void otherFilesOpenInTheAppAndAPdfWithNoViewerOrNoFileShowsNothing() throws Exception {
        // Only permissions are granted here; no PDF viewer is registered, which leads to the toast
        // case below.
        shadowOf(app()).grantPermissions(STORAGE);
        LandingPageActivity host = start();

        host.downloadFile(api() + "files/floor plan.png", "png");
        Intent web = shadowOf(host).getNextStartedActivity();
        assertEquals(ImageWebViewer.class.getName(), web.getComponent().getClassName());
        // The space in the path reaches the viewer percent-encoded as %20.
        assertEquals(api() + "files/floor%20plan.png", web.getStringExtra("url"));

        host.downloadFile(api() + "files/code-of-conduct.pdf", "coc");
        // With no app able to view a PDF, a toast is shown and no activity is started.
        waitFor(() -> "no pdf application installed".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(host).getNextStartedActivity());

        host.downloadFile(api() + "files/missing.pdf", "missing");
        // The latest dialog right after the call is the loading dialog. Waiting for it to close
        // marks the end of the failed download, after which no file and no intent may remain.
        final Dialog loading = ShadowDialog.getLatestDialog();
        waitFor(() -> !loading.isShowing());
        assertFalse(new File(host.getFilesDir(), "pdfs/1-missing.pdf").exists());
        assertNull(shadowOf(host).getNextStartedActivity());
    }

    /** A screen to download from, past the splash pages the app opens on its first start. */
    private static LandingPageActivity start() {
        LandingPageActivity landing = Robolectric.buildActivity(LandingPageActivity.class).setup().get();
        // Drains every activity the landing page started (splash pages), so later queue reads see
        // only what a download starts.
        while (shadowOf(app()).getNextStartedActivity() != null) {
            // passed over
        }
        return landing;
    }

    private static void allowStorageAndPdfViewer() {
        shadowOf(app()).grantPermissions(STORAGE);
        addPdfViewer();
    }

    /** An installed app that views PDFs, as a device would have. */
    private static void addPdfViewer() {
        ShadowPackageManager pm = shadowOf(app().getPackageManager());
        ComponentName viewer = new ComponentName("org.example.viewer", "org.example.viewer.PdfActivity");
        pm.addActivityIfNotPresent(viewer);
        IntentFilter filter = IntentFilter.create(Intent.ACTION_VIEW, "application/pdf");
        // An implicit ACTION_VIEW intent only matches filters that carry CATEGORY_DEFAULT, so the
        // filter needs it to resolve.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        pm.addIntentFilterForActivity(viewer, filter);
    }

    private static String api() {
        return CommonPlist.getInstance(app()).apiUrl;
    }

    /** Waits for the app to hand a file to a viewer, passing over the other screens it opened. */
    private static Intent viewer() throws Exception {
        // A one-element array, because the lambda cannot assign a captured local variable.
        final Intent[] found = new Intent[1];
        waitFor(() -> {
            // The whole queue is emptied on each poll, and the latest ACTION_VIEW intent among the
            // started activities is kept.
            for (Intent next; (next = shadowOf(app()).getNextStartedActivity()) != null; ) {
                if (Intent.ACTION_VIEW.equals(next.getAction())) {
                    found[0] = next;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** The downloaded file that the viewer's content:// URI names. */
    private static String read(Intent view) throws Exception {
        // Removing the last path segment must leave exactly the provider's pdfs/ root, proving the
        // file sits directly in that folder.
        assertEquals("content://com.renviro.fileprovider/pdfs/", view.getData().toString().replace(view.getData().getLastPathSegment(), ""));
        File file = new File(app().getFilesDir(), "pdfs/" + view.getData().getLastPathSegment());
        // ISO-8859-1 maps every byte to one char, so binary PDF bytes decode without error and
        // plain-text markers can be searched.
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
    }
}
