/*
 * The home screen. onCreate starts two independent requests, whose replies arrive on the main
 * thread. The profile reply is stored in Global.mUserInfo, and the trip reply refills travelList
 * in place so the adapter shows it. Tapping a trip opens the user list for that trip's id and
 * arrival city. The settings button only opens once the profile has loaded.
 */
package com.dralabex.DralaBexTongXing.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dralabex.DralaBexTongXing.R;
import com.dralabex.DralaBexTongXing.adapter.TravelListAdapter;
import com.dralabex.DralaBexTongXing.http.OkHttpManager;
import com.dralabex.DralaBexTongXing.utils.Global;
import com.dralabex.DralaBexTongXing.utils.ShowToas;
import com.dralabex.DralaBexTongXing.utils.ZWaitDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 首页：我的行程
 * Loads the signed-in user's profile into Global.mUserInfo and lists the user's trips; a trip
 * opens the people travelling to the same city. The bar opens my page, settings and messages.
 */
public class MainActivity extends Activity implements View.OnClickListener {

    /**
     * The same list object is given to the adapter, so it must be changed in place, followed by
     * notifyDataSetChanged, and never replaced.
     */
    private ArrayList<JSONObject> travelList = new ArrayList<JSONObject>();
    private TravelListAdapter travelListAdapter;
    private TextView emptyTip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        findViewById(R.id.main_my_btn).setOnClickListener(this);
        findViewById(R.id.main_setting_btn).setOnClickListener(this);
        findViewById(R.id.main_msg_btn).setOnClickListener(this);
        emptyTip = (TextView) findViewById(R.id.main_empty_tip);

        ListView listView = (ListView) findViewById(R.id.main_travel_list);
        travelListAdapter = new TravelListAdapter(travelList, this);
        listView.setAdapter(travelListAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes travelList directly, because the adapter shows that list in
                // the same order.
                pushToTravelUserList(travelList.get(position));
            }
        });

        // The two requests run in parallel. The trip list does not wait for the profile, and
        // neither request retries on failure.
        requestUserInfo();
        requestTravelList();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.main_my_btn:
                // Uses the user fields held in Global, not the loaded profile, so this works
                // before requestUserInfo replies.
                Global.pushToUserInfoActivity(this, Global.getmUserId(), Global.getNickName(), Global.getAvatarUrl());
                break;
            case R.id.main_setting_btn:
                // Settings reads the phone from the profile, so it waits for it.
                if (Global.mUserInfo == null) {
                    ShowToas.showToast(this, "正在加载用户信息");
                    // Only starts a new load. The user has to tap again once it has arrived.
                    requestUserInfo();
                } else {
                    startActivity(new Intent(this, SystemSettingActivity.class));
                }
                break;
            case R.id.main_msg_btn:
                // Opens the chat module's main screen with param 0.
                Intent intent = new Intent(this, com.hyphenate.chatuidemo.ui.MainActivity.class);
                intent.putExtra("param", 0);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    private void pushToTravelUserList(JSONObject travel) {
        try {
            Intent intent = new Intent(this, TravelTogetherUserListActivity.class);
            // A trip missing "id" or "arriveCity" throws here. The error is only logged, and no
            // screen opens.
            intent.putExtra("travelid", travel.getString("id"));
            intent.putExtra("city", travel.getString("arriveCity"));
            startActivity(intent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //请求我的资料
    private void requestUserInfo() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", Global.getmUserId());
        OkHttpManager.getInstance().sendFastJsonFormDataToService("https://api.service.example/mine/user/info/get", params, new OkHttpManager.FastJsonFunc() {
            @Override
            public void onResponse(com.alibaba.fastjson.JSONObject json) {
                // The reply's code is a Long that may be null. Comparing it with equals means a
                // missing code is treated like an error code instead of throwing.
                if (Long.valueOf(0).equals(json.getLong("code"))) {
                    Global.mUserInfo = json.getJSONObject("data");
                } else {
                    ShowToas.showToast(MainActivity.this, json.getString("msg"));
                }
            }

            @Override
            public void onFailure(IOException e) {
                ShowToas.showToast(MainActivity.this, "网络异常");
            }
        });
    }

    //请求我的行程
    private void requestTravelList() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", Global.getmUserId());
        // The wait dialog is dismissed in both callbacks, so any finished request closes it.
        ZWaitDialog.show();
        OkHttpManager.getInstance().sendFormDataToService("https://api.travel.example/mine/trip/my", params, new OkHttpManager.Func2() {
            @Override
            public void onResponse(JSONObject json) {
                ZWaitDialog.dismiss();
                try {
                    // Unlike the profile reply, a missing code or data here throws a
                    // JSONException. It is logged, and the list and dialog state stay as they are.
                    if (json.getLong("code") == 0) {
                        JSONArray list = json.getJSONObject("data").getJSONArray("list");
                        // Clearing first makes a repeated load replace the trips instead of adding
                        // to them.
                        travelList.clear();
                        for (int i = 0; i < list.length(); i++) {
                            travelList.add(list.getJSONObject(i));
                        }
                        travelListAdapter.notifyDataSetChanged();
                        // The empty tip shows only after a successful reply with zero trips.
                        emptyTip.setVisibility(travelList.isEmpty() ? View.VISIBLE : View.GONE);
                    } else {
                        ShowToas.showToast(MainActivity.this, json.getString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(IOException e) {
                ShowToas.showToast(MainActivity.this, "网络异常");
                ZWaitDialog.dismiss();
            }
        });
    }
}
