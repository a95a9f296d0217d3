/*
 * Lets the user pick several images from the device's media store, first by album and then image
 * by image, and returns the chosen file paths to the caller. On create it reads every external
 * image, groups the images into albums with one cover each, and shows them in a grid. Tapping an
 * album requeries that bucket and swaps the same grid over to a checkable image adapter. The
 * isAlbumView flag records which adapter the grid shows and steers both item clicks and the back
 * key.
 */
package top.rentanix;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.HashSet;

public class MultipleSelection extends BaseActivity
{
    /**
     * Built once from mAlbumsList and reattached when back leaves an album, so the albums are not
     * requeried during the activity's life.
     */
    private AlbumAdapter albumAdapter;
    ImageView btnDone;
    private GridView gridView;
    /**
     * Replaced by each fillGallery call, and it holds the check state, so checks made in one album
     * are lost when another album is opened; null until the first album is opened.
     */
    public ImageAdapter imageAdapter;
    /**
     * Paths of the open album, newest first; ImageAdapter.getCount and getView read this field
     * directly.
     */
    private ArrayList<String> imageUrls;
    private boolean isAlbumView;
    private ArrayList<Album> mAlbumsList;

    private DisplayImageOptions options;

    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_image_girdview);

        Glob.loadGoogleBanner(MultipleSelection.this, (RelativeLayout)findViewById(R.id.adView));

        // The loader must be initialised before any adapter calls displayImage, which the album
        // grid does as soon as it is attached below.
        this.imageLoader.init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
        // Must run before the AlbumAdapter is built, because fillAlbums assigns a new list and the
        // adapter keeps the reference it is given.
        fillAlbums();
        // The gallery icon shows while a thumbnail loads and for an empty URI; loaded images are
        // cached in memory and on disc.
        this.options = new DisplayImageOptions.Builder().showStubImage(R.drawable.ic_gallery)
                .showImageForEmptyUri(R.drawable.ic_gallery)
                .cacheInMemory()
                .cacheOnDisc()
                .build();
        this.btnDone = ((ImageView)findViewById(R.id.btnDone));
        this.gridView = ((GridView)findViewById(R.id.gridview));
        this.albumAdapter = new AlbumAdapter(this, this.mAlbumsList);

        this.gridView.setAdapter(this.albumAdapter);
        this.gridView.setOnItemClickListener(new AlbumItemClickListener());
        this.btnDone.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // If Done is pressed before any album was opened, imageAdapter is null, the
                // exception is swallowed and the activity stays open with no result. After backing
                // out of an album, that album's checks are still what gets returned.
                try
                {
                    Intent result = new Intent();
                    // "list" holds the checked paths in grid order.
                    result.putExtra("list", MultipleSelection.this.imageAdapter.getCheckedItems());
                    MultipleSelection.this.setResult(RESULT_OK, result);
                    MultipleSelection.this.finish();
                }
                catch (Exception e)
                {
                }
            }
        });
    }

    private void fillGallery(String albumId)
    {
        // Only rows whose bucket_id equals albumId come back, sorted by date taken with the newest
        // first; DATA holds each image's file path.
        Cursor cursor = managedQuery(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID}, "bucket_id=?", new String[]{albumId}, "datetaken DESC");

        // A fresh list each time, so the previous album's paths are dropped; an empty cursor gives
        // an empty grid.
        this.imageUrls = new ArrayList<String>();

        for (int i = 0; i < cursor.getCount(); i++)
        {
            cursor.moveToPosition(i);
            int dataColumnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            this.imageUrls.add(cursor.getString(dataColumnIndex));
        }
        this.imageAdapter = new ImageAdapter(this, this.imageUrls);

        // Swapping the grid's adapter is what moves the screen from albums to images; the click
        // listener has already cleared isAlbumView.
        this.gridView.setAdapter(this.imageAdapter);
    }

    private void fillAlbums()
    {
        this.isAlbumView = true;

        this.mAlbumsList = new ArrayList<Album>();

        // No selection or sort order, so every external image is read in the provider's order, and
        // that order decides which image becomes each album's cover.
        Cursor cursor = managedQuery(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.BUCKET_ID}, null, null, null);

        // Albums are told apart by display name, not bucket id: two buckets with the same name
        // collapse into one entry carrying the bucket id and cover of the first row seen.
        HashSet<String> albumNames = new HashSet<String>();

        for (int i = 0; i < cursor.getCount(); i++)
        {
            Album album = new Album();

            cursor.moveToPosition(i);

            int dataColumnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);

            int albumColumnIndex = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);

            int albumIdColumnIndex = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID);

            String albumName = cursor.getString(albumColumnIndex);

            album.setAlbumName(albumName);
            album.setImageUrl(cursor.getString(dataColumnIndex));
            album.albumId = cursor.getString(albumIdColumnIndex);

            // only the first image of each album is kept as its cover
            if (albumNames.add(albumName))
                this.mAlbumsList.add(album);
            System.out.println("=====> BUCKET_DISPLAY_NAME => " + albumName);
        }
    }

    /**
     * True only when an active network exists and is connected or connecting.
     */
    public boolean isOnline()
    {
        NetworkInfo netInfo = ((ConnectivityManager)getSystemService(CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return (netInfo != null) && (netInfo.isConnectedOrConnecting());
    }

    /**
     * In image view, back returns to the cached album grid instead of leaving; only from the album
     * grid does it close the activity.
     */
    public void onBackPressed()
    {
        if (this.isAlbumView)
        {
            super.onBackPressed();
            return;
        }
        this.isAlbumView = true;
        this.gridView.setAdapter(this.albumAdapter);
    }

    protected void onDestroy()
    {
        super.onDestroy();
    }

    protected void onStop()
    {
        this.imageLoader.stop();
        super.onStop();
    }

    class AlbumItemClickListener
            implements AdapterView.OnItemClickListener
    {
        /**
         * Ignored while images are shown, since images are chosen through their checkboxes; an
         * album tap clears the flag before fillGallery so back knows to return to albums.
         */
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            if (MultipleSelection.this.isAlbumView)
            {
                MultipleSelection.this.isAlbumView = false;
                // The position indexes mAlbumsList directly, which holds because AlbumAdapter
                // shows that same list in order.
                MultipleSelection.this.fillGallery(MultipleSelection.this.mAlbumsList.get(position).albumId);
            }
        }
    }

    /**
     * One album: bucket id, display name and cover path; AlbumAdapter reads the private fields
     * directly, which inner classes of one outer class may do.
     */
    public class Album
    {
        public String albumId;
        private String albumName;
        private String imageUrl;

        public void setAlbumName(String albumName)
        {
            this.albumName = albumName;
        }

        public String getAlbumName()
        {
            return this.albumName;
        }

        public void setImageUrl(String imageUrl)
        {
            this.imageUrl = imageUrl;
        }

        public String getImageUrl()
        {
            return this.imageUrl;
        }
    }

    class AlbumImageLoadingListener extends SimpleImageLoadingListener
    {
        private final ImageView imageView;

        AlbumImageLoadingListener(ImageView imageView)
        {
            this.imageView = imageView;
        }

        /**
         * Fades the view in only on a completed load.
         */
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
        {
            Animation anim = AnimationUtils.loadAnimation(MultipleSelection.this, R.anim.fade_in);
            this.imageView.setAnimation(anim);
            anim.start();
        }
    }

    public class AlbumAdapter extends BaseAdapter
    {
        Context mContext;
        LayoutInflater mInflater;
        ArrayList<Album> mList;

        public AlbumAdapter(Context context, ArrayList<Album> albumList)
        {
            this.mContext = context;
            this.mInflater = LayoutInflater.from(this.mContext);
            this.mList = albumList;
        }

        public int getCount()
        {
            return this.mList.size();
        }

        public Album getItem(int position)
        {
            return this.mList.get(position);
        }

        public long getItemId(int position)
        {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup viewGroup)
        {
            if (convertView == null)
                convertView = this.mInflater.inflate(R.layout.row_album_item, null);

            ImageView imageView = (ImageView)convertView.findViewById(R.id.imageView1);

            TextView textview = (TextView)convertView.findViewById(R.id.albumName);

            MultipleSelection.this.imageLoader.displayImage("file://" + this.mList.get(position).imageUrl, imageView, MultipleSelection.this.options, new AlbumImageLoadingListener(imageView));
            textview.setText(this.mList.get(position).albumName);
            return convertView;
        }
    }

    public class ImageAdapter extends BaseAdapter
    {
        /**
         * One listener is shared by every row; it finds the position from the checkbox tag, not
         * from a captured index.
         */
        CompoundButton.OnCheckedChangeListener mCheckedChangeListener = new CheckedChangeListener();
        Context mContext;
        LayoutInflater mInflater;
        ArrayList<String> mList;
        /**
         * Checked state keyed by grid position; a position never touched reads as false.
         */
        SparseBooleanArray mSparseBooleanArray;

        public ImageAdapter(Context context, ArrayList<String> imageList)
        {
            this.mContext = context;
            this.mInflater = LayoutInflater.from(this.mContext);
            this.mSparseBooleanArray = new SparseBooleanArray();
            this.mList = imageList;
        }

        /**
         * Walks every position and collects the paths whose flag is set; with nothing checked the
         * result is an empty list, not null.
         */
        public ArrayList<String> getCheckedItems()
        {
            ArrayList<String> checkedItems = new ArrayList<String>();

            for (int i = 0; i < this.mList.size(); i++)
            {
                if (this.mSparseBooleanArray.get(i))
                {
                    checkedItems.add(this.mList.get(i));
                }
            }
            return checkedItems;
        }

        public int getCount()
        {
            return MultipleSelection.this.imageUrls.size();
        }

        public Object getItem(int position)
        {
            return null;
        }

        public long getItemId(int position)
        {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent)
        {
            if (convertView == null)
                convertView = this.mInflater.inflate(R.layout.row_multiphoto_item, null);

            CheckBox checkBox = (CheckBox)convertView.findViewById(R.id.checkBox1);

            ImageView imageView = (ImageView)convertView.findViewById(R.id.imageView1);

            MultipleSelection.this.imageLoader.displayImage("file://" + MultipleSelection.this.imageUrls.get(position), imageView, MultipleSelection.this.options, new ImageLoadingListener(imageView));

            // The tag must be set before setChecked, because a recycled checkbox still carries the
            // shared listener and setChecked may fire it. Example: a view that showed position 2
            // checked is reused for position 14; the tag becomes 14, setChecked(false) puts (14,
            // false), and position 2 stays checked. Tagging afterwards would clear position 2.
            checkBox.setTag(position);

            checkBox.setChecked(this.mSparseBooleanArray.get(position));

            checkBox.setOnCheckedChangeListener(this.mCheckedChangeListener);

            return convertView;
        }

        class CheckedChangeListener
                implements CompoundButton.OnCheckedChangeListener
        {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                // Stores the new state under the Integer position that getView put in the tag.
                ImageAdapter.this.mSparseBooleanArray.put((Integer) buttonView.getTag(), isChecked);
            }
        }

        class ImageLoadingListener extends SimpleImageLoadingListener
        {
            private final ImageView imageView;

            ImageLoadingListener(ImageView imageView)
            {
                this.imageView = imageView;
            }

            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
            {
                Animation anim = AnimationUtils.loadAnimation(MultipleSelection.this, R.anim.fade_in);
                this.imageView.setAnimation(anim);
                anim.start();
            }
        }
    }
}
