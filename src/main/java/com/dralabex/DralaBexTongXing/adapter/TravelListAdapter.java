/*
 * Adapts a list of JSON travel records to a ListView, filling each row with a review status,
 * arrival date, arrival city, companion count and a background image loaded through Picasso.
 * getView inflates a fresh row on every call and ignores the recycled view. setList replaces only
 * the list reference, so callers must call notifyDataSetChanged themselves for the ListView to
 * redraw.
 */
package com.dralabex.DralaBexTongXing.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralabex.DralaBexTongXing.R;
import com.squareup.picasso.Picasso;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TravelListAdapter extends BaseAdapter {
    public List<JSONObject> list;
    public Activity activity;

    public TravelListAdapter(List<JSONObject> list, Activity activity) {
        super();
        this.list = list;
        this.activity = activity;
    }

    public void setList(List<JSONObject> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        view = View.inflate(activity, R.layout.listviewew_travel_item, null);
        TextView status = (TextView) view.findViewById(R.id.travel_item_status);
        TextView timeTextView = (TextView) view.findViewById(R.id.travel_item_date);
        TextView arriveTextView = (TextView) view.findViewById(R.id.travel_item_city);
        TextView countTextView = (TextView) view.findViewById(R.id.travel_item_count);
        ImageView backImageView = (ImageView) view.findViewById(R.id.travel_item_image_bg);

        JSONObject jsonObject = list.get(i);
        // Fields are read in order; a missing or mistyped key throws, the stack trace is printed
        // and the remaining views keep their layout defaults.
        try {
            int statusCode = jsonObject.getInt("status");
            // Status 0 shows the pending label; any other value shows the approved label.
            if (statusCode == 0) {
                status.setText("待审");
            } else {
                status.setText("通过");
            }


            // arriveTime is epoch milliseconds formatted in the device's default time zone, e.g. 0
            // gives "1970.01.01" where the zone is UTC.
            long time = jsonObject.getLong("arriveTime");
            DateFormat simpleDateFormat = new SimpleDateFormat("yyyy.MM.dd");
            Date date = new Date(time);
            String timeStr = simpleDateFormat.format(date);
            timeTextView.setText(timeStr);

            String city = jsonObject.getString("arriveCity");
            arriveTextView.setText(city);

            long count = jsonObject.getLong("count");
            countTextView.setText(count + " 人与你同行");

            String bg = jsonObject.getString("background");
            // The placeholder is shown until the background image loads.
            Picasso.with(viewGroup.getContext()).load(bg).placeholder(R.drawable.travel_load3x).into(backImageView);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return view;
    }
}
