/*
 * Shows the signed-in user's schedule in one of two modes: a list of days, or, when started with a
 * date extra, that one day's items under a section header. onCreate picks the mode and its
 * adapter. onStart checks the network and login, then runs MyScheduleTask, which fetches in the
 * background and calls loadSchedule on success; onResume also calls loadSchedule while logged in.
 * loadSchedule merges schedule data with own submissions, sorts them and refills the shared
 * daysData and scheduleList lists the adapters read. Tapping a day reopens this activity for that
 * date, and tapping an item opens a presentation, session or appointment screen.
 */
package com.renviro.View;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.renviro.DatabaseModel.SessionsModel;
import com.renviro.R;
import com.renviro.SessionsFiltersAdapter.DayFilterAdapter;
import com.renviro.Util.CommonUtils;
import com.renviro.Util.DateTime;
import com.renviro.Util.Network;
import com.renviro.Util.OwnSubmission;
import com.renviro.Util.Schedule;
import com.renviro.model.MyScheduleModel;
import com.renviro.tasks.UpdateSchedule;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MySchedule extends LoginRequiredActivity {
   
    /**
     * Key of the intent extra naming the day to show. Its presence switches the activity into
     * single-day mode, and its value is compared case-insensitively with each item's getDate in
     * loadSchedule.
     */
    public static String DATE = "date";
    
    Schedule schedule;
    ListView myScheduleList;
    ArrayList<MyScheduleModel> scheduleList;
    /**
     * Reference to the running fetch; onPostExecute and onCancelled reset it to null.
     */
    private MyScheduleTask scheduleTask = null;
    /**
     * One entry per day header, read only by DayFilterAdapter in all-days mode; each entry carries
     * the date of an item under that header.
     */
    ArrayList<SessionsModel> daysData;
    /**
     * Only one of dayFilterAdapter and myScheduleArrayAdapter is created, depending on the mode
     * chosen in onCreate.
     */
    DayFilterAdapter dayFilterAdapter;
    MyScheduleArrayAdapter myScheduleArrayAdapter;
    Toolbar actionBar;
    
    /**
     * These stay null unless the matching extra is present, so the 0 default of getIntExtra is
     * never stored. A star tapped while logged out is handed on in them and added after the login.
     */
    Integer ssn_id = null;
    Integer sub_id = null;
    Integer role_id = null;
    /**
     * Null means all-days mode; loadSchedule uses this field both to filter items and to pick
     * which adapter to notify.
     */
    String date;
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.listview_mu_schedule);
        
        actionBar = (Toolbar) findViewById(R.id.toolbar);
        actionBar.setTitle(getIntent().getStringExtra("title"));
        setSupportActionBar(actionBar);
        setupDrawerMenu(actionBar);
        
        loadingIndicator = findViewById(R.id.loadingIndicator);
        myScheduleList = (ListView) findViewById(R.id.listView);
        myScheduleList.setEmptyView(findViewById(R.id.emptyView));
        daysData = new ArrayList<>();
        scheduleList = new ArrayList<>();
        
        if (getIntent().hasExtra("ssn_id")) {
            ssn_id = getIntent().getIntExtra("ssn_id", 0);
        }
        if (getIntent().hasExtra("sub_id")) {
            sub_id = getIntent().getIntExtra("sub_id", 0);
        }
        if (getIntent().hasExtra("role_id")) {
            role_id = getIntent().getIntExtra("role_id", 0);
        }
        
        schedule = Schedule.getInstance(this);
        schedule.reload(this);
    
        // The mode fixed here must match the date test in loadSchedule's runOnUiThread block,
        // because the adapter for the other mode is never created.
        if (getIntent() != null && getIntent().hasExtra(DATE)) {
            date = getIntent().getStringExtra(DATE);
            setupShowSingleDate(date);
        } else {
            setupShowAllDays();
        }
        
        // After a successful login from the dialog the fetch starts, the same as onStart does when
        // already logged in; closing the dialog leaves the screen.
        loginListener = new LoginListener() {
    
            @Override
            public void onSuccess() {
                scheduleTask = new MyScheduleTask();
                scheduleTask.execute((Void) null);
            }
    
            @Override
            public void onClose() {
                finish();
                slideLeft();
            }
        };
    }
    
    protected void setupShowAllDays() {
    
        dayFilterAdapter = new DayFilterAdapter(this, android.R.layout.simple_list_item_1,
                daysData);
        myScheduleList.setAdapter(dayFilterAdapter);
    
        myScheduleList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                
                // The day's date comes from an item under that header, so it has the MM/dd/yyyy
                // form that loadSchedule parses and filters on.
                SessionsModel clickedDay = dayFilterAdapter.getItem(position);
                String date = clickedDay.getDate();
                
                // A new instance of this activity opens in single-day mode instead of filtering in
                // place, so back returns to the day list.
                Intent intent = new Intent(MySchedule.this, MySchedule.class);
                intent.putExtra(DATE, date);
                startActivity(intent);
                slideRight();
            }
        });
    }
    
    protected void setupShowSingleDate(String date) {
    
        myScheduleArrayAdapter = new MyScheduleArrayAdapter(this, android.R.layout.simple_list_item_1,
                scheduleList);
        myScheduleList.setAdapter(myScheduleArrayAdapter);
    
        myScheduleList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position indexes scheduleList directly, section header rows included. The
                // branches are tried in order: abstract, then session id, then own submission.
                MyScheduleModel selectedSubmission = scheduleList.get(position);
               
    
                if (selectedSubmission.hasAbstract()) {
                    String subTitle = DateTime.formatDateDay(selectedSubmission.getDate()) + " " +
                            DateTime.formatTime(selectedSubmission.getStartTime()) + " - " +
                            DateTime.formatTime(selectedSubmission.getEndTime());
                    String room = selectedSubmission.getRoom();
                    subTitle += "  \u00B7  " + room;
                    Integer abstract_id = selectedSubmission.getAbstractId();
    
                    Intent intent = new Intent(MySchedule.this, PresentationDetail.class);
                    intent.putExtra("title", selectedSubmission.getSessionName());
                    intent.putExtra("subTitle", subTitle);
                    intent.putExtra("abstractId", abstract_id);
                    // The session id is added only when the item has one.
                    if (selectedSubmission.getSessionId() != null)
                        intent.putExtra("ssnId", selectedSubmission.getSessionId());
                    startActivity(intent);
                    slideRight();
                }
                else if (selectedSubmission.getSessionId() != null) {
                    Boolean subIncluded = selectedSubmission.getSubIncluded();
                    Integer sessionId = selectedSubmission.getSessionId();
                    String name = selectedSubmission.getName();
                    String subTitle = selectedSubmission.getDescription();
                    String sesTime = DateTime.formatDateDay(selectedSubmission.getDate()) + " " +
                            DateTime.formatTime(selectedSubmission.getStartTime()) + " - " +
                            DateTime.formatTime(selectedSubmission.getEndTime());
    
                    // The room is appended after a centred dot only when present, for example
                    // "<day> <start> - <end>  ·  <room>".
                    if (!TextUtils.isEmpty(selectedSubmission.getRoom())) {
                        String room = selectedSubmission.getRoom();
                        sesTime += "  \u00B7  " + room;
                    }
                    Intent intent = new Intent(MySchedule.this, ScheduleDetail.class);
                    intent.putExtra("subIncluded", subIncluded);
                    intent.putExtra("ssnId", sessionId);
                    intent.putExtra("titleText", name);
                    intent.putExtra("descSubTitle", subTitle);
                    intent.putExtra("sessionTime", sesTime);
                    startActivity(intent);
                    slideRight();
                } else if (selectedSubmission.getOwnSubmission()) {
        
                    // The list holds MyScheduleModel copies made by toMyScheduleModel in
                    // loadSchedule, so the original OwnSubmission is found again by equalsModel.
                    // If none matches, the tap does nothing.
                    OwnSubmission selectedOwnSubmission = null;
                    if (schedule.getOwnSubmissions() != null) {
                        for (OwnSubmission s : schedule.getOwnSubmissions()) {
                            if (s.equalsModel(selectedSubmission)) {
                                selectedOwnSubmission = s;
                                break;
                            }
                        }
                    }
                    if (selectedOwnSubmission != null) {
                        Intent intent = new Intent(MySchedule.this, Appointment.class);
                        intent.putExtra("submission", selectedOwnSubmission);
                        intent.putExtra("title", "Edit Appointment");
                        startActivity(intent);
                        slideRight();
                    }
                }
            }
        });
    }
    
    /**
     * Renders header rows with listview_section and item rows with listitem_schedule_detail. It
     * inflates a new view on every call and ignores convertView, so a recycled view of the other
     * layout is never reused.
     */
    public class MyScheduleArrayAdapter extends ArrayAdapter<MyScheduleModel> {
        Context context;
        ArrayList<MyScheduleModel> scheduleItems;
        /**
         * These fields are overwritten on each getView call and always hold the views of the most
         * recently built row.
         */
        TextView scheduleDetailTitle, scheduleDetailSubTitle;
        
        
        public MyScheduleArrayAdapter(Context context, int layoutResourceId, ArrayList<MyScheduleModel> scheduleItems) {
            super(context, layoutResourceId, scheduleItems);
            this.context = context;
            this.scheduleItems = scheduleItems;
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
           
            MyScheduleModel myScheduleModel = scheduleItems.get(position);
        
            // Only the header models that loadSchedule creates carry a non-empty section title.
            if (!TextUtils.isEmpty(myScheduleModel.getSectionTitle())) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.listview_section, parent, false);
                
                TextView textView = (TextView) convertView.findViewById(R.id.section);
                textView.setText(myScheduleModel.getSectionTitle());
            } else {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.listitem_schedule_detail, parent, false);
            
                scheduleDetailTitle = (TextView) convertView.findViewById(R.id.scheduleDetail_title);
                // The row title is "start - end", with "  ·  room" appended when a room is set.
                scheduleDetailTitle.setText(DateTime.formatTime(myScheduleModel.getStartTime()) +
                        " - " + DateTime.formatTime(myScheduleModel.getEndTime()));
                String room = myScheduleModel.getRoom();
                if (!TextUtils.isEmpty(room)) {
                    scheduleDetailTitle.setText(scheduleDetailTitle.getText() + "  \u00B7  " + room);
                }
                scheduleDetailSubTitle = (TextView) convertView.findViewById(R.id.scheduleDetail_subTitle);
                
                String posterSeq = myScheduleModel.getPosterSeq();
                
                // Own submissions show their name, then on a new line the description at 80% size
                // in the title's colour; without a description only the name is shown.
                if (myScheduleModel.getOwnSubmission()) {
                    SpannableString spannableTitle = new SpannableString(myScheduleModel.getName());
                    if (myScheduleModel.getDescription() != null && !myScheduleModel.getDescription().isEmpty()) {
                        SpannableString spannableSubTitle = new SpannableString(myScheduleModel.getDescription());
                        spannableSubTitle.setSpan(new RelativeSizeSpan(0.8f), 0, spannableSubTitle.length(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        // The colour is read from the title TextView so the description matches
                        // the time line rather than the subtitle's default colour.
                        spannableSubTitle.setSpan(new ForegroundColorSpan(scheduleDetailTitle.getCurrentTextColor()), 0, spannableSubTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        scheduleDetailSubTitle.setText(TextUtils.concat(spannableTitle, "\n", spannableSubTitle));
                    } else {
                        scheduleDetailSubTitle.setText(spannableTitle);
                    }
                } else {
                    String description = "";
            
                    // Abstract items use their own name unless it is empty, then fall back to the
                    // session name; all other items use the session name.
                    if (myScheduleModel.hasAbstract()) {
                        if (!myScheduleModel.getName().equals("")) {
                            description = myScheduleModel.getName();
                        } else {
                            description = myScheduleModel.getSessionName();
                        }
                    } else {
                        description = myScheduleModel.getSessionName();
                    }
            
                    // A poster sequence is shown only when it is set, not "0" and does not contain
                    // "(null)". For example, sequence "12" and name "Foo" become "<b>12</b> ·
                    // Foo", which Html.fromHtml renders with a bold prefix.
                    if (posterSeq != null && !posterSeq.contains("(null)") && !TextUtils.isEmpty(posterSeq) &&
                            !posterSeq.equalsIgnoreCase("0")) {
                        description = "<b>" + posterSeq + "</b> \u00B7 " + description;
                        scheduleDetailSubTitle.setText(Html.fromHtml(description));
                    } else {
                        scheduleDetailSubTitle.setText(description);
                    }
                }
            }
            return convertView;
        }
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        // Logged-in users get the add menu; others get the login menu.
        if (CommonUtils.isLoggedIn(this)) {
            menuInflater.inflate(R.menu.menu_item_add, menu);
        } else {
            menuInflater.inflate(R.menu.menu_item_login, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                slideLeft();
                break;
            case R.id.action_add:
                // The "Add Appointment" title distinguishes this from the "Edit Appointment" path
                // opened from an own-submission row.
                Intent intent = new Intent(this, Appointment.class);
                intent.putExtra("title", "Add Appointment");
                startActivity(intent);
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        
        // Without a network connection the screen shows a toast and closes. Logged-out users get
        // the login dialog, whose listener starts the fetch.
        if (Network.networkState(this)) {
            if (CommonUtils.isLoggedIn(this)) {
                scheduleTask = new MyScheduleTask();
                scheduleTask.execute((Void) null);
            } else {
                showLoginDialog();
            }
        } else {
            Toast.makeText(this, "No! Internet Connection. Please connect to an active internet connection and try again.",
                    Toast.LENGTH_LONG).show();
            finish();
        }
    }
    
    @Override
    protected void onPause() {
        super.onPause();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        
        // onResume runs after onStart, so stored data is shown right away while the fetch started
        // in onStart is still running.
        if (CommonUtils.isLoggedIn(this)) {
            loadSchedule();
        }
    }
    
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        slideLeft();
    }
    
    private void loadSchedule() {
        schedule.reload(this);
        // Both lists are cleared and refilled in place because the adapters hold these same
        // instances; replacing them would detach the adapters.
        scheduleList.clear();
        daysData.clear();
        
        // The returned list is appended to and sorted in place, so it must be mutable.
        List<MyScheduleModel> mySchedule = schedule.getScheduleData(this);
        
        if (schedule.getOwnSubmissions() != null) {
            for (OwnSubmission s : schedule.getOwnSubmissions()) {
                mySchedule.add(s.toMyScheduleModel());
            }
        }
        
        // sort
        Collections.sort(mySchedule, new Comparator<MyScheduleModel>() {
            @Override
            public int compare(MyScheduleModel o1, MyScheduleModel o2) {
                // Orders items by start date, then start time, then end time. An item lacking a
                // start date goes by its day alone, before that day's timed items (and one whose
                // day does not parse goes last), so each day's items stay together.
                if (o1.getStartDate() != null && o2.getStartDate() != null) {
                    if (o1.getStartDate().equals(o2.getStartDate())) {
                        if (o1.getStartTime().equals(o2.getStartTime())) {
                            return o1.getEndTime().compareTo(o2.getEndTime());
                        } else {
                            return o1.getStartTime().compareTo(o2.getStartTime());
                        }
                    } else {
                        return o1.getStartDate().compareTo(o2.getStartDate());
                    }
                }
                SimpleDateFormat day = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
                Date d1 = day.parse(o1.getDate(), new ParsePosition(0)), d2 = day.parse(o2.getDate(), new ParsePosition(0));
                int byDay = d1 == null || d2 == null ? Boolean.compare(d1 == null, d2 == null) : d1.compareTo(d2);
                return byDay != 0 ? byDay : Boolean.compare(o1.getStartDate() != null, o2.getStartDate() != null);
            }
        });
        
        
        // Inserts a header model whenever the formatted day changes. This relies on the sort above
        // to keep each day's items together, so each day gets one header.
        if (mySchedule.size() > 0) {
            String section = "";
            for (MyScheduleModel model : mySchedule) {
                String pSectionTitle = "";
                
                try {
                    // Locale.US keeps parsing and the day and month names independent of the
                    // device locale. A date such as 03/05/... becomes "Weekday, March 05 " with a
                    // trailing space.
                    SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
                    Date parsedDay = sdf.parse(model.getDate());
                    sdf.applyPattern("EEEE, MMMM dd");
                    pSectionTitle += sdf.format(parsedDay) + " ";
                } catch (ParseException e) {
                    Log.e("parse", "parsing exception", e);
                }
                
                if (!pSectionTitle.equalsIgnoreCase(section)) {
                    MyScheduleModel section_model = new MyScheduleModel();
                    section_model.setSectionTitle(pSectionTitle);
                    
                    // In single-day mode only the selected date's header is added. section is
                    // updated only inside this block, so headers for other days are never
                    // recorded.
                    if (date == null || date.equalsIgnoreCase(model.getDate())) {
                        // onClick, pass the date of one of the sub items for this header
                        SessionsModel dayModel = new SessionsModel();
                        dayModel.setDate(model.getDate());
                        daysData.add(dayModel);
                        scheduleList.add(section_model);
                        section = pSectionTitle;
                    }
                }
                
                // Single-day mode skips other days' items. All-days mode still fills scheduleList,
                // but its adapter reads only daysData.
                if (date != null && !date.equalsIgnoreCase(model.getDate()))
                    continue;
                
                scheduleList.add(model);
            }
        }
        
        // Notifies whichever adapter onCreate created, using the same date test so it never
        // touches the adapter that was not created.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (date != null) {
                    myScheduleArrayAdapter.notifyDataSetChanged();
                } else {
                    dayFilterAdapter.notifyDataSetChanged();
                }
            }
        });
    }
    
    /**
     * Fetches schedule data off the main thread. It returns "" on success and null on failure, so
     * onPostExecute reloads the lists only after a successful fetch.
     */
    public class MyScheduleTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            if (schedule.retrieveSynchronously(MySchedule.this)) {
                return "";
            }
            return null;
        }
        
        @Override
        protected void onPostExecute(final String result) {
            scheduleTask = null;
            
            if (result != null) {
                // The item starred before the login is added once, unless the fetched agenda holds it.
                if ((ssn_id != null && !schedule.hasSession(ssn_id))
                        || (sub_id != null && !schedule.hasSubmission(sub_id, role_id))) {
                    if (ssn_id != null) {
                        schedule.addSession(ssn_id);
                    } else {
                        schedule.addSubmission(sub_id, role_id);
                    }
                    schedule.saveToDb(MySchedule.this);
                    UpdateSchedule.update(MySchedule.this, schedule, null);
                }
                ssn_id = null;
                sub_id = null;
                loadSchedule();
            }
        }
        
        @Override
        protected void onCancelled() {
            scheduleTask = null;
        }
    }
}
