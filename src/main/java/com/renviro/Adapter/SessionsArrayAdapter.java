/*
 * Renders sessions as rows showing the name, then the date, time range and room, inflating a new
 * listitem_happening row on every call. Two optional positions given at construction mark where
 * the "HAPPENING NOW" and "UPCOMING" headers appear. Every other row hides its section label.
 */
package com.renviro.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.renviro.DatabaseModel.SessionsModel;
import com.renviro.R;
import com.renviro.Util.DateTime;

import java.util.ArrayList;
import java.util.List;

public class SessionsArrayAdapter extends ArrayAdapter<SessionsModel> {

    private Context context;
    private ArrayList<SessionsModel> sessionsList;
    /**
     * Position that gets the "HAPPENING NOW" label. Null means no row gets it.
     */
    private Integer nowSection;
    /**
     * Position that gets the "UPCOMING" label. Null means no row gets it.
     */
    private Integer upcomingSection;

    public SessionsArrayAdapter(Context context, int resource, ArrayList<SessionsModel> sessionsList, Integer nowSection, Integer upcomingSection) {
        super(context, resource, sessionsList);
        this.context = context;
        this.sessionsList = sessionsList;
        this.nowSection = nowSection;
        this.upcomingSection = upcomingSection;
    }

    public List<SessionsModel> getData() {
        return sessionsList;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A fresh row starts with its section label visible, so the GONE set below for unlabelled
        // rows never carries over to a labelled one.
        View rowView = inflater.inflate(R.layout.listitem_happening, parent, false);

        SessionsModel sessionsModel = sessionsList.get(position);

        TextView detailTitle = (TextView) rowView.findViewById(R.id.title);
        TextView detailSubTitle = (TextView) rowView.findViewById(R.id.subTitle);
        // Two lines: "<day> <start> - <end>", then "<room>". They go in the subtitle view, and the
        // name goes in the title view.
        String scheduleTitle = DateTime.formatDateDay(sessionsModel.getDate()) + " " + DateTime.formatTime(sessionsModel.getStartTime()) + " - " + DateTime.formatTime(sessionsModel.getEndTime());
        scheduleTitle = scheduleTitle + '\n' + sessionsModel.getRoom();
        detailSubTitle.setText(scheduleTitle);
        detailTitle.setText(sessionsModel.getName());

        TextView sectionLabel = (TextView) rowView.findViewById(R.id.sectionLabel);

        // The null checks come before unboxing. If both positions are equal, "HAPPENING NOW" wins
        // because it is tested first.
        if (nowSection != null && position == nowSection) {
            String label = "HAPPENING NOW";
            sectionLabel.setText(label);
        } else if (upcomingSection != null && position == upcomingSection) {
            String label = "UPCOMING";
            sectionLabel.setText(label);
        } else {
            // Hidden with GONE, so the label takes no space in ordinary rows.
            sectionLabel.setVisibility(View.GONE);
        }

        return rowView;
    }
}
