/*
 * Renders one person's submission rows, showing a title prefixed by the poster sequence, the role,
 * the time range, the day, a type label and a bar coloured from the conference's sub-type colour
 * map. The holder of the last bound row is kept in a shared field. A convertView is reused only
 * when its tag equals that holder; otherwise a new row is inflated and tagged. Apart from the
 * sub-type label, each text view is looked up again on every bind and stored into the holder.
 */
package com.renviro.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.renviro.DatabaseModel.AffiliatesJoinModel;
import com.renviro.DatabaseModel.ConfInfoModel;
import com.renviro.R;
import com.renviro.Services.ConfInfoQuery;
import com.renviro.Util.DateTime;

import java.util.ArrayList;

public class SubmissionArrayAdapter extends ArrayAdapter<AffiliatesJoinModel> {

    private LayoutInflater inflater;
    /**
     * Shared across getView calls. It holds the holder of the most recently bound or inflated row.
     */
    private ViewHolderItem viewHolderItem;
    /**
     * Applied to view_holder_view on every row.
     */
    private int backgroundColor;

    private ConfInfoModel confInfo;

    public SubmissionArrayAdapter(Context context, int resource, ArrayList<AffiliatesJoinModel> submissionJoinModelList, int bgColor) {
        super(context, resource, submissionJoinModelList);
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        confInfo = ConfInfoQuery.getInfo(context);
        backgroundColor = bgColor;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        AffiliatesJoinModel affiliatesJoinModel = getItem(position);

        View rowView = convertView;

        // ViewHolderItem does not override equals, so this is an identity test against the field.
        // Only the row bound last passes, and any other convertView is replaced by a new
        // inflation.
        if (rowView != null && rowView.getTag().equals(viewHolderItem))
            viewHolderItem = (ViewHolderItem) rowView.getTag();
        else {
            // Only subTypeLabel is cached at inflation. The other views are found again on each
            // bind below.
            rowView = this.inflater.inflate(R.layout.listitem_submissions, parent, false); // Get the rowview
            viewHolderItem = new ViewHolderItem();
            viewHolderItem.subTypeLabel = (TextView) rowView.findViewById(R.id.subTypeLabel);
            rowView.setTag(viewHolderItem);
        }

        View view = rowView.findViewById(R.id.view_holder_view);
        view.setBackgroundColor(backgroundColor);

        viewHolderItem.submissionTitle = (TextView) rowView.findViewById(R.id.submission_title);
        String title = affiliatesJoinModel.getTitle();
        String posterSeq = affiliatesJoinModel.getPoster_seq();
        String prefix = "";
        // A prefix is added only for a non-null, non-empty sequence without "(null)". For example,
        // "12" gives "12  ·  ".
        if (posterSeq != null && !posterSeq.contains("(null)") && !TextUtils.isEmpty(posterSeq))
            prefix = posterSeq + "  " + '\u00B7' + "  ";
        String sessionTitle = affiliatesJoinModel.getS_title();
        // The session title is preferred when it is non-empty, and getS_title() must be non-null
        // here. Otherwise the submission's own title is used.
        if (!sessionTitle.isEmpty()) {
            viewHolderItem.submissionTitle.setText(prefix + sessionTitle);
        } else
            viewHolderItem.submissionTitle.setText(prefix + title);

        viewHolderItem.submissionSubTitle = (TextView) rowView.findViewById(R.id.submission_subTitle);
        String subTitle = affiliatesJoinModel.getRole();
        viewHolderItem.submissionSubTitle.setText(subTitle);

        viewHolderItem.submissionTime = (TextView) rowView.findViewById(R.id.submission_time);
        // Both ends are formatted by DateTime.formatTime, giving "<start> - <end>".
        String timeRange = DateTime.formatTime(affiliatesJoinModel.getStartTime()) + " - " + DateTime.formatTime(affiliatesJoinModel.getEndTime());
        viewHolderItem.submissionTime.setText(timeRange);

        viewHolderItem.submissionDay = (TextView) rowView.findViewById(R.id.submission_day);
        String date = affiliatesJoinModel.getDate();
        // The raw date is formatted first and then capitalised.
        viewHolderItem.submissionDay.setText(DateTime.capitalizeDate(DateTime.formatDate(date)));

        viewHolderItem.subTypeLabel.setText(affiliatesJoinModel.getType());

        View statusHolder = rowView.findViewById(R.id.status_holder);
        // A sub-type with no colour entry leaves the bar clear; an entry that is not a colour
        // string Color.parseColor accepts throws.
        String color = confInfo.getSubTypeColors().get(affiliatesJoinModel.getSub_type());
        // An empty colour string is treated the same as a missing one.
        statusHolder.setBackgroundColor(TextUtils.isEmpty(color) ? Color.TRANSPARENT : Color.parseColor(color));

        return rowView;
    }

    /**
     * Holds one row's views. subTypeLabel is set once at inflation, and the other fields are
     * reassigned on each bind.
     */
    public static class ViewHolderItem {
        TextView submissionTitle;
        TextView submissionSubTitle;
        TextView submissionTime;
        TextView submissionDay;
        TextView subTypeLabel;
    }
}
