package com.renviro.View.filter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renviro.R;
import com.renviro.model.Filter;

import java.util.List;

/**
 * Shows either top-level group rows (arrow and count) or child value rows (switch), decided per
 * row by Filter.isChild.
 */
public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.MyViewHolder> {

    private FilterAdapterCallBack mAdapterCallBack;
    private List<Filter> mFilters;

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView filterName;
        TextView count;
        Switch filterState;
        View arrow;

        MyViewHolder(View view) {
            super(view);
            filterName = (TextView) view.findViewById(R.id.text_filter_name);
            count = view.findViewById(R.id.text_filter_count);
            filterState = view.findViewById(R.id.toggle_filter_state);
            arrow = view.findViewById(R.id.arrow);
        }

    }

    public FilterAdapter(List<Filter> mainMenu, FilterAdapterCallBack mCallBack) {
        this.mFilters = mainMenu;
        this.mAdapterCallBack = mCallBack;

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_filter, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        final Filter filter = mFilters.get(position);
        holder.filterName.setText(filter.filterName);
        // Clearing the listener before setChecked keeps a recycled holder from reporting the
        // programmatic check as a user toggle for the new row.
        holder.filterState.setOnCheckedChangeListener(null);
        holder.filterState.setChecked(filter.state);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the current adapter position instead of the bound one, so the click maps
                // to the right row after list updates, and drops a tap on a row whose position is
                // pending until the next layout. The tap is forwarded even on child rows.
                if (holder.getAdapterPosition() != RecyclerView.NO_POSITION)
                    mAdapterCallBack.updateListType(mFilters.get(holder.getAdapterPosition()).type);
            }
        });
        holder.filterState.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Changes the Filter in the shared list directly, so a rebind shows the new state
                // without a separate update. A toggle while the position is pending is dropped;
                // the next bind shows the stored state again.
                if (holder.getAdapterPosition() == RecyclerView.NO_POSITION)
                    return;
                mFilters.get(holder.getAdapterPosition()).state = isChecked;
                mAdapterCallBack.updateSelectedItem(mFilters.get(holder.getAdapterPosition()), isChecked);
            }
        });

        if (filter.isChild) {
            holder.count.setVisibility(View.GONE);
            holder.arrow.setVisibility(View.GONE);
            holder.filterState.setVisibility(View.VISIBLE);
        } else {
            if (filter.count != 0) {
                holder.count.setText(String.format("%s", filter.count));
                holder.count.setVisibility(View.VISIBLE);
            }else{
                holder.count.setVisibility(View.GONE);
            }
            holder.arrow.setVisibility(View.VISIBLE);
            holder.filterState.setVisibility(View.GONE);
        }

    }

    @Override
    public int getItemCount() {
        return null != mFilters ? mFilters.size() : 0;
    }

    /**
     * Replaces the list reference and redraws everything; the caller keeps ownership of the list.
     */
    void updateList(List<Filter> filters) {
        mFilters = filters;
        notifyDataSetChanged();
    }

}
