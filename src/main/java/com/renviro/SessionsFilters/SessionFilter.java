/*
 * Dialog that shows a list of filter strings and reports the user's choice. Its arguments supply
 * the items ("items"), the toolbar title ("title") and a current value ("value") to scroll to.
 * Tapping a row calls FilterListener.onSelect and the clear menu action calls onClear; both then
 * dismiss the dialog. The listener is held only in a field and not in the arguments, so
 * setFilterListener must be called on the instance being shown.
 */
package com.renviro.SessionsFilters;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;

import com.renviro.R;

import java.util.ArrayList;
import java.util.List;

public class SessionFilter extends DialogFragment {

    /**
     * May be null, and every callback checks for this, so the dialog still dismisses without a
     * listener.
     */
    protected FilterListener listener;
    /**
     * The FilterAdapter reads this same list, so it must be assigned before the adapter is
     * created.
     */
    protected List<String> data;

    public void setFilterListener(FilterListener listener) {
        this.listener = listener;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.program_filter_dialog, container, false);
        final ListView filterList = (ListView) v.findViewById(R.id.filtersList);
        // Starts as an empty list so that the adapter and the selection loop below still work when
        // no "items" argument was given.
        data = new ArrayList<>();
        if (getArguments() != null
                && getArguments().containsKey("items")) {
            data = getArguments().getStringArrayList("items");
        }
        filterList.setAdapter(new FilterAdapter());
        filterList
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        if (listener != null) {
                            // getItemAtPosition returns the element of data at that position,
                            // which is why the cast to String holds.
                            String item = (String) parent
                                    .getItemAtPosition(position);
                            listener.onSelect(item);
                        }
                        // Dismissed on every tap, whether or not a listener was set.
                        dismiss();
                    }
                });

        final Toolbar toolbar = (Toolbar) v.findViewById(R.id.filters_toolbar);
        toolbar.inflateMenu(R.menu.menu_item_dialog_clear);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Only the clear action does anything, but the method returns true for every item,
                // so all menu clicks count as handled.
                if (item.getItemId() == R.id.action_clear) {
                    if (listener != null) {
                        listener.onClear();
                    }
                    dismiss();
                }
                return true;
            }
        });
        if (getArguments() != null
                && getArguments().containsKey("title")) {
            // Because containsKey was checked first, the "Select" fallback is used only when the
            // key is present with a null value.
            toolbar.setTitle(getArguments().getString("title", "Select"));
        }
        toolbar.setLogo(R.mipmap.ic_action_filter);
        if (getArguments() != null
                && getArguments().containsKey("value")) {
            String val = getArguments().getString("value", "");
            // The comparison ignores case and stops at the first match. For example, the value
            // "monday" scrolls to the row "Monday". If nothing matches, the list stays at the top.
            for (int i = 0; i < data.size(); i++) {
                if (data.get(i).equalsIgnoreCase(val)) {
                    filterList.setSelection(i);
                    break;
                }
            }
        }
        return v;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Removes the dialog's own title bar so that the toolbar is the only header.
        dialog.getWindow().requestFeature(
                android.view.Window.FEATURE_NO_TITLE);
        return dialog;
    }

    /**
     * Each row shows one string from data in the list_filters text view.
     */
    private class FilterAdapter extends ArrayAdapter<String> {

        public FilterAdapter() {
            super(getActivity(), R.layout.listitem_filters,
                    data);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            String val = data.get(position);

            ViewHolder viewHolder;

            LayoutInflater mInflater = (LayoutInflater) getActivity()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // check if it is a new view being passed in (parameter convertView)
            if (convertView == null) {

                // well if it is then we need to inflate
                convertView = mInflater.inflate(R.layout.listitem_filters,
                        parent, false);

                // now we will create a view holder
                viewHolder = new ViewHolder();

                // now we set the viewholder fields
                viewHolder.label = (TextView) convertView
                        .findViewById(R.id.list_filters);

                // The holder is stored as the view's tag so that a recycled row skips the
                // findViewById lookup.
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            viewHolder.label.setText(val);

            return convertView;
        }

        private class ViewHolder {
            TextView label;
        }
    }

    public interface FilterListener {
        void onSelect(String text);

        void onClear();
    }

}
