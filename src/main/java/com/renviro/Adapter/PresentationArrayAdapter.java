/*
 * Lists the participants of one presentation, identified by the abstract id given to the
 * constructor, on the presentation detail screen. Each row shows the participant's name with
 * qualification, role, company and session title, an abstract PDF link when the status is SUB, the
 * time slot, and controls that schedule the participant's submission. Both the pin checkbox and
 * the schedule button go through updateCall. For a logged-out user it opens the schedule screen
 * with the ids. Otherwise it toggles the entry in the shared Schedule singleton, syncs it through
 * UpdateSchedule and redraws the list when the sync finishes.
 */
package com.renviro.Adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.renviro.DatabaseModel.PresentationJoinModel;
import com.renviro.R;
import com.renviro.Util.CommonPlist;
import com.renviro.Util.CommonUtils;
import com.renviro.Util.Config;
import com.renviro.Util.DateTime;
import com.renviro.Util.Schedule;
import com.renviro.View.MySchedule;
import com.renviro.View.PresentationDetail;
import com.renviro.tasks.ReloadSchedule;
import com.renviro.tasks.UpdateSchedule;

import java.util.ArrayList;

public class PresentationArrayAdapter extends ArrayAdapter<PresentationJoinModel> {

    private PresentationDetail activity;
    /**
     * Abstract id shared by every row; paired with a row's role uid it keys the schedule entry,
     * the PDF URL and the downloaded file name.
     */
    private int abstractId;
    /**
     * Progress dialog from the latest updateCall; the sync callbacks dismiss whichever dialog this
     * field holds when they run.
     */
    private ProgressDialog dialog;
    private ArrayList<PresentationJoinModel> presentationJoinList;
    private CommonPlist commonPlist;
    private Config config;
    private Schedule schedule;

    public PresentationArrayAdapter(PresentationDetail activity, int resource,
                                    ArrayList<PresentationJoinModel> presentationJoinList, int abstractId) {
        super(activity, resource, presentationJoinList);
        this.activity = activity;
        this.abstractId = abstractId;
        this.presentationJoinList = presentationJoinList;
        this.config = Config.getInstance(activity);
        this.commonPlist = CommonPlist.getInstance(activity);
        this.schedule = Schedule.getInstance(activity);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.listitem_presentation_detail, parent, false);

        PresentationJoinModel presentationJoinModel = presentationJoinList.get(position);

        TextView titleTv = (TextView) rowView.findViewById(R.id.presentation_title);
        String firstName = presentationJoinModel.getFname();
        String lastName = presentationJoinModel.getLname();
        String qualification = presentationJoinModel.getQualification();
        // Example: "Jane" and "Doe" with qualification "PhD" give "Jane Doe, PhD"; blank names
        // give just "PhD", because the comma is added only after a non-empty name.
        // getQualification must not be null.
        String name = (firstName + " " + lastName).trim();

        if (!qualification.isEmpty()) {
            if (!name.equalsIgnoreCase("")) {
                name += ", ";
            }
            name += qualification;
        }

        titleTv.setText(name);

        TextView roleTv = (TextView) rowView.findViewById(R.id.participant_role);
        String role = presentationJoinModel.getRole();
        roleTv.setText(role);

        TextView subTitle = (TextView) rowView.findViewById(R.id.presentation_subTitle);
        String companyTitle = presentationJoinModel.getCompany();

        // The session title follows a blank line whenever it is non-null, so an empty title still
        // adds the two newlines.
        if (presentationJoinModel.getS_title() != null) {
            companyTitle += "\n\n" + presentationJoinModel.getS_title();
        }
        subTitle.setText(companyTitle);

        final int roleUID = presentationJoinModel.getRole_uid();

