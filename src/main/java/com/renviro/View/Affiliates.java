/*
 * Shows a searchable list of people read from the local "affiliates" table, either speakers or
 * attendees depending on the "title" extra. For attendees with a network connection, it first
 * fetches from the server in a background task and then reads the table again, possibly after a
 * login dialog. Each load or search rebuilds itemSection, a sorted list with a letter header
 * before each new last-name initial, and the one adapter shows that list. Tapping a person opens
 * AffiliatesBio with that person's details.
 */
package com.renviro.View;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.renviro.Adapter.AffiliatesArrayAdapter;
import com.renviro.DatabaseModel.AffiliatesModel;
import com.renviro.R;
import com.renviro.Services.AffiliateQuery;
import com.renviro.Services.AttendeesQuery;
import com.renviro.Util.Affiliate;
import com.renviro.Util.CommonUtils;
import com.renviro.Util.Network;
import com.renviro.Util.Section;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The activity is its own search-field watcher and list click listener.
 */
public class Affiliates extends LoginRequiredActivity implements TextWatcher,AdapterView.OnItemClickListener{
	private static final String TABLE_AFFILIATES = "affiliates";
	Toolbar actionBar;
	
	ListView affiliates;
	String queryAffiliates;
	boolean cancel = false;
	TextView index;
	View focusView = null;
	EditText search;
	/**
	 * From the "flag" extra; it only matters when login is required and the user is logged out,
	 * where true shows the login dialog and false fetches from the server anyway.
	 */
	boolean loginFlag = false;
	String searchItem;
	private LinearLayout noDataView;
	
