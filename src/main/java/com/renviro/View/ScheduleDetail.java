/*
 * Shows one session from the intent extras and, only when the "subIncluded" extra is true, lists
 * that session's abstracts from the local abstracts table, ordered by start time and then by
 * sequence. The adapter calls updateSchedule when a star is tapped. That call toggles the abstract
 * in the shared Schedule instance, redraws the list and passes the schedule to UpdateSchedule.
 * Tapping a row that is not an open board opens PresentationDetail with a subtitle built from the
 * abstract's date, times and room. onResume redraws the list so that stars changed on that screen
 * show here.
 */
package com.renviro.View;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.renviro.Adapter.ScheduleDetailArrayAdapter;
import com.renviro.DatabaseModel.AbstractsModel;
import com.renviro.R;
import com.renviro.Services.AbstractQuery;
import com.renviro.Util.CommonUtils;
import com.renviro.Util.DateTime;
import com.renviro.Util.Schedule;
import com.renviro.tasks.UpdateSchedule;

import java.util.ArrayList;

/**
 * One session: its title, time and description from the intent extras and, when the session
 * includes submissions, its abstracts; a star adds an abstract to my schedule and a row opens the
 * presentation.
 */
public class ScheduleDetail extends BaseActivity implements ScheduleDetailArrayAdapter.PresntationPresenter {

    Toolbar actionBar;
    TextView sessionTitle, sessionTime, sessionDescription;
    ListView abstractsListView;
    /**
     * Backs the adapter and is indexed directly by the click listener, so a list position is also
     * an index into this list.
     */
    ArrayList<AbstractsModel> abstractsList;
    ScheduleDetailArrayAdapter abstractsAdapter;
    /**
     * Set in onCreate and read by updateSchedule, so the adapter must not call back before
     * onCreate has run.
     */
    Schedule schedule;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_schedule_detail);

        actionBar = (Toolbar) findViewById(R.id.toolbar);
        actionBar.setTitle("Session");
        setSupportActionBar(actionBar);
        setupDrawerMenu(actionBar);

        schedule = Schedule.getInstance(this);

        sessionTitle = (TextView) findViewById(R.id.sessionTitle);
        // The title extra goes through Html.fromHtml, so markup inside it is rendered rather than
        // shown as text.
        sessionTitle.setText(Html.fromHtml(getIntent().getStringExtra("titleText")));
        sessionTime = (TextView) findViewById(R.id.sessionTime);
        sessionTime.setText(getIntent().getStringExtra("sessionTime"));
        sessionDescription = (TextView) findViewById(R.id.sessionDescription);
        sessionDescription.setText(getIntent().getStringExtra("descSubTitle"));

        abstractsListView = (ListView) findViewById(R.id.listView);
        abstractsList = new ArrayList<>();
        // A missing "subIncluded" extra counts as false, so the abstracts are listed only when the
        // caller asks for them.
        if (getIntent().getBooleanExtra("subIncluded", false)) {
            // A missing "ssnId" extra becomes 0, which is bound as the text "0" to the single
            // placeholder.
            abstractsList.addAll(AbstractQuery.getAbstractScheduleDetails(this,
                    "select * from abstracts where ssn_id = ? order by start_time, seq",
                    String.valueOf(getIntent().getIntExtra("ssnId", 0))));
        } else {
            // Only the list is hidden; the adapter is still created below over the empty list, so
            // onResume and updateSchedule always have an adapter to notify.
            abstractsListView.setVisibility(View.GONE);
        }
        // backgroundColor is not declared in this class; it is passed on to the adapter unchanged.
        abstractsAdapter = new ScheduleDetailArrayAdapter(this, android.R.layout.simple_list_item_1,
                abstractsList, this, backgroundColor);
        abstractsListView.setAdapter(abstractsAdapter);

        abstractsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows map one to one onto abstractsList because the adapter is built over that
                // same list.
                AbstractsModel abstractsModel = abstractsList.get(position);
                // Open-board rows show no arrow: there is no presentation behind them.
                if (abstractsModel.isOpen_board()) {
                    return;
                }
                // The result has the shape "<day> <start> - <end>  ·  <room>", with two spaces on
                // each side of the middle dot.
                String subTitle = DateTime.formatDateDay(abstractsModel.getDate()) + " " +
                        DateTime.formatTime(abstractsModel.getStartTime()) + " - " +
                        DateTime.formatTime(abstractsModel.getEndTime());
                subTitle += "  \u00B7  " + abstractsModel.getRoom();
                Intent intent = new Intent(ScheduleDetail.this, PresentationDetail.class);
                intent.putExtra("abstractId", abstractsModel.getAbstract_id());
                intent.putExtra("ssnId", abstractsModel.getSsn_id());
                intent.putExtra("submissionTitle", abstractsModel.getTitle());
                intent.putExtra("subTitle", subTitle);
                startActivity(intent);
                // overridePendingTransition only affects the transition that was just requested,
                // so this call has to come right after startActivity.
                slideRight();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The stars follow changes made on the presentation screen.
        abstractsAdapter.notifyDataSetChanged();
    }

    /**
     * Called by the adapter through PresntationPresenter with the abstract whose star was tapped.
     */
    @Override
    public void updateSchedule(AbstractsModel abstractsModel) {
        // Logged-out users are sent to MySchedule, which asks for the login.
        if (!CommonUtils.isLoggedIn(this)) {
            Intent intent = new Intent(this, MySchedule.class);
            intent.putExtra("title", getString(R.string.my_schedule));
            // The abstract id travels as "sub_id", so MySchedule receives the abstract that was
            // tapped.
            intent.putExtra("sub_id", abstractsModel.getAbstract_id());
            startActivity(intent);
            slideRight();
            return;
        }
        // The schedule is toggled: a present abstract is removed and an absent one is added, with
        // null as the second argument in each call.
        if (schedule.hasSubmission(abstractsModel.getAbstract_id(), null)) {
            schedule.removeSubmission(abstractsModel.getAbstract_id(), null);
        } else {
            schedule.addSubmission(abstractsModel.getAbstract_id(), null);
        }
        // The list is redrawn before the schedule is handed on, so the star flips without waiting
        // for UpdateSchedule.
        abstractsAdapter.notifyDataSetChanged();
        UpdateSchedule.update(this, schedule, null);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // This runs after super.onBackPressed has started closing the screen, so the slide applies
        // to that exit.
        slideLeft();
    }

    /**
     * The new screen enters from the right while this one leaves to the left.
     */
    public void slideRight() {
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }
}
