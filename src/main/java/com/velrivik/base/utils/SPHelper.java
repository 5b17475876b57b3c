/*
 * Static wrapper over a single SharedPreferences file named by configName, fetched from the
 * application each time it is used. put picks the editor method from the value's runtime type, and
 * any type it does not list is stored as the value's string form. Typed getters return the
 * caller's default when the key is absent. Named getters and setters fix the key and default for
 * individual settings such as the Wi-Fi name, theme and clock format.
 */
package com.velrivik.base.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.velrivik.base.BaseApplication;

import java.util.Map;

public class SPHelper {

    /**
     * Public and not final; every call reads it through getSp, so changing it sends later reads
     * and writes to a different file.
     */
    public static String configName = "shared_data";

    public static SharedPreferences getSp() {
        return BaseApplication.Companion.getBaseApp().getSharedPreferences(configName, Context.MODE_PRIVATE);
    }

    /**
     * 保存数据
     *
     * @param key   键
     * @param value 值
     */
    public static void put(String key, Object value) {
        SharedPreferences.Editor editor = getSp().edit();
        // Types are tested in this order. A value of any other type, such as a Double of 1.5, is
        // saved as the string "1.5" and can only be read back with getString, because
        // SharedPreferences throws ClassCastException when a key is read as the wrong type.
        if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            editor.putString(key, value.toString());
        }

        // apply updates the in-memory map at once, so later reads see the value, while the disk
        // write runs in the background.
        editor.apply();
    }

    public static int getInt(String key, int defValue) {
        return getSp().getInt(key, defValue);
    }

    public static long getLong(String key, int defValue) {
        return getSp().getLong(key, defValue);
    }

    public static String getString(String key, String defValue) {
        return getSp().getString(key, defValue);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return getSp().getBoolean(key, defValue);
    }

    public static float getFloat(String key, float defValue) {
        return getSp().getFloat(key, defValue);
    }
    public static String getWifiName() {
        return getString("wifiName", "");
    }

    public static void setWifiName(String wifiName) {
        put("wifiName", wifiName);
    }

    public static String getWifiPw() {
        return getString("wifiPw", "");
    }

    public static void setWifiPw(String wifiPw) {
        put("wifiPw", wifiPw);
    }

    public static int getThemeID() {
        // A return of -1 means no theme has been saved.
        return getInt("theme", -1);
    }

    public static void setThemeID(int id) {
        put("theme", id);
    }

    public static void setColos(String colors){put("colors", colors);}
    public static String getColors(){return getString("colors","");}

    /**
     * 移除某个key值已经对应的值
     */
    public static void remove(String key) {
        getSp().edit().remove(key).apply();
    }

    /**
     * 清除所有数据
     */
    public static void clear() {
        getSp().edit().clear().apply();
    }

    /**
     * 查询某个key是否存在
     */
    public static boolean contains(String key) {
        return getSp().contains(key);
    }

    /**
     * 返回所有的键值对
     */
    public static Map<String, ?> getAll() {
        return getSp().getAll();
    }


    public static String getSmartLinkPwd(String deviceSmartLinkId){
        // The device id is used as the key itself, in the same file and namespace as fixed keys
        // such as "theme" and "wifiName".
        return getSp().getString(deviceSmartLinkId,"");
    }

    public static void setSmartLinkPwd(String deviceSmartLinkId, String pwd){
        getSp().edit().putString(deviceSmartLinkId,pwd).apply();
    }

    public static void setIs24Hour(boolean is24Hour){
        SPHelper.put("is24Hour",is24Hour);
    }
    public static boolean getIs24Hour(){
        // Defaults to the 24-hour format until a value has been saved.
        return SPHelper.getBoolean("is24Hour",true);
    }

    public static void setAccount(String account){
        // Appends the account to the stored string with no separator: after "ab" and then "cd",
        // the stored value is "abcd".
        String accounts = SPHelper.getString("accounts","");
        SPHelper.put("accounts",accounts+account);
    }
    public static boolean getAccountIsFirstLogin(String account){
        String accounts = SPHelper.getString("accounts","");
        // Returns true while the account's text does not occur anywhere in the stored string; an
        // empty account always occurs, so it returns false.
        return !accounts.contains(account);
    }

}
