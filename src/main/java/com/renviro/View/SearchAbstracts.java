/*
 * Shows a searchable list of conference abstracts. Each keystroke in the search box reruns either
 * a poster or a title query into the shared data list, and the adapter redraws from that same
 * list. The intent's searchType extra picks which query runs. Each row highlights the first match
 * of the typed text in its title, and adds co-author or keyword lines when those fields contain
 * the text. Tapping a row opens PresentationDetail for that abstract, while any toolbar menu item
 * returns to the landing page.
 */
package com.renviro.View;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.BackgroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.renviro.DatabaseModel.AbstractsModel;
import com.renviro.DatabaseModel.ConfInfoModel;
import com.renviro.LandingPageActivity;
import com.renviro.R;
import com.renviro.Services.AbstractQuery;
import com.renviro.Services.ConfInfoQuery;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class SearchAbstracts extends BaseActivity {

    ListView listView;
    EditText search;
    TextView index;
    /**
     * Backing list shared by the adapter, the text listener and the item click handler. It is
     * cleared and refilled in place, so the adapter, which holds this same list, only needs
     * notifyDataSetChanged.
     */
    List<AbstractsModel> data;
    AbstractsAdapter adapter;
    Toolbar actionBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.view_searchabstracts);

        actionBar = (Toolbar) findViewById(R.id.search_toolbar);
        actionBar.setTitle(getIntent().getStringExtra("title"));
        actionBar.inflateMenu(R.menu.menu_item_home);
        // Any menu item, whatever its id, finishes this screen and starts the landing page.
        actionBar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                finish();
                Intent intent = new Intent(SearchAbstracts.this, LandingPageActivity.class);
                startActivity(intent);

                return true;
            }
        });
        setSupportActionBar(actionBar);
        setupDrawerMenu(actionBar);

        listView = (ListView) findViewById(R.id.abstracts_list);


        search = (EditText) findViewById(R.id.search);
        search.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {}
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                search.setCursorVisible(true);
                search.setError(null);
            }
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // The list is rebuilt from scratch on every change, so clearing the search (or
                // leaving only spaces, which the queries cannot search for) leaves it empty and the
                // empty view with the search prompt shows again.
                data.clear();

                if (s.toString().trim().length() > 0) {
                    // The searchType extra picks the query: "posters", in any case, searches
                    // posters, and anything else searches titles. The untrimmed text is passed, so
                    // leading or trailing spaces reach the query.
                    if (getIntent().getStringExtra("searchType").equalsIgnoreCase("posters")) {
                        data.addAll(AbstractQuery.searchPosters(getBaseContext(), s.toString()));
                    } else {
                        data.addAll(AbstractQuery.searchTitles(getBaseContext(), s.toString()));
                    }
                }
                adapter.notifyDataSetChanged();
            }
        });

        index = (TextView) findViewById(R.id.selectedIndex);

        // Created after the text listener is attached, which works because no text is set on the
        // box earlier in onCreate, so the listener first fires on a user edit.
        data = new ArrayList<>();
        adapter = new AbstractsAdapter(this, data, backgroundColor);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes straight into data because the adapter shows exactly this
                // list, with no header rows.
                AbstractsModel item = data.get(position);
                Intent intent = new Intent(getBaseContext(), PresentationDetail.class);
                intent.putExtra("abstractId", item.getAbstract_id());
                intent.putExtra("submissionTitle", item.getTitle());
                startActivity(intent);
                slideRight();
            }
        });
        // With no results the empty view shows, and its text is set to the prompt asking for
        // search criteria.
        listView.setEmptyView(findViewById(R.id.search_emptyView));
        TextView tv = (TextView) findViewById(R.id.noResult);
        tv.setText(R.string.enter_search_criteria);
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        slideLeft();
    }

    @Override
    public void slideLeft() {
        overridePendingTransition (com.renviro.R.anim.slide_in_left, com.renviro.R.anim.slide_out_right);
    }

    public void slideRight() {
        overridePendingTransition (com.renviro.R.anim.slide_in_right,
                com.renviro.R.anim.slide_out_left);
    }


    /**
     * Renders abstracts from the activity's data list, reading data and the current search text
     * directly in getView. Conference info is loaded once at construction and supplies the
     * sub-type colors.
     */
    private class AbstractsAdapter extends ArrayAdapter<AbstractsModel> {

        protected ConfInfoModel confInfo;
        private int backgroundColor;
        public AbstractsAdapter(Context context, List<AbstractsModel> abstracts, int backgroundColor) {
            super(context, 0, abstracts);
            this.confInfo = ConfInfoQuery.getInfo(context);
            this.backgroundColor = backgroundColor;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            final LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            ViewHolder viewHolder;
            // A row is inflated and tinted only when no recycled one is offered, and the holder
            // caches its child lookups in the row's tag for reuse.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.listitem_abstract, parent, false);
                convertView.findViewById(R.id.view_holder_view).setBackgroundColor(backgroundColor);
                viewHolder = new ViewHolder();
                viewHolder.title = (TextView) convertView.findViewById(R.id.submission_title);
                viewHolder.date = (TextView) convertView.findViewById(R.id.submission_date);
                viewHolder.subTypeLabel = (TextView) convertView.findViewById(R.id.subTypeLabel);
                viewHolder.content = convertView.findViewById(R.id.content);

                // assign view to holder
                convertView.setTag(viewHolder);
            } else {
                // view already defined, retrieve view holder
                viewHolder = (ViewHolder) convertView.getTag();
            }

            AbstractsModel abstracts = data.get(position);
            // Rows with a sub type show the label and color the status strip from the conference
            // info's color map, keyed by sub type. They also push the content right by
            // sub_type_width so it clears the strip. Other rows reset both, which recycled rows
            // need because they keep the previous row's settings.
            if (abstracts.getSub_type() != null && !abstracts.getSub_type().isEmpty()) {
                viewHolder.subTypeLabel.setVisibility(View.VISIBLE);
                viewHolder.subTypeLabel.setText(abstracts.getType());
                convertView.findViewById(R.id.status_holder).
                        setBackgroundColor(Color.parseColor(this.confInfo.getSubTypeColors().get(abstracts.getSub_type())));
                // Both branches cast the content's layout params to the class of its parent in
                // listitem_abstract, a LinearLayout.
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) viewHolder.content.getLayoutParams();
                lp.setMargins((int)(getResources().getDimension(R.dimen.sub_type_width)), 0, 0, 0);
                viewHolder.content.setLayoutParams(lp);

            } else {
                viewHolder.subTypeLabel.setVisibility(View.GONE);
                convertView.findViewById(R.id.status_holder).setBackgroundColor(Color.TRANSPARENT);
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) viewHolder.content.getLayoutParams();
                lp.setMargins(0, 0, 0, 0);
                viewHolder.content.setLayoutParams(lp);
            }
            // prepare for highlight text
            String extraLine = "";
            // Lowercased but untrimmed, so spaces typed around the term are part of what gets
            // highlighted. Rows only exist after a non-blank search, so this is never empty here.
            String textSearch_lower = search.getText().toString().toLowerCase();
            int pos = -1;

            // highlight text - title
            SpannableString spannableTitle = new SpannableString(abstracts.getTitle().trim());
            // Posters with a real sequence number get it prefixed in bold. A real number is one
            // that is not null, "(null)", "0" or empty. For example, sequence "12" and title
            // "Soil" become "12  Soil", with characters 0–2 bold.
            if (abstracts.getType().equalsIgnoreCase("Poster") &&
                    abstracts.getPoster_seq() != null &&
                    !abstracts.getPoster_seq().equalsIgnoreCase("(null)") &&
                    !abstracts.getPoster_seq().equalsIgnoreCase("0") &&
                    !abstracts.getPoster_seq().isEmpty()) {
                spannableTitle = new SpannableString(abstracts.getPoster_seq() + "  " +
                        abstracts.getTitle());
                spannableTitle.setSpan(new StyleSpan(Typeface.BOLD), 0,
                        abstracts.getPoster_seq().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            // Only the first match is shaded: searching "soil" in "Soil Carbon" finds position 0
            // and shades characters 0–4.
            pos = spannableTitle.toString().toLowerCase().indexOf(textSearch_lower);
            if (pos >= 0) {
                spannableTitle.setSpan(new BackgroundColorSpan(ContextCompat.getColor(getContext(), R.color.gray_light)),
                        pos, pos + textSearch_lower.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            viewHolder.title.setText(spannableTitle);

            // highlight text - co-author
            if (abstracts.getCo_authors().toLowerCase().contains(textSearch_lower)) {
                extraLine = "\nCo-Authors: " + abstracts.getCo_authors();
                SpannableString spannableCoAuthor = new SpannableString(extraLine);
                spannableCoAuthor.setSpan(new StyleSpan(Typeface.NORMAL), 0, spannableCoAuthor.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableCoAuthor.setSpan(new RelativeSizeSpan(0.8f), 0, spannableCoAuthor.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                pos = spannableCoAuthor.toString().toLowerCase().indexOf(textSearch_lower);
                if (pos >= 0) {
                    spannableCoAuthor.setSpan(new BackgroundColorSpan(ContextCompat.getColor(getContext(), R.color.gray_light)),
                            pos, pos + textSearch_lower.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                viewHolder.title.setText(TextUtils.concat(viewHolder.title.getText(), spannableCoAuthor));
            }

            // highlight text - keywords
            if (abstracts.getKeywords().toLowerCase().contains(textSearch_lower)) {
                extraLine = "\nKeywords: " + abstracts.getKeywords();
                SpannableString spannableKeywords = new SpannableString(extraLine);
                spannableKeywords.setSpan(new StyleSpan(Typeface.NORMAL), 0, spannableKeywords.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableKeywords.setSpan(new RelativeSizeSpan(0.8f), 0, spannableKeywords.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                pos = spannableKeywords.toString().toLowerCase().indexOf(textSearch_lower);
                if (pos >= 0) {
                    spannableKeywords.setSpan(new BackgroundColorSpan(ContextCompat.getColor(getContext(), R.color.gray_light)),
                            pos, pos + textSearch_lower.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                viewHolder.title.setText(TextUtils.concat(viewHolder.title.getText(), spannableKeywords));
            }


            // Builds text such as "Mon 9:00 AM - 10:30 AM Poster" from the start, the end and the
            // type. A missing start leaves only the " - end" part, a missing end leaves only the
            // start, and the type is always appended. Both formats use the device's default locale
            // and time zone.
            SimpleDateFormat sdfDay = new SimpleDateFormat("EEE h:mm a");
            SimpleDateFormat sdfTime = new SimpleDateFormat("h:mm a");
            String date = "";
            if (abstracts.getStartDate() != null) {
                date += sdfDay.format(abstracts.getStartDate());
            }
            if (abstracts.getEndDate() != null) {
                date += " " + "-" + " " +  sdfTime.format(abstracts.getEndDate());
            }
            date += " " + abstracts.getType();
            viewHolder.date.setText(date);

            // Return the completed view to render on screen
            return convertView;
        }
    }

    /**
     * Per-row cache of child views, stored in each row's tag by getView.
     */
    class ViewHolder {
        TextView title;
        TextView date;
        TextView subTypeLabel;
        View content;
    }
}
