/*
 * Supplies the behaviour that the app's screens share by extending this activity: a navigation
 * drawer built from Config flags and the login state, file download and display with runtime
 * storage-permission requests, dialogs that post poster votes and feedback to the API, and a check
 * of the server's data version. startUpServices compares the version from getDataVersion with the
 * one stored through ConfInfoQuery and, when the server is newer, reveals the refresh button;
 * clicking it re-fetches the data. checkForUpdates must run before startUpServices, because
 * startUpServices uses the refresh button that checkForUpdates creates. Static fields such as
 * backgroundColor, menuItems and updateDrawer are shared by every instance, so a logout from
 * EPosters makes the next resumed screen rebuild its drawer.
 */
package com.renviro.View;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.renviro.Api.NotificationManager;
import com.renviro.Api.NotificationModel;
import com.renviro.Http.HttpModel;
import com.renviro.LandingPageActivity;
import com.renviro.MainApplication;
import com.renviro.R;
import com.renviro.Services.AbstractQuery;
import com.renviro.Services.AffiliateQuery;
import com.renviro.Services.ConfInfoQuery;
import com.renviro.Services.ParticipantsQuery;
import com.renviro.Services.SessionQuery;
import com.renviro.Services.TravelAwardeesQuery;
import com.renviro.Util.CommonPlist;
import com.renviro.Util.CommonUtils;
import com.renviro.Util.Config;
import com.renviro.Util.FAB;
import com.renviro.Util.Network;
import com.renviro.Util.PreferenceStore;
import com.renviro.Util.Schedule;
import com.renviro.View.pdf.DownloadFile;
import com.renviro.model.DrawerItemTag;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;
import com.mikepenz.materialdrawer.model.DividerDrawerItem;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

/**
 * updateDrawer calls getSupportActionBar() and dereferences the result, so a subclass must have
 * installed a support action bar before it calls setupDrawerMenu.
 */
public class BaseActivity extends AppCompatActivity {
    /**
     * Floating refresh button. checkForUpdates creates it hidden, and startUpServices shows it
     * when the server reports newer data. It stays null until checkForUpdates has run.
     */
    protected FAB refresh;

