/*
 * Stores and reads typed values in named private SharedPreferences files, each call taking a
 * context, a preference file name and a key. Primitive and string getters fall back to fixed
 * defaults when the key is absent, and each putter writes synchronously with commit(). Arbitrary
 * objects are stored by Java-serializing them, hex-encoding the bytes with bytesToHexString and
 * saving the text. They are read back by decoding with StringToBytes and deserializing, so the two
 * hex routines must stay exact inverses.
 */
package com.evvolin.ssp.ad.statusbar;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class SharedPrefsUtil {
    public static final String SP_BEACON = "ubix_sp_beacon";
    public static final String SP_SEED = "ubix_sp_seed";
    public static final String SP_GIFT = "ubix_sp_gift";
    public static final String SP_NAMED_WX = "ubix_sp_named_wx";


    public static final String SP_VILLAGER = "ubix_sp_villager";
    public static final String SP_VILLAGE = "ubix_sp_village";
    public static final String SP_CASTLE = "ubix_sp_castle";
    public static final String SP_TOWER = "ubix_sp_tower";
    public static final String SP_WORLD = "ubix_sp_world";
    public static final String SP_GUARDER = "ubix_sp_guarder";
    public static final String SP_GUARD = "ubix_sp_guard";
    public static final String SP_FAKE_SEED = "ubix_sp_fake_seed";
    public static final String SP_SPECIAL_SEED = "ubix_sp_special_seed";


    /**
     * Upper-cases and trims the text, then reads two characters per loop pass (the second through
     * ++i), so "1a" becomes high nibble 1*16=16 plus low nibble 10, giving byte 0x1A. Odd length
     * or any non-hex character returns null, and an empty string yields an empty array.
     */
    public static byte[] StringToBytes(String hex){
        hex = hex.toUpperCase();
        hex = hex.trim();
        // Only even lengths can hold whole bytes; "ABC" is rejected here rather than reading past
        // the end in the loop.
        if(hex.length()%2!=0){
            return null;
        }

        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < hex.length(); i++) {
            int tempValue = hex.charAt(i);
            int a = 0;
            int b = 0;
            if (tempValue >= '0' && tempValue <= '9') {
                a = tempValue - '0';
            } else if (tempValue >= 'A' && tempValue <= 'F') {
                a = 10 + (tempValue - 'A');
            } else {
                return null;
            }
            a = a * 16;
            tempValue = hex.charAt(++i);
            if (tempValue >= '0' && tempValue <= '9') {
                b = tempValue - '0';
            } else if (tempValue >= 'A' && tempValue <= 'F') {
                b = 10 + (tempValue - 'A');
            } else {
                return null;
            }
            tempValue = (byte) (a + b);
            // At this point i is the odd index of the second digit, so i/2 is the byte slot: i=1
            // fills slot 0 and i=3 fills slot 1. Sums above 127 wrap, so "FF" (255) is stored as
            // -1.
            bytes[i / 2] = (byte) tempValue;

        }

        return bytes;
    }


    /**
     * Emits two upper-case digits per byte, so the result is twice the input length. Null maps to
     * null and an empty array maps to "".
     */
    public static String bytesToHexString(byte[] src){
        if (src == null) {
            return null;
        } else if (src.length == 0) {
            return "";
        }
        StringBuffer sb = new StringBuffer(src.length);
        for (int i = 0; i < src.length; i++) {
            // Masking turns a negative byte into 0..255, so -1 becomes 255 and prints as "FF"
            // rather than a sign-extended int.
            int byt = src[i] & 0xFF;
            String hex = Integer.toHexString(byt);
            // Pads single digits, so byte 10 gives "0A". Without padding, StringToBytes would
            // misalign every later byte.
            if (hex.length() < 2) {
                sb.append(0);
            }
            sb.append(hex.toUpperCase());
        }
        return sb.toString();
    }

    //获取Boolean
    public static Boolean getBoolean(Context ctx, String settingName, String nameValue) {
        return getBoolean(ctx, settingName, nameValue,false);
    }

    //获取Boolean
    public static Boolean getBoolean(Context ctx, String settingName, String nameValue, boolean defaultValue) {
        SharedPreferences settings = ctx.getSharedPreferences(settingName, Context.MODE_PRIVATE);
        return settings.getBoolean(nameValue,defaultValue);
    }

    //获取Float
    public static float getFloat(Context ctx, String settingName, String nameValue) {
        SharedPreferences settings = ctx.getSharedPreferences(settingName, Context.MODE_PRIVATE);
        return settings.getFloat(nameValue,0.0f);
    }

    //获取Int
    public static int getInt(Context ctx, String settingName, String nameValue) {
        // -1 is the value returned when the key is missing, so callers cannot tell an absent key
        // from a stored -1.
        return getInt(ctx,settingName,nameValue,-1);
    }


    public static int getInt(Context ctx, String settingName, String nameValue,int defaultValue) {
        SharedPreferences settings = ctx.getSharedPreferences(settingName, Context.MODE_PRIVATE);
        return settings.getInt(nameValue,defaultValue);
    }

    //获取long
    public static long getLong(Context ctx, String settingName, String nameValue) {
        SharedPreferences settings = ctx.getSharedPreferences(settingName, Context.MODE_PRIVATE);
        return settings.getLong(nameValue,0);
    }

    //获取Object
    public synchronized static Object getObject(Context ctx, String settingName, String nameValue) {
        Object object = null;
        try {
            SharedPreferences settings = ctx.getSharedPreferences(settingName, Context.MODE_PRIVATE);
            String msg = settings.getString(nameValue,"");
            // A missing key reads as "" and returns null without attempting to decode.
            if(TextUtils.isEmpty(msg)){
                return null;
            }
            // Malformed hex makes this null, and the stream constructor then throws. The catch
            // below turns that, like any deserialization failure, into a null result.
            byte[] b = StringToBytes(msg);
            ByteArrayInputStream bais = new ByteArrayInputStream(b);
            ObjectInputStream ois = new ObjectInputStream(bais);
             object = ois.readObject();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object;
    }

    //获取String
    public static String getString(Context ctx, String settingName, String nameValue) {
        SharedPreferences settings = ctx.getSharedPreferences(settingName, Context.MODE_PRIVATE);
        return settings.getString(nameValue,"");
    }

    //添加Boolean
    public static Boolean putBoolean(Context ctx, String settingName, String nameValue, Boolean value) {
        SharedPreferences settings = ctx.getSharedPreferences(settingName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(nameValue, value);
        return editor.commit();
    }

    //添加Float
    public static Boolean putFloat(Context ctx, String settingName, String nameValue, float  value) {
        SharedPreferences settings = ctx.getSharedPreferences(settingName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putFloat(nameValue, value);
        return editor.commit();
    }

    //添加Int
    public static Boolean putInt(Context ctx, String settingName, String nameValue, int  value) {
        SharedPreferences settings = ctx.getSharedPreferences(settingName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(nameValue, value);
        return editor.commit();
    }

    //添加Long
    public static Boolean putLong(Context ctx, String settingName, String nameValue, long  value) {
        SharedPreferences settings = ctx.getSharedPreferences(settingName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong(nameValue, value);
        return editor.commit();
    }
    //添加Object
    public synchronized static void putObject(Context ctx, String settingName, String nameValue, Object value) {
        try {
            SharedPreferences settings = ctx.getSharedPreferences(settingName, Context.MODE_PRIVATE);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            //baos 字节数组输出流
            ObjectOutputStream oos = new ObjectOutputStream(baos);
            //oos 对象输出流，将obj对象存储到baos中
            oos.writeObject(value);
            // Hex text is used because SharedPreferences has no binary type, and getObject depends
            // on this exact encoding.
            String hex = bytesToHexString(baos.toByteArray());
            SharedPreferences.Editor editor = settings.edit();
            editor.putString(nameValue, hex);
            // The commit result is discarded here, unlike in the other putters, which return it.
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    //添加String
    public static Boolean putString(Context ctx, String settingName, String nameValue, String value) {
        SharedPreferences settings = ctx.getSharedPreferences(settingName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(nameValue, value);
        return editor.commit();
    }

    //删除key
    public static void removeKey(Context ctx, String settingName, String nameValue) {
        SharedPreferences settings = ctx.getSharedPreferences(settingName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.remove(nameValue);
        // Removing a key that is not present leaves the file unchanged.
        editor.commit();
    }
}
