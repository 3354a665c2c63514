/*
 * Lists travel awardees alphabetically under letter headers and filters them as the user types.
 * onStart reloads the full list from the database each time the screen starts. afterTextChanged
 * builds a filtered copy, and both paths go through setAffiliatesAdapter. That method sorts the
 * given list and rebuilds the shared itemSection list of headers and awardees that the single
 * adapter displays. Clicks resolve positions against itemSection and either open the awardee's
 * biography or toast a header's letter.
 */
package com.renviro.View;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.renviro.Adapter.TravelAwardeesArrayAdapter;
import com.renviro.DatabaseModel.TravelAwardeesModel;
import com.renviro.R;
import com.renviro.Services.TravelAwardeesQuery;
import com.renviro.Util.Affiliate;
import com.renviro.Util.Section;

import java.util.ArrayList;
import java.util.Collections;

public class TravelAwardees extends BaseActivity implements TextWatcher, AdapterView.OnItemClickListener {
    /**
     * Table names spliced into the SQL built in loadData.
     */
    private static final String TABLE_AFFILIATES = "affiliates";
    private static final String TABLE_TRAVELAWARDEES = "travel_awardees";

    ListView affiliates;
    EditText search;
    TextView index;

    String queryAffiliates;
    ArrayList<TravelAwardeesModel> travelAwardeesList;

