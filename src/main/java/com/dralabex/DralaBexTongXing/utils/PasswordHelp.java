package com.dralabex.DralaBexTongXing.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the phone and md5 password of the last password login in the app's private preferences,
 * for the automatic login at the next start.
 */
public class PasswordHelp {

    private static final String FILE_NAME = "password_file";
    private static final String KEY_PHONE = "phone";
    private static final String KEY_PSWD = "pswd";

    /**
     * Without remember, only the phone is kept and a stored password is cleared.
     */
    public static void savePassword(Context context, String phone, String pswd, boolean remember) {
        SharedPreferences.Editor editor = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit();
        editor.putString(KEY_PHONE, phone);
        editor.putString(KEY_PSWD, remember ? pswd : "");
        editor.commit();
    }

    /**
     * Returns {phone, pswd}; either is "" when none is stored.
     */
    public static String[] readPassword(Context context) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        return new String[]{sp.getString(KEY_PHONE, ""), sp.getString(KEY_PSWD, "")};
    }

    public static void clearPswd(Context context) {
        context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit().clear().commit();
    }
}
