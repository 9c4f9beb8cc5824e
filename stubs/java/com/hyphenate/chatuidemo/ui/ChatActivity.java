// Stand-in for the chat demo's chat screen: title, the conversation's text messages and an input
// with a send button, all through the in-process EMClient. Extras: userId, chatType (1 single,
// 2 group), groupName.
package com.hyphenate.chatuidemo.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.hyphenate.chat.EMClient;

/**
 * The demo's chat screen hosts a chat fragment that is handed the intent's extras; this stub
 * instead builds a plain view tree in code and shows text messages only.
 */
public class ChatActivity extends Activity {
    public static final int TITLE_ID = View.generateViewId();
    public static final int MESSAGES_ID = View.generateViewId();
    public static final int INPUT_ID = View.generateViewId();
    public static final int SEND_ID = View.generateViewId();

    private String userId;
    private int chatType;
    private LinearLayout messages;
    private EditText input;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userId = getIntent().getStringExtra("userId");
        chatType = getIntent().getIntExtra("chatType", EMClient.SINGLE);
        String groupName = getIntent().getStringExtra("groupName");
        EMClient.Conversation c = EMClient.getInstance().chatManager().getConversation(userId, chatType, true);
        if (c != null && chatType == EMClient.GROUP && groupName != null) {
            c.setName(groupName);
        }

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setId(TITLE_ID);
        title.setTextSize(18);
        title.setPadding(24, 24, 24, 24);
        title.setText(chatType == EMClient.GROUP && groupName != null ? groupName : userId);
        root.addView(title);

        ScrollView scroll = new ScrollView(this);
        messages = new LinearLayout(this);
        messages.setId(MESSAGES_ID);
        messages.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(messages);
        root.addView(scroll, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));

        LinearLayout bar = new LinearLayout(this);
        input = new EditText(this);
        input.setId(INPUT_ID);
        bar.addView(input, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        Button send = new Button(this);
        send.setId(SEND_ID);
        send.setText("Send");
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = input.getText().toString();
                if (TextUtils.isEmpty(text.trim())) {
                    return;
                }
                EMClient.Message m = EMClient.getInstance().chatManager().sendTextMessage(userId, chatType, text);
                if (m != null) {
                    addMessage(m);
                    input.setText("");
                }
            }
        });
        bar.addView(send);
        root.addView(bar);
        setContentView(root);
    }

    @Override
    protected void onResume() {
        super.onResume();
        messages.removeAllViews();
        EMClient.Conversation c = EMClient.getInstance().chatManager().getConversation(userId, chatType, false);
        if (c != null) {
            for (EMClient.Message m : c.getAllMessages()) {
                addMessage(m);
            }
        }
    }

    private void addMessage(EMClient.Message m) {
        TextView tv = new TextView(this);
        tv.setText(m.text);
        tv.setPadding(24, 12, 24, 12);
        tv.setGravity(m.from.equals(EMClient.getInstance().getCurrentUser()) ? Gravity.END : Gravity.START);
        messages.addView(tv);
    }
}