    private Toolbar mToolbar;
    /**
     * Shared by all instances. logout sets it when the current screen is EPosters, and the next
     * BaseActivity to resume rebuilds its drawer. onResume resets it before rebuilding, so only
     * one screen does so.
     */
    private static boolean updateDrawer = false;
    /**
     * Request codes passed to requestPermissions. onRequestPermissionsResult matches them to
     * decide whether to retry the download or the file display.
     */
    protected int REQUEST_DOWNLOAD = 1000;
    protected int REQUEST_VIEW_PDF = 1001;
    /**
     * Assigned in getMenuList together with commonPlist. The voting and feedback dialogs and the
     * map, sponsor and social entries read both fields, so these fields are null until the drawer
     * has been built.
     */
    private Config config;
    private CommonPlist commonPlist;
    /**
     * Static and replaced with a fresh list on every getMenuList call, so it only reflects the
     * most recently built drawer.
     */
    private static List<IDrawerItem> menuItems;
    /**
     * Parsed from Config.colorCode by the first onCreate that finds it still 0, then reused by
     * every screen in onPostResume. A colour that parses to exactly 0 (fully transparent black) is
     * parsed again on each onCreate.
     */
    public static int backgroundColor = 0;

    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * A snapshot of connectivity taken in onCreate. startUpServices reads this value rather than
     * checking the network again.
     */
    protected Boolean networkConnect;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        networkConnect = Network.networkState(this);
        if (backgroundColor == 0) {
            backgroundColor = Color.parseColor(Config.getInstance(this).colorCode);
        }

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // Reports the subclass's simple class name to Firebase Analytics as both the screen name
        // and the screen class, so each screen that extends this one is logged separately.
        mFirebaseAnalytics.setCurrentScreen(this, getClass().getSimpleName(), getClass().getSimpleName());

    }

    /**
     * Creates the hidden refresh button and sets its click handler. The handler asks the server
     * for its data version on a background thread. If that version is greater than the stored one,
     * every query reloads and the stored version is updated. In either case the progress dialog is
     * dismissed and the callback runs on the main thread.
     */
    public void checkForUpdates(final RefreshCallBack callback) {
        refresh = new FAB.Builder(this)
                .withDrawable(getResources().getDrawable(R.mipmap.ic_action_refresh))
                .withButtonColor(Color.RED)
                .withGravity(Gravity.END | Gravity.BOTTOM)
                .withMargins(0, 0, 8, 8)
                .create();

        // Hidden until startUpServices finds that the server has a newer data version than the one
        // stored locally.
        refresh.setVisibility(View.GONE);

        refresh.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Kept in the shared dialog field, which downloadFile also writes. The dismissal
                // in onPostExecute therefore acts on whichever progress dialog was shown last.
                dialog = ProgressDialog.show(BaseActivity.this, "", "Refreshing. Please wait...", true);
                new AsyncTask<Void, Void, Void>() {

                    @Override
                    protected Void doInBackground(Void... params) {
                        // getDataVersion makes a blocking HTTP request, which is why the call sits
                        // in doInBackground. It returns -1 when the request or parse fails, so
                        // with a stored version of 0 or more a failed request never triggers a
                        // reload.
                        int current_version = ConfInfoQuery.getInfo(BaseActivity.this).getData_version();

                        if (getDataVersion() > current_version) {
                            // The data retrieves are issued first and updateConfVersion last, so
                            // the new version is recorded only after every retrieve call has been
                            // made.
                            AbstractQuery.retrieveAbstractsAsync(BaseActivity.this);
                            AffiliateQuery.retrieveAffiliatesAsync(BaseActivity.this);
                            TravelAwardeesQuery.retrieveTravelAwadeesAsync(BaseActivity.this);
                            SessionQuery.retrieveSessionsAsync(BaseActivity.this);
                            ParticipantsQuery.retrieveParticipantsAsync(BaseActivity.this);
                            ConfInfoQuery.retrieveInfoAsync(BaseActivity.this);
                            ConfInfoQuery.updateConfVersion(BaseActivity.this);

                            // doInBackground runs on a worker thread, so the button is hidden
                            // through runOnUiThread. Touching the view from the worker thread
                            // would throw.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    refresh.setVisibility(View.GONE);
                                }
                            });
                        }

                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        // onPostExecute already runs on the main thread, so this Runnable executes
                        // immediately. isShowing guards against dismissing a dialog that has
                        // already been closed.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                            }
                        });
                        if (callback != null) {
                            callback.callBack();
                        }
                    }

                }.execute();

            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The flag is reset before the rebuild so that only the first screen to resume after a
        // logout rebuilds its drawer.
        if (updateDrawer) {
            updateDrawer = false;
            updateDrawer();
        }
    }

    /**
     * The current progress dialog, shared by the refresh click and downloadFile. Both reassign it,
     * so it always refers to the most recently shown dialog.
     */
    ProgressDialog dialog;


    /**
     * Arguments of a download that is waiting on the storage permission.
     * onRequestPermissionsResult replays them when REQUEST_DOWNLOAD is granted.
     */
    protected String downloadUrl;
    protected String downloadId;
    protected boolean downloadForcePdf;

    /**
     * Convenience overload that passes forcePdf as false, so the file's type is decided only by
     * the URL's extension.
     */
    public void downloadFile(String url, String downloadId) {
        downloadFile(url, downloadId, false);
    }

    /**
     * Chooses from the URL's extension whether to show the link in ImageWebViewer or to download
     * it and hand it to displayFile. Only URLs whose extension is "pdf" in any letter case, or
     * that are forced to PDF, reach the download path. Files handed to displayFile from here
     * therefore end in a pdf extension.
     */
    public void downloadFile(final String url, final String downloadId, final boolean forcePdf) {

        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {

            // urlTail is everything after the last dot. With no dot, the whole URL is taken.
            // For example "x/file.pdf?id=3" gives "pdf?id=3", and the query is stripped below to
            // leave "pdf".
            final String urlTail = url.substring(url.lastIndexOf(".") + 1);
            // Only spaces are percent-encoded. For example, "a b.pdf" becomes "a%20b.pdf", while
            // other reserved characters pass through unchanged.
            final String newUrl = url.replaceAll(" ", "%20");

            String extension;
            // The check uses > 0 rather than >= 0, so a tail that starts with "?" is not split.
            // For example, "?id=3" stays "?id=3" and is then treated as a non-PDF type.
            if (urlTail.indexOf("?") > 0) {
                extension = urlTail.substring(0, urlTail.indexOf("?"));
            } else {
                extension = urlTail;
            }

            // A server script such as "map.php?x=1" yields "php" and is treated as a PDF, exactly
            // as forcePdf is. The drawer's map and sponsor entries always pass forcePdf as true.
            if (forcePdf || extension.contains("php")) {
                extension = "pdf";
            }

            if (Network.networkState(this)) {

                // Any other extension, such as "jpg" or "html", is not downloaded. It opens in
                // ImageWebViewer using the encoded URL.
                if (!extension.equalsIgnoreCase("pdf")) {
                    Intent i = new Intent(BaseActivity.this, ImageWebViewer.class);
                    i.putExtra("url", newUrl);
                    i.putExtra("title", "View File");
                    startActivity(i);
                } else {

                    dialog = ProgressDialog.show(BaseActivity.this, "", "Loading. Please wait...", true);

                    // DownloadFile receives the encoded URL and a file name built as confId, a
                    // dash, downloadId, a dot and the extension. For example, confId "12" and id
                    // "345" give "12-345.pdf". It also receives the app name with all spaces
                    // removed.
                    new DownloadFile(new DownloadFile.Callback() {
                        @Override
                        public void downloadComplete(final String downloadedFilePath) {
                            // Both callbacks go through runOnUiThread, so the dismissal and the
                            // viewer launch happen on the main thread whichever thread
                            // DownloadFile reports from.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    if (dialog.isShowing()) {
                                        dialog.dismiss();
                                    }
                                    displayFile(downloadedFilePath);
                                }
                            });

                        }

                        @Override
                        public void downloadError() {
                            // On failure the progress dialog is only closed, and nothing is shown
                            // to the user.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (dialog.isShowing()) {
                                        dialog.dismiss();
                                    }
                                }
                            });

                        }
                    }, newUrl, Config.getInstance(this).confId + "-" + downloadId + "." + extension, getString(R.string.app_name).replaceAll(" ", ""), this).execute();

                }

            } else {
                Toast.makeText(this, "No! Internet Connection", Toast.LENGTH_SHORT).show();
            }
        } else {

            // The URL, id and forcePdf are kept so that onRequestPermissionsResult can retry once
            // permission is granted.
            this.downloadUrl = url;
            this.downloadId = downloadId;
            this.downloadForcePdf = forcePdf;

            // Asks for write and read access under REQUEST_DOWNLOAD. onRequestPermissionsResult
            // inspects only the first result, which is the write permission.
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                    REQUEST_DOWNLOAD);
        }
    }

    /**
     * Path of a downloaded file that is waiting on the read permission. onRequestPermissionsResult
     * uses it for REQUEST_VIEW_PDF.
     */
    protected String downloadedFilePath;

    /**
     * Wraps the file in a content URI and opens it with an external viewer chosen by MIME type. If
     * read permission is missing, it stores the path and requests the permission instead.
     * FileProvider.getUriForFile throws IllegalArgumentException unless the manifest declares a
     * provider with the authority "<package>.fileprovider" whose paths cover this file.
     */
    protected void displayFile(String downloadedFilePath) {

        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {

                File path = new File(downloadedFilePath);

                Uri outputFileUri = FileProvider.getUriForFile(
                        this,
                        this.getPackageName() + ".fileprovider",
                        path);


                Intent intent = new Intent(Intent.ACTION_VIEW);
                // Everything after the last dot. For example, "/x/12-345.pdf" gives "pdf".
                String filextenstion = downloadedFilePath.substring(downloadedFilePath.lastIndexOf(".") + 1);

                String mimeType = "";
                // "jpg", "png" and "gif" map to image/<ext>. Every other extension maps to
                // application/<ext>, so "pdf" becomes "application/pdf".
                if (filextenstion.equalsIgnoreCase("jpg") || filextenstion.equalsIgnoreCase("png") || filextenstion.equalsIgnoreCase("gif")) {
                    mimeType = "image/" + filextenstion;
                } else {
                    mimeType = "application/" + filextenstion;
                }
                intent.setType(mimeType);
                PackageManager pm = getPackageManager();
                // The intent is queried with only a type set, so the check asks whether any
                // installed activity accepts this MIME type, before the content URI is attached.
                List<ResolveInfo> activities = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

                if (activities.size() > 0) {
                    intent.setDataAndType(outputFileUri, mimeType);
                    // Gives the chosen viewer temporary read access to the FileProvider URI.
                    // Without it, the viewer could not open the file.
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(intent);
                } else {
                    // With no matching viewer the user sees only a toast, for example "no pdf
                    // application installed".
                    Toast.makeText(this, "no " + filextenstion + " application installed", Toast.LENGTH_LONG).show();
                }
            } else {

                this.downloadedFilePath = downloadedFilePath;

                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                        REQUEST_VIEW_PDF);

            }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A denied or cancelled request does nothing. The stored arguments stay until the next
        // attempt overwrites them. A granted request replays downloadFile, which checks the
        // permission again before downloading.
        if (requestCode == REQUEST_DOWNLOAD) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                this.downloadFile(downloadUrl, downloadId, downloadForcePdf);

            }
            return;
        } else if (requestCode == REQUEST_VIEW_PDF) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                displayFile(downloadedFilePath);
            }
        }
    }


    /**
     * Applies the slide-in-from-left animation. It is meant to be called right after startActivity
     * or finish, which is when overridePendingTransition takes effect.
     */
    public void slideLeft() {
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    /**
     * Null until setupDrawerMenu runs, so handleAuthChange must not be called before the drawer
     * exists.
     */
    Drawer drawer = null;

    /**
     * Stores the toolbar that updateDrawer attaches the drawer to, then builds the drawer. A later
     * rebuild from onResume reuses this stored toolbar.
     */
    public void setupDrawerMenu(Toolbar toolbar) {
        this.mToolbar = toolbar;

        PrimaryDrawerItem item0 = new PrimaryDrawerItem().withIdentifier(1).withName(R.string.app_name);
        PrimaryDrawerItem item1 = new PrimaryDrawerItem().withIdentifier(2).withName(R.string.app_name);

        updateDrawer();
    }

    /**
     * Item 18 is always removed first, so calling this repeatedly while logged in leaves exactly
     * one logout entry instead of adding duplicates.
     */
    public void handleAuthChange() {
        if (CommonUtils.isLoggedIn(this)) {
            drawer.removeItem(18);
            drawer.addItem(new PrimaryDrawerItem().withIdentifier(18).withName(R.string.action_logout).withIcon(R.mipmap.logout_white));
        } else {
            drawer.removeItem(18);
        }

    }

    private void updateDrawer() {
        // Builds a new Drawer on every call, and getMenuList re-reads Config and the login state
        // each time. Passing -1 as the selected item means no entry starts highlighted.
        drawer = new DrawerBuilder()
                .withActivity(this)
                .withToolbar(mToolbar)
                .withSliderBackgroundColor(ContextCompat.getColor(this, R.color.black))
                .addDrawerItems(
                        getMenuList()
                )
                .withSelectedItem(-1)
                .withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener() {
                    @Override
                    public boolean onItemClick(View view, int position, IDrawerItem item) {

                        // The identifiers come from getMenuList: 10 voting, 12 map, 14 Facebook,
                        // 16 Twitter, 17 feedback, 18 logout and 19 sponsor. None of these items
                        // carries a tag, so they are handled here.
                        switch ((int) item.getIdentifier()) {
                            case 10:
                                showVoting();
                                break;
                            case 12:
                                if (Network.networkState(BaseActivity.this)) {
                                    // Requests the map as a forced PDF with the association and
                                    // conference ids in the query string. Math.abs of the fixed
                                    // string's hashCode gives a constant id, so every map download
                                    // is saved under the same file name.
                                    downloadFile(commonPlist.apiUrl + commonPlist.mapUrl + "?assoc_id=" + Config.getInstance(BaseActivity.this).assocId + "&conf_id=" + Config.getInstance(BaseActivity.this).confId, "" + Math.abs("Maps".hashCode()), true);
                                } else {
                                    Toast.makeText(BaseActivity.this, "No! Internet Connection", Toast.LENGTH_SHORT).show();
                                }
                                break;
                            case 14:
                                // facebook
                                if (Network.networkState(BaseActivity.this)) {
                                    Intent i = new Intent(BaseActivity.this, ImageWebViewer.class);
                                    i.putExtra("title", "Facebook");
                                    i.putExtra("url", config.facebook_url);
                                    startActivity(i);
                                } else {
                                    // noNetworkConnected checks the network again and shows the
                                    // no-connection toast only if the device is still offline.
                                    noNetworkConnected();
                                }
                                break;
                            case 16:
                                // twitter
                                if (Network.networkState(BaseActivity.this)) {
                                    Intent twitterIntent = new Intent(BaseActivity.this,
                                            ImageWebViewer.class);
                                    twitterIntent.putExtra("title", "Twitter");
                                    twitterIntent.putExtra("url", config.twitter_url);
                                    startActivity(twitterIntent);
                                } else {
                                    noNetworkConnected();
                                }
                                break;
                            case 17:
                                // feedback
                                showFeedback();
                                break;
                            case 18:
                                // logout
                                logout();
                                break;
                            case 19:
                                // sponsor
                                if (Network.networkState(BaseActivity.this)) {
                                    // Same flow as the map entry, using the sponsor path and its
                                    // own constant id, so sponsor and map files never share a
                                    // name.
                                    downloadFile(commonPlist.apiUrl + commonPlist.sponsorUrl + "?assoc_id=" + Config.getInstance(BaseActivity.this).assocId + "&conf_id=" + Config.getInstance(BaseActivity.this).confId, "" + Math.abs("Sponsore".hashCode()), true);

                                } else {
                                    Toast.makeText(BaseActivity.this, "No! Internet Connection", Toast.LENGTH_SHORT).show();
                                }
                                break;
                            // Every tagged entry (identifiers 0 to 9, 11, 13, 15 and 20) opens the
                            // tag's activity with the tag's title. An untagged item with no case
                            // of its own does nothing here.
                            default:
                                if (item.getTag() != null) {
                                    DrawerItemTag tag = (DrawerItemTag) item.getTag();
                                    Intent tagIntent = new Intent(BaseActivity.this, (Class<?>) (tag.activityClass));
                                    tagIntent.putExtra("title", tag.title);
                                    // SearchAbstracts is the only target that receives an extra;
                                    // it opens in "titles" search mode.
                                    if (tag.activityClass == SearchAbstracts.class) {
                                        tagIntent.putExtra("searchType", "titles");
                                    }
                                    startActivity(tagIntent);
                                }
                                break;
                        }
                        // Clears the highlight 100 ms later through a Handler on the main thread,
                        // so no entry stays marked as selected after a click.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                drawer.setSelection(-1);
                            }
                        }, 100);
                        // Returns true only for the map entry (12). MaterialDrawer treats true as
                        // the click being consumed, so the drawer closes on its own only for the
                        // other entries.
                        return (int) item.getIdentifier() == 12;
                    }
                })
                .build();

        // Turns off the toolbar's up arrow and enables the drawer toggle, so the hamburger icon
        // shows instead of a back arrow.
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        drawer.getActionBarDrawerToggle().setDrawerIndicatorEnabled(true);
    }

    /**
     * Builds the ordered item list: main screens, a divider, info and resources, notifications, a
     * divider, social links, a divider, then feedback, voting and logout. Optional entries appear
     * only when their Config flag is true or their URL is set. This method also assigns the config
     * and commonPlist fields that the click handlers use.
     */
    private IDrawerItem[] getMenuList() {
        config = Config.getInstance(this);
        commonPlist = CommonPlist.getInstance(this);
        menuItems = new ArrayList<>();
        // primary menu


        menuItems.add(new PrimaryDrawerItem().withIdentifier(0).withName(R.string.classic).withIcon(R.mipmap.grid_white).withTag(new DrawerItemTag(LandingPageActivity.class, getString(R.string.schedule))));
        menuItems.add(new DividerDrawerItem());
        menuItems.add(new PrimaryDrawerItem().withIdentifier(1).withName(R.string.schedule).withIcon(R.mipmap.schedule_white).withTag(new DrawerItemTag(ProgramsActivity.class, getString(R.string.schedule))));
        menuItems.add(new PrimaryDrawerItem().withIdentifier(2).withName(R.string.search).withIcon(R.mipmap.search_white).withTag(new DrawerItemTag(SearchAbstracts.class, getString(R.string.search))));
        menuItems.add(new PrimaryDrawerItem().withIdentifier(3).withName(R.string.happening_now).withIcon(R.mipmap.on_now_white).withTag(new DrawerItemTag(HappeningNow.class, getString(R.string.happening_now))));
        menuItems.add(new PrimaryDrawerItem().withIdentifier(7).withName(R.string.my_schedule).withIcon(R.mipmap.star_white).withTag(new DrawerItemTag(MySchedule.class, getString(R.string.my_schedule))));
        if (config.show_posters) {
            DrawerItemTag posterTag = new DrawerItemTag(ScheduleList.class, getString(R.string.posters));
            menuItems.add(new PrimaryDrawerItem().withIdentifier(8).withName(R.string.posters).withIcon(R.mipmap.poster_white).withTag(posterTag));
        }
        if (config.show_eposters) {
            DrawerItemTag eposterTag = new DrawerItemTag(EPosters.class, getString(R.string.eposters));
            menuItems.add(new PrimaryDrawerItem().withIdentifier(9).withName(R.string.eposters).withIcon(R.mipmap.poster_white).withTag(eposterTag));
        }
        if (config.show_travel_awardees) {
            DrawerItemTag travelTag = new DrawerItemTag(TravelAwardees.class, getString(R.string.travel));
            menuItems.add(new PrimaryDrawerItem().withIdentifier(5).withName(R.string.travel).withIcon(R.mipmap.travel_white).withTag(travelTag));
        }
        if (config.show_attendees){
            DrawerItemTag affiliatesTag = new DrawerItemTag(Affiliates.class, getString(R.string.attendees));
            menuItems.add(new PrimaryDrawerItem().withIdentifier(4).withName(R.string.attendees).withIcon(R.mipmap.attendees_white).withTag(affiliatesTag));
        }
        if (config.show_speakers){
            DrawerItemTag affiliatesTag = new DrawerItemTag(Affiliates.class, getString(R.string.speakers));
            menuItems.add(new PrimaryDrawerItem().withIdentifier(6).withName(R.string.speakers).withIcon(R.mipmap.speakers_white).withTag(affiliatesTag));
        }
        if (config.show_networking){
            DrawerItemTag networkTag = new DrawerItemTag(ScheduleList.class, getString(R.string.network));
            menuItems.add(new PrimaryDrawerItem().withIdentifier(20).withName(R.string.network).withIcon(R.mipmap.connections_white).withTag(networkTag));
        }
        menuItems.add(new DividerDrawerItem());

        DrawerItemTag infoTag = new DrawerItemTag(GeneralInfo.class, getString(R.string.info));
        menuItems.add(new PrimaryDrawerItem().withIdentifier(11).withName(R.string.info).withIcon(R.mipmap.info_white).withTag(infoTag));
        if (config.show_map) {
            DrawerItemTag mapTag = new DrawerItemTag(GeneralInfo.class, getString(R.string.maps));
            // The map and sponsor items carry no tag, so the switch in updateDrawer handles them
            // through downloadFile rather than by opening an activity.
            menuItems.add(new PrimaryDrawerItem().withIdentifier(12).withName(R.string.maps).withIcon(R.mipmap.map_white));
        }
        if (config.show_sponsor) {
            DrawerItemTag sponsorTag = new DrawerItemTag(GeneralInfo.class, getString(R.string.sponsor));
            menuItems.add(new PrimaryDrawerItem().withIdentifier(19).withName(R.string.sponsor).withIcon(R.mipmap.sponsor_white));
        }
        DrawerItemTag notesTag = new DrawerItemTag(Notes.class, getString(R.string.notes));
        menuItems.add(new PrimaryDrawerItem().withIdentifier(13).withName(R.string.notes).withIcon(R.mipmap.notes_white).withTag(notesTag));

        // secondary menu

        DrawerItemTag notificationsTag = new DrawerItemTag(Notifications.class, getString(R.string.notifications));
        menuItems.add(new PrimaryDrawerItem().withIdentifier(15).withName(R.string.notifications).withIcon(R.mipmap.warning_white).withTag(notificationsTag));

        menuItems.add(new DividerDrawerItem());

        // Added only when the URL is non-null and non-empty, so the Facebook handler never loads
        // an absent URL. The Twitter entry below uses the same rule.
        if (config.facebook_url != null && !config.facebook_url.isEmpty()) {
            menuItems.add(new PrimaryDrawerItem().withIdentifier(14).withName(R.string.facebook).withIcon(R.mipmap.facebook_white));
        }
        if (config.twitter_url != null && !config.twitter_url.isEmpty()) {
            menuItems.add(new PrimaryDrawerItem().withIdentifier(16).withName(R.string.twitter).withIcon(R.mipmap.twitter_white));
        }

        menuItems.add(new DividerDrawerItem());
        if (config.show_feedback) {
            menuItems.add(new PrimaryDrawerItem().withIdentifier(17).withName(R.string.feedback).withIcon(R.mipmap.chat_white));
        }
        if (config.show_voting) {
            final DrawerItemTag votingTag = new DrawerItemTag(EPosters.class, getString(R.string.poster_voting));
            menuItems.add(new PrimaryDrawerItem().withIdentifier(10).withName(R.string.poster_voting).withIcon(R.mipmap.vote_white));
        }
        // The logout entry appears only while logged in. handleAuthChange keeps this entry in step
        // when the login state changes after the drawer is built.
        if (CommonUtils.isLoggedIn(this)) {
            menuItems.add(new PrimaryDrawerItem().withIdentifier(18).withName(R.string.action_logout).withIcon(R.mipmap.logout_white));
        }
        return menuItems.toArray(new IDrawerItem[menuItems.size()]);
    }

    /**
     * Asks for a poster number and posts it with the association, conference and API key to the
     * voting endpoint. Numbers that were already accepted are kept in SharedPreferences under
     * "posterVotes". Re-entering one shows the thank-you toast without sending a request. An empty
     * entry sends nothing.
     */
    protected void showVoting() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.textfield_dialog, null);

        TextView message = (TextView) view.findViewById(R.id.message);
        message.setText("To vote for your favorite poster please enter the poster # in the box below.\nConsider novelty, importance and rigor when voting.");

        final EditText editText = (EditText) view.findViewById(R.id.textField);
        editText.setHint("Enter Poster Number");

        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Caps input at 10 characters; for example, pasting "12345678901" leaves
                // "1234567890". setText fires this listener again, but the new length of 10 fails
                // the check, so the recursion stops there.
                if (s.length() > 10) {
                    editText.setText(s.subSequence(0, 10));
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        alert.setView(view);

        alert.setTitle("Poster Voting");
        alert.setPositiveButton("Submit", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                Log.i("voting", "voting id is: " + editText.getText().toString());
                if (!editText.getText().toString().isEmpty()) {
                    final SharedPreferences preferences = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
                    // Copies the stored set because Android forbids modifying the set returned by
                    // getStringSet. Writing the copy back is what persists a change.
                    final Set<String> votes = new HashSet<String>(preferences.getStringSet("posterVotes", new HashSet<String>()));

                    // A repeated number gets the same thank-you message a new vote would get,
                    // without contacting the server.
                    if (votes.contains(editText.getText().toString())) {
                        Log.i("vote", "vote skipped");
                        Toast.makeText(BaseActivity.this, "Your vote has been submitted. Thank you.", Toast.LENGTH_LONG).show();
                    } else {
                        AsyncHttpClient client = new AsyncHttpClient();
                        final RequestParams params = new RequestParams();
                        params.add("assoc_id", config.assocId);
                        params.add("conf_id", config.confId);
                        params.add("api_key", config.apiKey);
                        params.add("poster_num", editText.getText().toString());

                        JsonHttpResponseHandler handler = new JsonHttpResponseHandler() {
                            @Override
                            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                                try {
                                    // A vote is recorded locally only when the server replies with
                                    // "success" equal to 1. After a rejection or a parse error,
                                    // the same number can be submitted again.
                                    if (response.has("success") && response.getInt("success") == 1) {
                                        Log.i("voting", "vote stored");
                                        votes.add(editText.getText().toString());
                                        SharedPreferences.Editor editor = preferences.edit();
                                        editor.putStringSet("posterVotes", votes);
                                        editor.commit();
                                    } else {
                                        Log.e("voting", "error saving vote");
                                    }
                                } catch (Exception e) {
                                    Log.e("voting", "error parsing voting response", e);
                                }
                            }

                            @Override
                            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable error) {
                                // A 400 response with a non-blank body shows the server's message
                                // to the user. Every other failure is only logged.
                                String message = responseString.trim();
                                if (statusCode == 400 && !message.isEmpty()) {
                                    Toast.makeText(BaseActivity.this, message, Toast.LENGTH_LONG).show();
                                } else {
                                    Log.e("voting", "error saving vote api", error);
                                }
                            }
                        };

                        client.post(BaseActivity.this, commonPlist.apiUrl + commonPlist.posterVotingUrl, params, handler);
                    }
                }
            }
        });
        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Canceled.
            }
        });

        alert.show();
    }

    /**
     * Clears the stored email, password and names, sets the affiliate id to -1, empties the saved
     * schedule and writes it to the database. It then removes the logout entry from the drawer. On
     * EPosters it also sets the static flag and finishes, so the screen that resumes next rebuilds
     * its drawer.
     */
    public void logout() {
        PreferenceStore.saveEmail(this, "");
        PreferenceStore.savePassword(this, "");
        PreferenceStore.saveFirstName(this, "");
        PreferenceStore.saveLastName(this, "");
        PreferenceStore.saveAffId(this, -1);

        // clear the schedule
        Schedule.getInstance(this).clear();
        Schedule.getInstance(this).saveToDb(this);
        Toast.makeText(this, "Logout Successful", Toast.LENGTH_SHORT).show();
        handleAuthChange();

        if (this instanceof EPosters) {
            updateDrawer = true;
            finish();
        }
    }

    /**
     * Shows how many of the four filter kinds (category, subcategory, date, type) have any
     * selection, from 0 to 4, not how many values are selected. For example, three categories plus
     * one date give 2. With no active filter kind the badge is hidden.
     */
    public void setupBadge(TextView view) {

        int selectedCount = 0;

        selectedCount = selectedCount + (((MainApplication) getApplicationContext()).selectedCategoryFilter.size() > 0 ? 1 : 0);
        selectedCount = selectedCount + (((MainApplication) getApplicationContext()).selectedSubCategoryFilter.size() > 0 ? 1 : 0);
        selectedCount = selectedCount + (((MainApplication) getApplicationContext()).selectedDateFilter.size() > 0 ? 1 : 0);
        selectedCount = selectedCount + (((MainApplication) getApplicationContext()).selectedTypeFilter.size() > 0 ? 1 : 0);

        if (selectedCount == 0) {
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
            view.setText(selectedCount + "");
        }
    }

    /**
     * Checks connectivity again instead of using networkConnect, so the toast appears only if the
     * device is offline right now.
     */
    public void noNetworkConnected() {

        if (!Network.networkState(this)) {
            Toast.makeText(this, "No! Internet Connection", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Does nothing when the device was offline at onCreate. Otherwise it loads notifications and
     * shows a toast if the first one is newer than the last one the user viewed. It then checks
     * the server's data version in the background and reveals the refresh button when that version
     * is newer.
     */
    public void startUpServices() {
        if (networkConnect) {

            NotificationManager.getInstance(this).loadNotifications(new NotificationManager.Listener() {
                @Override
                public void onSuccess() {
                    List<NotificationModel> data = new ArrayList<>();
                    // Copies the manager's data into a new list before reading it, and only the
                    // first element is compared with the stored timestamp.
                    data.addAll(NotificationManager.getInstance(BaseActivity.this.getBaseContext()).getData());

                    if (data.size() > 0) {

                        NotificationModel note = data.get(0);
                        // Defaults to -1 when nothing is stored, so any notification whose
                        // timestamp is above -1 triggers the toast on first use.
                        Long lastUserViewNotification = PreferenceStore.getLongFromPrefs(BaseActivity.this.getBaseContext(), PreferenceStore.PREFS_LAST_NOTIFICATION_KEY, -1L);

                        if (note != null && lastUserViewNotification < note.getNotificationDate().getTime()) {
                            // notification is present
                            Toast.makeText(BaseActivity.this.getBaseContext(), BaseActivity.this.getResources().getString(R.string.new_notifications), Toast.LENGTH_LONG).show();
                        }
                    }

                }

                @Override
                public void onError() {

                }
            });

            // Repeats the version comparison that the refresh click uses, but only reveals the
            // button. refresh must already exist, or the Runnable would fail with a null
            // reference.
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    int current_version = ConfInfoQuery.getInfo(BaseActivity.this).getData_version();

                    if (getDataVersion() > current_version) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                refresh.setVisibility(View.VISIBLE);
                            }
                        });
                    }

                    return null;
                }
            }.execute();
        }
    }

    /**
     * Sends a blocking GET to apiUrl plus the version path with the association id, conference id
     * and API key, and reads the integer "version" from the JSON reply. It returns -1 when there
     * is no response or the JSON cannot be parsed. Both callers run it inside doInBackground, off
     * the main thread.
     */
    private int getDataVersion() {
        HttpModel httpModel = new HttpModel();
        Config config = Config.getInstance(this);
        CommonPlist plist = CommonPlist.getInstance(this);

        List<NameValuePair> params = new ArrayList<NameValuePair>(3);
        params.add(new BasicNameValuePair("assoc_id", config.assocId));
        params.add(new BasicNameValuePair("conf_id", config.confId));
        params.add(new BasicNameValuePair("api_key", config.apiKey));

        String url = plist.apiUrl + plist.version;
        String response = httpModel.getRequest(url, HttpModel.GET, params);
        Log.d("Response: ", "" + response);

        int value = -1;
        if (response != null) {
            response.replace("'", "''");
            try {
                value = new JSONObject(response).getInt("version");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return value;
    }


    /**
     * Collects free text and posts it with the association, conference, API key, OS, SDK level,
     * device model and app version to the feedback endpoint. The outcome is only logged, and an
     * empty entry sends nothing.
     */
    protected void showFeedback() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.textfield_dialog, null);

        TextView message = (TextView) view.findViewById(R.id.message);
        message.setText("Please enter your feedback on this mobile application in the space below. Tap OK to submit.");

        final EditText editText = (EditText) view.findViewById(R.id.textField);
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_IME_MULTI_LINE);
        editText.setSingleLine(false);
        // The cast assumes the text field's parent in textfield_dialog is a LinearLayout. The
        // height is raised to feedback_text_height so several lines fit.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) editText.getLayoutParams();
        layoutParams.height = (int) getResources().getDimension(R.dimen.feedback_text_height);
        editText.setLayoutParams(layoutParams);

        alert.setView(view);

        alert.setTitle("Feedback");
        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

                Log.i("feedback", "feedback is: " + editText.getText().toString());
                if (!editText.getText().toString().isEmpty()) {
                    AsyncHttpClient client = new AsyncHttpClient();
                    RequestParams params = new RequestParams();
                    params.add("assoc_id", config.assocId);
                    params.add("conf_id", config.confId);
                    params.add("api_key", config.apiKey);
                    params.add("feedback", editText.getText().toString());
                    params.add("os", "android");
                    params.add("os_version", Build.VERSION.SDK_INT + "");
                    params.add("device", Build.MODEL);

                    // Stays empty if the package lookup fails, so the request still goes out with
                    // a blank app_version.
                    String versionName = "";
                    try {
                        versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
                    } catch (Exception e) {
                        Log.e("about", "could not load version number info.");
                    }

                    params.add("app_version", versionName);

                    JsonHttpResponseHandler handler = new JsonHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                            try {
                                if (response.has("success") && response.getInt("success") == 1) {
                                    Log.i("feedback", "feedback stored");
                                } else {
                                    Log.e("feedback", "error saving feedback");
                                }
                            } catch (Exception e) {
                                Log.e("feedback", "error parsing feedback response", e);
                            }
                        }

                        // Failures are ignored entirely, so the user gets no sign that the
                        // feedback was lost.
                        @Override
                        public void onFailure(int statusCode, Header[] headers,
                                              String responseString, Throwable error) {
                        }
                    };

                    client.post(BaseActivity.this, commonPlist.apiUrl + commonPlist.feedbackUrl, params, handler);
                }
            }
        });
        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Canceled.
            }
        });

        alert.show();
    }
    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Applies the shared backgroundColor to the window's decor view on every resume, so each
        // screen uses the colour parsed from Config.
        this.getWindow().getDecorView().setBackgroundColor(backgroundColor);
    }

}
