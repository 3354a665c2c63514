/*
 * Builds the app's home screen as a grid of tiles, each of which opens a feature screen, downloads
 * a file or shows a dialog. onCreate wires up the toolbar, the database and the config singletons.
 * It also attaches a GridAdapter that shares the menuItems list. onResume calls loadMenuItems,
 * which rebuilds that list from Config flags and the login state and then refreshes the grid. Each
 * tile is a GridMenuItem view that carries its own GridMenuCallback, so the grid's click listener
 * only looks up the tile by position and runs its callback. The voting and feedback dialogs post
 * to the server through AsyncHttpClient, and logout clears stored user data and rebuilds the grid.
 */
package com.renviro;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.database.SQLException;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.renviro.Database.DataBaseManager;
import com.renviro.Http.HttpModel;
import com.renviro.R;
import com.renviro.Util.CommonPlist;
import com.renviro.Util.CommonUtils;
import com.renviro.Util.Config;
import com.renviro.Util.PreferenceStore;
import com.renviro.Util.Schedule;
import com.renviro.View.Affiliates;
import com.renviro.View.BaseActivity;
import com.renviro.View.EPosters;
import com.renviro.View.GeneralInfo;
import com.renviro.View.HappeningNow;
import com.renviro.View.MySchedule;
import com.renviro.View.Notes;
import com.renviro.View.Notifications;
import com.renviro.View.ProgramsActivity;
import com.renviro.View.ScheduleList;
import com.renviro.View.SearchAbstracts;
import com.renviro.View.TravelAwardees;
import com.renviro.View.ImageWebViewer;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpStatus;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

/**
 * Home screen activity; the network flag and the drawer come from BaseActivity.
 */
public class LandingPageActivity extends BaseActivity {

	Toolbar actionBar;

	/**
	 * Both singletons are cached in onCreate, and loadMenuItems and the dialogs read them later,
	 * so onCreate must assign them before the first onResume.
	 */
	CommonPlist commonPlist;
	Config config;

