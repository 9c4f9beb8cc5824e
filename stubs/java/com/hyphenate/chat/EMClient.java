// Stand-in for the chat SDK client: a small in-process chat service (accounts, session,
// conversations and text messages per user, groups whose members are the users who opened their
// chat). Callbacks run synchronously on the calling thread.
package com.hyphenate.chat;

import android.text.TextUtils;
import android.util.Log;

import com.hyphenate.EMCallBack;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class EMClient {
    public static final int SINGLE = 1;
    public static final int GROUP = 2;

    private static final EMClient INSTANCE = new EMClient();

    private final Map<String, String> passwords = new HashMap<>();
    // user -> conversation id (other user or group) -> conversation
    private final Map<String, Map<String, Conversation>> store = new HashMap<>();
    // group id -> its members
    private final Map<String, Set<String>> groups = new HashMap<>();
    private String currentUser;
    private String pushNickname;
    private String hmsToken;
    private long order;

    /**
     * The client works without setup here, while the SDK's client must first be initialised with a
     * context and options.
     */
    public static EMClient getInstance() {
        return INSTANCE;
    }

    /**
     * The callback runs before login returns here, while the SDK calls back on a background
     * thread, and an unknown user is signed up with this password, where the SDK reports that the
     * user is not found.
     */
    public void login(String user, String password, EMCallBack callBack) {
        String error = null;
        int code = 0;
        synchronized (this) {
            String pw = password == null ? "" : password;
            if (TextUtils.isEmpty(user)) {
                code = 101;
                error = "User name is empty";
            } else if (passwords.containsKey(user) && !passwords.get(user).equals(pw)) {
                code = 202;
                error = "Wrong password for user " + user;
            } else {
                passwords.put(user, pw);
                currentUser = user;
            }
        }
        if (error == null) {
            callBack.onSuccess();
        } else {
            callBack.onError(code, error);
        }
    }

    public void logout(boolean unbindToken, EMCallBack callBack) {
        synchronized (this) {
            currentUser = null;
            pushNickname = null;
            if (unbindToken) {
                hmsToken = null;
            }
        }
        if (callBack != null) {
            callBack.onSuccess();
        }
    }

    public synchronized String getCurrentUser() {
        return currentUser;
    }

    public synchronized void sendHMSPushTokenToServer(String appId, String token) {
        hmsToken = token;
        Log.d("EMClient", "HMS push token for " + appId + ": " + token);
    }

    public GroupManager groupManager() {
        return new GroupManager();
    }

    public ChatManager chatManager() {
        return new ChatManager();
    }

    public PushManager pushManager() {
        return new PushManager();
    }

    public class GroupManager {
        public void loadAllGroups() {
            // Groups live in memory; there is nothing to load.
        }
    }

    public class PushManager {
        public boolean updatePushNickname(String nickname) {
            synchronized (EMClient.this) {
                if (TextUtils.isEmpty(nickname) || currentUser == null) {
                    return false;
                }
                pushNickname = nickname;
                return true;
            }
        }
    }

    public class ChatManager {
        public void loadAllConversations() {
            // Conversations live in memory; there is nothing to load.
        }

        /** The current user's conversation with a user or group; null when logged out. */
        public Conversation getConversation(String id, int type, boolean createIfNotExists) {
            synchronized (EMClient.this) {
                return currentUser == null ? null : find(currentUser, id, type, createIfNotExists);
            }
        }

        /** Sends from the current user; null (nothing sent) when logged out or text/to empty. */
        public Message sendTextMessage(String to, int chatType, String text) {
            synchronized (EMClient.this) {
                if (currentUser == null || TextUtils.isEmpty(to) || TextUtils.isEmpty(text)) {
                    return null;
                }
                Message m = new Message(currentUser, to, text, System.currentTimeMillis());
                find(currentUser, to, chatType, true).add(m, ++order);
                if (chatType == SINGLE && !to.equals(currentUser)) {
                    find(to, currentUser, SINGLE, true).add(m, order);
                } else if (chatType == GROUP) {
                    for (String member : groups.get(to)) {
                        if (!member.equals(currentUser)) {
                            find(member, to, GROUP, true).add(m, order);
                        }
                    }
                }
                return m;
            }
        }

        /** The current user's conversations, newest activity first. */
        public List<Conversation> getAllConversations() {
            synchronized (EMClient.this) {
                List<Conversation> list = new ArrayList<>();
                if (currentUser != null && store.containsKey(currentUser)) {
                    list.addAll(store.get(currentUser).values());
                }
                Collections.sort(list, new Comparator<Conversation>() {
                    @Override
                    public int compare(Conversation a, Conversation b) {
                        return Long.compare(b.order, a.order);
                    }
                });
                return list;
            }
        }
    }

    private Conversation find(String user, String id, int type, boolean create) {
        Map<String, Conversation> map = store.get(user);
        if (map == null) {
            map = new HashMap<>();
            store.put(user, map);
        }
        Conversation c = map.get(id);
        if (c == null && create && !TextUtils.isEmpty(id)) {
            c = new Conversation(id, type);
            c.order = ++order;
            map.put(id, c);
            if (type == GROUP) {
                if (!groups.containsKey(id)) {
                    groups.put(id, new LinkedHashSet<String>());
                }
                groups.get(id).add(user);
            }
        }
        return c;
    }

    public static class Conversation {
        private final String id;
        private final int type;
        private final List<Message> messages = new ArrayList<>();
        private String name;
        private long order;

        Conversation(String id, int type) {
            this.id = id;
            this.type = type;
        }

        public String getId() {
            return id;
        }

        public int getType() {
            return type;
        }

        /** The group name if one was set, else the id. */
        public synchronized String getName() {
            return name != null ? name : id;
        }

        public synchronized void setName(String name) {
            this.name = name;
        }

        public synchronized List<Message> getAllMessages() {
            return new ArrayList<>(messages);
        }

        public synchronized Message getLastMessage() {
            return messages.isEmpty() ? null : messages.get(messages.size() - 1);
        }

        synchronized void add(Message m, long order) {
            messages.add(m);
            this.order = order;
        }
    }

    public static class Message {
        public final String from;
        public final String to;
        public final String text;
        public final long time;

        Message(String from, String to, String text, long time) {
            this.from = from;
            this.to = to;
            this.text = text;
            this.time = time;
        }
    }
}