    TravelAwardeesArrayAdapter travelAwardeesAdapter;
    /**
     * Set by setAffiliatesAdapter when it has nothing to show.
     */
    boolean cancel = false;
    View focusView = null;
    String searchItem;
    /**
     * Filtered results for the current search term, rebuilt on every edit.
     */
    ArrayList<TravelAwardeesModel> travelAwardeesArray = new ArrayList<TravelAwardeesModel>();
    Toolbar actionBar;
    /**
     * Section headers and awardee items shown in the list
     */
    ArrayList<Affiliate> itemSection = new ArrayList<Affiliate>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.listview_affiliates);
        actionBar = (Toolbar) findViewById(R.id.affiliates_toolbar);
        actionBar.setTitle(getIntent().getStringExtra("title"));

        setSupportActionBar(actionBar);
        setupDrawerMenu(actionBar);

        affiliates = (ListView) findViewById(R.id.affiliates_list);
        search = (EditText) findViewById(R.id.search);
        search.addTextChangedListener(this);
        index = (TextView) findViewById(R.id.selectedIndex);
        affiliates.setOnItemClickListener(this);
        // Any change of scroll state, including the start of a scroll, hides the keyboard.
        affiliates.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(search.getWindowToken(), 0);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
            }
        });
        affiliates.setEmptyView(findViewById(R.id.affiliates_emptyView));
    }

    private void loadData() {
        //query for list of travel awardees
        queryAffiliates = "select TA.aff_id, TA.fname, TA.lname, TA.jtitle, TA.company, TA.email, TA.desig, TA.biography, AF.is_speaker from " +
                TABLE_TRAVELAWARDEES + " TA left join " + TABLE_AFFILIATES + " AF ON AF.aff_id = TA.aff_id order by TA.lname";

        // A null result means the query failed. In that case travelAwardeesList stays null and
        // afterTextChanged finds nothing to search.
        travelAwardeesList = TravelAwardeesQuery.getTravelAwardeesDetails(this, queryAffiliates);

        if (travelAwardeesList != null) {
            setAffiliatesAdapter(travelAwardeesList, false);
        } else {
            Toast.makeText(this, "Failed to Retrieve Data, Retry", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(search.getWindowToken(), 0);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Loading here refreshes the list each time the activity starts, including on return from
        // another screen such as AffiliatesBio.
        loadData();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        slideLeft();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        search.setCursorVisible(true);
        search.setError(null);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // The filtered list is reused across keystrokes, so it is emptied first.
        travelAwardeesArray.clear();
        searchItem = search.getText().toString().trim();
        // Filtering needs loaded data and a non-blank term; otherwise the full list is shown
        // again.
        if (travelAwardeesList != null && travelAwardeesList.size() > 0 && searchItem.length() > 0) {
            for (TravelAwardeesModel ta : travelAwardeesList) {
                String[] words;
                String firstName = ta.getFname().toLowerCase();
                String lastName = ta.getLname().toLowerCase();
                String title = ta.getJtitle().toLowerCase();
                String company = ta.getCompany().toLowerCase();
                int wordFound = 0;

                // A row matches if the whole term appears in its first name, last name, job title
                // or company. Failing that, the term is split on single spaces and every piece
                // must appear in one of those fields, each piece free to match a different field.
                // For "smith acme", Smith in the last name and Acme in the company give wordFound
                // 2 of 2, so the row is kept. Consecutive spaces leave empty pieces, which match
                // any field.
                if (firstName.contains(searchItem.toLowerCase()) || lastName.contains(searchItem.toLowerCase()) || title.contains(searchItem.toLowerCase()) || company.contains(searchItem.toLowerCase())) {
                    travelAwardeesArray.add(ta);
                } else {
                    //search multiple words
                    words = searchItem.split(" ");
                    wordFound = 0;
                    for (String word : words) {
                        if (firstName.contains(word.toLowerCase()) || lastName.contains(word.toLowerCase())
                                || title.contains(word.toLowerCase())
                                || company.contains(word.toLowerCase())) {
                            wordFound = wordFound + 1;
                        }
                    }
                    if (wordFound >= words.length) {
                        travelAwardeesArray.add(ta);
                    }
                }
            }
            setAffiliatesAdapter(travelAwardeesArray, true);
        } else {
            travelAwardeesArray.clear();
            setAffiliatesAdapter(travelAwardeesList, true);
        }
    }

    /**
     * Sorts the given list in place by TravelAwardeesModel's natural order, then refills
     * itemSection. The adapter is created once around itemSection, so later calls only notify it,
     * and assigning a new list to itemSection would leave the adapter showing the old one. A null
     * or empty list leaves itemSection empty so the empty view shows. After a search, that case
     * also sets an error on the box naming the term.
     */
    public void setAffiliatesAdapter(ArrayList<TravelAwardeesModel> travelAwardeesList, boolean fromSearch) {
        itemSection.clear();
        if (travelAwardeesList == null || travelAwardeesList.size() == 0) {
            if (fromSearch) {
                search.setError("No! Word that matches '" + searchItem + "'");
            }
            focusView = search;
            cancel = true;

        } else {
            Collections.sort(travelAwardeesList);
            // insert a section header whenever the initial of the last name changes
            char prevInitial = ' ';
            for (int i = 0; i < travelAwardeesList.size(); i++) {
                TravelAwardeesModel awardee = travelAwardeesList.get(i);
                char initial = awardee.getLname().toUpperCase().charAt(0);
                if (prevInitial == ' ') {
                    Section sec = new Section();
                    sec.setSection(initial);
                    itemSection.add(sec);
                } else if (prevInitial != initial) {
                    Section sec = new Section();
                    sec.setSection(initial);
                    itemSection.add(sec);
                }
                itemSection.add(awardee);
                prevInitial = initial;
            }
        }
        if (travelAwardeesAdapter == null) {
            travelAwardeesAdapter = new TravelAwardeesArrayAdapter(this, android.R.layout.simple_list_item_1, itemSection);
            affiliates.setAdapter(travelAwardeesAdapter);

        } else {
            travelAwardeesAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void slideLeft() {
        overridePendingTransition (com.renviro.R.anim.slide_in_left, com.renviro.R.anim.slide_out_right);
    }

    public void slideRight() {
        overridePendingTransition (com.renviro.R.anim.slide_in_right,
                com.renviro.R.anim.slide_out_left);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(search.getWindowToken(), 0);

        // Positions index itemSection, headers included. Rows are told apart by the simple class
        // name of the tag on the clicked view, where ViewHolderItem marks an awardee row.
        Affiliate item = itemSection.get(position);

        if (view.getTag().getClass().getSimpleName().equals("ViewHolderItem")) {

            TravelAwardeesModel ta = (TravelAwardeesModel) item;

            int affId = ta.getAff_id();
            // The biography screen receives the name as "Lname, Fname" under the title extra, with
            // the job title as subTitle.
            String name = ta.getLname() + ", " + ta.getFname();
            String title = ta.getJtitle();
            String company = ta.getCompany();
            String bio = ta.getBiography();

            Intent intent = new Intent(this, AffiliatesBio.class);
            intent.putExtra("affId", affId);
            intent.putExtra("title", name);
            intent.putExtra("subTitle", title);
            intent.putExtra("company", company);
            intent.putExtra("biography", bio);

            startActivity(intent);
            slideRight();
        } else {
            Section sec = (Section) item;
            // A header click just shows its letter.
            Toast.makeText(this, String.valueOf(sec.getSection()), Toast.LENGTH_SHORT).show();
        }
    }
}
