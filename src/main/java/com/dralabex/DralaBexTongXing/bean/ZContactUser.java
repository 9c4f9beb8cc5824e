/*
 * Holds one contact's id, nickname, avatar and letter index as a plain record whose public fields
 * are also reachable through getters and setters.
 */
package com.dralabex.DralaBexTongXing.bean;

public class ZContactUser {
    //联系人ID
    public String contactsUserId;
    //联系人昵称
    public String contactsUserNickName;
    //联系人头像
    public String contactsUserHeadImg;

    //字母索引
    public  String letters;

    /**
     * PinyinComparator orders contacts by this value, placing "@" first and "#" last. It calls
     * equals on it, so it must be set before sorting.
     */
    public String getLetters() {
        return letters;
    }

    public void setLetters(String letters) {
        this.letters = letters;
    }

    public String getContactsUserId() {
        return contactsUserId;
    }

    public void setContactsUserId(String contactsUserId) {
        this.contactsUserId = contactsUserId;
    }

    public String getContactsUserNickName() {
        return contactsUserNickName;
    }

    public void setContactsUserNickName(String contactsUserNickName) {
        this.contactsUserNickName = contactsUserNickName;
    }

    public String getContactsUserHeadImg() {
        return contactsUserHeadImg;
    }

    public void setContactsUserHeadImg(String contactsUserHeadImg) {
        this.contactsUserHeadImg = contactsUserHeadImg;
    }
}
