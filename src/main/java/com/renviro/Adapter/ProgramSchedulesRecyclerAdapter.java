/*
 * Shows the program dates as a row of cells, each a third of the screen wide, and keeps one of
 * them selected. selectedDatePosition starts at 0, is reset by updateDate to today's date if one
 * matches, and changes when the user taps a cell. The selected cell gets the circle background and
 * header-coloured text; the others get the unselected style. Every selection is reported through
 * AdapterCallBack.selectedPosition, and mPreviousSelection tracks the holder currently styled as
 * selected so its look can be reset.
 */
package com.renviro.Adapter;

import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renviro.DatabaseModel.SessionsModel;
import com.renviro.R;
import com.renviro.Util.DateTime;

import java.util.ArrayList;

public class ProgramSchedulesRecyclerAdapter extends RecyclerView.Adapter<ProgramSchedulesRecyclerAdapter.DateViewHolder> {

    private Context mContext;
    /**
     * Holder last styled as selected, compared by identity with the holder being bound. Holders
     * are recycled, so by now it may display a different date.
     */
    private DateViewHolder mPreviousSelection;
    private AdapterCallBack mAdapterCallBack;
    private ArrayList<SessionsModel> mDates;
    /**
     * Index of the selected date: the one that matches today, from updateDate (0 if no date
     * matches), or the one the user tapped since.
     */
    private int selectedDatePosition=0;

    public ProgramSchedulesRecyclerAdapter(Context context, ArrayList<SessionsModel> dates, AdapterCallBack adapterCallBack) {
        mDates=dates;
        mContext=context;
        mAdapterCallBack = adapterCallBack;
    }

    @Override
    public int getItemViewType(int position) {
        return 1;
    }

    @Override
    public DateViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_program_dates, viewGroup, false);
        // Cell width is a third of the display width, e.g. 1080 px gives 360 px cells, so three
        // dates fit across the screen.
        v.getLayoutParams().width = getScreenWidth() / 3;
        return new DateViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final DateViewHolder holder, final int position) {
        String date = DateTime.getFromattedProgramDate(mDates.get(position).getDate());
        holder.mDateText.setText(date);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // On tap the cell is styled as selected and the previous holder gets white text;
                // the index is then stored so later binds keep this selection, and the callback is
                // told.
                holder.mDateText.setBackground(mContext.getResources().getDrawable(R.drawable.date_circle_background));
                holder.mDateText.setTextColor(mContext.getResources().getColor(R.color.header_background));

                if (mPreviousSelection != null && mPreviousSelection != holder) {
                    mPreviousSelection.mDateText.setBackgroundColor(mContext.getResources().getColor(R.color.header_background));
                    mPreviousSelection.mDateText.setTextColor(mContext.getResources().getColor(R.color.white));
                }
                mPreviousSelection = holder;
                selectedDatePosition = position;
                mAdapterCallBack.selectedPosition(position);
            }
        });

        // Binding the selected row selects it and fires the callback, so the callback can run
        // again each time this row is rebound while scrolling.
        if (position == selectedDatePosition) {
            if (mPreviousSelection != null && mPreviousSelection != holder) {
                mPreviousSelection.mDateText.setBackground(mContext.getResources().getDrawable(R.drawable.date_circle_background_unselected));
                mPreviousSelection.mDateText.setTextColor(mContext.getResources().getColor(R.color.white));
            }
            holder.mDateText.setBackground(mContext.getResources().getDrawable(R.drawable.date_circle_background));
            holder.mDateText.setTextColor(mContext.getResources().getColor(R.color.header_background));
            mPreviousSelection = holder;
            mAdapterCallBack.selectedPosition(selectedDatePosition);
        } else {
            holder.mDateText.setBackground(mContext.getResources().getDrawable(R.drawable.date_circle_background_unselected));
            holder.mDateText.setTextColor(mContext.getResources().getColor(R.color.white));
        }
    }

    @Override
    public int getItemCount() {
        return mDates.size();
    }

    public interface AdapterCallBack {
        void selectedPosition(int position);
    }

    public class DateViewHolder extends RecyclerView.ViewHolder {
        TextView mDateText;

        public DateViewHolder(View v) {
            super(v);
            mDateText = (TextView) v.findViewById(R.id.date_tv);
        }
    }

    public void updateDate(ArrayList<SessionsModel> dates) {
        this.mDates = dates;
        // The first date equal to today wins; with no match the first date is selected.
        selectedDatePosition = 0;
        for (int i = 0; i < mDates.size(); i++) {
            // Each date is formatted for display, then compared with today by isSameDate.
            if(DateTime.isSameDate(DateTime.getFromattedProgramDate(mDates.get(i).getDate()))) {
                selectedDatePosition = i;
                break;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Full width in pixels of the default display.
     */
    private int getScreenWidth() {
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size.x;
    }
}
