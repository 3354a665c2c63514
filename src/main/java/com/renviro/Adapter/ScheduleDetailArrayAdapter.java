/*
 * Builds one list row per abstract for a schedule detail list, inflating a fresh row on every
 * call. Abstracts with a non-empty sub type use the abstract layout, tinted with the caller's
 * background colour, plus a status bar coloured from the conference info's sub-type colour map;
 * all others use the plain layout. Every row shows date, time range, room and type, an HTML
 * subtitle prefixed by the poster sequence, and a star that reflects whether Schedule holds the
 * submission. Tapping the star passes the abstract to the PresntationPresenter, which does the
 * schedule update.
 */
package com.renviro.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renviro.DatabaseModel.AbstractsModel;
import com.renviro.DatabaseModel.ConfInfoModel;
import com.renviro.R;
import com.renviro.Services.ConfInfoQuery;
import com.renviro.Util.CommonUtils;
import com.renviro.Util.DateTime;
import com.renviro.Util.Schedule;

import java.util.ArrayList;
import java.util.List;

public class ScheduleDetailArrayAdapter extends ArrayAdapter<AbstractsModel> {

    private Context context;
    private ArrayList<AbstractsModel> abstractsList;

    /**
     * Loaded once in the constructor; each sub-type row reads its colour map again.
     */
    private ConfInfoModel confInfo;

    private PresntationPresenter presntationPresenter;
    /**
     * Colour int that is applied only to view_holder_view in sub-type rows.
     */
    private int bgColor;

    /**
     * The click handler only calls this. The star drawable changes only when getView runs again
     * for the row.
     */
    public interface PresntationPresenter {
        void updateSchedule(AbstractsModel abstractsModel);
    }

    public ScheduleDetailArrayAdapter(Context context, int resource, ArrayList<AbstractsModel> abstractsList,
                                      PresntationPresenter presntationPresenter, int bgColor) {
        super(context, resource, abstractsList);
        this.context = context;
        this.abstractsList = abstractsList;
        // Queried once per adapter instance, so later changes to the conference info are not seen
        // until a new adapter is built.
        confInfo = ConfInfoQuery.getInfo(context);
        this.presntationPresenter = presntationPresenter;
        this.bgColor = bgColor;
    }

    /**
     * Returns the same list object given to the constructor.
     */
    public List<AbstractsModel> getData() {
        return abstractsList;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored, so a row inflated from one of the two layouts is never handed to
        // an item that needs the other.
        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView;

        final AbstractsModel abstractsModel = abstractsList.get(position);

        if (abstractsModel.getSub_type() != null && !abstractsModel.getSub_type().isEmpty()) {
            rowView = inflater.inflate(R.layout.listitem_schedule_detail_abstract, parent, false);

            View view = rowView.findViewById(R.id.view_holder_view);
            view.setBackgroundColor(bgColor);

            TextView subtypeLabel = (TextView) rowView.findViewById(R.id.subTypeLabel);
            // Shows the type, not the sub type, while the sub type only picks the bar colour.
            subtypeLabel.setText(abstractsModel.getType());

            // A missing or empty entry leaves status_holder with its layout colour. A value that
            // Color.parseColor does not accept throws.
            String colorString = confInfo.getSubTypeColors().get(abstractsModel.getSub_type());
            if (colorString != null && !colorString.isEmpty()) {
                View statusHolder = rowView.findViewById(R.id.status_holder);
                statusHolder.setBackgroundColor(Color.parseColor(colorString));
            }
        } else {
            rowView = inflater.inflate(R.layout.listitem_schedule_detail, parent, false);
        }

        TextView detailTitle = (TextView) rowView.findViewById(R.id.scheduleDetail_title);

        // Two lines: "<day> <start> - <end>", then "<room>  ·  <type>", with formats set by
        // DateTime.
        String scheduleTitle = DateTime.formatDateDay(abstractsModel.getDate()) + " " + DateTime.formatTime(abstractsModel.getStartTime()) + " - " + DateTime.formatTime(abstractsModel.getEndTime());
        scheduleTitle = scheduleTitle + '\n' + abstractsModel.getRoom() + "  " + '\u00B7' + "  " + abstractsModel.getType();
        detailTitle.setText(scheduleTitle);

        TextView detailSubTitle = (TextView) rowView.findViewById(R.id.scheduleDetail_subTitle);
        String subTitle = abstractsModel.getTitle();
        // Open board rows hide the disclosure arrow and show "OPEN BOARD" in place of the title.
        if (abstractsModel.isOpen_board()) {
            View discloureIndicator = rowView.findViewById(R.id.nav_arrow);
            discloureIndicator.setVisibility(View.GONE);
            subTitle = "OPEN BOARD";
        }

        Schedule schedule = Schedule.getInstance(context);
        ImageView scheduleBtn = (ImageView) rowView.findViewById(R.id.schedule_star);
        // The second argument is passed as null, so the check depends only on the abstract id.
        if (schedule.hasSubmission(abstractsModel.getAbstract_id(), null))
            scheduleBtn.setBackground(this.context.getResources().getDrawable(R.mipmap.star_selected));
        else
            scheduleBtn.setBackground(this.context.getResources().getDrawable(R.mipmap.star));

        scheduleBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                presntationPresenter.updateSchedule(abstractsModel);
            }
        });

        // The poster sequence text is joined in front of the subtitle, and the result is parsed as
        // HTML, so markup and entities in the title are rendered.
        String subtitleText = CommonUtils.formatPosterSeq(abstractsModel.getPoster_seq()) + subTitle;
        detailSubTitle.setText(Html.fromHtml(subtitleText));

        return rowView;
    }
}
