/*
 * Adapter that shows one row per session for a day filter, displaying only each session's date.
 * The date is rewritten by DateTime.formatDate from MM/dd/yyyy into a full weekday and month name.
 */
package com.renviro.SessionsFiltersAdapter;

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

public class DayFilterAdapter extends ArrayAdapter<SessionsModel> {
    private Context context;
    private ArrayList<SessionsModel> sessionsList;

    /**
     * resource is passed only to the superclass, because getView always inflates
     * listitem_filters.
     */
    public DayFilterAdapter(Context context, int resource,
            ArrayList<SessionsModel> daysList) {
        super(context, resource, daysList);
        this.context = context;
        this.sessionsList = daysList;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are read from the list passed to the constructor, the same list the superclass
        // counts.
        SessionsModel item = this.sessionsList.get(position);
        // A fresh row is inflated for every position
        View rowView = ((LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.listitem_filters, parent, false);
        ((TextView) rowView.findViewById(R.id.list_filters))
                .setText(DateTime.formatDate(item.getDate()));
        return rowView;
    }
}
