/*
 * Shows the user's notifications in a list and refreshes them each time the screen comes to the
 * foreground. onCreate fills one shared list with the data NotificationManager already holds and
 * hands that same list to the adapter, so the list appears at once. onResume then asks the manager
 * to reload. On success the list is refilled in place, the adapter is told to redraw, and the
 * newest notification's time is saved to preferences.
 */
package com.renviro.View;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.renviro.Api.NotificationManager;
import com.renviro.Api.NotificationModel;
import com.renviro.R;
import com.renviro.Util.PreferenceStore;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class Notifications extends BaseActivity
{
	/**
	 * The adapter is built on this same list object, so clearing and refilling it in place
	 * followed by notifyDataSetChanged redraws the ListView without a new adapter.
	 */
	protected ArrayList<NotificationModel> notificationsData;
	protected NotificationAdapter adapter;
	Toolbar actionBar;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_notifications);
		actionBar = findViewById(R.id.notifications_toolbar);
		String title = getIntent().getStringExtra("title");
		actionBar.setTitle(title);
		setSupportActionBar(actionBar);
		setupDrawerMenu(actionBar);

		// Starting from the manager's current data means the list is not blank while the reload in
		// onResume is still running.
		notificationsData = new ArrayList<>();
		NotificationManager mgr = NotificationManager.getInstance(getBaseContext());
		notificationsData.addAll(mgr.getData());
		adapter = new NotificationAdapter(this, notificationsData);

		ListView listview = findViewById(R.id.notifications_listView);
		listview.setAdapter(adapter);

		// The placeholder text is set inside emptyView; the ListView shows emptyView only while
		// the adapter holds zero items.
		TextView placeholder = findViewById(R.id.emptyView).findViewById(R.id.noResult);
		placeholder.setText(getString(R.string.no_alerts));
		listview.setEmptyView(findViewById(R.id.emptyView));
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// Runs on every return to the foreground, not just the first, so notifications that
		// arrived while away are picked up.
		loadNotifications();
	}

	protected void loadNotifications()
	{
		NotificationManager mgr = NotificationManager.getInstance(this);

		mgr.loadNotifications(new NotificationManager.Listener()
		{

			@Override
			public void onSuccess()
			{
				// Clearing before addAll keeps entries from being listed twice when the reload
				// returns items that are already shown.
				notificationsData.clear();
				NotificationManager mgr = NotificationManager.getInstance(getBaseContext());
				notificationsData.addAll(mgr.getData());
				adapter.notifyDataSetChanged();

				if (notificationsData.size() > 0)
				{
					NotificationModel latest = notificationsData.get(0);
					// remember the date of the newest notification
					if (latest.getNotificationDate() != null)
					{
						// The time is stored as epoch milliseconds in a Long, under a fixed key
						// other code can read back.
						PreferenceStore.saveToPrefs(getBaseContext(), PreferenceStore.PREFS_LAST_NOTIFICATION_KEY, latest.getNotificationDate().getTime());
					}
				}
			}

			// A failed reload is ignored and the list keeps showing whatever it held before.
			@Override
			public void onError()
			{
			}
		});
	}

	private class NotificationAdapter extends ArrayAdapter<NotificationModel>
	{

		public NotificationAdapter(Context context, ArrayList<NotificationModel> notifications)
		{
			super(context, 0, notifications);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder;
			LayoutInflater inflater = (LayoutInflater) Notifications.this.getSystemService(LAYOUT_INFLATER_SERVICE);

			// Rows are inflated only when the ListView has no recycled view to offer; recycled
			// rows reuse the ViewHolder stored in their tag and skip findViewById.
			if (convertView == null)
			{
				convertView = inflater.inflate(R.layout.listitem_notifications, parent, false);
				holder = new Notifications.ViewHolder();
				holder.message = convertView.findViewById(R.id.message);
				holder.dateLabel = convertView.findViewById(R.id.date);

				convertView.setTag(holder);
			} else
			{
				holder = (Notifications.ViewHolder) convertView.getTag();
			}

			// Reads the shared list directly; it is the adapter's backing list, so the positions
			// match.
			NotificationModel model = notificationsData.get(position);

			holder.message.setText(model.msg);

			if (model.getNotificationDate() != null)
			{
				// The pattern gives a two-digit month, day and year followed by 12-hour time and
				// an AM/PM marker.
				SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yy h:mm a");
				holder.dateLabel.setText(sdf.format(model.getNotificationDate()));
				holder.dateLabel.setVisibility(View.VISIBLE);
			} else
			{
				// GONE instead of INVISIBLE, so rows with no date do not keep an empty line of
				// space.
				holder.dateLabel.setVisibility(View.GONE);
			}

			return convertView;
		}
	}

	private static class ViewHolder
	{
		TextView message;
		TextView dateLabel;
	}

	@Override
	public void slideLeft()
	{
		// The new screen slides in from the left and the old one leaves to the right, the usual
		// motion for going back.
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	public void slideRight()
	{
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}
}
