/*
 * Adapts a list of JSON records for fellow travellers to a ListView, filling each row with an
 * avatar loaded through Picasso, a nickname, the arrival city with age, and whether the match is
 * by flight or by destination. A fresh row is inflated on every getView call. setList only swaps
 * the list reference, so callers must notify the ListView themselves.
 */
package com.dralabex.DralaBexTongXing.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.github.siyamed.shapeimageview.CircularImageView;
import com.dralabex.DralaBexTongXing.R;
import com.squareup.picasso.Picasso;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TravelUserListAdapter extends BaseAdapter {
    public List<JSONObject> list;
    public Activity activity;

    public TravelUserListAdapter(List<JSONObject> list, Activity activity) {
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
        view = View.inflate(activity, R.layout.listviewew_travel_users_item, null);

        CircularImageView headView = (CircularImageView)view.findViewById(R.id.travel_users_item_head);
        TextView nickName = (TextView)view.findViewById(R.id.travel_users_item_nick);
        TextView cityName = (TextView)view.findViewById(R.id.travel_users_item_city);
        TextView samePlace = (TextView)view.findViewById(R.id.travel_users_item_same);

        JSONObject jsonObject = list.get(i);
        // The avatar request is made first, so a later missing key still leaves the image loading
        // while the remaining text views keep their defaults.
        try {
            String headUrl = jsonObject.getString("headImg");
            Picasso.with(viewGroup.getContext())
                    .load(headUrl)
                    .placeholder(R.drawable.default_head3x)
                    .into(headView);

            String nick = jsonObject.getString("nickName");
            nickName.setText(nick);

            long age = jsonObject.getLong("age");
            // A positive age is appended after the city, e.g. age 25 gives "来自<city> 25岁"; zero or
            // a negative age shows "-岁" instead.
            if (age>0){
                cityName.setText("来自" + jsonObject.getString("arriveCity") + " "+age+"岁");

            }else{
                cityName.setText("来自" + jsonObject.getString("arriveCity")+"-岁");

            }

            long flightNo =jsonObject.getLong("isSameFlightNo");
            // Only 1 counts as the same flight; any other value is shown as the same destination.
            if (flightNo == 1) {
                samePlace.setText("同航班");
            } else {
                samePlace.setText("同目的地");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return view;
    }
}
