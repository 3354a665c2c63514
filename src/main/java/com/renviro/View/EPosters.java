/*
 * Lists the e-posters from the presentation-materials endpoint. EPosterQuery fetches them off the
 * main thread and ScheduleQuery.getCategory attaches each one's categories, which the SessionFilter
 * dialogs narrow the list by. When e-posters require login and nobody is logged in, the login
 * dialog comes first. A row opens its poster in ImageWebViewer (in_app) or through downloadFile.
 * BaseActivity.logout closes this screen.
 */
package com.renviro.View;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.renviro.DatabaseModel.DocumentsModel;
import com.renviro.R;
import com.renviro.Services.EPosterQuery;
import com.renviro.Services.ScheduleQuery;
import com.renviro.SessionsFilters.SessionFilter;
import com.renviro.Util.CommonUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class EPosters extends LoginRequiredActivity {

    Toolbar actionBar;
    ListView ePostersList;
    ProgressDialog progressDialog;
    /**
     * Every fetched e-poster; ePostersData is the part of it the selected categories let through,
     * and the adapter reads that list.
     */
    ArrayList<DocumentsModel> allData = new ArrayList<>();
    ArrayList<DocumentsModel> ePostersData = new ArrayList<>();
    EPosterAdapter adapter;
    /**
     * Null means no filter on that category.
     */
    String selectedCategory, selectedSecondCategory;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_eposters);

        actionBar = (Toolbar) findViewById(R.id.toolbar);
        actionBar.setTitle(getIntent().getStringExtra("title"));
        setSupportActionBar(actionBar);
        setupDrawerMenu(actionBar);

        ePostersList = (ListView) findViewById(R.id.listView);
        ePostersList.setEmptyView(findViewById(R.id.emptyView));
        adapter = new EPosterAdapter(this, ePostersData);
        ePostersList.setAdapter(adapter);
        ePostersList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DocumentsModel ePoster = ePostersData.get(position);
                if (Boolean.TRUE.equals(ePoster.getIn_app())) {
                    Intent intent = new Intent(EPosters.this, ImageWebViewer.class);
                    intent.putExtra("title", ePoster.getName());
                    intent.putExtra("url", ePoster.getUrl());
                    startActivity(intent);
                    slideRight();
                } else {
                    downloadFile(ePoster.getUrl(), "" + Math.abs(ePoster.getUrl().hashCode()));
                }
            }
        });

        // Logging in from the dialog loads the list; closing it leaves the screen.
        loginListener = new LoginListener() {
            @Override
            public void onSuccess() {
                loadEPosters();
            }

            @Override
            public void onClose() {
                finish();
                slideLeft();
            }
        };

        if (config.eposters_requires_login && !CommonUtils.isLoggedIn(this)) {
            showLoginDialog();
        } else {
            loadEPosters();
        }
    }

    protected void loadEPosters() {
        progressDialog = ProgressDialog.show(this, "", "Loading. Please wait...", true);
        new AsyncTask<Void, Void, ArrayList<DocumentsModel>>() {
            @Override
            protected ArrayList<DocumentsModel> doInBackground(Void... params) {
                ArrayList<DocumentsModel> docs = EPosterQuery.retrieveSynchronously(EPosters.this);
                // getCategory cannot take an empty id list.
                if (!docs.isEmpty()) {
                    int[] ids = new int[docs.size()];
                    for (int i = 0; i < ids.length; i++) {
                        ids[i] = docs.get(i).getAbstractId();
                    }
                    Map<Integer, DocumentsModel> categories = ScheduleQuery.getCategory(EPosters.this, ids);
                    for (DocumentsModel doc : docs) {
                        DocumentsModel abs = categories.get(doc.getAbstractId());
                        if (abs != null) {
                            doc.setCategory(abs.getCategory());
                            doc.setSecond_category(abs.getSecond_category());
                        }
                    }
                    Collections.sort(docs);
                }
                return docs;
            }

            @Override
            protected void onPostExecute(ArrayList<DocumentsModel> docs) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                allData = docs;
                applyFilter();
            }
        }.execute();
    }

    protected void applyFilter() {
        ePostersData.clear();
        for (DocumentsModel doc : allData) {
            if ((selectedCategory == null || doc.getCategory().contains(selectedCategory))
                    && (selectedSecondCategory == null || doc.getSecond_category().contains(selectedSecondCategory))) {
                ePostersData.add(doc);
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Opens the filter dialog over the given category's values; choosing one narrows the list to
     * it, clearing drops that filter.
     */
    protected void showFilter(final boolean secondary) {
        Set<String> values = new TreeSet<>();
        for (DocumentsModel doc : allData) {
            values.addAll(secondary ? doc.getSecond_category() : doc.getCategory());
        }
        Bundle args = new Bundle();
        args.putStringArrayList("items", new ArrayList<>(values));
        args.putString("title", getString(secondary ? R.string.eposter_second_category : R.string.eposter_category));
        String value = secondary ? selectedSecondCategory : selectedCategory;
        if (value != null) {
            args.putString("value", value);
        }
        SessionFilter filter = new SessionFilter();
        filter.setArguments(args);
        filter.setFilterListener(new SessionFilter.FilterListener() {
            @Override
            public void onSelect(String text) {
                setFilter(secondary, text);
            }

            @Override
            public void onClear() {
                setFilter(secondary, null);
            }
        });
        filter.show(getSupportFragmentManager(), "filter");
    }

    private void setFilter(boolean secondary, String value) {
        if (secondary) {
            selectedSecondCategory = value;
        } else {
            selectedCategory = value;
        }
        applyFilter();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_eposters, menu);
        menu.findItem(R.id.action_filter_second).setVisible(config.show_secondary_filter);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_filter:
                showFilter(false);
                break;
            case R.id.action_filter_second:
                showFilter(true);
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        slideLeft();
    }

    /**
     * Each row shows the poster's title and its author.
     */
    private class EPosterAdapter extends ArrayAdapter<DocumentsModel> {

        public EPosterAdapter(Context context, ArrayList<DocumentsModel> objects) {
            super(context, 0, objects);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.listitem_eposter, parent, false);
            }
            DocumentsModel ePoster = ePostersData.get(position);
            ((TextView) convertView.findViewById(R.id.eposter_title)).setText(ePoster.getName());
            ((TextView) convertView.findViewById(R.id.eposter_author)).setText(ePoster.getAuthor());
            return convertView;
        }
    }
}
