/*
 * Shows the people on one trip in a pull-to-refresh list and lets the user join and open the
 * trip's chat group. onCreate reads the trip id and city from the launching Intent and builds the
 * join label and the list. It then sends two independent requests: one caches the group info in
 * mGroupInfo, and the other loads the first page of users into userList, which the adapter
 * renders. Pulling down reloads page zero; pulling up asks for the next page, with startPage
 * advanced before each request and stepped back when a page brings nothing. Tapping the join label
 * posts a join request and, on success, opens the group chat, fetching the group info first if it
 * is not cached yet.
 */
package com.dralabex.DralaBexTongXing.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dralabex.DralaBexTongXing.R;
import com.dralabex.DralaBexTongXing.adapter.TravelUserListAdapter;
import com.dralabex.DralaBexTongXing.http.OkHttpManager;
import com.dralabex.DralaBexTongXing.utils.Global;
import com.dralabex.DralaBexTongXing.utils.ShowToas;
import com.dralabex.DralaBexTongXing.utils.ZWaitDialog;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TravelTogetherUserListActivity extends Activity implements View.OnClickListener {
    private ImageView backIcon;
    private ImageView filterIcon;
    private ImageView msgIcon;

    private PullToRefreshListView myListView;

    /**
     * Only paramTravelId and paramCityName are filled, by initData; paramTravelId goes out as
     * tripId in all three requests.
     */
    private String paramTravelId = "";
    private String paramCityName = "";
    private String paramGroupId = "";

    /**
     * Handed to the adapter by reference at construction, so it is only cleared and appended in
     * place, each time followed by notifyDataSetChanged; assigning a new list would leave the
     * adapter showing the old one.
     */
    private ArrayList<JSONObject> userList = new ArrayList<JSONObject>();
    private TravelUserListAdapter travelUserListAdapter;
    /**
     * Zero-based page index sent as pageNo. It is changed before a request is sent and rolled back
     * on failure or an empty page, so between requests it names the last page that returned rows,
     * or 0.
     */
    private int startPage = 0;
    /**
     * A page shorter than this is taken as the last page by the response handler.
     */
    private int pageSize = 6;

    private TextView addGroupTV;

    /**
     * Set from the data object of getChatGroupInfoByTripId; null until that request succeeds, and
     * pushToIMChatActivity does nothing while it is null.
     */
    private com.alibaba.fastjson.JSONObject mGroupInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initWindowInfo calls requestWindowFeature, which Android only accepts before
        // setContentView, so it must stay first.
        initWindowInfo();
        setContentView(R.layout.activity_travel_together_user_list);
        // initData must run before initView and the requests, because the join label uses the city
        // name and every request sends the trip id.
        initData();
        initView();
        // The list view and adapter are set up before the user request is sent, because its
        // callback updates both.
        initListView();
        // false only caches the group info and does not open the chat.
        requestGroupInfo(false);
        requestTravelUserList(false);
    }

    private void initWindowInfo()
    {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION|WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // Lets content draw behind the transparent status and navigation bars.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            window.setNavigationBarColor(Color.TRANSPARENT);
        }
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            // On API 23 and up this call replaces the whole flag set, so it repeats the layout
            // flags and adds dark status-bar icons for a light background.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
    }

    private void initView() {
        backIcon = (ImageView) findViewById(R.id.myicon);
        filterIcon = (ImageView) findViewById(R.id.main_filter_btn);
        msgIcon = (ImageView) findViewById(R.id.main_right_btn);
        addGroupTV = (TextView) findViewById(R.id.travel_users_add);
        // Plain placeholder; the block below sets the same text again with a size for each part.
        addGroupTV.setText("加入"+paramCityName + "群组");
        backIcon.setOnClickListener(this);
        filterIcon.setOnClickListener(this);
        msgIcon.setOnClickListener(this);

        {
            SpannableStringBuilder ssb = new SpannableStringBuilder("加入");
            // AbsoluteSizeSpan with an int size is in pixels: 72 px for the words before and after
            // the city, 104 px for the city name, so the city stands out.
            AbsoluteSizeSpan ass = new AbsoluteSizeSpan(24*3);
            ssb.setSpan(ass, 0, ssb.length(), SpannableStringBuilder.SPAN_INCLUSIVE_INCLUSIVE);
            SpannableStringBuilder ssb2 = new SpannableStringBuilder(paramCityName);
            AbsoluteSizeSpan ass2 = new AbsoluteSizeSpan(26*4);
            ssb2.setSpan(ass2, 0, ssb2.length(), SpannableStringBuilder.SPAN_INCLUSIVE_INCLUSIVE);
            SpannableStringBuilder ssb3 = new SpannableStringBuilder("群组");
            AbsoluteSizeSpan ass3 = new AbsoluteSizeSpan(24*3);
            ssb3.setSpan(ass3, 0, ssb3.length(), SpannableStringBuilder.SPAN_INCLUSIVE_INCLUSIVE);
            addGroupTV.setText(ssb.append(ssb2).append(ssb3));
            addGroupTV.setOnClickListener(this);
        }
    }

    private void initListView()
    {
        myListView = (PullToRefreshListView)findViewById(R.id.travel_user_list_view);
        // BOTH enables refresh at the top and load-more at the bottom; the response handler
        // narrows this to PULL_FROM_START once the last page arrives.
        myListView.setMode(PullToRefreshBase.Mode.BOTH);
        travelUserListAdapter = new TravelUserListAdapter(userList, this);
        myListView.setAdapter(travelUserListAdapter);
        // (true, false) sets only the header labels; the (false, true) proxy below sets only the
        // footer's.
        ILoadingLayout startLabels = myListView.getLoadingLayoutProxy(true, false);
        startLabels.setPullLabel("下拉刷新...");//刚下拉时，显示的提示
        startLabels.setRefreshingLabel("正在载入...");//刷新时
        startLabels.setReleaseLabel("松开刷新...");//下拉达到一定距离时，显示的提示
        ILoadingLayout endLabels = myListView.getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel("上拉加载...");//刚上拉时，显示的提示
        endLabels.setRefreshingLabel("正在载入...");//刷新时
        endLabels.setReleaseLabel("松开加载...");//上拉达到一定距离时，显示的提示

        myListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Turns pull-up back on after a short last page switched it off, since a full
                // reload starts paging again from page 0.
                myListView.setMode(PullToRefreshBase.Mode.BOTH);
                requestTravelUserList(false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // true advances startPage to fetch the next page and appends its rows to userList.
                requestTravelUserList(true);
            }
        });

        myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 列表带有下拉头部，position需减1才对应数据下标
                JSONObject object = userList.get(position - 1);
                try {
                    Log.d("index", Integer.toString(position));
                    Log.d("nick", object.getString("nickName"));
                    Global.pushToUserInfoActivity(TravelTogetherUserListActivity.this, object.getString("userId"), object.getString("nickName"), object.getString("headImg"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void initData() {
       // getStringExtra gives null when an extra is absent, which replaces the empty-string
       // defaults.
       paramTravelId = getIntent().getStringExtra("travelid");
       paramCityName = getIntent().getStringExtra("city");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.myicon:
                finish();
                break;
            case R.id.main_filter_btn:
                // The filter button only shows a toast.
                ShowToas.showToast(this, "筛选按钮");
                break;
            case R.id.main_right_btn:
                pushToConversionListActivity();
                break;
            case R.id.travel_users_add:
                requestAddGroupToChat();
                break;
            default:
                break;
        }
    }

    private void pushToConversionListActivity() {
        Intent intent = new Intent(this, com.hyphenate.chatuidemo.ui.MainActivity.class);
        intent.putExtra("param", 0);
        startActivity(intent);
    }

    private void pushToIMChatActivity() {
        // Called directly and from the requestGroupInfo callback; without group info there is no
        // group to open, so it returns quietly.
        if (mGroupInfo == null) {
            return;
        }
        try {
            Global.pushToGroupChatActivity(this, mGroupInfo.getString("groupId"), mGroupInfo.getString("groupName"));
        } catch (com.alibaba.fastjson.JSONException e) {
            e.printStackTrace();
        }
    }

    private void requestTravelUserList(final boolean isMore) {
        Map<String, String> formData = new HashMap<>();
        // A reload resets to page 0, while load-more advances first so the number sent is the page
        // wanted. Example: after pages 0 and 1 have loaded, startPage is 1 and a pull-up sends
        // pageNo 2.
        if(isMore == false)
        {
            startPage = 0;
        }
        else
        {
            startPage++;
        }
        formData.put("pageNo", Integer.toString(startPage));
        formData.put("pageSize", Integer.toString(pageSize));
        // Fixed filter values sent with every page request.
        formData.put("sex", Integer.toString(0));
        formData.put("isSameFlightNo", Integer.toString(0));
        formData.put("tripId", paramTravelId);
        Log.d("请求参数", formData.toString());
        OkHttpManager.getInstance().sendFormDataToService("https://api.travel.example/mine/trip/list", formData,
                new OkHttpManager.Func2() {
                    @Override
                    public void onResponse(JSONObject jsonObj) {
                        Log.d("同行人返回", jsonObj.toString());
                        int resultCount = 0;
                        try {
                            long code = jsonObj.getLong("code");
                            if(code == 0)
                            {
                                JSONObject data = jsonObj.getJSONObject("data");
                                JSONArray list = data.getJSONArray("list");
                                ArrayList<JSONObject> items = new ArrayList<>();
                                for(int i= 0; i < list.length(); i++)
                                {
                                    items.add(list.getJSONObject(i));
                                }
                                // The list is cleared only after the new page has parsed, so an
                                // error code or malformed reply on reload keeps the old rows.
                                if(isMore == false)
                                {
                                    userList.clear();
                                }
                                if(items.size() > 0)
                                {
                                    userList.addAll(items);
                                    // Example with pageSize 6: a page of 4 rows is the last, so
                                    // pull-up is switched off until a pull-down restores BOTH. A
                                    // full page of 6 keeps pull-up on, and an empty page after it
                                    // is rolled back.
                                    if(items.size() < pageSize)
                                    {
                                        myListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                                    }
                                    // Marks that this page brought rows; without it the page
                                    // number is rolled back below.
                                    resultCount++;
                                }
                                travelUserListAdapter.notifyDataSetChanged();
                            }
                            else {
                                ShowToas.showToast(TravelTogetherUserListActivity.this, jsonObj.getString("msg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Stops the header or footer spinner. It also runs after error codes and
                        // parse errors, so the list does not stay in its refreshing state.
                        if(myListView.isShown())
                            myListView.onRefreshComplete();
                        // Undoes the advance when nothing came back, so the next pull-up asks for
                        // the same page again. Example: startPage 2 with an empty page becomes 1;
                        // at 0 it stays 0.
                        if(resultCount <= 0)
                            startPage = startPage > 0?(startPage - 1):0;

                    }

                    @Override
                    public void onFailure(IOException exception) {
                        ShowToas.showToast(TravelTogetherUserListActivity.this, "网络异常");
                        // A network failure undoes the page advance in the same way, so a retry
                        // requests the same page.
                        startPage = startPage > 0?(startPage - 1):0;
                        if(myListView.isShown())
                            myListView.onRefreshComplete();
                    }
                });
    }

    /**
     * needPush true opens the chat as soon as the info arrives; the first call from onCreate
     * passes false to cache it only.
     */
    private void requestGroupInfo(final boolean needPush) {
        Map<String, String> formData = new HashMap<>();
        formData.put("tripId", paramTravelId);
        OkHttpManager.getInstance().sendFastJsonFormDataToService("https://api.travel.example/mine/getChatGroupInfoByTripId", formData,
                new OkHttpManager.FastJsonFunc() {
                    @Override
                    public void onResponse(com.alibaba.fastjson.JSONObject jsonObj) {
                        Log.v("requestGroupInfo", jsonObj.toString());
                        try {
                            Long code = jsonObj.getLong("code");
                            // code is a boxed Long; comparing with equals sends a missing code to
                            // the else branch instead of unboxing null.
                            if(Long.valueOf(0).equals(code))
                            {
                                // Cached so a later join can open the chat without asking for the
                                // group info again.
                                mGroupInfo = jsonObj.getJSONObject("data");
                                if (needPush) {
                                    pushToIMChatActivity();
                                }
                            }
                            else {
                                ShowToas.showToast(TravelTogetherUserListActivity.this, jsonObj.getString("msg"));
                            }
                        } catch (com.alibaba.fastjson.JSONException e) {
                            ShowToas.showToast(TravelTogetherUserListActivity.this, "网络异常");
                        }
                    }

                    @Override
                    public void onFailure(IOException exception) {
                        ShowToas.showToast(TravelTogetherUserListActivity.this, "网络异常");
                    }
                });
    }

    private void requestAddGroupToChat() {
        Map<String, String> formData = new HashMap<>();
        formData.put("tripId", paramTravelId);
        // Both callbacks dismiss this dialog; on success that happens before the reply is read, so
        // parse errors cannot leave it showing.
        ZWaitDialog.show();
        OkHttpManager.getInstance().sendFormDataToService("https://api.travel.example/mine/addToChatGroup", formData,
                new OkHttpManager.Func2() {
                    @Override
                    public void onResponse(JSONObject jsonObj) {
                        ZWaitDialog.dismiss();
                        Log.v("requestAddGroupToChat", jsonObj.toString());
                        try {
                            long code = jsonObj.getLong("code");
                            if(code == 0)
                            {
                                // 已有群信息则直接跳转，否则先请求群信息再跳转
                                if (mGroupInfo != null) {
                                    pushToIMChatActivity();
                                } else {
                                    // true makes the group-info callback open the chat once the
                                    // info has been stored.
                                    requestGroupInfo(true);
                                }
                            }
                            else {
                                ShowToas.showToast(TravelTogetherUserListActivity.this, jsonObj.getString("msg"));
                            }

                        } catch (JSONException e) {
                            // A malformed reply gets the same message as a network failure.
                            ShowToas.showToast(TravelTogetherUserListActivity.this, "网络异常");
                        }
                    }

                    @Override
                    public void onFailure(IOException exception) {
                        ShowToas.showToast(TravelTogetherUserListActivity.this, "网络异常");
                        ZWaitDialog.dismiss();
                    }
                });
    }
}