	AffiliatesArrayAdapter affiliatesAdapter;
	ArrayList<AffiliatesModel> affiliatesList;
	/**
	 * Holds the current search matches and is cleared on every text change.
	 */
	ArrayList<AffiliatesModel> affiliatesArray = new ArrayList<AffiliatesModel>();
	/**
	 * Backs the adapter and mixes Section headers with AffiliatesModel rows, so list positions
	 * count the headers too.
	 */
	ArrayList<Affiliate> itemSection = new ArrayList<Affiliate>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listview_affiliates);
		
		actionBar = (Toolbar) findViewById(R.id.affiliates_toolbar);

		// The same title string later picks the load path and the SQL filter.
		actionBar.setTitle(getIntent().getStringExtra("title"));

		loginFlag= getIntent().getBooleanExtra("flag",false);
		
		
		setSupportActionBar(actionBar);		
		setupDrawerMenu(actionBar);	
		affiliates = (ListView)findViewById(R.id.affiliates_list);
		search = (EditText) this.findViewById(R.id.search);
		search.addTextChangedListener(this);
		
		index = (TextView) this.findViewById(R.id.selectedIndex);
		affiliates.setOnItemClickListener(this);
		
		// Any change of scroll state hides the keyboard so it does not cover the list.
		affiliates.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				InputMethodManager inputManager = (InputMethodManager) Affiliates.this.getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.hideSoftInputFromWindow(Affiliates.this.search
						.getWindowToken(), 0);
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});
		 noDataView = (LinearLayout) findViewById(R.id.affiliates_emptyView);
		// Shown whenever the adapter has no rows; its noResult text is also used to show a server
		// error.
		affiliates.setEmptyView(noDataView);
		
		// Attendees with network go to the server unless login is required, the user is logged out
		// and the flag is set, in which case a login dialog opens; offline or any other title
		// reads only the local table.
		if (actionBar.getTitle().equals(getResources().getString(R.string.attendees))) {
			if (Network.networkState(this)) {
				if (config.affliate_requires_login &&  !CommonUtils.isLoggedIn(this)) {
					if(loginFlag){
					 showLoginDialog();
				      }else{
					 loadDataServer();
					}
					
				}
				else {
					
					loadDataServer();
				}
			} else {
				loadData();
			}
		} else {
			loadData();
		}
		
		//set Login listener
		loginListener = new LoginListener() {

			@Override
			public void onSuccess() {
				// After a successful login the attendee list is fetched from the server.
				loadDataServer();
			}

			// Closing the login dialog leaves the screen with the back animation.
			@Override
			public void onClose() {
				finish();
				slideLeft();
				
			}
			
		};

	}
	
	private void loadDataServer() {
		// The dialog stays up until onPostExecute dismisses it.
		this.dialog = ProgressDialog.show(this, "",
				"Loading. Please wait...", true);
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				// Runs off the UI thread; success or failure is reported only through the static
				// AttendeesQuery.attendeesError, which is read afterwards.
				AttendeesQuery.retrieveAttendeesAsync(Affiliates.this);
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				// onPostExecute already runs on the UI thread, so runOnUiThread runs this block at
				// once.
				Affiliates.this.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (dialog.isShowing()) {
							dialog.dismiss();
						}

						// On error the message replaces the empty-view text and the table is not
						// read; otherwise the list is rebuilt from the local table.
						if (AttendeesQuery.attendeesError != "") {
							TextView txtView = (TextView)Affiliates.this.noDataView.findViewById(R.id.noResult);
				               txtView.setText(AttendeesQuery.attendeesError);
						} else {
							loadData();
						}

					}
				});

			}
		}.execute();

	}
	
	private void loadData(){
		
		// Only the speakers title selects is_speaker=1; every other title, attendees included,
		// selects is_attendee=1.
		if (actionBar.getTitle().equals(getResources().getString(R.string.speakers))){
			queryAffiliates = "SELECT * FROM " + TABLE_AFFILIATES + " where is_speaker=1 order by lname";
		} else {
			queryAffiliates = "SELECT * FROM " + TABLE_AFFILIATES + " where is_attendee=1 order by lname";
		}
		affiliatesList = AffiliateQuery.getAffiliatesDetails(this, queryAffiliates);
			// A null result means the query failed; an empty list still goes to the adapter, which
			// then shows the empty view.
			if (affiliatesList != null) {
				
				setAffiliatesAdapter(affiliatesList, false);
			} else {
				Toast.makeText(this, "Failed to Retrieve Data, Retry", Toast.LENGTH_SHORT).show();
			}
			
	
}
	@Override
	protected void onPause() {
		super.onPause();
		InputMethodManager inputManager = (InputMethodManager) Affiliates.this.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.hideSoftInputFromWindow(search.getWindowToken(), 0);
	}
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
		
		
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		
		// Set animation for going back to previous screen
		slideLeft();
		
	}

	@Override
	public void afterTextChanged(Editable s) {
		affiliatesArray.clear();
		searchItem = search.getText().toString().trim();
		// Blank search text or no data shows the full list again, with no error message.
		if (affiliatesList != null && affiliatesList.size() > 0 && searchItem.length() > 0) {
			for (AffiliatesModel affiliate : affiliatesList) {
				
				String fname = affiliate.getFname().toLowerCase();
				String lname = affiliate.getLname().toLowerCase();
				String jtitle = affiliate.getJtitle().toLowerCase();
				String company = affiliate.getCompany().toLowerCase();
				
				// First tries the whole trimmed query as a case-insensitive substring of any of
				// four fields, so "acme" matches company "Acme Corp".
				if (fname.contains(searchItem.toLowerCase()) || lname.contains(searchItem.toLowerCase()) || jtitle.contains(searchItem.toLowerCase()) || company.contains(searchItem.toLowerCase())) { //perfectly match search field
					affiliatesArray.add(affiliate);
				}
				else { // every word of the search text must match some field
					// Splits on single spaces, for example "jane acme" matches fname "Jane" plus
					// company "Acme Inc" for 2 of 2 tokens; a double space yields an empty token,
					// which always matches because contains("") is true.
					String[] searchStr = searchItem.split(" ");
					int searchStrCount = searchStr.length;
					int searchCount = 0;

					for (String find : searchStr) {
						if (fname.contains(find.toLowerCase()) || lname.contains(find.toLowerCase()) || jtitle.contains(find.toLowerCase()) || company.contains(find.toLowerCase())) {
							searchCount += 1;
						}
					}
					// Every token must be found, though different tokens may match different
					// fields.
					if (searchCount >= searchStrCount) {
						affiliatesArray.add(affiliate);
					}
				}
				
				
			}
			setAffiliatesAdapter(affiliatesArray, true);
			
		}
		else {
    		affiliatesArray.clear();
    		setAffiliatesAdapter(affiliatesList, true);
    	}
		
	}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		// Clears the previous no-match error before each edit.
		search.setCursorVisible(true);
		search.setError(null);
	}
	
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		 
    } 
	
	 public void setAffiliatesAdapter(ArrayList<AffiliatesModel> affiliatesList, boolean checkSearch) {
		 // Cleared first, so a null or empty list leaves the adapter with no rows.
		 itemSection.clear();
		 if(affiliatesList!=null && affiliatesList.size() != 0){
		 
		 // sort
		 
		 Collections.sort(affiliatesList);
		 
		 // insert a letter section header before each new initial of the last name
		 char alphabet = ' ';
		 for (int i = 0; i < affiliatesList.size(); i++) {

			 AffiliatesModel affiliate = affiliatesList.get(i);
			 
			 // For example "Adams", "Allen", "Baker" give [A, Adams, Allen, B, Baker].
			 char currentAlphabet = affiliate.getLname().toUpperCase().charAt(0);
			 
			 // The space is a sentinel for "no header yet", so the first row always gets one.
			 if(alphabet != ' '){
				 if(alphabet != currentAlphabet){
					 Section section = new Section();
					 section.setSection(currentAlphabet);
					 itemSection.add(section);
				 }
			 
			 }else{
				 Section section = new Section();
				 section.setSection(currentAlphabet);
				 itemSection.add(section);
			 }
			alphabet = currentAlphabet;
			itemSection.add(affiliate);
	     }
		 }
		 else {
			 
			 // The error only appears for a search; an empty initial load just shows the empty
			 // view.
			 if (checkSearch) {
				 search.setError("No! Word that matches '"+searchItem+"'");
			 }
			 
			 focusView = search;
			 cancel = true;
			 
		 }
		 
		 // The adapter is made once around itemSection; later calls change that same list and only
		 // notify it.
		 if (affiliatesAdapter == null) {
			 affiliatesAdapter = new AffiliatesArrayAdapter(this, android.R.layout.simple_list_item_1, itemSection);
			 affiliates.setAdapter(affiliatesAdapter);
		 }
		 else {
			 affiliatesAdapter.notifyDataSetChanged();
		 }
		 
		 
	 }
	
	@Override
	public void slideLeft(){
		// Back animation, with the old screen leaving to the right.
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}
	
	@Override
	public void slideRight(){
		// Forward animation, with the new screen entering from the right.
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		InputMethodManager inputManager = (InputMethodManager) Affiliates.this.getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.hideSoftInputFromWindow(search.getWindowToken(), 0);
		
		// The position indexes itemSection, header entries included.
		Affiliate item = itemSection.get(position);
		// The row kind is told apart by the class name of the view holder set by the adapter;
		// header rows go to the else branch and show their letter in a toast.
		if (view.getTag().getClass().getSimpleName().equals("ViewHolderItem")) {
			AffiliatesModel affModel = (AffiliatesModel) item;
			int idFromList = affModel.getAff_id();	
			String title = affModel.getLname() + ", " + affModel.getFname();
			String subTitle = affModel.getJtitle();
			String companyTitle = affModel.getCompany();
			String biography = affModel.getBiography();
		 
			Intent intent = new Intent(this, AffiliatesBio.class); 
			// Passes the person's fields to AffiliatesBio as extras under these keys.
			intent.putExtra("affId", idFromList);
			intent.putExtra("title", title);
			intent.putExtra("subTitle", subTitle);
			intent.putExtra("company", companyTitle);
			intent.putExtra("biography", biography);
			intent.putExtra("twitter", affModel.getTwitter());
			intent.putExtra("facebook", affModel.getFacebook());
			intent.putExtra("linkedin", affModel.getLinkedin());
			intent.putExtra("instagram", affModel.getInstagram());
			intent.putExtra("city", affModel.getCity());
			intent.putExtra("state", affModel.getState());
			intent.putExtra("country", affModel.getCountry());
			
			startActivity(intent);
		
			slideRight();
			
		}else {
			Toast.makeText(this, ""+((Section)item).getSection(), Toast.LENGTH_SHORT).show();
		}				
		

		
	}
}
