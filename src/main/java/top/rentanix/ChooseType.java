/*
 * Builds a new slideshow. The user picks photos through MultipleSelection and can pick an audio
 * track, sees the photos in a draggable grid, then previews them in SlideShow or saves them
 * through DBHandler. The path list arl is the shared state: onActivityResult fills it, the
 * rearrange listener reorders it to follow the grid, and preview and save both refuse to run while
 * it is still null.
 */
package top.rentanix;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;

public class ChooseType extends Activity implements View.OnClickListener {
	private DisplayImageOptions options;
	private FullImageLoader mLoder = null;

	DraggableGridView dgv;
	/**
	 * Photo paths in display order. It stays null until the first successful picture pick, and
	 * each later pick appends to it.
	 */
	private ArrayList<String> arl;
	private TextView textViewMessagetitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_slide); 

		Glob.LoadGoogleInterstitial(ChooseType.this, Glob.Interstitial);
		Glob.loadGoogleBanner(
				ChooseType.this,
				(RelativeLayout) findViewById(R.id.adView)); 
		 
		
		dgv = (DraggableGridView) findViewById(R.id.vgv);
		dbAdapter = new DBHandler(ChooseType.this);
		textViewMessagetitle = (TextView) findViewById(R.id.textViewMessagetitle);
		mLoder = new FullImageLoader(getBaseContext(), (short) 200);

		setListeners();

	}

	DBHandler dbAdapter;
	/**
	 * Audio track from the system picker. It stays null if none was picked, in which case preview
	 * sends null intent data and save stores empty text.
	 */
	private Uri musicUrl;

	@Override
	public void onClick(View v) { 
		switch (v.getId()) {
		case R.id.buttonChoosePictures:

			Intent intent = new Intent().setClass(ChooseType.this,
					MultipleSelection.class);
			// Request code 0 marks a picture pick and 1 an audio pick, and onActivityResult
			// branches on these two values.
			startActivityForResult(intent, 0);

			break;

		case R.id.buttonMusic:
			Intent intent1 = new Intent();
			intent1.setType("audio/*");
			intent1.setAction(Intent.ACTION_GET_CONTENT);
			// Always show the chooser (if there are multiple options
			// available)
			startActivityForResult(
					Intent.createChooser(intent1, "Complete action using"), 1);
			break;

		case R.id.buttonPreview:
			if (arl == null) {
				Toast.makeText(getBaseContext(), "Choose photos from gallery!",
						Toast.LENGTH_SHORT).show();
				return;
			}
			Intent slide = new Intent();
			slide.putExtra("list", arl);
			slide.setData(musicUrl);
			slide.putExtra("preview", true);
			slide.putExtra("oldslide",true);
			slide.setClass(ChooseType.this, SlideShow.class);
			startActivity(slide);
			break;

		case R.id.buttonSave:
			if (arl == null) {
				Toast.makeText(getBaseContext(), "Choose Photos From Gallery!",
						Toast.LENGTH_SHORT).show();
				return;
			}
			// With no track chosen, the music column gets empty text rather than null.
			String url="";
			if(musicUrl!=null)
				url = musicUrl.toString();
			dbAdapter.addSlideShow(url,arl);
			Toast.makeText(getBaseContext(), "Saved!",
					Toast.LENGTH_SHORT).show();
			finish();
			if (Glob.interstitial_google.isLoaded()) {
				Glob.interstitial_google.show();
			}

			break;

		default:
			break;
		}
	}

	private void setListeners() {
		dgv.setOnRearrangeListener(new Listener());
	}

	class Listener implements OnRearrangeListener {
		@Override
		public void onRearrange(int oldIndex, int newIndex) {
			// Moves the path from oldIndex to newIndex so arl keeps the grid's order. For example,
			// [a,b,c] moved 0→2 becomes [b,c] after the remove and [b,c,a] after the insert.
			String word = arl.remove(oldIndex);
			if (oldIndex < newIndex)
				arl.add(newIndex, word);
			else
				arl.add(newIndex, word);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Cancelled picks, or results with no intent data, leave arl and musicUrl unchanged.
		if (resultCode == Activity.RESULT_OK) {
			if (data == null)
				return;
			if (requestCode == 0) {
				ArrayList<String> demo = (ArrayList<String>) data
						.getSerializableExtra("list");
				if (arl == null)
					arl = demo;
				else
					arl.addAll(demo);
				// Views are appended in the same order the paths were added to arl, so grid
				// position i matches list index i, which onRearrange depends on.
				if (demo != null) {
					textViewMessagetitle.setVisibility(View.VISIBLE);
					dgv.setVisibility(View.VISIBLE);
					for (int i = 0; i < demo.size(); i++) {
						ImageView v = new ImageView(this);
						v.setScaleType(ImageView.ScaleType.CENTER_CROP);
						// Any Throwable while decoding, out-of-memory errors included, is logged
						// and the view is still added, empty, so the grid and the list stay the
						// same length.
						try {
							v.setImageBitmap(mLoder.getBitmap(demo.get(i),
									false));
						} catch (Throwable e) {
							e.printStackTrace();
						}
						dgv.addView(v);
					}
				}
			} else if (requestCode == 1) {
				musicUrl = data.getData();

			}

		}

	}

	@Override
	public void onBackPressed() {

		// Broadcasts the same ACTION_CLOSE action that Exit sends, then finishes.
		sendBroadcast(new Intent("ACTION_CLOSE"));
		finish();
	}

	@Override
	protected void onDestroy() {
		if (Glob.adView != null)
			Glob.adView.destroy();
		// Closes the database opened in onCreate, so dbAdapter must not be used after this point.
		dbAdapter.close();
		super.onDestroy();
	}

}
