package com.renviro.View;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.renviro.Adapter.DocumentArrayAdapter;
import com.renviro.DatabaseModel.DocumentsModel;
import com.renviro.R;
import com.renviro.Services.DocumentQuery;

import java.util.ArrayList;

/**
 * Lists the conference documents from the documents endpoint. A document marked in_app opens in
 * ImageWebViewer; any other goes through downloadFile.
 */
public class GeneralInfo extends BaseActivity {

    Toolbar actionBar;
    ListView documentsList;
    ArrayList<DocumentsModel> documents;
    DocumentArrayAdapter documentsAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_generalinfo);

        actionBar = (Toolbar) findViewById(R.id.toolbar);
        actionBar.setTitle(getIntent().getStringExtra("title"));
        setSupportActionBar(actionBar);
        setupDrawerMenu(actionBar);

        documentsList = findViewById(R.id.listView);
        documents = new ArrayList<>();
        documentsAdapter = new DocumentArrayAdapter(this, android.R.layout.simple_list_item_1, documents);
        documentsList.setAdapter(documentsAdapter);

        documentsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DocumentsModel document = documents.get(position);
                if (Boolean.TRUE.equals(document.getIn_app())) {
                    Intent i = new Intent(GeneralInfo.this, ImageWebViewer.class);
                    i.putExtra("url", document.getUrl());
                    i.putExtra("title", document.getName());
                    startActivity(i);
                    slideRight();
                } else {
                    downloadFile(document.getUrl(), "" + Math.abs(document.getUrl().hashCode()));
                }
            }
        });

        // The fetch is a blocking network call, so it runs off the main thread; the empty view is
        // set once it has finished, so it does not show while loading.
        new AsyncTask<Void, Void, ArrayList<DocumentsModel>>() {
            @Override
            protected ArrayList<DocumentsModel> doInBackground(Void... params) {
                return DocumentQuery.retrieveSynchronously(GeneralInfo.this);
            }

            @Override
            protected void onPostExecute(ArrayList<DocumentsModel> result) {
                documents.addAll(result);
                documentsAdapter.notifyDataSetChanged();

                View emptyView = findViewById(R.id.emptyView);
                TextView noResult = emptyView.findViewById(R.id.noResult);
                noResult.setText(getString(R.string.no_documents));
                documentsList.setEmptyView(emptyView);
            }
        }.execute();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        slideLeft();
    }

    @Override
    public void slideLeft() {
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    public void slideRight() {
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

}
