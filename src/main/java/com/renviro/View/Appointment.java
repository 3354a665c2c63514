/*
 * An activity holding the form for creating or editing one own schedule entry: subject,
 * description, date, start time and end time. onCreate ties the three read-only fields to date and
 * time picker dialogs and reads the conference date bounds. If an OwnSubmission arrives in the
 * intent, onCreate fills the form by turning its stored "MM/dd/yyyy" and "k.mm" strings into
 * display text. createOwnSubmission turns the display text back into storage strings. doSave
 * checks the form, replaces the old entry in the shared Schedule and pushes it through
 * UpdateSchedule; doDelete removes the entry the same way. The schedule field is only set in
 * onResume, so save and delete depend on that call having run.
 */
package com.renviro.View;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.renviro.DatabaseModel.ConfInfoModel;
import com.renviro.R;
import com.renviro.Services.ConfInfoQuery;
import com.renviro.Util.OwnSubmission;
import com.renviro.Util.Schedule;
import com.renviro.tasks.ReloadSchedule;
import com.renviro.tasks.UpdateSchedule;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class Appointment extends BaseActivity {

    /**
     * Intent extra key. When it is present the activity edits that entry; when it is absent the
     * form starts empty and the menu offers only save.
     */
    public static final String SUBMISSION = "submission";
    Toolbar actionBar;
    protected TextView errorLabel;
    protected EditText subjectField;
    protected EditText descriptionField;
    protected EditText startDateField;
    protected EditText startTimeField;
    protected EditText endTimeField;

    /**
     * Entry being edited, or null for a new one. It decides the menu, gives the pickers their
     * start times, is the baseline for the unsaved-changes check and is removed from the schedule
     * before a save.
     */
    private OwnSubmission ownSubmission;
    protected Schedule schedule;

    protected DatePickerDialog datePicker;
    protected TimePickerDialog timePicker;
    protected ProgressDialog progressDialog;

    /**
     * Conference bounds from ConfInfoQuery. They stay null when no info exists, and then the date
     * picker is unbounded.
     */
    protected Date confStartDate;
    protected Date confEndDate;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appointment);

        actionBar = findViewById(R.id.toolbar);
        actionBar.setTitle(getIntent().getStringExtra("title"));
        setSupportActionBar(actionBar);

        setupDrawerMenu(actionBar);

        errorLabel = findViewById(R.id.errorLabel);
        subjectField = findViewById(R.id.subjectField);
        descriptionField = findViewById(R.id.descriptionField);
        startDateField = findViewById(R.id.startDateField);
        startTimeField = findViewById(R.id.startTimeField);
        endTimeField = findViewById(R.id.endTimeField);

        errorLabel.setVisibility(View.GONE);

        // TYPE_NULL blocks typing, so these fields only get text from the pickers, in the exact
        // patterns createOwnSubmission parses.
        startDateField.setInputType(InputType.TYPE_NULL);
        startTimeField.setInputType(InputType.TYPE_NULL);
        endTimeField.setInputType(InputType.TYPE_NULL);

        // Click and focus listeners both open the picker. The isShowing guard in the show methods
        // stops a second dialog when both fire for one tap.
        startDateField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker(startDateField);
            }
        });
        startDateField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    showDatePicker(startDateField);
                }
            }
        });
        startTimeField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker starts from the stored entry's start date, not the field's current
                // text. For a new entry this is null, so the picker opens at the current time.
                Date startDate = ownSubmission != null ? ownSubmission.getStartDate() : null;
                showTimePicker(startTimeField, startDate);
            }
        });
        startTimeField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    Date startDate = ownSubmission != null ? ownSubmission.getStartDate() : null;
                    showTimePicker(startTimeField, startDate);
                }
            }
        });
        endTimeField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Date endDate = ownSubmission != null ? ownSubmission.getEndDate() : null;
                showTimePicker(endTimeField, endDate);
            }
        });
        endTimeField.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    Date endDate = ownSubmission != null ? ownSubmission.getEndDate() : null;
                    showTimePicker(endTimeField, endDate);
                }
            }
        });

        // ConfInfoQuery.getInfo may return null, which leaves both bounds null.
        ConfInfoModel confInfo = ConfInfoQuery.getInfo(this);
        if (confInfo != null) {
            confStartDate = confInfo.getStartDateObject();
            confEndDate = confInfo.getEndDateObject();
        }

        // Stored values are converted to display text. For example, start_time "14.30" parsed with
        // "k.mm" becomes "2:30 PM" with "h:mm a".
        if (getIntent() != null && getIntent().hasExtra(SUBMISSION)) {
            ownSubmission = (OwnSubmission) getIntent().getSerializableExtra(SUBMISSION);

            subjectField.setText(ownSubmission.getName());
            descriptionField.setText(ownSubmission.getDescription());

            SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, MMM d, yyyy");
            SimpleDateFormat storageDateFormat = new SimpleDateFormat("MM/dd/yyyy");
            SimpleDateFormat timeFormat = new SimpleDateFormat("h:mm a");
            SimpleDateFormat storageTimeFormat = new SimpleDateFormat("k.mm");
            Date date;
            Date startTime;
            Date endTime;

            // A ParseException is swallowed. Fields set before the failure keep their text, and
            // later fields stay empty.
            try {
                if (ownSubmission.getStart_date() != null) {
                    date = storageDateFormat.parse(ownSubmission.getStart_date());
                    startDateField.setText(dateFormat.format(date));
                }

                if (ownSubmission.getStart_time() != null) {
                    startTime = storageTimeFormat.parse(ownSubmission.getStart_time());
                    startTimeField.setText(timeFormat.format(startTime));
                }

                if (ownSubmission.getEnd_time() != null) {
                    endTime = storageTimeFormat.parse(ownSubmission.getEnd_time());
                    endTimeField.setText(timeFormat.format(endTime));
                }
            } catch (ParseException e) {
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The Schedule is fetched on every resume and shared with doSave and doDelete.
        schedule = Schedule.getInstance(this);
    }

    /**
     * Hides the keyboard and returns if a date dialog is already up. Otherwise it opens at today's
     * date, not the field's value, limited to the conference range when known. The chosen date is
     * written as "EEE, MMM d, yyyy".
     */
    public void showDatePicker(final EditText editText) {
        hideKeyboard();

        if (datePicker != null && datePicker.isShowing()) return;

        final Calendar calendar = Calendar.getInstance();
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int year = calendar.get(Calendar.YEAR);

        DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEE, MMM d, yyyy");
                Calendar calendar = Calendar.getInstance();
                // The month from the DatePicker is zero-based, like Calendar's. The time of day
                // stays at now but is not formatted.
                calendar.set(year, month, dayOfMonth);
                editText.setText(simpleDateFormat.format(calendar.getTime()));
            }
        };
        datePicker = new DatePickerDialog(this, onDateSetListener, year, month, day);

        if (confStartDate != null) {
            datePicker.getDatePicker().setMinDate(confStartDate.getTime());
        }
        if (confEndDate != null) {
            datePicker.getDatePicker().setMaxDate(confEndDate.getTime());
        }

        datePicker.show();
    }

    /**
     * Opens a 12-hour time dialog at currentDate's hour and minute, or at the current time when
     * currentDate is null. The choice is written as "h:mm a", so hour 14 and minute 5 give "2:05
     * PM". Returns early if a time dialog is already showing.
     */
    public void showTimePicker(final EditText editText,
                               Date currentDate) {
        hideKeyboard();

        if (timePicker != null && timePicker.isShowing()) return;

        Calendar now = Calendar.getInstance();
        if (currentDate != null) {
            now.setTime(currentDate);
        }
        int hour = now.get(Calendar.HOUR_OF_DAY);
        int minute = now.get(Calendar.MINUTE);

        TimePickerDialog.OnTimeSetListener onTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
            public void onTimeSet(TimePicker view, int hour, int minute) {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("h:mm a");
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.HOUR_OF_DAY, hour);
                calendar.set(Calendar.MINUTE, minute);
                editText.setText(simpleDateFormat.format(calendar.getTime()));
            }
        };
        timePicker = new TimePickerDialog(this, onTimeSetListener, hour, minute, false);

        timePicker.show();
    }

    public void hideKeyboard() {
        // The window token is taken from subjectField, which is in the same window as the other
        // fields.
        InputMethodManager imm = (InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE
        );
        imm.hideSoftInputFromWindow(subjectField.getWindowToken(), 0);
    }

    @Override
    public void slideLeft() {
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    public void slideRight() {
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * An existing entry gets the menu with delete and save; a new one gets save only.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        if (ownSubmission == null) {
            inflater.inflate(R.menu.menu_item_save, menu);
        } else {
            inflater.inflate(R.menu.menu_item_delete_save, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every branch still falls through to the superclass handler afterwards. Any unknown item
        // closes the screen with the slide-left transition.
        switch (item.getItemId()) {
            case R.id.action_save:
                doSave();
                break;
            case R.id.action_delete:
                doDelete();
                break;
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                finish();
                slideLeft();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds a submission from the form to detect unsaved edits. For an existing entry, any
     * difference by OwnSubmission.equals raises the warning. For a new entry, the warning appears
     * only when the form is not empty. A new entry whose form fails to parse (null) leaves without
     * asking.
     */
    @Override
    public void onBackPressed() {
        OwnSubmission formSubmission = createOwnSubmission();
        if ((ownSubmission != null && !ownSubmission.equals(formSubmission)) ||
                ((ownSubmission == null && formSubmission != null && !formSubmission.isEmpty()))) {
            new AlertDialog.Builder(this)
                    .setTitle("Warning")
                    .setMessage("You have unsaved changes. " +
                            "Do you want to continue?")
                    .setPositiveButton("Continue", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                            slideLeft();
                        }
                    })
                    .setNegativeButton("No", null)
                    .show();
        } else {
            finish();
            slideLeft();
        }
    }


    /**
     * Scrolls the form to the top so the error label, placed at the top, can be seen.
     */
    public void showErrorMessage(String message) {
        errorLabel.setText(message);
        errorLabel.setVisibility(View.VISIBLE);
        findViewById(R.id.scrollView).scrollTo(0, 0);
    }

    /**
     * Returns while a save or delete is still running. The required fields are checked in order:
     * subject, date, start time, end time. Only the first missing one is reported.
     */
    public void doSave() {
        if (progressDialog != null && progressDialog.isShowing()) return;

        if (subjectField.getText().toString().isEmpty()) {
            showErrorMessage("Subject is required");
            return;
        }
        if (startDateField.getText().toString().isEmpty()) {
            showErrorMessage("Date is required");
            return;
        }
        if (startTimeField.getText().toString().isEmpty()) {
            showErrorMessage("Start time is required");
            return;
        }
        if (endTimeField.getText().toString().isEmpty()) {
            showErrorMessage("End time is required");
            return;
        }

        OwnSubmission submission = createOwnSubmission();
        SimpleDateFormat storageTimeFormat = new SimpleDateFormat("k.mm");
        Date startTime;
        Date endTime;

        // Both times parse onto the same default day, so their millisecond values compare time of
        // day. For example, "9.00" against "17.30" passes. An equal start and end also pass,
        // because only start later than end is rejected.
        try {
            startTime = storageTimeFormat.parse("" + submission.getStart_time());
            endTime = storageTimeFormat.parse("" + submission.getEnd_time());

            if (startTime.getTime() > endTime.getTime()) {
                showErrorMessage("End time must be after start time");
                return;
            }
        } catch (ParseException e) {
            showErrorMessage("Invalid date");
            return;
        }

        // The old entry is removed before the new one is added, so an edit replaces it instead of
        // leaving a copy.
        if (ownSubmission != null) {
            schedule.removeOwnSubmission(ownSubmission);
        }

        schedule.addOwnSubmission(submission);
        // The callbacks run when the upload finishes. They dismiss the progress dialog shown
        // below, and on success they close the screen. On error the form stays open with a
        // message.
        UpdateSchedule.update(this, schedule, new ReloadSchedule.ReloadScheduleCallback() {
            @Override
            public void onSuccess() {
                if (progressDialog != null) progressDialog.dismiss();
                finish();
            }

            @Override
            public void onError() {
                if (progressDialog != null) progressDialog.dismiss();
                showErrorMessage("Error saving");
            }
        });

        // An indeterminate dialog. While it shows, the isShowing guards make repeat save and
        // delete taps do nothing.
        progressDialog = ProgressDialog.show(
                this,
                "",
                "Refreshing. Please wait...",
                true
        );
    }

    /**
     * Asks for confirmation first. On "Yes" it removes the edited entry, if there is one, pushes
     * the schedule and shows the same progress dialog. On error the message says "Error saving".
     */
    public void doDelete() {
        if (progressDialog != null && progressDialog.isShowing()) return;

        new AlertDialog.Builder(this)
                .setTitle("Delete")
                .setMessage("Do you want to delete this entry?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (ownSubmission != null) {
                            schedule.removeOwnSubmission(ownSubmission);
                        }
                        UpdateSchedule.update(Appointment.this, schedule, new ReloadSchedule.ReloadScheduleCallback() {
                            @Override
                            public void onSuccess() {
                                if (progressDialog != null) progressDialog.dismiss();
                                finish();
                            }

                            @Override
                            public void onError() {
                                if (progressDialog != null) progressDialog.dismiss();
                                showErrorMessage("Error saving");
                            }
                        });

                        progressDialog = ProgressDialog.show(
                                Appointment.this,
                                "",
                                "Refreshing. Please wait...",
                                true
                        );
                    }
                })
                .setNegativeButton("No", null)
                .show();
    }

    /**
     * The reverse of the conversion in onCreate: display text is parsed and stored as "MM/dd/yyyy"
     * and "k.mm", so "2:30 PM" becomes "14.30". Empty date or time fields leave their setters
     * uncalled. Any parse failure makes the whole result null, which doSave would then dereference
     * and onBackPressed treats as no new content.
     */
    protected OwnSubmission createOwnSubmission() {
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, MMM d, yyyy");
            SimpleDateFormat storageDateFormat = new SimpleDateFormat("MM/dd/yyyy");
            SimpleDateFormat timeFormat = new SimpleDateFormat("h:mm a");
            SimpleDateFormat storageTimeFormat = new SimpleDateFormat("k.mm");
            OwnSubmission submission = new OwnSubmission();
            Date date;

            if (!startDateField.getText().toString().isEmpty()) {
                date = dateFormat.parse(startDateField.getText().toString());
                submission.setStart_date(storageDateFormat.format(date));
            }

            submission.setName(subjectField.getText().toString());
            submission.setDescription(descriptionField.getText().toString());

            if (!startTimeField.getText().toString().isEmpty()) {
                date = timeFormat.parse(startTimeField.getText().toString());
                submission.setStart_time(storageTimeFormat.format(date));
            }

            if (!endTimeField.getText().toString().isEmpty()) {
                date = timeFormat.parse(endTimeField.getText().toString());
                submission.setEnd_time(storageTimeFormat.format(date));
            }

            return submission;
        } catch (ParseException e) {
            return null;
        }
    }

}
