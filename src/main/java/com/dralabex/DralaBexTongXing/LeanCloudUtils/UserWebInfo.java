/*
 * LeanCloud object class stored as UserWebInfo; its plain fields hold locally built profile data,
 * separate from the key/value data written with put.
 */
package com.dralabex.DralaBexTongXing.LeanCloudUtils;

import android.os.Parcel;
import android.os.Parcelable;

import com.avos.avoscloud.AVClassName;
import com.avos.avoscloud.AVObject;

@AVClassName("UserWebInfo")
public class UserWebInfo extends AVObject {
    public static final Parcelable.Creator CREATOR = AVObject.AVObjectCreator.instance;

    public UserWebInfo() {
    }

    public UserWebInfo(Parcel in) {
        super(in);
    }

    public String openId;
    public String nickName;
    public String avatarUrl;
}
