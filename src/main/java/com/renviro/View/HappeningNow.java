/*
 * Lists today's sessions that are running now or start within the next two hours, with a "no
 * happening now" message when there are none. The current clock time is turned into an hour.minute
 * number. That number is used in the database query and also to pick two positions: the first
 * session already under way and the first upcoming one. Both positions go to the adapter along
 * with the list. Back navigation plays a slide-left transition.
 */
package com.renviro.View;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.renviro.Adapter.SessionsArrayAdapter;
import com.renviro.DatabaseModel.SessionsModel;
import com.renviro.R;
import com.renviro.Services.ScheduleQuery;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class HappeningNow extends BaseActivity{

    Toolbar actionBar;
    ListView happeningNowList;
    ArrayList<SessionsModel> sessionsList;
    SessionsArrayAdapter sessionsAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.listview_happening);

        actionBar = (Toolbar) findViewById(R.id.toolbar);
        actionBar.setTitle(getIntent().getStringExtra("title"));
        setSupportActionBar(actionBar);
        setupDrawerMenu(actionBar);

        happeningNowList = findViewById(R.id.listView);

        View emptyView = findViewById(R.id.emptyView);
        TextView noResult = emptyView.findViewById(R.id.noResult);
        noResult.setText(getString(R.string.no_happening_now));
        happeningNowList.setEmptyView(findViewById(R.id.emptyView));

        // Today's date as MM/dd/yyyy with Locale.US digits; the query matches sessions whose date
        // column equals this exact string.
        String date = new SimpleDateFormat("MM/dd/yyyy", Locale.US).format(System.currentTimeMillis());

        Calendar now = Calendar.getInstance();
        int minutes = now.get(Calendar.MINUTE);
        String strMin = minutes < 10 ? "0" + minutes : "" + minutes;
        // Encodes the time as hour.minute, e.g. 9:05 gives "9.05" and so 9.05, and 14:30 gives
        // 14.30; the zero padding keeps 9:05 from becoming 9.5. Adding 2 in the query moves the
        // window two hours ahead, so 14.30 reaches up to 16.30.
        Double currentTime = new Double(now.get(Calendar.HOUR_OF_DAY) + "." + strMin);

        sessionsList = ScheduleQuery.getSessionDetails(HappeningNow.this, "SELECT * FROM sessions where date = '" + date 
                + "' AND  ( " + " ( start_time <= " + currentTime + " and end_time > " + currentTime + " ) " 
                + "or  (start_time >= " + currentTime + " AND start_time <= " + (currentTime + 2) 
                + " )  )  order by start_time, end_time");
        //Display back to back if already active and about to start next in sequence.
        Integer currentTimePosition = null, nextPosition = null;
        if(sessionsList.size() > 0){              
            // Index 0 is marked as current only when it started strictly before now, and next is
            // the first start strictly after now, so a session starting exactly now is neither.
            // Both positions stay null for an empty list.
            if(sessionsList.get(0).getStartTime() < currentTime)
                currentTimePosition = 0;
            for(int i = 0; i< sessionsList.size(); i++){
                if(sessionsList.get(i).getStartTime() > currentTime ){
                    nextPosition = i;
                    break;
                }
            }
        }
        sessionsAdapter = new SessionsArrayAdapter(HappeningNow.this, android.R.layout.simple_list_item_1, sessionsList, currentTimePosition, nextPosition);
        happeningNowList.setAdapter(sessionsAdapter);

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The transition is set after the back handling finishes the activity, so it applies to
        // this exit.
        slideLeft();
    }

    @Override
    public void slideLeft() {
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    public void slideRight() {
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

}
