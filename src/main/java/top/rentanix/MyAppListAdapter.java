/*
 * Adapts a list of app entries into rows showing each app's name and remotely loaded icon, capped
 * at fourteen rows, and opens an entry's link in a viewer when its row is tapped while online.
 */
package top.rentanix;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class MyAppListAdapter extends BaseAdapter
{

    ArrayList<DataAppList> DataList;
    LayoutInflater inflater;
    Context myContext;

    public MyAppListAdapter(Context context, ArrayList<DataAppList> values)
    {
        myContext = context;
        DataList = values;
        inflater = LayoutInflater.from(context);
    }

    public int getCount()
    {
        // At most fourteen rows: a list of 20 entries shows the first 14, a list of 5 shows all 5.
        if (DataList.size() <= 14)
            return DataList.size();
        else
            return 14;
    }

    public Object getItem(int i)
    {
        return i;
    }

    public long getItemId(int i)
    {
        return i;
    }

    /**
     * Inflates a new row on every call and ignores the recycled view; the holder only groups this
     * call's two view lookups.
     */
    public View getView(final int position, View view, ViewGroup viewgroup)
    {
        ViewHolder holder = new ViewHolder();
        View row = inflater.inflate(R.layout.splash_adview_listitem, null);
        holder.imgAppIcon = (ImageView)row.findViewById(R.id.appicon);
        holder.txtAppName = (TextView)row.findViewById(R.id.appname);
        holder.txtAppName.setText(DataList.get(position).getApp_Name());
        Glide.with(myContext).load(DataList.get(position).getApp_ImageLink()).into(holder.imgAppIcon);

        row.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {

                // The link is opened only when online; any failure to parse or launch it, such as
                // no activity handling the URI, is swallowed without feedback.
                if (Glob.isOnline(myContext))
                {
                    try
                    {
                        String st = DataList.get(position).getApp_Link();
                        Uri uri = Uri.parse(st);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        myContext.startActivity(intent);
                    }
                    catch (Exception exception)
                    {
                    }
                }
                else
                {
                    Toast.makeText(myContext, "Start Internet Connection", Toast.LENGTH_SHORT).show();
                }
            }
        });
        return row;
    }

    private class ViewHolder
    {
        ImageView imgAppIcon;
        TextView txtAppName;
    }
}