	GridView gridView;
	/**
	 * The GridAdapter is built on this same list object, so clearing and adding here is exactly
	 * what the grid shows after notifyDataSetChanged.
	 */
	List<GridMenuItem> menuItems;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_landing_page);

		// The toolbar must be installed as the support action bar before the drawer is set up
		// against it.
		actionBar = (Toolbar) findViewById(R.id.toolbar);
		actionBar.setTitle("Classic View");
		setSupportActionBar(actionBar);

		setupDrawerMenu(actionBar);

		// Shows a toast right away if the device starts offline; it does nothing when online.
		noNetworkConnected();
		// Opens the database before any screen can be launched from the grid; a SQLException is
		// rethrown, so a failed open ends the activity here.
		initializeDatabase();

		config = Config.getInstance(this);
		commonPlist = CommonPlist.getInstance(this);

		gridView = (GridView)findViewById(R.id.gridView);
		// The list starts empty; it is filled when onResume calls loadMenuItems.
		menuItems = new ArrayList<GridMenuItem>();

		GridAdapter gridAdapter = new GridAdapter(this, menuItems);
		gridView.setAdapter(gridAdapter);

		// The position indexes menuItems directly, which is valid because the adapter is backed by
		// the same list.
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				GridMenuItem item = menuItems.get(position);
				item.getCallback().onClick(item);
			}
		});

		checkForUpdates(null);

		startUpServices();
	}

	/**
	 * Creates a fresh tile view for every entry on each call, then chooses which ones to show. It
	 * runs on every onResume and after logout, so the grid follows the current Config flags and
	 * login state.
	 */
	public void loadMenuItems()
	{
		// Screen tiles pass their label as the "title" extra and then call slideRight, which must
		// follow startActivity for the animation to apply.
		GridMenuItem scheduleItem = new GridMenuItem(this, getString(R.string.schedule), R.mipmap.schedule, new GridMenuCallback() {
			@Override
			public void onClick(GridMenuItem item) {
				Intent myIntent = new Intent(LandingPageActivity.this, ProgramsActivity.class);
				myIntent.putExtra("title", item.getText());
				startActivity(myIntent);
				slideRight();
			}
		});

		GridMenuItem searchItem = new GridMenuItem(this, getString(R.string.search), R.mipmap.search, new GridMenuCallback() {
			@Override
			public void onClick(GridMenuItem item) {
				Intent myIntent = new Intent(getBaseContext(), SearchAbstracts.class);
				myIntent.putExtra("title", item.getText());
				myIntent.putExtra("searchType", "titles");
				startActivity(myIntent);
				slideRight();
			}
		});

		GridMenuItem happeningNowItem = new GridMenuItem(this, getString(R.string.happening_now), R.mipmap.on_now, new GridMenuCallback() {
			@Override
			public void onClick(GridMenuItem item) {
				Intent myIntent = new Intent(LandingPageActivity.this, HappeningNow.class);
				myIntent.putExtra("title", item.getText());
				startActivity(myIntent);
				slideRight();
			}
		});

		// Attendees and speakers both open Affiliates with flag set to true; the only difference
		// between them is the title extra.
		GridMenuItem attendeesItem = new GridMenuItem(this, getString(R.string.attendees), R.mipmap.attendees, new GridMenuCallback() {
			@Override
			public void onClick(GridMenuItem item) {
				Intent myIntent = new Intent(LandingPageActivity.this, Affiliates.class);
				myIntent.putExtra("flag", true);
				myIntent.putExtra("title", item.getText());
				startActivity(myIntent);
				slideRight();
			}
		});

		GridMenuItem travelItem = new GridMenuItem(this, getString(R.string.travel), R.mipmap.travel, new GridMenuCallback() {
			@Override
			public void onClick(GridMenuItem item) {
				Intent myIntent = new Intent(LandingPageActivity.this, TravelAwardees.class);
				myIntent.putExtra("title", item.getText());
				startActivity(myIntent);
				slideRight();
			}
		});

		GridMenuItem myScheduleItem = new GridMenuItem(this, getString(R.string.my_schedule), R.mipmap.star_selected, new GridMenuCallback() {
			@Override
			public void onClick(GridMenuItem item) {
				Intent myIntent = new Intent(LandingPageActivity.this, MySchedule.class);
				myIntent.putExtra("title", item.getText());
				startActivity(myIntent);
				slideRight();
			}
		});

		GridMenuItem speakersItem = new GridMenuItem(this, getString(R.string.speakers), R.mipmap.speakers, new GridMenuCallback() {
			@Override
			public void onClick(GridMenuItem item) {
				Intent myIntent = new Intent(LandingPageActivity.this, Affiliates.class);
				myIntent.putExtra("flag", true);
				myIntent.putExtra("title", item.getText());
				startActivity(myIntent);
				slideRight();
			}
		});

		// The network and posters tiles both open ScheduleList; only the title extra differs.
		GridMenuItem networkItem = new GridMenuItem(this, getString(R.string.network), R.mipmap.connections, new GridMenuCallback() {
			@Override
			public void onClick(GridMenuItem item) {
				Intent myIntent = new Intent(LandingPageActivity.this, ScheduleList.class);
				myIntent.putExtra("title", item.getText());
				startActivity(myIntent);
				slideRight();
			}
		});

		GridMenuItem postersItem = new GridMenuItem(this, getString(R.string.posters), R.mipmap.poster, new GridMenuCallback() {
			@Override
			public void onClick(GridMenuItem item) {
				Intent myIntent = new Intent(LandingPageActivity.this, ScheduleList.class);
				myIntent.putExtra("title", item.getText());
				startActivity(myIntent);
				slideRight();
			}
		});

		GridMenuItem notesItem = new GridMenuItem(this, getString(R.string.notes), R.mipmap.notes, new GridMenuCallback() {
			@Override
			public void onClick(GridMenuItem item) {
				Intent myIntent = new Intent(LandingPageActivity.this, Notes.class);
				myIntent.putExtra("title", item.getText());
				startActivity(myIntent);
				slideRight();
			}
		});

		GridMenuItem notificationsItem = new GridMenuItem(this, getString(R.string.notifications), R.mipmap.warning, new GridMenuCallback() {
			@Override
			public void onClick(GridMenuItem item) {
				Intent myIntent = new Intent(LandingPageActivity.this, Notifications.class);
				myIntent.putExtra("title", item.getText());
				startActivity(myIntent);
				slideRight();
			}
		});

		GridMenuItem infoItem = new GridMenuItem(this, getString(R.string.info), R.mipmap.info, new GridMenuCallback() {
			@Override
			public void onClick(GridMenuItem item) {
				Intent myIntent = new Intent(LandingPageActivity.this, GeneralInfo.class);
				myIntent.putExtra("title", item.getText());
				startActivity(myIntent);
				slideRight();
			}
		});

		GridMenuItem mapsItem = new GridMenuItem(this, getString(R.string.maps), R.mipmap.map, new GridMenuCallback() {
			@Override
			public void onClick(GridMenuItem item) {
				// The URL adds assoc_id and conf_id as query parameters after apiUrl plus mapUrl.
				// The file name is the absolute hash of the tile label, so the same label always
				// yields the same name. When offline, the click only shows the toast.
				if (networkConnect) {
					downloadFile(commonPlist.apiUrl + commonPlist.mapUrl + "?assoc_id=" + Config.getInstance(LandingPageActivity.this).assocId + "&conf_id=" + Config.getInstance(LandingPageActivity.this).confId, "" + Math.abs(item.getText().hashCode()), true);
				} else {
					noNetworkConnected();
				}
			}
		});

		GridMenuItem sponsorItem = new GridMenuItem(this, getString(R.string.sponsor), R.mipmap.sponsor, new GridMenuCallback() {
			@Override
			public void onClick(GridMenuItem item) {
				if (networkConnect) {
					// Same as the map tile, but it uses sponsorUrl; the different label gives a
					// different file name.
					downloadFile(commonPlist.apiUrl + commonPlist.sponsorUrl + "?assoc_id=" + Config.getInstance(LandingPageActivity.this).assocId + "&conf_id=" + Config.getInstance(LandingPageActivity.this).confId, "" + Math.abs(item.getText().hashCode()), true);
				} else {
					noNetworkConnected();
				}
			}
		});

		GridMenuItem ePostersItem = new GridMenuItem(this, getString(R.string.eposters), R.mipmap.poster, new GridMenuCallback() {
			@Override
			public void onClick(GridMenuItem item) {
				Intent myIntent = new Intent(LandingPageActivity.this, EPosters.class);
				myIntent.putExtra("title", item.getText());
				startActivity(myIntent);
				slideRight();
			}
		});

		GridMenuItem facebookItem = new GridMenuItem(this, getString(R.string.facebook), R.mipmap.facebook, new GridMenuCallback() {
			@Override
			public void onClick(GridMenuItem item) {
				// Opens the configured page inside ImageWebViewer; this tile is only listed when
				// facebook_url is non-empty.
				if (networkConnect) {
					Intent facebookIntent = new Intent (LandingPageActivity.this, ImageWebViewer.class);
					facebookIntent.putExtra("title", "Facebook");
					facebookIntent.putExtra("url", config.facebook_url);
					startActivity(facebookIntent);
				}
				else
				{
					noNetworkConnected();
				}
			}
		});

		GridMenuItem votingItem = new GridMenuItem(this, getString(R.string.poster_voting), R.mipmap.vote, new GridMenuCallback() {
			@Override
			public void onClick(GridMenuItem item) {
				showVoting();
			}
		});

		GridMenuItem twitterItem = new GridMenuItem(this, getString(R.string.twitter), R.mipmap.twitter, new GridMenuCallback() {
			@Override
			public void onClick(GridMenuItem item) {
				// Same pattern as Facebook, but for twitter_url.
				if (networkConnect) {
					Intent twitterIntent = new Intent (LandingPageActivity.this, ImageWebViewer.class);
					twitterIntent.putExtra("title","Twitter");
					twitterIntent.putExtra("url", config.twitter_url);
					startActivity(twitterIntent);
				}
				else
				{
					noNetworkConnected();
				}
			}
		});

		GridMenuItem feedbackItem = new GridMenuItem(this, getString(R.string.feedback), R.mipmap.chat, new GridMenuCallback() {
			@Override
			public void onClick(GridMenuItem item) {
				showFeedback();
			}
		});

		GridMenuItem logoutItem = new GridMenuItem(this, getString(R.string.action_logout), R.mipmap.logout, new GridMenuCallback() {
			@Override
			public void onClick(GridMenuItem item) {
				logout();
			}
		});

		// Clearing first keeps repeated onResume calls from stacking duplicate tiles.
		menuItems.clear();

		// The order here is the order on screen: core tiles always come first, and flagged tiles
		// slot in between them.
		menuItems.add(scheduleItem);
		menuItems.add(searchItem);
		menuItems.add(happeningNowItem);
		menuItems.add(myScheduleItem);
		if(config.show_posters) menuItems.add(postersItem);
		if(config.show_travel_awardees) menuItems.add(travelItem);
		if(config.show_attendees) menuItems.add(attendeesItem);
		if(config.show_speakers) menuItems.add(speakersItem);
		if(config.show_networking) menuItems.add(networkItem);
		if(config.show_eposters) menuItems.add(ePostersItem);
		menuItems.add(infoItem);
		if(config.show_map) menuItems.add(mapsItem);
		if(config.show_sponsor) menuItems.add(sponsorItem);
		menuItems.add(notesItem);
		menuItems.add(notificationsItem);

		// Social tiles need a non-null, non-empty URL rather than a boolean flag.
		if(config.facebook_url != null && !config.facebook_url.isEmpty()) menuItems.add(facebookItem);
		if(config.twitter_url != null && !config.twitter_url.isEmpty()) menuItems.add(twitterItem);
		if(config.show_feedback) menuItems.add(feedbackItem);
		if(config.show_voting) menuItems.add(votingItem);
		// The logout tile appears only while logged in, so logout's call back into this method
		// removes it.
		if (CommonUtils.isLoggedIn(this)) menuItems.add(logoutItem);

		((GridAdapter)gridView.getAdapter()).notifyDataSetChanged();
	}

	/**
	 * Passes 0 as the layout resource because getView returns the prebuilt tile view instead of
	 * inflating one.
	 */
	private class GridAdapter extends ArrayAdapter<GridMenuItem>{

		public GridAdapter(Context context, List<GridMenuItem> items) {
			super(context, 0, items);
		}

		/**
		 * Reads the outer menuItems, which is the same list the adapter holds.
		 */
		public int getSize() {
			return menuItems.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return getItem(position);
		}
	}

	/**
	 * Click action attached to each tile; it receives the tile so it can read the label.
	 */
	private interface GridMenuCallback {
		public void onClick(GridMenuItem item);
	}

	/**
	 * A tile view that inflates its layout into itself and keeps the original label and callback
	 * for the click handler.
	 */
	private class GridMenuItem extends LinearLayout {
		private String text;
		private GridMenuCallback callback;

		public GridMenuItem(Context context, String text, int iconResId, GridMenuCallback callback) {
			super(context);

			this.text = text;
			this.callback = callback;

			LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Passing this as the root attaches the inflated children to the tile, so the
			// findViewById calls below search inside it.
			inflater.inflate(R.layout.view_gridmenuitem, this);

			TextView label = (TextView) findViewById(R.id.label);
			// Only the displayed label is upper-cased; getText returns the text as given, which is
			// what the title extras and file names use.
			label.setText(text.toUpperCase());

			ImageView imageView = (ImageView) findViewById(R.id.imageView);
			imageView.setImageResource(iconResId);
		}

		public String getText() {
			return text;
		}

		public GridMenuCallback getCallback() {
			return callback;
		}
	}
	
	/**
	 * Blanks the stored email, password and names, sets the affiliate id to -1 and clears the
	 * schedule. It then rebuilds the grid so the tiles reflect the new CommonUtils.isLoggedIn
	 * result.
	 */
	@Override
	public void logout() {
		PreferenceStore.saveEmail(LandingPageActivity.this, "");
		PreferenceStore.savePassword(LandingPageActivity.this, "");
		PreferenceStore.saveFirstName(LandingPageActivity.this, "");
		PreferenceStore.saveLastName(LandingPageActivity.this, "");
		PreferenceStore.saveAffId(LandingPageActivity.this, -1);
		Schedule.getInstance(LandingPageActivity.this).clear(); // clear the schedule
		Schedule.getInstance(LandingPageActivity.this).saveToDb(LandingPageActivity.this);
		Toast.makeText(LandingPageActivity.this, "Logout Successful", Toast.LENGTH_SHORT).show();

		loadMenuItems();
	}
	
	/**
	 * Asks for confirmation before logging out; Yes calls logout and No just closes the dialog.
	 */
	public void logoutAlert() {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(LandingPageActivity.this);
		alertDialogBuilder.setTitle("Logout");
	    alertDialogBuilder
        .setIcon(R.mipmap.ic_action_logout)
        .setMessage("Are you sure you want to log out?")
        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            	logout();
            }
        })
        .setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

		// create alert dialog
		AlertDialog alertDialog = alertDialogBuilder.create();
		
		// set dialog non dismissible
		alertDialog.setCancelable(false);
		// Because the dialog can't be cancelled by back or an outside tap, the user must answer
		// Yes or No.
		alertDialog.setCanceledOnTouchOutside(false);
		
		// show it
		alertDialog.show();
	}
	
	@Override
	public void noNetworkConnected() {
		if(!networkConnect)
			Toast.makeText(LandingPageActivity.this, "No! Internet Connection",
					Toast.LENGTH_SHORT).show();
	}

	DataBaseManager dataBaseManager;
	/**
	 * createDataBase runs before openDataBase so that there is a database to open.
	 */
	public void initializeDatabase() {
		dataBaseManager = new DataBaseManager(getApplicationContext());
		dataBaseManager.createDataBase();
		try {
			dataBaseManager.openDataBase();
		} catch (SQLException sqle) {
			sqle.printStackTrace();
			throw sqle;
		}
	}

    ProgressDialog dialog;

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		dataBaseManager.close();
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();

		loadMenuItems();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * Makes a blocking GET with assoc_id, conf_id and api_key to apiUrl plus version, and reads
	 * the "version" integer from the JSON reply. It returns -1 when there is no response or the
	 * reply can't be parsed; for example, {"version":7} returns 7, while a body without that key
	 * returns -1.
	 */
	private int getDataVersion(){
		HttpModel mHttpModel = new HttpModel();
		Config config = Config.getInstance(LandingPageActivity.this);
		List values = new ArrayList(3);
		BasicNameValuePair aIdValuePair = new BasicNameValuePair("assoc_id", config.assocId);
		BasicNameValuePair confIdValuePair = new BasicNameValuePair("conf_id", config.confId);
		BasicNameValuePair apKeyValuePair = new BasicNameValuePair("api_key", config.apiKey);

		values.add(aIdValuePair);
		values.add(confIdValuePair);
		values.add(apKeyValuePair);

		CommonPlist plist = CommonPlist.getInstance(LandingPageActivity.this);
		String responeString = mHttpModel.getRequest(plist.apiUrl + plist.version, HttpModel.GET, values);
		Log.d("Response: ", String.valueOf(responeString));

		// A null response string is treated as a failed request.
		if (responeString != null) {
			responeString.replace("\'", "\'\'");
			try {
				JSONObject jsonObject = new JSONObject(responeString);
				return jsonObject.getInt("version");
			} catch (Exception e) {
				e.printStackTrace();
				return -1;
			}
		} else {
			return -1;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	/**
	 * Replaces the default transition; it only affects the activity just started, so callers
	 * invoke it right after startActivity.
	 */
	public void slideRight() {
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}
	
	/**
	 * Hides the soft keyboard using the given view's window token, so the view must still be
	 * attached.
	 */
	public void hideKeyboard(View v) 
	{
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}
	
	@Override
	protected void showVoting()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View alertView = inflater.inflate(R.layout.textfield_dialog, null);
		TextView message = (TextView) alertView.findViewById(R.id.message);
		message.setText("To vote for your favorite poster please enter the poster # in the box below.\nConsider novelty, importance and rigor when voting.");
		final EditText editText = (EditText) alertView.findViewById(R.id.textField);
		editText.setHint("Enter Poster Number");
		// limit the poster number to 10 characters
		editText.addTextChangedListener(new TextWatcher() {
		    public void afterTextChanged(Editable s) { }
		    public void  beforeTextChanged (CharSequence s, int start, int count, int after) { }
		    // Input longer than 10 characters is cut back to the first 10; for example, typing an
		    // eleventh digit after "1234567890" restores "1234567890". The setText call fires this
		    // watcher again with length 10, which no longer exceeds the limit, so the recursion
		    // stops.
		    public void onTextChanged(CharSequence s, int start, int before, int count) {
		        if(s.length() > 10) {
		            editText.setText(s.subSequence(0, 10));
		        }
		    }
		});
		builder.setView(alertView);
		
		builder.setTitle("Poster Voting");
		builder.setPositiveButton("Submit", new android.content.DialogInterface.OnClickListener() { 

			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// The keyboard is hidden before the dialog closes so it doesn't stay on screen
				// over the landing page.
				hideKeyboard(editText);
				
				Log.i("voting", "voting id is: " + editText.getText().toString());
				
				// An empty entry sends nothing, and the dialog simply closes.
				if (!editText.getText().toString().isEmpty())
				{
					final SharedPreferences prefs = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
					// Past votes are kept as a string set under "posterVotes" in the app-private
					// preferences named after the package.
					final Set<String> votes = prefs.getStringSet("posterVotes", new HashSet<String>());
					
					// A repeat vote gets the same thank-you toast as a new one but is never sent
					// again.
					if (votes.contains(editText.getText().toString()))
					{
						Log.i("vote", "vote skipped");
						Toast.makeText(LandingPageActivity.this, "Your vote has been submitted. Thank you.", Toast.LENGTH_LONG).show();
						return;
					}
					
					AsyncHttpClient client   = new AsyncHttpClient();
					RequestParams   params   = new RequestParams();
					
					params.add("assoc_id", config.assocId);
					params.add("conf_id", config.confId);
					params.add("api_key", config.apiKey);
					params.add("poster_num", editText.getText().toString());
			        
			        JsonHttpResponseHandler handler = new JsonHttpResponseHandler()
					{
			        	@Override 
			        	public void onSuccess(int responseCode, Header[] headers, JSONObject response)
			        	{
		        			try
		        			{
		        				// The number is recorded only when the reply has success equal to
		        				// 1, so failed votes can be retried later.
		        				if (response.has("success") && response.getInt("success") == 1)
		        				{
		        					Log.i("voting", "vote stored");
		        					
		        					// the set returned by getStringSet must not be modified, so store a copy
		        					Set<String> updatedVotes = new HashSet<String>(votes);
		        					// The field is read again when the reply arrives; the dialog's
		        					// view still holds the submitted text.
		        					updatedVotes.add(editText.getText().toString());
		        					SharedPreferences.Editor edit = prefs.edit();
		        					edit.putStringSet("posterVotes", updatedVotes);
		        					// commit writes synchronously on the callback thread before
		        					// the handler returns.
		        					edit.commit();
		        				}
		        				else
		        				{
		        					Log.e("voting", "error saving vote");	        						
		        				}

		        			}
		        			catch (Exception e)
		        			{
		        				Log.e("voting", "error parsing voting response", e);	        				
		        			}
		        			
		        			return;
			        	}
			        	@Override
			        	public void onFailure(int statusCode, Header[] h, String str, Throwable tr)
			        	{
			        		// A 400 with a non-empty body shows the server's message to the user;
			        		// any other failure is only logged.
			        		str = str.trim();
			        		if (statusCode == HttpStatus.SC_BAD_REQUEST && !str.isEmpty())
			        		{
			        			Toast.makeText(LandingPageActivity.this, str, Toast.LENGTH_LONG).show();
			        		}
			        		else
			        		{
			        			Log.e("voting", "error saving vote api", tr);
			        		}
			        	}
			        };
					client.post(LandingPageActivity.this, commonPlist.apiUrl + commonPlist.posterVotingUrl, params, handler);
				}
			}
		});
		builder.setNegativeButton("Cancel", new android.content.DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				hideKeyboard(editText);
			}
		});
		builder.show();
	}
	
	@Override
	protected void showFeedback()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View alertView = inflater.inflate(R.layout.textfield_dialog, null);
		TextView message = (TextView) alertView.findViewById(R.id.message);
		message.setText("Please enter your feedback on this mobile application in the space below. Tap OK to submit.");
		final EditText editText = (EditText) alertView.findViewById(R.id.textField);
		// The field is made multi-line, and its height comes from feedback_text_height so longer
		// feedback fits.
		editText.setInputType (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
		editText.setSingleLine (false);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) editText.getLayoutParams();
		params.height = (int) getResources().getDimension(R.dimen.feedback_text_height);
		editText.setLayoutParams(params);
		
		builder.setView(alertView);
		
		builder.setTitle("Feedback");
		builder.setPositiveButton("OK", new android.content.DialogInterface.OnClickListener() { 

			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				hideKeyboard(editText);
				
				Log.i("feedback", "feedback is: " + editText.getText().toString());
				
				// Blank feedback is not sent.
				if (!editText.getText().toString().isEmpty())
				{
					AsyncHttpClient client   = new AsyncHttpClient();
					RequestParams   params   = new RequestParams();
					
					params.add("assoc_id", config.assocId);
					params.add("conf_id", config.confId);
					params.add("api_key", config.apiKey);
					params.add("feedback", editText.getText().toString());
			        params.add("os", "android");
			        params.add("os_version", Build.VERSION.SDK_INT + "");
			        params.add("device", Build.MODEL);
			        
			        // If the package lookup fails, app_version is sent as an empty string rather
			        // than aborting the request.
			        String version = "";
			        try
			        {
				        PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
				        version = pInfo.versionName;
			        }
			        catch (Exception e)
			        {
			        	Log.e("about", "could not load version number info.");
			        }
			        params.add("app_version", version);
			        
			        // The outcome is only logged; the user sees no confirmation, and a failure is
			        // ignored without any message.
			        JsonHttpResponseHandler handler = new JsonHttpResponseHandler()
					{
			        	@Override 
			        	public void onSuccess(int responseCode, Header[] headers, JSONObject response)
			        	{
		        			try
		        			{
		        				if (response.has("success") && response.getInt("success") == 1)
		        				{
		        					Log.i("feedback", "feedback stored");
		        				}
		        				else
		        				{
		        					Log.e("feedback", "error saving feedback");
		        				}

		        			}
		        			catch (Exception e)
		        			{
		        				Log.e("feedback", "error parsing feedback response", e);
		        			}
		        			
		        			return;
			        	}
			        	@Override
			        	public void onFailure(int statusCode, Header[] headers, String str, Throwable tr)
			        	{
			        		return;
			        	}
			        };
					client.post(LandingPageActivity.this, commonPlist.apiUrl + commonPlist.feedbackUrl, params, handler);
				}
			}
		});
		builder.setNegativeButton("Cancel", new android.content.DialogInterface.OnClickListener() { 

			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				hideKeyboard(editText);
			}
		});
		builder.show();
	}
}
