/*
 * Static helpers read and write typed app settings through one of two back ends: the light-storage
 * manager from HybridCore when it is non-null, otherwise the private SharedPreferences file named
 * by KPREFERENCES_NAME, opened from HybridCore's context. The scalar getters fall back to fixed
 * defaults ("", 0, false, -1, 0f) when a value is absent or of another type. Writers do nothing
 * when light storage is null and the context is also null. Maps are kept as Java-serialized,
 * Base64-encoded text, and string arrays as one string joined with "<>". As the migration
 * interface, doMigrate copies the whole preferences file into light storage and writes a flag that
 * hasMigrated reads back.
 */
package com.wellebex.gmubase.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.wellebex.gmubase.Interface.ILightStorageManager;
import com.wellebex.gmubase.manager.HybridCore;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class SharedPreferencesManager implements ILightStorageManager.DataMigrateInterface {

    /**
     * Name of the SharedPreferences file used by every fallback branch here, except the
     * three-argument setPreferenceValue, and the prefix of the migration flag key
     * "preferences_hasMigrated".
     */
    private static final String KPREFERENCES_NAME = "preferences";
    /**
     * A separate preferences file name that callers can pass as preferencesName to the
     * three-argument setPreferenceValue.
     */
    public static final String PREF_FILE_USERINFO = "pref_user_info";

    /**
     * 本类主要是实现light－storage对SharePreference机制的兼容，
     * 存在light－storage时使用light－storage，否则使用默认SharePreference
     */
    public SharedPreferencesManager() {
    }

    /**
     * 构造函数
     */
    public SharedPreferencesManager(Context context) {
    }

    /*********************对外**************************SharePreferences封装方法*************************/
    /**
     * @param name
     * @return String
     */
    public static String getStringPreferenceSaveValue(String name) {
        // Stays "" when light storage gives null or JSONObject.NULL, or when there is no context,
        // so callers never get null back.
        String returnString = "";
        if (HybridCore.getLightStorageManager() != null) {
            Object tempValue = HybridCore.getLightStorageManager().syncQuery4app(name);
            // JSONObject.NULL is filtered along with Java null, since its toString would otherwise
            // return the text "null".
            if (tempValue != null && !JSONObject.NULL.equals(tempValue)) {
                // Any non-null type is turned into text, so a stored number 5 comes back as "5".
                returnString = tempValue.toString();
            }
        } else {
            if (HybridCore.getInstance().getContext() != null) {
                SharedPreferences sharedPreparestance = HybridCore.getInstance().getContext().getSharedPreferences(KPREFERENCES_NAME, Context.MODE_PRIVATE);
                returnString = sharedPreparestance.getString(name, "");
            }
        }
        return returnString;
    }

    public static int getIntegerPreferenceSaveValue(String name) {
        int returnInteger = 0;
        if (HybridCore.getLightStorageManager() != null) {
            Object tempValue = HybridCore.getLightStorageManager().syncQuery4app(name);
            // Any Number is accepted and narrowed with intValue, so a stored 3.9 gives 3 and a
            // long outside the int range wraps. A String such as "3" is not parsed and gives 0.
            if (tempValue instanceof Number) {
                returnInteger = ((Number) tempValue).intValue();
            }
        } else {
            if (HybridCore.getInstance().getContext() != null) {
                SharedPreferences sharedPreparestance = HybridCore.getInstance().getContext().getSharedPreferences(KPREFERENCES_NAME, Context.MODE_PRIVATE);
                // SharedPreferences.getInt throws ClassCastException when the key holds a value of
                // another type, such as a float written by setPreferenceValue.
                returnInteger = sharedPreparestance.getInt(name, 0);
            }
        }
        return returnInteger;
    }

    /**
     * 根据key查看是否存在该值，如想查到明确值，可以使用getXXXPreferenceSaveValue
     */
    public static boolean containsKey(String name) {
        // Reports presence only; use a getter for the value. The fallback branch needs
        // HybridCore's context to be non-null.
        if (HybridCore.getLightStorageManager() != null) {
            return HybridCore.getLightStorageManager().contains4app(name);
        } else {
            //如果是默认SharePreference实现
            return HybridCore.getInstance().getContext().getSharedPreferences(KPREFERENCES_NAME, Context.MODE_PRIVATE).contains(name);
        }
    }

    /**
     * @param name
     * @return boolean
     */
    public static boolean getBooleanPreferenceSaveValue(String name) {
        boolean returnBoolean = false;
        if (HybridCore.getLightStorageManager() != null) {
            Object tempValue = HybridCore.getLightStorageManager().syncQuery4app(name);
            // Only a real Boolean counts; a stored "true" string or the number 1 yields false.
            if (tempValue instanceof Boolean) {
                returnBoolean = (Boolean) tempValue;
            }
        } else {
            if (HybridCore.getInstance().getContext() != null) {
                SharedPreferences sharedPreparestance = HybridCore.getInstance().getContext().getSharedPreferences(KPREFERENCES_NAME, Context.MODE_PRIVATE);
                returnBoolean = sharedPreparestance.getBoolean(name, false);
            }
        }
        return returnBoolean;
    }

    /*
     * 获取long类型的值，不存在时返回-1
     */
    public static long getLongPreferenceSaveValue(String name) {
        // -1 marks a missing value in both branches, so a stored -1 cannot be told apart from
        // absence; containsKey settles that.
        long returnLong = -1;
        if (HybridCore.getLightStorageManager() != null) {
            Object tempValue = HybridCore.getLightStorageManager().syncQuery4app(name);
            if (tempValue instanceof Number) {
                returnLong = ((Number) tempValue).longValue();
            }
        } else {
            if (HybridCore.getInstance().getContext() != null) {
                SharedPreferences sharedPreparestance = HybridCore.getInstance().getContext().getSharedPreferences(KPREFERENCES_NAME, Context.MODE_PRIVATE);
                returnLong =  sharedPreparestance.getLong(name, -1);
            }
        }
        return returnLong;
    }

    /**
     * @param name
     * @return float
     */
    public static float getDoublePreferenceSaveValue(String name) {
        // Returns a float. Light-storage numbers are narrowed with floatValue, so a double such as
        // 0.1 loses precision, and the fallback reads the value with getFloat.
        float returnFloat = 0;
        if (HybridCore.getLightStorageManager() != null) {
            Object tempValue = HybridCore.getLightStorageManager().syncQuery4app(name);
            if (tempValue instanceof Number) {
                returnFloat = ((Number) tempValue).floatValue();
            }
        } else {
            if (HybridCore.getInstance().getContext() != null) {
                SharedPreferences sharedPreparestance = HybridCore.getInstance().getContext().getSharedPreferences(KPREFERENCES_NAME, Context.MODE_PRIVATE);
                returnFloat = sharedPreparestance.getFloat(name, 0);
            }
        }
        return returnFloat;
    }


    /**
     * @param name
     * @param value
     * @return void
     */
    public static void setPreferenceValue(String name, Object value) {
        // The light-storage branch accepts only String, Number and Boolean; any other type, or
        // null, is dropped without a write.
        if (HybridCore.getLightStorageManager() != null) {
            if (value instanceof String) {
                HybridCore.getLightStorageManager().insert4app(name, value.toString());
            } else if (value instanceof Number) {
                // The Number is passed as is, so an Integer written here can later be read back
                // through any of the numeric getters.
                HybridCore.getLightStorageManager().insert4app(name, ((Number) value));
            } else if (value instanceof Boolean) {
                HybridCore.getLightStorageManager().insert4app(name, ((Boolean) value));
            }
        } else {
            if (HybridCore.getInstance().getContext() != null) {
                SharedPreferences sharedPreparestance = HybridCore.getInstance().getContext().getSharedPreferences(KPREFERENCES_NAME, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreparestance.edit();
                // SharedPreferences has no double type. Integer, Float, Boolean and Long keep
                // their own types, while other Numbers such as Double or Short reach the last
                // branch and are stored as float. Only getDoublePreferenceSaveValue reads those
                // back without a type clash.
                if (value instanceof String) {
                    editor.putString(name, (String) value);
                } else if (value instanceof Integer) {
                    editor.putInt(name, (Integer) value);
                } else if (value instanceof Float) {
                    editor.putFloat(name, (Float) value);
                } else if (value instanceof Boolean) {
                    editor.putBoolean(name, (Boolean) value);
                } else if (value instanceof Long) {
                    editor.putLong(name, (Long) value);
                } else if (value instanceof Number) {
                    editor.putFloat(name, ((Number) value).floatValue());
                }
                // apply saves asynchronously. When no branch matched, apply still runs on an empty
                // edit, which changes nothing.
                editor.apply();
            }
        }
    }

    /**
     * @param name
     * @return void
     */
    public static void deletePreferenceValue(String name) {
        if (HybridCore.getLightStorageManager() != null) {
            HybridCore.getLightStorageManager().delete4app(name);
        } else {
            if (HybridCore.getInstance().getContext() != null) {
                SharedPreferences sharedPreparestance = HybridCore.getInstance().getContext().getSharedPreferences(KPREFERENCES_NAME, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreparestance.edit();
                editor.remove(name);
                editor.apply();
            }
        }
    }

    /****************************//*
     * 向SharedPrefferenrce存放map类型的数据
     * @param key  
     *            键值
     * @param datas  
     *            map里面存放的键值对
     */
    public void saveMapDataToSharePreference(String key,HashMap<String, String> datas) throws IOException {
        // 创建字节输出流
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // 创建对象输出流
        ObjectOutputStream out = new ObjectOutputStream(baos);
        // 将map序列化
        out.writeObject(datas);
        // 将序列化的数据转为Base64保存到sharedPrefence中
        String base64Str = new String(Base64Coder.encode(baos.toByteArray()));
        // The map is serialized before a back end is chosen, so an IOException, for example from a
        // value that is not Serializable, reaches the caller even when nothing would be written.
        // getMapDataFromSharePreference reverses this encoding.
        if (HybridCore.getLightStorageManager() != null) {
            HybridCore.getLightStorageManager().insert4app(key,base64Str);
        } else {
            if (HybridCore.getInstance().getContext() != null) {
                SharedPreferences sharedPreparestance = HybridCore.getInstance().getContext().getSharedPreferences(KPREFERENCES_NAME, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreparestance.edit();
                editor.putString(key, base64Str);
                editor.apply();
            }
        }
    }

    /**
     * Same encoding as saveMapDataToSharePreference. Every List and its elements must be
     * Serializable, or writeObject throws NotSerializableException.
     */
    public void saveListMapDataToSharePreference(String key,HashMap<String, List> datas) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(baos);
        out.writeObject(datas);
        String base64Str = new String(Base64Coder.encode(baos.toByteArray()));
        if (HybridCore.getLightStorageManager() != null) {
            HybridCore.getLightStorageManager().insert4app(key,base64Str);
        } else {
            if (HybridCore.getInstance().getContext() != null) {
                SharedPreferences sharedPreparestance = HybridCore.getInstance().getContext().getSharedPreferences(KPREFERENCES_NAME, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreparestance.edit();
                editor.putString(key, base64Str);
                editor.apply();
            }
        }
    }

    public HashMap<String, List> getListMapDataFromSharePreference(String key) throws StreamCorruptedException, IOException, ClassNotFoundException{
        // null marks "nothing stored", which leads to an empty map rather than null.
        String base64Str = null;
        if (HybridCore.getLightStorageManager() != null) {
            Object tempValue = HybridCore.getLightStorageManager().syncQuery4app(key);
            if (tempValue != null && !JSONObject.NULL.equals(tempValue)) {
                base64Str = tempValue.toString();
            }
        } else {
            if (HybridCore.getInstance().getContext() != null) {
                SharedPreferences sharedPreparestance =  HybridCore.getInstance().getContext().getSharedPreferences(KPREFERENCES_NAME, Context.MODE_PRIVATE);
                base64Str = sharedPreparestance.getString(key, null);
            }
        }
        //若base64Str是null
        if (base64Str == null) return new HashMap<String, List>();
        // Text that was not written by saveListMapDataToSharePreference fails here or in the
        // object stream, for example as StreamCorruptedException. The final cast is unchecked, so
        // wrongly typed elements only fail later, when they are used.
        byte[] base64Bytes = Base64Coder.decode(base64Str);
        // 创建字节输入流
        ByteArrayInputStream bais = new ByteArrayInputStream(base64Bytes);
        // 创建对象输入流
        ObjectInputStream ois = new ObjectInputStream(bais);
        // 将序列化的数据读取为map
        return (HashMap<String, List>) ois.readObject();
    }

    /**
     * 从sharPrefer中获取序列化后map。
     *
     * @param key
     *            键值
     * @return HashMap<String, String>
     */
    public HashMap<String, String> getMapDataFromSharePreference(String key) throws StreamCorruptedException, IOException, ClassNotFoundException{
        // Same lookup as getListMapDataFromSharePreference: a missing key, JSONObject.NULL or a
        // missing context gives an empty map.
        String base64Str = null;
        if (HybridCore.getLightStorageManager() != null) {
            Object tempValue = HybridCore.getLightStorageManager().syncQuery4app(key);
            if (tempValue != null && !JSONObject.NULL.equals(tempValue)) {
                base64Str = tempValue.toString();
            }
        } else {
            if (HybridCore.getInstance().getContext() != null) {
                SharedPreferences sharedPreparestance = HybridCore.getInstance().getContext().getSharedPreferences(KPREFERENCES_NAME, Context.MODE_PRIVATE);
                base64Str = sharedPreparestance.getString(key, null);
            }
        }
        //若base64Str是null
        if (base64Str == null) return new HashMap<String, String>();
        // If the key holds some other text, such as a "<>"-joined array, decoding or the object
        // stream fails. A serialized object that is not a HashMap fails at the cast with
        // ClassCastException.
        byte[] base64Bytes = Base64Coder.decode(base64Str);
        // 创建字节输入流
        ByteArrayInputStream bais = new ByteArrayInputStream(base64Bytes);
        // 创建对象输入流
        ObjectInputStream ois = new ObjectInputStream(bais);
        // 将序列化的数据读取为map
        return (HashMap<String, String>) ois.readObject();
    }

    /****************************
     * 获取字符串数组
     */
    public String[] getSharedPreferStringArray(String key) {
        String result = null;
        String[] stringResult = null;
        if (HybridCore.getLightStorageManager() != null) {
            Object tempValue = HybridCore.getLightStorageManager().syncQuery4app(key);
            if (tempValue != null && !JSONObject.NULL.equals(tempValue)) {
                result = tempValue.toString();
            } else {
                // Absent values become "", so the empty check below returns null.
                result = "";
            }
        } else {
            if (HybridCore.getInstance().getContext() != null) {
                SharedPreferences sharedPreparestance = HybridCore.getInstance().getContext().getSharedPreferences(KPREFERENCES_NAME, Context.MODE_PRIVATE);
                result = sharedPreparestance.getString(key, "");
            }
        }
        // Returns null, not an empty array, when nothing is stored or there is no context.
        // Example: {"a","b"} is saved as "a<>b<>", and split drops the trailing empty string,
        // giving {"a","b"}. Elements that contain "<>" are split apart, and empty elements at the
        // end are lost.
        if (!TextUtils.isEmpty(result)) {
            stringResult = result.split("<>");
        }
        return stringResult;
    }

    /****************************
     * 设置字符串数组
     *
     * @param key
     * @param value
     */
    public void saveSharePreferStringArray(String key, String[] value) {
        StringBuilder tempString = new StringBuilder();
        // A null or empty array writes nothing, so the earlier value stays; deletePreferenceValue
        // clears it.
        if (value != null && value.length > 0) {
            for (String string : value) {
                // Every element is followed by "<>", the last one included: {"a","b"} becomes
                // "a<>b<>".
                tempString.append(string).append("<>");
            }
            if (HybridCore.getLightStorageManager() != null) {
                HybridCore.getLightStorageManager().insert4app(key, tempString.toString());
            } else {
                if (HybridCore.getInstance().getContext() != null) {
                    SharedPreferences sharedPreparestance = HybridCore.getInstance().getContext().getSharedPreferences(KPREFERENCES_NAME, Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreparestance.edit();
                    editor.putString(key, tempString.toString());
                    editor.apply();
                }
            }
        }
    }


    /**
     * Always writes to the SharedPreferences file named preferencesName and never to light
     * storage. Only String, Integer, Float, Boolean and Long are stored; unlike the two-argument
     * overload, other Numbers are not stored.
     */
    public static void setPreferenceValue(String preferencesName, String keyName, Object value) {
        if (HybridCore.getInstance().getContext() != null) {
            SharedPreferences sharedPreparestance = HybridCore.getInstance().getContext().getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreparestance.edit();
            if (value instanceof String) {
                editor.putString(keyName, (String) value);
            } else if (value instanceof Integer) {
                editor.putInt(keyName, (Integer) value);
            } else if (value instanceof Float) {
                editor.putFloat(keyName, (Float) value);
            } else if (value instanceof Boolean) {
                editor.putBoolean(keyName, (Boolean) value);
            } else if (value instanceof Long) {
                editor.putLong(keyName, (Long) value);
            }
            editor.apply();
        }
    }

    @Override
    public void doMigrate() {
        // Light storage must be non-null here, since it is used without a check. With no context,
        // nothing is copied and no flag is written.
        if (HybridCore.getInstance().getContext() != null) {
            SharedPreferences sharedPreparestance = HybridCore.getInstance().getContext().getSharedPreferences(KPREFERENCES_NAME, Context.MODE_PRIVATE);
            Map<String, ?> data = sharedPreparestance.getAll();
            // An empty preferences file has nothing to copy, so only the flag is set.
            if (data != null && data.size() > 0) {//数据不为空时才迁移
                // Copies the entries into a HashMap<String, Object> to match what insertAll4app
                // takes.
                HashMap<String, Object> hashMapData = new HashMap(data);
                boolean migrateReuslt = HybridCore.getLightStorageManager().insertAll4app(hashMapData);
                // The flag is written only after a successful copy, so hasMigrated stays false
                // after a failed one.
                if (migrateReuslt) {
                    HybridCore.getLightStorageManager().insert4app(KPREFERENCES_NAME + "_hasMigrated", true);
                }
            } else {
                HybridCore.getLightStorageManager().insert4app(KPREFERENCES_NAME + "_hasMigrated", true);
            }
        }
    }

    @Override
    public boolean hasMigrated() {
        // Anything other than Boolean true, including a missing flag, counts as not migrated.
        Object value = HybridCore.getLightStorageManager().syncQuery4app(KPREFERENCES_NAME + "_hasMigrated");
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        return false;
    }
}
