/*
 * Stores gray-release tags as one JSON object string in shared preferences under a single key.
 * addTags merges new keys over those saved, removeTags deletes keys, clearTags writes an empty
 * string, and getReleaseTags parses the saved text. Every operation reads and writes the whole
 * string, so the latest write of the key wins.
 */
package com.wellebex.servicegmu;

import android.text.TextUtils;

import com.wellebex.gmubase.utils.SharedPreferencesManager;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class HLGrayReleaseManager {

    private final String TAGS_SAVE_KEY = "grayreleasetag";


    private static HLGrayReleaseManager hlGrayReleaseManager;

    public static HLGrayReleaseManager getInstance() {
        if (hlGrayReleaseManager == null) {
            hlGrayReleaseManager = new HLGrayReleaseManager();
        }
        return hlGrayReleaseManager;
    }
    

    /**
     * 添加灰度标签
     * @param tags
     */
    public void addTags(JSONObject tags) {
        if (tags == null || tags.length() == 0) return;
        String savedTagsStr = SharedPreferencesManager.getStringPreferenceSaveValue(TAGS_SAVE_KEY);
        try {
            // With nothing saved yet, the incoming object is written as it is, so value types are
            // kept.
            if (!TextUtils.isEmpty(savedTagsStr)) {
                JSONObject oldTags = new JSONObject(savedTagsStr);
                Iterator keys = tags.keys();
                while (keys.hasNext()) {
                    String nextTagKey = (String) keys.next();
                    // On merge, values go through optString, so a number 5 is saved as "5" and a
                    // nested object as its JSON text.
                    String nextTagValue = tags.optString(nextTagKey);
                    oldTags.put(nextTagKey, nextTagValue);
                }

                SharedPreferencesManager.setPreferenceValue(TAGS_SAVE_KEY, oldTags.toString());
            } else {
                SharedPreferencesManager.setPreferenceValue(TAGS_SAVE_KEY, tags.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 删除灰度标签
     * @param keys
     */
    public void removeTags(String[] keys) {
        if (keys == null || keys.length == 0) return;
        String savedTagsStr = SharedPreferencesManager.getStringPreferenceSaveValue(TAGS_SAVE_KEY);
        try {
            // When nothing is saved there is nothing to remove and nothing is written.
            if (!TextUtils.isEmpty(savedTagsStr)) {
                JSONObject oldTags = new JSONObject(savedTagsStr);
                for (String key:keys){
                    // Keys that are not present are skipped.
                    if (oldTags.has(key)){
                        oldTags.remove(key);
                    }
                }
                SharedPreferencesManager.setPreferenceValue(TAGS_SAVE_KEY, oldTags.toString());

            }
        }catch (JSONException e){
            e.printStackTrace();
        }

    }

    /**
     * 清空灰度标签
     */
    public void clearTags() {
        // After this, getReleaseTags returns null because the saved text is empty.
        SharedPreferencesManager.setPreferenceValue(TAGS_SAVE_KEY, "");
    }


    /**
     * 获取已存储的灰度标签
     * @return 灰度标签 json
     */
    public JSONObject getReleaseTags() {
        String savedTagsStr = SharedPreferencesManager.getStringPreferenceSaveValue(TAGS_SAVE_KEY);
        JSONObject tags = null;
        try {
            if (!TextUtils.isEmpty(savedTagsStr)) {
                tags = new JSONObject(savedTagsStr);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Null when nothing is saved or the saved text is not valid JSON.
        return tags;
    }
}
