// Stand-in for the chat demo's conversation list: the current user's conversations, newest
// first, each row showing the title and the last message; a tap opens ChatActivity.
package com.hyphenate.chatuidemo.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;

import java.util.ArrayList;
import java.util.List;

/**
 * The demo's main screen holds tabs for conversations, contacts and settings; this stub shows only
 * a bare conversation list, which it reloads from the client on each resume.
 */
public class MainActivity extends Activity {
    public static final int LIST_ID = View.generateViewId();
    public static final int ROW_TITLE_ID = View.generateViewId();
    public static final int ROW_MESSAGE_ID = View.generateViewId();

    private final List<EMClient.Conversation> conversations = new ArrayList<>();
    private BaseAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView list = new ListView(this);
        list.setId(LIST_ID);
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return conversations.size();
            }

            @Override
            public Object getItem(int position) {
                return conversations.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                EMClient.Conversation c = conversations.get(position);
                EMClient.Message last = c.getLastMessage();
                LinearLayout row = new LinearLayout(MainActivity.this);
                row.setOrientation(LinearLayout.VERTICAL);
                row.setPadding(24, 16, 24, 16);
                TextView title = new TextView(MainActivity.this);
                title.setId(ROW_TITLE_ID);
                title.setTextSize(16);
                title.setText(c.getName());
                row.addView(title);
                TextView text = new TextView(MainActivity.this);
                text.setId(ROW_MESSAGE_ID);
                text.setText(last == null ? "" : last.text);
                row.addView(text);
                return row;
            }
        };
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                EMClient.Conversation c = conversations.get(position);
                Intent intent = new Intent(MainActivity.this, ChatActivity.class);
                intent.putExtra("userId", c.getId());
                intent.putExtra("chatType", c.getType());
                if (c.getType() == EMClient.GROUP) {
                    intent.putExtra("groupName", c.getName());
                }
                startActivity(intent);
            }
        });
        setContentView(list);
    }

    @Override
    protected void onResume() {
        super.onResume();
        conversations.clear();
        conversations.addAll(EMClient.getInstance().chatManager().getAllConversations());
        adapter.notifyDataSetChanged();
    }
}
