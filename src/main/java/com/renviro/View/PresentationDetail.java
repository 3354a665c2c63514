/*
 * Shows one presentation in detail: its title, time and room, its session, its participants, and
 * buttons to fetch the abstract PDF, add the talk to or remove it from the user's schedule, and
 * vote for a poster. Everything on screen comes from local database queries keyed on the
 * abstractId intent extra, optionally narrowed by ssnId. onResume asks the API whether an e-poster
 * exists and, if so, stores its URL in eposterUrl and shows the menu item kept in eposterItem.
 * callEposter and the login listener later read that same URL. This means the menu must be created
 * before the e-poster response arrives.
 */
package com.renviro.View;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.renviro.Adapter.PresentationArrayAdapter;
import com.renviro.DatabaseModel.AbstractsModel;
import com.renviro.DatabaseModel.ConfInfoModel;
import com.renviro.DatabaseModel.PresentationJoinModel;
import com.renviro.DatabaseModel.SessionsModel;
import com.renviro.R;
import com.renviro.Services.AbstractQuery;
import com.renviro.Services.ConfInfoQuery;
import com.renviro.Services.PresentationJoinQuery;
import com.renviro.Services.SessionQuery;
import com.renviro.Util.CommonPlist;
import com.renviro.Util.CommonUtils;
import com.renviro.Util.Config;
import com.renviro.Util.DateTime;
import com.renviro.Util.Network;
import com.renviro.Util.Schedule;
import com.renviro.tasks.ReloadSchedule;
import com.renviro.tasks.UpdateSchedule;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class PresentationDetail extends LoginRequiredActivity {

    TextView submissionTitle;
    TextView submissionSubTitle;
    ArrayList<PresentationJoinModel> presentationJoinList;
    /**
     * Set only when the e-poster request in checkEposter succeeds; callEposter and loginListener
     * read it to start the download.
     */
    String eposterUrl;
    TextView sessionTitle;
    TextView sessionDescription;
    CommonPlist commonPlist;
    Config config;
    ListView submissionDetailList;
    Schedule schedule;
    PresentationArrayAdapter presentationArrayAdapter;
    Button viewAbstract, voteAbstract;
    Button addMySchedule;
    ProgressDialog dialog;
    Toolbar actionBar;
    /**
     * Kept from onCreateOptionsMenu so the asynchronous e-poster response can reveal this item
     * later.
     */
    private MenuItem eposterItem;
    private static final String TABLE_PARTICIPANTS = "participants";
    private static final String TABLE_AFFILIATES = "affiliates";
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_submission_info);
        schedule = Schedule.getInstance(this);
        config = Config.getInstance(this);
        commonPlist = CommonPlist.getInstance(this);
        actionBar = findViewById(R.id.submissionDetail_toolbar);
        actionBar.setTitle("Presentation");
        setSupportActionBar(actionBar);
        setupDrawerMenu(actionBar);
        submissionTitle = findViewById(R.id.submissionDetail_title);
        submissionTitle.setText(getIntent().getStringExtra("submissionTitle"));
        submissionSubTitle = findViewById(R.id.submissionDetail_subTitle);
        submissionSubTitle.setText(getIntent().getStringExtra("subTitle"));
        findViewById(R.id.submissionDetail_layout).setBackgroundColor(backgroundColor);
        // 0 when the extra is absent; the same value keys the participant query, the abstract
        // query, the PDF URL and the schedule calls.
        int abstractId = getIntent().getIntExtra("abstractId", 0);

        // Joins affiliates to participants on aff_id for this abstract. Rows come back in
        // participant seq order, which is the order the adapter lists them.
        presentationJoinList = PresentationJoinQuery.getAffiliatesPresentationDetails(PresentationDetail.this, "SELECT t1.fname, t1.lname, t1.desig, t1.company, t2.role, t2.role_uid, t2.s_stat, t2.s_title, t2.start_time, t2.end_time FROM "+TABLE_AFFILIATES+" AS t1, "+TABLE_PARTICIPANTS+" AS t2 WHERE t1.aff_id = t2.aff_id and t2.abstract_id  = '" + abstractId + "' order by t2.seq");

        String sql = "select * from abstracts where abstract_id=" + abstractId;

        // With an ssnId extra the query is limited to that session, e.g. abstractId 12 and ssnId 3
        // give "select * from abstracts where abstract_id=12 and ssn_id=3".
        if (getIntent().hasExtra("ssnId")) {
            sql += " and ssn_id=" + getIntent().getIntExtra("ssnId", 0);
        }

        List<AbstractsModel> abstractDetails = AbstractQuery.getAbstractDetails(PresentationDetail.this, sql);


        // These defaults leave the session title and description blank when no abstract row is
        // found.
        int ss_id = 0;
        String description="";
        String session_name="";
        String poster_seq = null;
        // Only the first matching abstract row is used, both for the session lookup and for the
        // headings below.
        if (abstractDetails.size()>0) {
            ss_id = abstractDetails.get(0).getSsn_id();
            SessionsModel session = SessionQuery.getById(PresentationDetail.this, ss_id);
            session_name = session.getName();
            description=session.getDescription();
        }
        if (abstractDetails.size() > 0) {
            AbstractsModel abstractModel = abstractDetails.get(0);
            poster_seq = abstractModel.getPoster_seq();
            // The formatted poster sequence is put in front of the title, and the result is
            // rendered as HTML.
            submissionTitle.setText(Html.fromHtml(CommonUtils.formatPosterSeq(abstractModel.getPoster_seq()) + abstractModel.getTitle()));

            // Builds the subtitle as the formatted day, then start and end time joined by a dash,
            // then a middle dot and the room.
            String subTitle = DateTime.formatDateDay(abstractModel.getDate()) + " " + DateTime.formatTime(abstractModel.getStartTime()) + " - " + DateTime.formatTime(abstractModel.getEndTime());
            subTitle += "  \u00B7  " + abstractModel.getRoom();
            submissionSubTitle.setText(subTitle);

            ConfInfoModel confInfoModel = ConfInfoQuery.getInfo(this);

            TextView subTypeLabel = findViewById(R.id.subTypeLabel);
            View subTypeView = findViewById(R.id.subTypeView);

            subTypeLabel.setText(abstractModel.getType());

            // The sub-type swatch is coloured only when the abstract has a sub-type that appears
            // in the conference's colour map; otherwise it keeps its layout colour.
            if (abstractModel.getSub_type() != null && confInfoModel.getSubTypeColors() != null && confInfoModel.getSubTypeColors().get(abstractModel.getSub_type()) != null) {
                subTypeView.setBackgroundColor(Color.parseColor(confInfoModel.getSubTypeColors().get(abstractModel.getSub_type())));
            }
        }

        sessionTitle = findViewById(R.id.sessionTitle);
        sessionDescription = findViewById(R.id.sessionDescription);

        sessionTitle.setText(Html.fromHtml(session_name));
        sessionDescription.setText(description);

        submissionDetailList = findViewById(R.id.submissionDetail_list);

        // The adapter is always created, but it is attached only when participants exist; with
        // none, the whole list is hidden.
        presentationArrayAdapter = new PresentationArrayAdapter(this, android.R.layout.simple_list_item_1, presentationJoinList, abstractId);

        if (presentationJoinList.isEmpty()) {
            submissionDetailList.setVisibility(View.GONE);

        } else {
            submissionDetailList.setAdapter(presentationArrayAdapter);
        }

        viewAbstract = findViewById(R.id.view_abstract);
        viewAbstract.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request carries the association, conference, API key and abstract id as
                // query parameters, and the abstract id is passed along as the download's name.
                String downloadUrl = commonPlist.apiUrl + commonPlist.submissionPdf + "?assoc_id=" + config.assocId + "&conf_id=" + config.confId + "&api_key=" + config.apiKey + "&abstract_id=" + abstractId;
                downloadFile(downloadUrl, abstractId + "");
            }
        });

        // check status
        boolean hasStatus = false;

        // The abstract button stays visible only when at least one participant's s_stat is
        // non-null and not "NA" in any letter case. For example, [null, "na"] hides it, while
        // [null, "A"] keeps it.
        for (PresentationJoinModel join : presentationJoinList) {
            if (join.getS_stat() != null) {
                if (!join.getS_stat().equalsIgnoreCase("NA")) {
                    hasStatus = true;
                    break;
                }
            }
        }


        if (!hasStatus) {
            viewAbstract.setVisibility(View.GONE);
        }

        addMySchedule = findViewById(R.id.add_mySchedule);

        addMySchedule.setText(R.string.add_my_schedule);

        addMySchedule.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Users who are not logged in are sent to MySchedule, carrying this abstract as
                // sub_id, instead of changing a schedule.
                if (!CommonUtils.isLoggedIn(PresentationDetail.this)) {
                    String title = getString(R.string.my_schedule);
                    Intent intent = new Intent(PresentationDetail.this, MySchedule.class);
                    intent.putExtra("title", title);
                    intent.putExtra("sub_id", getIntent().getIntExtra("abstractId", 0));
                    startActivity(intent);
                    slideRight();

                } else {
                    // The progress dialog stays up until UpdateSchedule reports back through one
                    // of the callbacks below.
                    dialog = ProgressDialog.show(PresentationDetail.this, "", "Refreshing. Please wait...", true);
                    dialog.show();
                    // Toggles membership: the local schedule is changed first, then UpdateSchedule
                    // syncs it. The button label flips in both callbacks, so it matches the local
                    // schedule even when the sync fails.
                    if (!schedule.hasSubmission(abstractId, null)) {
                        schedule.addSubmission(abstractId, null);
                        UpdateSchedule.update(PresentationDetail.this, schedule, new ReloadSchedule.ReloadScheduleCallback() {
                            @Override
                            public void onSuccess() {
                                addMySchedule.setText(R.string.remove_my_schedule);
                                if (dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                            }

                            @Override
                            public void onError() {
                                addMySchedule.setText(R.string.remove_my_schedule);
                                if (dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                            }
                        });
                    } else {
                        schedule.removeSubmission(abstractId, null);
                        UpdateSchedule.update(PresentationDetail.this, schedule, new ReloadSchedule.ReloadScheduleCallback() {
                            @Override
                            public void onSuccess() {
                                addMySchedule.setText(R.string.add_my_schedule);
                                if (dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                            }

                            @Override
                            public void onError() {
                                addMySchedule.setText(R.string.add_my_schedule);
                                if (dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                            }
                        });
                    }
                }
            }
        });


        // Sets the initial label from the schedule as it stands, so the button matches whether the
        // talk is already scheduled.
        if (schedule.hasSubmission(abstractId, null)) {
            addMySchedule.setText(R.string.remove_my_schedule);
        } else {
            addMySchedule.setText(R.string.add_my_schedule);
        }


        voteAbstract = findViewById(R.id.vote_abstract);

        // Stays 0 when no session was passed; the voting flag is then looked up for session 0.
        int ssn_id = 0;
        if (getIntent().hasExtra("ssnId")) {
            ssn_id = getIntent().getIntExtra("ssnId", 0);
        }

        // Voting shows only when both the conference-wide show_voting setting and this session's
        // voting flag are true.
        if (!config.show_voting || !getVotingFlag(ssn_id)) {
            voteAbstract.setVisibility(View.GONE);
        } else {
            voteAbstract.setVisibility(View.VISIBLE);
        }

        // A final copy lets the dialog and HTTP callbacks capture the poster sequence.
        final String finalPoster_seq = poster_seq;
        voteAbstract.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(PresentationDetail.this)
                        .setTitle("Poster Voting")
                        .setMessage("Are you sure you want to vote for this poster?\nConsider novelty, importance and rigor when voting.")
                        .setPositiveButton("Submit", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Log.i("voting", "voting id is: " + finalPoster_seq);
                                final SharedPreferences prefs = PresentationDetail.this.getSharedPreferences(PresentationDetail.this.getPackageName(), Context.MODE_PRIVATE);

                                // Votes already cast are kept as a set of poster-sequence strings
                                // in the app's private preferences. A repeat vote sends no request
                                // but still shows the thank-you toast.
                                final Set<String> votes = new HashSet<String>(prefs.getStringSet("posterVotes", new HashSet<String>()));
                                if (votes.contains(String.valueOf(finalPoster_seq))) {
                                    Log.i("vote", "vote skipped");
                                    Toast.makeText(PresentationDetail.this, "Your vote has been submitted. Thank you.", Toast.LENGTH_LONG).show();
                                } else {
                                    AsyncHttpClient client = new AsyncHttpClient();
                                    RequestParams params = new RequestParams();
                                    params.add("assoc_id", config.assocId);
                                    params.add("conf_id", config.confId);
                                    params.add("api_key", config.apiKey);
                                    params.add("poster_num", String.valueOf(finalPoster_seq));

                                    JsonHttpResponseHandler responseHandler = new JsonHttpResponseHandler() {
                                        @Override
                                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                                            try {
                                                // The vote is recorded locally only when the
                                                // response carries success equal to 1. Any other
                                                // reply is logged, and a later tap will post again.
                                                if (response.has("success") && response.getInt("success") == 1) {
                                                    Log.i("voting", "vote stored");
                                                    votes.add(String.valueOf(finalPoster_seq));
                                                    final SharedPreferences.Editor editor = prefs.edit();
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
                                        public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

                                            responseString = responseString.trim();

                                            // A 400 reply with a non-blank body has its text shown
                                            // to the user as a toast; every other failure is only
                                            // logged.
                                            if (statusCode == 400 && !responseString.isEmpty()) {
                                                Toast.makeText(PresentationDetail.this, responseString, Toast.LENGTH_LONG).show();
                                            } else {
                                                Log.e("voting", "error saving vote api", throwable);
                                            }
                                        }
                                    };

                                    client.post(PresentationDetail.this, commonPlist.apiUrl + commonPlist.posterVotingUrl, params, responseHandler);
                                }
                            }
                        })
                        .setNegativeButton("Cancel", null)
                        .show();


            }
        });


        // After a login started by callEposter succeeds, the e-poster download resumes. Closing
        // the login dialog instead leaves this screen with the back animation.
        loginListener = new LoginListener() {
            @Override
            public void onSuccess() {
                if (eposterUrl.length() != 0) {
                    downloadFile(eposterUrl, "" + Math.abs(eposterUrl.hashCode()));
                }
            }

            @Override
            public void onClose() {
                PresentationDetail.this.finish();
                PresentationDetail.this.slideLeft();
            }
        };
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The menu is rebuilt, and checkEposter asks again whether the abstract has an e-poster.
        invalidateOptionsMenu();

        checkEposter();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        slideLeft();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_item_presentation, menu);
        eposterItem = menu.findItem(R.id.action_eposter);
        // Shown once checkEposter has received a non-empty URL, whichever of the two comes first.
        eposterItem.setVisible(eposterUrl != null && eposterUrl.length() != 0);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_eposter:
                callEposter();
                break;
            case R.id.action_add_note:
                Intent intent = new Intent(this, EditNote.class);
                intent.putExtra("abstract_id", getIntent().getIntExtra("abstractId", 0));
                intent.putExtra("abstract_title", submissionTitle.getText().toString());
                intent.putExtra("title", this.getResources().getString(R.string.notes));
                startActivity(intent);
                slideRight();
        }
        // Passes every item, handled or not, on to the base class.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void slideLeft() {
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public void slideRight() {
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    private boolean getVotingFlag(int ssn_id) {
        return PresentationJoinQuery.getVotingFlag(PresentationDetail.this, ssn_id);
    }

    private void checkEposter() {
        String requestUrl = commonPlist.apiUrl + commonPlist.abstractEPoster + "?assoc_id=" + config.assocId +
                "&conf_id=" + config.confId + "&api_key=" + config.apiKey + "&abstract_id=" + getIntent().getIntExtra("abstractId", 0);

        AsyncHttpClient client = new AsyncHttpClient();

        // Without a network connection no request is made, so the e-poster item stays hidden.
        if (Network.networkState(this)) {
            client.get(requestUrl, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);

                    try {
                        eposterUrl = response.getString("url");

                        // An empty "url" value means no e-poster exists, and the item stays
                        // hidden.
                        if (eposterUrl.length() != 0) {
                            invalidateOptionsMenu();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    Log.e("Presentation", "error loading eposter", throwable);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    Log.e("Presentation", "error loading eposter", throwable);
                }
            });
        }
    }

    private void callEposter() {
        // When e-posters require login and the user is not logged in, the login dialog is shown;
        // loginListener then finishes the download on success.
        if (config.eposters_requires_login && !CommonUtils.isLoggedIn(this)) {
            showLoginDialog();
        } else {
            if (eposterUrl.length() != 0) {
                downloadFile(eposterUrl, "" + Math.abs(eposterUrl.hashCode()));
            }
        }
    }
}
