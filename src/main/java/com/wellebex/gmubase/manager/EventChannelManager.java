/*
 * Runs a scoped event bus whose listener and pending-event tables live in MultiProcessDataHelper
 * as Gson JSON, so several processes share the same state. The on, emit and off methods first
 * reload the table they touch, change that in-memory copy and write it back, so the map fields are
 * only a working copy of the last load. Per-container tables are stored under the container id
 * plus "_eventMap" or "_pendingEventMap", and the global table under one fixed key. An event
 * emitted to a name with no listener list is parked as pending and handed to the next matching
 * registration in onEventChannel.
 */
package com.wellebex.gmubase.manager;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.wellebex.gmubase.utils.LogUtils;
import com.wellebex.gmubase.utils.MultiProcessDataHelper;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class EventChannelManager {

    /**
     * eventName — EventList<EventBean>
     */
    private Map<String, ArrayList<EventBean>> mEventMap = new HashMap<>();

    /**
     * Global listeners by event name, stored under the unprefixed global key and shared by all
     * containers.
     */
    private Map<String, ArrayList<EventBean>> mGlobalEventMap = new HashMap<>();

    /**
     * 尚无监听时发出的事件，按事件名缓存
     */
    private Map<String, ArrayList<EventBean>> mPendingEventMap = new HashMap<>();

    private static EventChannelManager mInstance;
    private static final String EVENTMAP = "eventMap";
    private static final String GLOBALEVENTMAP = "global_eventMap";
    private static final String PENDINGEVENTMAP = "pendingEventMap";
    /**
     * Container id of the most recent per-container call; each such call overwrites it before
     * building its storage keys, for example "c1" gives "c1_eventMap".
     */
    private String containerID = "";

    public static synchronized EventChannelManager getInstance() {
        if (null == mInstance) {
            mInstance = new EventChannelManager();
        }
        return mInstance;
    }

    /**
     * Registers callBackId for eventKey and returns the pending events it should receive at once;
     * each returned bean carries only callBackId and the stored JSON args.
     */
    public ArrayList<EventBean> onEventChannel(String eventKey, String callBackId, String eventType, String scope, String containerID) {
        this.containerID = containerID;
        ArrayList<EventBean> temp = new ArrayList<>();
        String strPendingEventMap = MultiProcessDataHelper.getInstance().get(this.containerID + "_" + PENDINGEVENTMAP);
        mPendingEventMap = getHashMapData(strPendingEventMap);
        String strEventMap = MultiProcessDataHelper.getInstance().get(this.containerID + "_" + EVENTMAP);
        mEventMap = getHashMapData(strEventMap);
        String isClear = null;
        ArrayList<EventBean> pendingList = mPendingEventMap.get(eventKey);
        if (null != pendingList) {
            // Pending events of other scopes are skipped and kept. Example: with pending [A scope
            // s, B scope s, C scope t] and a registration in scope s, a "once" listener gets only
            // A, the loop below discards B and C stays; any other event type gets A and B.
            Iterator<EventBean> iterator = pendingList.iterator();
            while (iterator.hasNext()) {
                EventBean eventBean = iterator.next();
                if (!eventBean.getScope().equals(scope)) {
                    continue;
                }
                EventBean initBean = new EventBean();
                initBean.setCallBackId(callBackId);
                initBean.setJsonArgs(eventBean.getJsonArgs());
                temp.add(initBean);
                iterator.remove();
                if ("once".equals(eventType)) {
                    isClear = callBackId;
                    break;
                }
            }
            // For a once listener that has already received one event, the remaining pending
            // events in its scope are dropped, continuing the same iterator after the delivered
            // one.
            if (isClear != null) {
                while (iterator.hasNext()) {
                    if (iterator.next().getScope().equals(scope)) {
                        iterator.remove();
                    }
                }
            }
            // An emptied list is removed so the key does not linger; the pending table is written
            // back even when nothing matched.
            if (pendingList.size() == 0) {
                mPendingEventMap.remove(eventKey);
            }
            MultiProcessDataHelper.getInstance().set(this.containerID + "_" + PENDINGEVENTMAP, getMapString(mPendingEventMap));
        }
        ArrayList<EventBean> eventList = mEventMap.get(eventKey);
        if (null == eventList) {
            eventList = new ArrayList<>();
            mEventMap.put(eventKey, eventList);
        }
        EventBean tempBean = new EventBean();
        tempBean.setCallBackId(callBackId);
        tempBean.setEventType(eventType);
        tempBean.setScope(scope);
        // A once listener already satisfied by a pending event is not registered. Otherwise it is
        // added unless an equal bean exists, and equality here compares callBackId, scope and
        // eventType because tempBean is not pending.
        if (!("once".equals(eventType) && isClear != null)) {
            if (!eventList.contains(tempBean))
                eventList.add(tempBean);
        }
        // Written back in every case, including the empty list created above when nothing was
        // added.
        MultiProcessDataHelper.getInstance().set(this.containerID + "_" + EVENTMAP, getMapString(mEventMap));
        return temp;
    }

    /**
     * Returns the callback ids of listeners in the given scope; when the event is parked as
     * pending, the list is empty.
     */
    public ArrayList<String> emitEventChannel(String eventKey, String scope, String args, String containerID) {
        this.containerID = containerID;
        String strEventMap = MultiProcessDataHelper.getInstance().get(this.containerID + "_" + EVENTMAP);
        mEventMap = getHashMapData(strEventMap);
        String strPendingEventMap = MultiProcessDataHelper.getInstance().get(this.containerID + "_" + PENDINGEVENTMAP);
        mPendingEventMap = getHashMapData(strPendingEventMap);
        ArrayList<EventBean> eventBeans = mEventMap.get(eventKey);
        ArrayList<String> callBackIds = new ArrayList<>();
        // Only a key with no list at all parks the event; a present list, even one that is empty
        // or has no bean of this scope, returns no ids and parks nothing.
        if (null == eventBeans) {
            ArrayList<EventBean> pendingList = mPendingEventMap.get(eventKey);
            if (null == pendingList) {
                pendingList = new ArrayList<>();
            }
            EventBean event = new EventBean();
            event.setScope(scope);
            event.setJsonArgs(args);
            //扩展标识遍历对比走单独逻辑
            event.setPendingType(true);
            pendingList.add(event);
            mPendingEventMap.put(eventKey, pendingList);
            MultiProcessDataHelper.getInstance().set(this.containerID + "_" + PENDINGEVENTMAP, getMapString(mPendingEventMap));
        } else {
            ArrayList<EventBean> removeList = new ArrayList<>();
            for (EventBean eventBean : eventBeans) {
                if (eventBean.getScope().equals(scope)) {
                    callBackIds.add(eventBean.getCallBackId());

                    // Once listeners are collected and removed after the loop, not while the list
                    // is being iterated.
                    if ("once".equals(eventBean.getEventType())) {
                        removeList.add(eventBean);
                    }
                }
            }
            // removeAll matches through EventBean.equals, so every non-pending bean equal in
            // callBackId, scope and eventType is removed.
            eventBeans.removeAll(removeList);
            if (eventBeans.size() == 0) {
                mEventMap.remove(eventKey);
            }
            MultiProcessDataHelper.getInstance().set(this.containerID + "_" + EVENTMAP, getMapString(mEventMap));
        }
        return callBackIds;
    }

    public void offEventChannel(String eventKey, String callBackId, String scope, String containerID) {
        // Removes listeners for eventKey in the given scope: an empty or null callBackId removes
        // all of that scope, otherwise only beans with that id. Nothing is written when the key
        // has no list.
        this.containerID = containerID;
        String strEventMap = MultiProcessDataHelper.getInstance().get(this.containerID + "_" + EVENTMAP);
        mEventMap = getHashMapData(strEventMap);
        ArrayList<EventBean> eventBeans = mEventMap.get(eventKey);
        ArrayList<EventBean> removeList = new ArrayList<>();
        if (eventBeans != null) {
            for (EventBean eventBean : eventBeans) {
                if (TextUtils.isEmpty(callBackId)) { // 清除所有
                    if (scope.equals(eventBean.getScope())) {
                        removeList.add(eventBean);
                    }
                } else {
                    // 清除指定
                    if (callBackId.equals(eventBean.getCallBackId()) && scope.equals(eventBean.getScope())) {
                        removeList.add(eventBean);
                    }
                }
            }
            eventBeans.removeAll(removeList);
            if (eventBeans.size() == 0) {
                mEventMap.remove(eventKey);
            }
            MultiProcessDataHelper.getInstance().set(this.containerID + "_" + EVENTMAP, getMapString(mEventMap));
        }
    }

    //region 全局事件总线
    public void onGlobalEventChannel(String eventKey, String callBackId, String eventType, String scope) {
        // Global registration uses no container prefix; duplicates are skipped by the same
        // three-field equality as onEventChannel.
        String strEventMap = MultiProcessDataHelper.getInstance().get(GLOBALEVENTMAP);
        mGlobalEventMap = getHashMapData(strEventMap);
        ArrayList<EventBean> eventList = mGlobalEventMap.get(eventKey);
        if (null == eventList) {
            eventList = new ArrayList<>();
            mGlobalEventMap.put(eventKey, eventList);
        }
        EventBean tempBean = new EventBean();
        tempBean.setCallBackId(callBackId);
        tempBean.setEventType(eventType);
        tempBean.setScope(scope);
        if (!eventList.contains(tempBean))
            eventList.add(tempBean);
        MultiProcessDataHelper.getInstance().set(GLOBALEVENTMAP, getMapString(mGlobalEventMap));
    }

    public ArrayList<EventBean> emitGlobalEventChannel(String eventKey) {
        // Returns the stored listeners for eventKey without removing any, including once
        // listeners; a missing key yields an empty list that is added in memory but not written
        // back.
        String strEventMap = MultiProcessDataHelper.getInstance().get(GLOBALEVENTMAP);
        mGlobalEventMap = getHashMapData(strEventMap);
        ArrayList<EventBean> eventList = mGlobalEventMap.get(eventKey);
        if (null == eventList) {
            eventList = new ArrayList<>();
            mGlobalEventMap.put(eventKey, eventList);
        }
        return eventList;
    }

    public ArrayList<EventBean> offGlobalEventChannel(String eventKey) {
        // Does the same lookup as emitGlobalEventChannel and removes nothing; changes reach
        // storage only through updateGlobalEventMap.
        String strEventMap = MultiProcessDataHelper.getInstance().get(GLOBALEVENTMAP);
        mGlobalEventMap = getHashMapData(strEventMap);
        ArrayList<EventBean> eventList = mGlobalEventMap.get(eventKey);
        if (null == eventList) {
            eventList = new ArrayList<>();
            mGlobalEventMap.put(eventKey, eventList);
        }
        return eventList;
    }
    //endregion

    public void clearData(String containerID){
        // Clears both per-container tables for containerID from memory and deletes their stored
        // keys, whereas clearGlobalData stores an empty map instead of deleting.
        this.containerID = containerID;
        if (null != mEventMap) {
            mEventMap.clear();
        }
        MultiProcessDataHelper.getInstance().delete(this.containerID + "_" + EVENTMAP);

        if (null != mPendingEventMap) {
            mPendingEventMap.clear();
        }
        MultiProcessDataHelper.getInstance().delete(this.containerID + "_" + PENDINGEVENTMAP);
    }

    public void clearGlobalData() {
        LogUtils.d("HJR", "清理全局事件");
        if (null != mGlobalEventMap) {
            mGlobalEventMap.clear();
        }
        // Gson writes the emptied map as "{}", so later loads get an empty table.
        MultiProcessDataHelper.getInstance().set(GLOBALEVENTMAP, getMapString(mGlobalEventMap));
    }

    public void updateGlobalEventMap(String eventKey, ArrayList<EventBean> list) {
        // Works on the global table as last loaded by one of the global methods above, removing
        // the key when list is empty. It stores the whole table, so whatever that load held for
        // other keys is written back too.
        mGlobalEventMap.put(eventKey, list);
        if (list.size() == 0) {
            mGlobalEventMap.remove(eventKey);
        }
        MultiProcessDataHelper.getInstance().set(GLOBALEVENTMAP, getMapString(mGlobalEventMap));
    }

    private String getMapString(Map<String, ArrayList<EventBean>> data) {
        // A null map becomes an empty string, which getHashMapData reads back as an empty map.
        if (data == null) {
            return "";
        }
        //转成json字符串存储，用来跨进程传递.
        Type mapType = new TypeToken<HashMap<String, ArrayList<EventBean>>>() {
        }.getType();
        String mapString = new Gson().toJson(data, mapType);
        return mapString;
    }

    private Map<String, ArrayList<EventBean>> getHashMapData(final String data) {
        //获取的时候从json字符串中获取数据.
        Map<String, ArrayList<EventBean>> map = new HashMap<String, ArrayList<EventBean>>();

        // Empty or null input yields a new empty HashMap, so callers can call get() on the result
        // directly.
        if (TextUtils.isEmpty(data)) {
            return map;
        }
        Type mapType = new TypeToken<HashMap<String, ArrayList<EventBean>>>() {
        }.getType();
        map = new Gson().fromJson(data, mapType);
        return map;
    }

    public ArrayList<EventBean> getListData(final String data) {

        ArrayList<EventBean> listData = new ArrayList<>();

        // Parses a JSON array of EventBean; empty or null input returns an empty list.
        if (TextUtils.isEmpty(data))
            return listData;

        Type type = new TypeToken<ArrayList<EventBean>>() {
        }.getType();
        listData = new Gson().fromJson(data, type);
        return listData;
    }
}
