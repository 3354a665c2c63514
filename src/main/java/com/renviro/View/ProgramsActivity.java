package com.renviro.View;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renviro.Adapter.ProgramSchedulesRecyclerAdapter;
import com.renviro.Adapter.ScheduleArrayAdapter;
import com.renviro.DatabaseModel.AbstractsModel;
import com.renviro.DatabaseModel.ProgramModel;
import com.renviro.DatabaseModel.SessionsModel;
import com.renviro.MainApplication;
import com.renviro.R;
import com.renviro.Services.AbstractQuery;
import com.renviro.Services.ScheduleQuery;
import com.renviro.Util.CommonUtils;
import com.renviro.Util.Config;
import com.renviro.Util.Constants;
import com.renviro.Util.DateTime;
import com.renviro.Util.Schedule;
import com.renviro.View.filter.FilterActivity;
import com.renviro.tasks.UpdateSchedule;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * The programme: a strip of the conference days, today selected when present, and the selected
 * day's sessions, narrowed by the filter selections held in MainApplication.
 */
public class ProgramsActivity extends BaseActivity implements ProgramSchedulesRecyclerAdapter.AdapterCallBack,
        ScheduleArrayAdapter.PresntationPresenter {

    Toolbar actionBar;
    TextView filterBadge;
    ListView programList;
    ProgramSchedulesRecyclerAdapter datesAdapter;
    ScheduleArrayAdapter scheduleAdapter;
    ArrayList<SessionsModel> dates = new ArrayList<>();
    ArrayList<ProgramModel> sessionsList = new ArrayList<>();
    Schedule schedule;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_programs);

        actionBar = (Toolbar) findViewById(R.id.toolbar);
        String title = getIntent().getStringExtra("title");
        actionBar.setTitle(title != null ? title : getString(R.string.schedule));
        setSupportActionBar(actionBar);
        setupDrawerMenu(actionBar);

        schedule = Schedule.getInstance(this);

        RecyclerView datesView = (RecyclerView) findViewById(R.id.dates);
        datesView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        datesAdapter = new ProgramSchedulesRecyclerAdapter(this, dates, this);
        datesView.setAdapter(datesAdapter);

        programList = (ListView) findViewById(R.id.listView);
        programList.setEmptyView(findViewById(R.id.emptyView));
        scheduleAdapter = new ScheduleArrayAdapter(this, R.layout.listitem_schedule, sessionsList, this);
        programList.setAdapter(scheduleAdapter);
        programList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openSession(ProgramsActivity.this, sessionsList.get(position));
            }
        });

        filterBadge = (TextView) findViewById(R.id.filter_badge);
        setupBadge(filterBadge);
        findViewById(R.id.filter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFilter();
            }
        });

        loadDates();

        checkForUpdates(new RefreshCallBack() {
            @Override
            public void callBack() {
                loadDates();
            }
        });
        startUpServices();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The stars follow changes made on other screens.
        markScheduled(sessionsList, schedule);
        scheduleAdapter.notifyDataSetChanged();
    }

    /**
     * The days of the programme; a date filter keeps only the selected days.
     */
    void loadDates() {
        List<String> selectedDates = ((MainApplication) getApplicationContext()).selectedDateFilter;
        dates.clear();
        for (SessionsModel day : ScheduleQuery.getDates(this, "SELECT DISTINCT date FROM sessions ORDER BY date")) {
            if (selectedDates.isEmpty() || selectedDates.contains(day.getDate())) {
                dates.add(day);
            }
        }
        datesAdapter.updateDate(dates);
        if (dates.isEmpty()) {
            sessionsList.clear();
            scheduleAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void selectedPosition(final int position) {
        // The strip calls back while it is being laid out; the list changes after that pass.
        programList.post(new Runnable() {
            @Override
            public void run() {
                showDay(position);
            }
        });
    }

    void showDay(int position) {
        if (position >= dates.size()) {
            return;
        }
        MainApplication application = (MainApplication) getApplicationContext();
        sessionsList.clear();
        for (SessionsModel session : ScheduleQuery.getByDate(this, dates.get(position).getDate())) {
            if (matches(session.getType(), application.selectedTypeFilter)
                    && matches(session.getCategory(), application.selectedCategoryFilter)
                    && matches(session.getSecond_category(), application.selectedSubCategoryFilter)) {
                ProgramModel program = new ProgramModel(session);
                program.isScheduled = schedule.hasSession(session.getSsn_id()) ? 1 : 0;
                sessionsList.add(program);
            }
        }
        scheduleAdapter.notifyDataSetChanged();
    }

    private static boolean matches(Set<String> values, List<String> selected) {
        return selected.isEmpty() || !Collections.disjoint(values, selected);
    }

    static void markScheduled(List<ProgramModel> sessions, Schedule schedule) {
        for (ProgramModel session : sessions) {
            session.isScheduled = schedule.hasSession(session.getSsn_id()) ? 1 : 0;
        }
    }

    /**
     * Opens a row of a session list: the session screen, with the extras MySchedule passes too.
     */
    static void openSession(BaseActivity from, ProgramModel session) {
        String sesTime = DateTime.formatDateDay(session.getDate()) + " " +
                DateTime.formatTime(session.getStartTime()) + " - " +
                DateTime.formatTime(session.getEndTime());
        if (!TextUtils.isEmpty(session.getRoom())) {
            sesTime += "  \u00B7  " + session.getRoom();
        }
        Intent intent = new Intent(from, ScheduleDetail.class);
        intent.putExtra("subIncluded", session.getSubIncluded());
        intent.putExtra("ssnId", session.getSsn_id());
        intent.putExtra("titleText", session.getName());
        intent.putExtra("descSubTitle", session.getDescription());
        intent.putExtra("sessionTime", sesTime);
        from.startActivity(intent);
        from.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    void openFilter() {
        Config config = Config.getInstance(this);
        Intent intent = new Intent(this, FilterActivity.class);
        intent.putStringArrayListExtra(Constants.DATA_KEY_DATE, values(AbstractQuery.getDates(this,
                "SELECT DISTINCT date FROM sessions ORDER BY date"), Constants.TYPE_DATE));
        intent.putStringArrayListExtra(Constants.DATA_KEY_TYPE, values(AbstractQuery.getTypes(this,
                "SELECT DISTINCT type FROM abstracts WHERE type IS NOT NULL ORDER BY type"), Constants.TYPE_TYPE));
        if (config.show_primary_filter) {
            intent.putStringArrayListExtra(Constants.DATA_KEY_CATEGORY, values(AbstractQuery.getCategory(this,
                    "SELECT DISTINCT category FROM abstracts WHERE category IS NOT NULL ORDER BY category"), Constants.TYPE_CATEGORY));
        }
        if (config.show_secondary_filter) {
            intent.putStringArrayListExtra(Constants.DATA_KEY_SUB_CATEGORY, values(AbstractQuery.getCategory(this,
                    "SELECT DISTINCT second_category AS category FROM abstracts WHERE second_category IS NOT NULL ORDER BY second_category"), Constants.TYPE_CATEGORY));
        }
        startActivityForResult(intent, Constants.INTENT_REQUEST_FILTER);
        slideRight();
    }

    private static ArrayList<String> values(List<AbstractsModel> rows, int type) {
        ArrayList<String> values = new ArrayList<>();
        for (AbstractsModel row : rows) {
            values.add(type == Constants.TYPE_DATE ? row.getDate() : type == Constants.TYPE_TYPE ? row.getType() : row.getCategory());
        }
        return values;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == Constants.INTENT_REQUEST_FILTER && resultCode == RESULT_OK) {
            setupBadge(filterBadge);
            loadDates();
        }
    }

    @Override
    public void updateSchedule(ProgramModel sessionModel) {
        toggleSession(this, schedule, sessionModel);
        scheduleAdapter.notifyDataSetChanged();
    }

    /**
     * A session's star: logged out, MySchedule asks for the login; logged in, the session is added
     * to or removed from my schedule, which is posted to the server.
     */
    static void toggleSession(BaseActivity from, Schedule schedule, ProgramModel sessionModel) {
        if (!CommonUtils.isLoggedIn(from)) {
            Intent intent = new Intent(from, MySchedule.class);
            intent.putExtra("title", from.getString(R.string.my_schedule));
            intent.putExtra("ssn_id", sessionModel.getSsn_id());
            from.startActivity(intent);
            from.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            return;
        }
        if (schedule.hasSession(sessionModel.getSsn_id())) {
            schedule.removeSession(sessionModel.getSsn_id());
        } else {
            schedule.addSession(sessionModel.getSsn_id());
        }
        sessionModel.isScheduled = schedule.hasSession(sessionModel.getSsn_id()) ? 1 : 0;
        UpdateSchedule.update(from, schedule, null);
    }

    public void slideRight() {
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }
}
