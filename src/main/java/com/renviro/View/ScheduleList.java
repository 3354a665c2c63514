/*
 * Lists either the poster sessions or the networking sessions of all days, chosen once by
 * comparing the title extra with the posters string. Each SessionsModel is wrapped in a
 * ProgramModel for ScheduleArrayAdapter. Opening a session and toggling its star are both
 * delegated to static methods on ProgramsActivity. onResume marks the rows against the shared
 * Schedule and then redraws them. The options menu offers a poster search only in the posters
 * mode.
 */
package com.renviro.View;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import com.renviro.Adapter.ScheduleArrayAdapter;
import com.renviro.DatabaseModel.ProgramModel;
import com.renviro.DatabaseModel.SessionsModel;
import com.renviro.R;
import com.renviro.Services.ScheduleQuery;
import com.renviro.Util.Schedule;

import java.util.ArrayList;

/**
 * The poster sessions or the networking sessions of every day. The grid and the drawer open this
 * screen for both; only the title extra tells them apart.
 */
public class ScheduleList extends BaseActivity implements ScheduleArrayAdapter.PresntationPresenter {

    Toolbar actionBar;
    ListView sessionsListView;
    ArrayList<ProgramModel> sessionsList;
    ScheduleArrayAdapter scheduleAdapter;
    Schedule schedule;
    /**
     * Fixed in onCreate, this flag picks the query that fills the list and decides whether the
     * search menu is inflated.
     */
    boolean posters;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.listview_schedule);

        actionBar = (Toolbar) findViewById(R.id.toolbar);
        actionBar.setTitle(getIntent().getStringExtra("title"));
        setSupportActionBar(actionBar);
        setupDrawerMenu(actionBar);

        // Any other title, including a missing extra (equals(null) is false), selects the
        // networking sessions.
        posters = getString(R.string.posters).equals(getIntent().getStringExtra("title"));
        schedule = Schedule.getInstance(this);

        sessionsListView = (ListView) findViewById(R.id.listView);
        // The empty view takes the list's place whenever the chosen query returns no sessions.
        sessionsListView.setEmptyView(findViewById(R.id.emptyView));

        // A null date gives the networking sessions of all days.
        sessionsList = new ArrayList<>();
        // Each session is wrapped exactly once here, and the same ProgramModel objects are later
        // marked and toggled, so changes to their state persist while this screen is alive.
        for (SessionsModel session : posters ? ScheduleQuery.getPosters(this) : ScheduleQuery.getByDate(this, null)) {
            sessionsList.add(new ProgramModel(session));
        }
        scheduleAdapter = new ScheduleArrayAdapter(this, R.layout.listitem_schedule, sessionsList, this);
        sessionsListView.setAdapter(scheduleAdapter);

        sessionsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes sessionsList directly, since the adapter was built over
                // that list.
                ProgramsActivity.openSession(ScheduleList.this, sessionsList.get(position));
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Only the posters list offers the poster search.
        if (posters) {
            // action_search exists only after this inflation, so the branch in
            // onOptionsItemSelected can only fire in posters mode.
            getMenuInflater().inflate(R.menu.menu_item_search, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_search) {
            Intent intent = new Intent(this, SearchAbstracts.class);
            intent.putExtra("title", getString(R.string.search));
            // The "posters" search type is set here, and this screen offers the search only from
            // the posters list.
            intent.putExtra("searchType", "posters");
            startActivity(intent);
            slideRight();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The stars follow changes made here and on other screens.
        ProgramsActivity.markScheduled(sessionsList, schedule);
        scheduleAdapter.notifyDataSetChanged();
    }

    @Override
    public void updateSchedule(ProgramModel sessionModel) {
        // The toggle changes the model in place, and the redraw then shows the new star.
        ProgramsActivity.toggleSession(this, schedule, sessionModel);
        scheduleAdapter.notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        slideLeft();
    }

    /**
     * The new screen enters from the right while this one leaves to the left.
     */
    public void slideRight() {
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }
}
