/*
 * Reads and writes per-user profile records (openId, nickname, avatar URL) in LeanCloud, keyed by
 * openId. configLeanCloud must run first so that queries return UserWebInfo objects. Each write
 * method first calls getUserInfo, and in its callback decides whether to build a new record or
 * change the found one, then queues it with saveEventually. The getMy methods read the current
 * user's data from Global instead, with no network call.
 */
package com.dralabex.DralaBexTongXing.LeanCloudUtils;

import android.content.Context;
import android.text.TextUtils;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVOSCloud;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.GetCallback;
import com.dralabex.DralaBexTongXing.utils.Global;

public class UserWebManager {

    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    public static volatile UserWebManager instance;

    public static UserWebManager getInstance() {
        if (instance == null) {
            synchronized (UserWebManager.class) {
                if (instance == null) {
                    instance = new UserWebManager();
                }
            }
        }
        return instance;
    }

    /**
     * The subclass is registered before initializing, so query results come back as UserWebInfo;
     * the cast in getUserInfo relies on this.
     */
    public static void configLeanCloud(Context context, String applicationId, String clientKey) {
        AVObject.registerSubclass(UserWebInfo.class);
        AVOSCloud.initialize(context, applicationId, clientKey);
        AVOSCloud.setDebugLogEnabled(true);
    }

    public static AVQuery getQuery() {
        // A fresh query per call keeps one lookup's openId filter out of another.
        AVQuery<UserWebInfo> userWebInfoAVQuery = UserWebInfo.getQuery(UserWebInfo.class);
        // 设置查询结果的最长缓存时间
        userWebInfoAVQuery.setMaxCacheAge(2592000L);
        return userWebInfoAVQuery;
    }

    public static String getMyUserId() {
        String openId = Global.getmUserId();
        return openId;
    }

    /**
     * A null or empty openId answers null at once, on the calling thread. Otherwise the answer
     * comes later from the background query, and only an error-free query reaches the callback.
     */
    public static void getUserInfo(final String openId, final GetUserInfoInterface getUserInfoInterface) {
        if (TextUtils.isEmpty(openId)) {
            getUserInfoInterface.complete(null);
            return;
        }
        AVQuery query = getQuery();
        query.whereEqualTo("openId", openId);
        query.getFirstInBackground(new GetCallback() {
            @Override
            public void done(AVObject object, AVException e) {
                if (e == null) {
                    UserWebInfo userWebInfo = (UserWebInfo) object;
                    getUserInfoInterface.complete(userWebInfo);
                }
            }
        });
    }

    /**
     * Creates a record only when none exists for openId, and leaves an existing record unchanged.
     * An empty openId also looks up as null, so a record is still written for it.
     */
    public static void createUser(final String openId, final String nickName, final String avatarUrl) {
        getUserInfo(openId, new GetUserInfoInterface() {
            @Override
            public void complete(UserWebInfo userWebInfo) {
                if (userWebInfo != null) {
                    // 已存在则不再创建
                    return;
                }
                userWebInfo = new UserWebInfo();
                userWebInfo.put("openId", openId);
                userWebInfo.put("nickName", nickName);
                userWebInfo.put("avatarUrl", avatarUrl);
                userWebInfo.saveEventually();
            }
        });
    }

    /**
     * Clears the cached results of all queries, not only those built by getQuery.
     */
    public void clearCache() {
        AVQuery.clearAllCachedResults();
    }

    /**
     * Acts as an upsert. openId is set only on a new record, because a found record already
     * matches it.
     */
    public static void saveUser(final String openId, final String nickName, final String avatarUrl) {
        getUserInfo(openId, new GetUserInfoInterface() {
            @Override
            public void complete(UserWebInfo userWebInfo) {
                if (userWebInfo == null) {
                    userWebInfo = new UserWebInfo();
                    userWebInfo.put("openId", openId);
                }
                userWebInfo.put("nickName", nickName);
                userWebInfo.put("avatarUrl", avatarUrl);
                userWebInfo.saveEventually();
            }
        });
    }

    /**
     * Returns true as soon as the save is queued, before the server confirms it. Returns false
     * when no record comes back for the current id.
     */
    public static void updateNick(final String nickName, final UpdateInfoInterface updateInfoInterface) {
        getUserInfo(getMyUserId(), new GetUserInfoInterface() {
            @Override
            public void complete(UserWebInfo userWebInfo) {
                if (userWebInfo == null) {
                    updateInfoInterface.complete(false);
                } else {
                    userWebInfo.put("nickName", nickName);
                    userWebInfo.saveEventually();
                    updateInfoInterface.complete(true);
                }
            }
        });
    }

    /**
     * Follows the same flow as updateNick, but for the avatar URL.
     */
    public static void updateAvatarUrl(final String avatarUrl, final UpdateInfoInterface updateInfoInterface) {
        getUserInfo(getMyUserId(), new GetUserInfoInterface() {
            @Override
            public void complete(UserWebInfo userWebInfo) {
                if (userWebInfo == null) {
                    updateInfoInterface.complete(false);
                } else {
                    userWebInfo.put("avatarUrl", avatarUrl);
                    userWebInfo.saveEventually();
                    updateInfoInterface.complete(true);
                }
            }
        });
    }

    /**
     * Builds a new, unsaved object on each call and sets only the plain fields, not the keys that
     * put writes.
     */
    public static UserWebInfo getMyInfo() {
        UserWebInfo userWebInfo = new UserWebInfo();
        userWebInfo.openId = Global.getmUserId();
        userWebInfo.nickName = Global.getNickName();
        userWebInfo.avatarUrl = Global.getAvatarUrl();
        return userWebInfo;
    }

    /**
     * Each call builds a new UserWebInfo just to read one value from Global.
     */
    public static String getMyNick() {
        return getMyInfo().nickName;
    }

    public static String getMyAvatarUrl() {
        return getMyInfo().avatarUrl;
    }
}
