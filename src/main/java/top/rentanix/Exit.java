/*
 * Exit-confirmation screen that also shows a grid of app entries. The grid is filled from
 * Splash.dataAppGrids in memory, or else from the list Splash.GetData returns for STORE_GRIDLIST.
 * Tapping an entry opens its link when a network is available. The yes button ends the whole task
 * and the no button only closes this screen, and both broadcast ACTION_CLOSE. Back does nothing.
 */
package top.rentanix;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.Collections;

public class Exit extends Activity {
	ImageView btnyes, btnno, ivExit;
	LinearLayout ll_exit;
	AppGridAdapter adapter;
	GridView gv;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exit_layout);
		btnyes = (ImageView) findViewById(R.id.btnyes);
		btnno = (ImageView) findViewById(R.id.btnno);
		ivExit = (ImageView) findViewById(R.id.iv_exit);

		ll_exit = (LinearLayout) findViewById(R.id.ll_exit);

		gv = (GridView) findViewById(R.id.list_exit);

		// Any exception here, such as a null in-memory list, leaves the grid without an adapter,
		// so adapter stays null.
		try {
			// The adapter keeps the same list object, so shuffling after setAdapter reorders both
			// what the grid shows and what tap positions resolve to.
			if (Splash.dataAppGrids.size() >= 1) {
				adapter = new AppGridAdapter(Exit.this, Splash.dataAppGrids);

				gv.setAdapter(adapter);

				Collections.shuffle(Splash.dataAppGrids);
			} else {

				// Fallback when the in-memory list is empty: the stored list is used only if it is
				// non-null and has at least one entry.
				if (Splash.GetData(getApplicationContext(),
						Splash.STORE_GRIDLIST) != null
						&& Splash.GetData(getApplicationContext(),
								Splash.STORE_GRIDLIST).size() > 0) {
					adapter = new AppGridAdapter(Exit.this, Splash.GetData(
							getApplicationContext(), Splash.STORE_GRIDLIST));

					gv.setAdapter(adapter);

				}

			}

		} catch (Exception e) {
		}
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The connectivity check comes first, and offline taps show a toast instead of
				// opening the link.
				if (isOnline()) {
					try {
						// When no adapter was set, adapter is null and the click is swallowed by
						// the catch, as is a bad link.
						String st = adapter.DataList.get(position)
								.getApp_Link();

						Uri uri = Uri.parse(st);

						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(intent);
					} catch (Exception ex) {
					}
				} else {
					Toast.makeText(Exit.this,
							"Start Internet Connection", Toast.LENGTH_SHORT).show();

				}
			}
		});

		btnyes.setOnClickListener(new View.OnClickListener() {
			// Silences the lint API-level warning for finishAffinity.
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {

				try {
					// Finishes this activity and every activity below it in the same task, then
					// broadcasts ACTION_CLOSE.
					finishAffinity();
					sendBroadcast(new Intent("ACTION_CLOSE"));
					finish();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		btnno.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// Unlike the yes button, this finishes only this screen.
					sendBroadcast(new Intent("ACTION_CLOSE"));
					finish();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * True only when an active network exists and is connected or connecting. A missing network or
	 * any exception gives false.
	 */
	public boolean isOnline() {
		try {
			ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo netInfo = cm.getActiveNetworkInfo();
			if (netInfo != null && netInfo.isConnectedOrConnecting()) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public void onBackPressed() {
		// back is ignored; the user leaves through the yes/no buttons
	}

	public class AppGridAdapter extends BaseAdapter {
		Context myContext;
		ArrayList<DataAppList> DataList;
		LayoutInflater inflater;

		public AppGridAdapter(Context context, ArrayList<DataAppList> lists) {
			myContext = context;
			DataList = lists;

			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return DataList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself rather than the entry, so the tap handler reads DataList
			// directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			ViewHolder holder;
			// A new row is inflated only when there is no recycled view. A recycled row carries
			// its ViewHolder in its tag.
			if (view == null) {
				holder = new ViewHolder();
				view = inflater.inflate(R.layout.splash_adview_listitem, null);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}

			holder.imgAppIcon = (ImageView) view.findViewById(R.id.appicon);
			holder.txtAppName = (TextView) view.findViewById(R.id.appname);

			holder.txtAppName.setText(DataList.get(position).getApp_Name());

			// Glide loads the icon from the entry's image link into the row's ImageView.
			Glide.with(myContext).load(DataList.get(position).getApp_ImageLink())
					.into(holder.imgAppIcon);

			return view;
		}

		private class ViewHolder {
			TextView txtAppName;
			ImageView imgAppIcon;

		}
	}
}
