/*
 * Stand-in for Apache Weex's StorageResultHandler (as this customised Weex has it, taking the storage manager's int
 * results, where a negative value means failure): builds the {result, data} maps the JS storage module answers with.
 */
package org.apache.weex.appfram.storage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StorageResultHandler {

    private static final String RESULT = "result";
    private static final String DATA = "data";
    private static final String SUCCESS = "success";
    private static final String FAILED = "failed";
    private static final String UNDEFINED = "undefined";

    private static Map<String, Object> result(boolean success, Object data) {
        Map<String, Object> map = new HashMap<>(2);
        map.put(RESULT, success ? SUCCESS : FAILED);
        map.put(DATA, data);
        return map;
    }

    public static Map<String, Object> setItemResult(int result) {
        return result(result >= 0, UNDEFINED);
    }

    public static Map<String, Object> getItemResult(String value) {
        return value != null ? result(true, value) : result(false, UNDEFINED);
    }

    public static Map<String, Object> removeItemResult(int result) {
        return result(result >= 0, UNDEFINED);
    }

    public static Map<String, Object> getLengthResult(int length) {
        return length >= 0 ? result(true, length) : result(false, UNDEFINED);
    }

    public static Map<String, Object> getAllkeysResult(List<String> keys) {
        return keys != null ? result(true, keys) : result(false, new ArrayList<String>());
    }
}
