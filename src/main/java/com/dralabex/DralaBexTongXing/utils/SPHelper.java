/*
 * Thin wrapper over one private SharedPreferences file per name. It writes typed values through
 * ContentValue pairs and reads them back with fixed defaults for absent keys.
 */
package com.dralabex.DralaBexTongXing.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SPHelper {

	SharedPreferences sharedPreferences;

	public SPHelper(Context context,String filename){
		sharedPreferences= context.getSharedPreferences(filename, Context.MODE_PRIVATE);
	}

	/**
	 * Each value is committed on its own. Values are converted through their string form, e.g.
	 * Integer 5 becomes "5" and then 5. Types other than String, Integer, Long and Boolean are
	 * skipped silently.
	 */
	public void putValues(ContentValue...values){
		SharedPreferences.Editor editor=sharedPreferences.edit();
		for (ContentValue contentValue : values) {
			if(contentValue.value instanceof String){
				editor.putString(contentValue.key, contentValue.value+"").commit();
			}
			if(contentValue.value instanceof Integer){
				editor.putInt(contentValue.key, Integer.parseInt(contentValue.value+"")).commit();
			}
			if(contentValue.value instanceof Long){
				editor.putLong(contentValue.key,  Long.parseLong(contentValue.value+"")).commit();
			}
			if(contentValue.value instanceof Boolean){
				editor.putBoolean(contentValue.key,  Boolean.parseBoolean(contentValue.value+"")).commit();
			}

		}
	}

	/**
	 * Defaults for absent keys: null for strings, false for booleans, and -1 for ints and longs.
	 */
	public String getString(String Key){
		return sharedPreferences.getString(Key, null);
	}
	public boolean getBoolean(String Key){
		return sharedPreferences.getBoolean(Key, false);
	}

	public int getInt(String Key){
		return sharedPreferences.getInt(Key, -1);
	}

	public long getLong(String Key){
		return sharedPreferences.getLong(Key, -1);
	}

	/**
	 * 清除所有数据～
	 */
	public void clear(){
		// Removes every key in this file synchronously.
		sharedPreferences.edit().clear().commit();
	}

	/**
	 * Key/value pair whose runtime type of value selects the editor method in putValues.
	 */
	public static class ContentValue{
		String key;
		Object value;
		public ContentValue(String key,Object value){
			this.key=key;
			this.value=value;
		}
	}

}
