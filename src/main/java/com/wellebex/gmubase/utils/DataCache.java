package com.wellebex.gmubase.utils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 应用运行期内存数据缓存：应用级 key-value 与按数据集(dataset)分组的 key-value
 */
public class DataCache {

    private static final Map<String, Object> sAppData = new ConcurrentHashMap<>();
    private static final Map<String, Map<String, Object>> sDataSets = new ConcurrentHashMap<>();

    public static Object readAppDataForKey(String key) {
        if (key == null) {
            return null;
        }
        return sAppData.get(key);
    }

    public static void writeAppDataForKey(String key, Object value) {
        if (key == null) {
            return;
        }
        if (value == null) {
            sAppData.remove(key);
        } else {
            sAppData.put(key, value);
        }
    }

    public static Object readDataSetWithSet(String datasetName, String key) {
        if (datasetName == null || key == null) {
            return null;
        }
        Map<String, Object> dataSet = sDataSets.get(datasetName);
        return dataSet == null ? null : dataSet.get(key);
    }

    public static synchronized void writeDataSet(String datasetName, String key, Object value) {
        if (datasetName == null || key == null) {
            return;
        }
        Map<String, Object> dataSet = sDataSets.get(datasetName);
        if (dataSet == null) {
            dataSet = new ConcurrentHashMap<>();
            sDataSets.put(datasetName, dataSet);
        }
        if (value == null) {
            dataSet.remove(key);
        } else {
            dataSet.put(key, value);
        }
    }

    public static void removeDataSet(String datasetName) {
        if (datasetName == null) {
            return;
        }
        sDataSets.remove(datasetName);
    }
}
