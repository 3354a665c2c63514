/*
 * Lists program sessions, inflating a fresh row for each position. A row shows the HTML-rendered
 * name, a subtitle with day, time range and optional room, an info icon, a star that reflects the
 * scheduled state, and a network icon. Tapping the star hands the session to the
 * PresntationPresenter given to the constructor, which makes the schedule change; the adapter only
 * reflects isScheduled when rows are drawn.
 */
package com.renviro.Adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renviro.DatabaseModel.ProgramModel;
import com.renviro.R;
import com.renviro.Util.DateTime;

import java.util.ArrayList;

public class ScheduleArrayAdapter extends ArrayAdapter<ProgramModel> {

    private Context context;
    private ArrayList<ProgramModel> sessionsList;
    private PresntationPresenter presntationPresenter;

    public ScheduleArrayAdapter(Context context, int layoutResourceId,
                                ArrayList<ProgramModel> data, PresntationPresenter presntationPresenter) {
        super(context, layoutResourceId, data);
        this.context = context;
        this.sessionsList = data;
        this.presntationPresenter = presntationPresenter;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final ProgramModel sessionModel = sessionsList.get(position);

        View rowView = inflater.inflate(R.layout.listitem_schedule, parent, false);

        // getName must not be null; the trimmed name is parsed as HTML, so tags and entities in it
        // are rendered rather than shown literally.
        String title = sessionModel.getName().trim();
        String date = DateTime.formatDateDay(sessionModel.getDate());
        String startTime = DateTime.formatTime(sessionModel.getStartTime());
        String endTime = DateTime.formatTime(sessionModel.getEndTime());

        // Subtitle is the day, then the start and end times joined by " - ", with the room on a
        // second line when it is not empty.
        String subTitle = date + " " + startTime + " - " + endTime;
        if(!TextUtils.isEmpty(sessionModel.getRoom())) {
            subTitle+="\n"+ sessionModel.getRoom();
        }

        TextView txtTitle = (TextView) rowView.findViewById(R.id.title);
        TextView txtSubTitle = (TextView) rowView.findViewById(R.id.subTitle);
        ImageView infoButton = (ImageView) rowView.findViewById(R.id.info);
        ImageView starButton = (ImageView) rowView.findViewById(R.id.schedule_star);

        if (txtTitle != null) {
            txtTitle.setText(Html.fromHtml(title));
        }

        if (txtSubTitle != null) {
            txtSubTitle.setText(subTitle);
        }

        // The info icon shows only when a description exists and getSubIncluded is false;
        // INVISIBLE keeps its space in the layout.
        if(sessionModel.getDescription() != null && !sessionModel.getDescription().isEmpty() && !sessionModel.getSubIncluded()){
            infoButton.setVisibility(View.VISIBLE);
        } else {
            infoButton.setVisibility(View.INVISIBLE);
        }

        // isScheduled is an int flag: 1 shows the selected star and any other value shows the
        // plain star.
        if (sessionModel.isScheduled == 1) {
            starButton.setBackground(context.getResources().getDrawable(R.mipmap.star_selected));
        } else {
            starButton.setBackground(context.getResources().getDrawable(R.mipmap.star));
        }

        // Adds the connections icon at the end of the title with 5 px padding; rows are inflated
        // fresh, so nothing needs resetting when the flag is false.
        if(sessionModel.getNetwork() == true){
            txtTitle.setCompoundDrawablePadding(5);
            txtTitle.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.mipmap.connections,0);
        }
        starButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presntationPresenter.updateSchedule(sessionModel);
            }
        });
        return rowView;
    }

    public interface PresntationPresenter {
        void updateSchedule(ProgramModel sessionModel);
    }

}
