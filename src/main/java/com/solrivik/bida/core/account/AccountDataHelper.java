/*
 * Static helpers that store account fields as typed preference values through StorageManager, all
 * under the "Accounts" group. Each read passes a default of the field's type: 0 for ids and
 * status, an empty string for text, and false for flags. clearAccountData does not use that group
 * or the raw key names; it resolves both through StorageProperties.
 */
package com.solrivik.bida.core.account;

import android.content.Context;

import com.solrivik.dm.StorageManager;
import com.solrivik.utils.storage.StorageProperties;

public class  AccountDataHelper {
	/**
	 * Preference group name used by every read and write here except clearAccountData.
	 */
	private static final String TAG = "Accounts";
	
	/**
	 * Private constructor; the class is used only through its static methods.
	 */
	private AccountDataHelper(){}
	
	/**
	 * The value's type decides how StorageManager stores it.
	 */
	private static <E> void writeData(Context context, String field, E value) {
		StorageManager.getInstance(context).putPreferValue(TAG, field, value);
	}
	
	/**
	 * The default's type fixes the return type; for example, passing 0 makes the result an int.
	 */
	private static <E> E readData(Context context, String field, E def) {
		return StorageManager.getInstance(context).getPreferValue(TAG, field, def);
	}
	
	public static void writeUid(Context context, int uid) {
		writeData(context, "uid", uid);
	}
	
	public static int readUid(Context context) {
		return readData(context, "uid", 0);
	}
	
	public static void writeLoginStatus(Context context, int status) {
		writeData(context, "login_status", status);
	}
	
	public static int readLoginStatus(Context context) {
		return readData(context, "login_status", 0);
	}
	
	public static void writeUsername(Context context, String username) {
		writeData(context, "username", username);
	}
	
	public static String readUsername(Context context) {
		return readData(context, "username", "");
	}
	
	public static void writePassword(Context context, String pwd) {
		writeData(context, "password", pwd);
	}
	
	public static String readPassword(Context context) {
		return readData(context, "password", "");
	}
	
	public static void writeChatLoginStatus(Context context, boolean status) {
		writeData(context, "im_login_status", status);
	}
	
	public static boolean readChatLoginStatus(Context context) {
		return readData(context, "im_login_status", false);
	}
	
	public static void writeChatUid(Context context, String uid) {
		writeData(context, "im_user_id", uid);
	}
	
	public static String readChatUid(Context context) {
		return readData(context, "im_user_id", "");
	}
	
	public static void writeChatSig(Context context, String sig) {
		writeData(context, "im_sig", sig);
	}
	
	public static String readChatSig(Context context) {
		return readData(context, "im_sig", "");
	}
	
	public static void writeUserMode(Context context, boolean status) {
		writeData(context, "user_mode", status);
	}
	
	public static boolean readUserMode(Context context) {
		return readData(context, "user_mode", false);
	}
	
	/**
	 * The group name is read from the "pref_name" property, falling back to "Application". Each
	 * key name to remove is itself looked up as a property, so the keys removed are whatever those
	 * properties name.
	 */
	public static void clearAccountData(Context context) {
		StorageProperties sp = StorageProperties.getInstance(context);
		String tag = sp.getProperty("pref_name",
				"Application");
		String[] props = {
				sp.getProperty("uid"),
				sp.getProperty("login_status"),
				sp.getProperty("username"),
				sp.getProperty("password"),
				sp.getProperty("im_login_status"),
				sp.getProperty("im_user_id"),
				sp.getProperty("im_sig"),
				sp.getProperty("user_mode"),
				sp.getProperty("auto_login")};
		StorageManager.getInstance(context).
			removePreferValues(tag, props);
	}
	
	public static void writeAutoLoginStatus(Context context, boolean enableOrDisable) {
		writeData(context, "auto_login", enableOrDisable);
	}
	
	public static boolean readAutoLoginStatus(Context context) {
		return readData(context, "auto_login", false);
	}
	
	public static void writePasswordStatus(Context context, boolean saveOrForget){
		writeData(context, "is_save_password", saveOrForget);
	}

	/**
	 * Reads the save-password flag, which defaults to false.
	 */
	public static boolean isPasswordPersisted(Context context){
		return readData(context, "is_save_password", false);
	}
}