        TextView viewAbstract = (TextView) rowView.findViewById(R.id.view_abstract_button);
        viewAbstract.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The URL is built at click time from config values, the abstract id and the role
                // uid; the file name is abstract_role, e.g. "12_5", so each participant gets a
                // distinct name.
                String pdfUrl = commonPlist.apiUrl + commonPlist.submissionPdf + "?assoc_id=" + config.assocId + "&conf_id=" + config.confId + "&api_key=" + config.apiKey + "&abstract_id=" + abstractId + "&ruid=" + roleUID;
                String fileName = abstractId + "_" + roleUID;
                activity.downloadFile(pdfUrl, fileName);
            }
        });
        // INVISIBLE rather than GONE keeps the button's space in the layout, and the button is
        // also made non-clickable for any status other than SUB.
        viewAbstract.setVisibility(TextUtils.equals(presentationJoinModel.getS_stat(), "SUB") ? View.VISIBLE : View.INVISIBLE);
        viewAbstract.setClickable(TextUtils.equals(presentationJoinModel.getS_stat(), "SUB"));

        CheckBox pin = (CheckBox) rowView.findViewById(R.id.pin);
        TextView txtTime = (TextView) rowView.findViewById(R.id.presentation_time);

        // Start and end both zero means the row has no slot, so the time and the pin are hidden.
        if (presentationJoinModel.getStartTime() == 0d && presentationJoinModel.getEndTime() == 0d) {
            txtTime.setVisibility(View.GONE);
            pin.setVisibility(View.GONE);

        } else {
            txtTime.setVisibility(View.VISIBLE);
            String startTime = DateTime.formatTime(presentationJoinModel.getStartTime());
            String endTime = DateTime.formatTime(presentationJoinModel.getEndTime());

            txtTime.setText(startTime + " - " + endTime);

            // Only roles containing "Presenter" get a pin. setChecked runs before any listener is
            // attached to this freshly inflated row, so restoring the state does not call
            // updateCall.
            if (role.contains("Presenter")) {
                pin.setVisibility(View.VISIBLE);
                if (schedule.hasSubmission(abstractId, roleUID)) {
                    pin.setChecked(true);
                } else {
                    pin.setChecked(false);
                }
                pin.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        // isChecked is ignored; updateCall decides between add and remove from the
                        // schedule's own state.
                        updateCall(roleUID);
                    }
                });
            }else{
                pin.setVisibility(View.GONE);
            }
        }


        TextView addMySchedule = (TextView) rowView.findViewById(R.id.add_participant_schedule_btn);

        // The button needs a positive role uid and a non-empty session title; its label says
        // remove or add depending on whether the submission is already scheduled.
        if (roleUID > 0 && presentationJoinModel.getS_title() != null && !presentationJoinModel.getS_title().isEmpty()) {
            addMySchedule.setVisibility(View.VISIBLE);
            if (schedule.hasSubmission(abstractId, roleUID)) {
                addMySchedule.setText(activity.getString(R.string.remove_my_schedule));
            } else {
                addMySchedule.setText(activity.getString(R.string.add_my_schedule));
            }
            addMySchedule.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    updateCall(roleUID);
                }
            });
        } else {
            addMySchedule.setVisibility(View.GONE);
        }
        return rowView;
    }

    /**
     * When logged out, opens MySchedule with title, sub_id and role_id extras and leaves the
     * schedule unchanged. When logged in, flips the local entry first, then blocks with a progress
     * dialog while UpdateSchedule pushes the schedule.
     */
    private void updateCall(int roleUID) {
        if (!CommonUtils.isLoggedIn(activity)) {
            String screenTitle = activity.getString(R.string.my_schedule);
            Intent intent = new Intent(activity, MySchedule.class);
            intent.putExtra("title", screenTitle);
            intent.putExtra("sub_id", abstractId);
            intent.putExtra("role_id", roleUID);
            activity.startActivity(intent);
        } else {
            if (schedule.hasSubmission(abstractId, roleUID)) {
                schedule.removeSubmission(abstractId, roleUID);
            } else {
                schedule.addSubmission(abstractId, roleUID);
            }
            // Indeterminate dialog stored in the field so both callbacks can close it.
            dialog = ProgressDialog.show(activity, "", "Refreshing. Please wait...", true);
            dialog.show();

            UpdateSchedule.update(activity, schedule, new ReloadSchedule.ReloadScheduleCallback() {
                @Override
                public void onSuccess() {
                    if (dialog.isShowing()) dialog.dismiss();
                    // The rows are rebuilt after success or error alike, and each one reads
                    // hasSubmission again, so it shows the local schedule state as toggled above.
                    notifyDataSetChanged();
                }

                @Override
                public void onError() {
                    if (dialog.isShowing()) dialog.dismiss();
                    notifyDataSetChanged();
                }
            });
        }
    }

}
