/*
 * Keeps, for each exact event class, an ordered list of listeners and hands every posted object to
 * the list registered for its runtime class. Modules register a listener with a class, then post
 * event objects, and one-shot listeners drop out of the list once handled; the shared instance
 * comes from getDefault.
 */
package com.wellebex.gmubase.event;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 为gmu内部模块通信提供信使功能。由Gmu内的具体模块来对框架接口进行传递。
 * 作用如同一个event bus，但没有那么高大上，叫它Gmu的小信使就好了。具体代码可以写一个模仿event bus的东西出来。
 * 其中：
 * 1. 由GmuOnceEventListener接口描述的Listener，有事件发生一次后会自动取消注册。
 * 2. 由GmuOnceEventWithConditionListener接口描述的Listener，在事件触发时要附上判断条件，一次事件抛出有可能没有被其注册的动作，那就是条件不满足。
 *  抛两次满足条件的一次后，Listener依旧会自动取消注册。
 */
public class GmuEventBus {

    private static volatile GmuEventBus defaultInstance;

    /**
     * Double-checked locking: the volatile field is read into a local once for the fast path, and
     * the second check inside the lock stops two threads from each creating an instance.
     */
    public static GmuEventBus getDefault() {
        GmuEventBus instance = defaultInstance;
        if (instance == null) {
            synchronized (GmuEventBus.class) {
                instance = defaultInstance;
                if (instance == null) {
                    defaultInstance = instance = new GmuEventBus();
                }
            }
        }
        return instance;
    }

    /**
     * listenerMap中的Key为事件参数类型Class，value为监听这类事件的监听器集
     */
    private Map<Class<?>, List<GmuEventListener>> listenerMap =
            new HashMap<>();


    /**
     * 注册一个事件监听器
     * @param eventClass 事件类型
     * @param gmuEventListener 事件监听器
     */
    public void register(Class<?> eventClass,
                         GmuEventListener gmuEventListener) {
        List<GmuEventListener> listenerList = listenerMap.get(eventClass);
        if (listenerList == null) {
            listenerList = new ArrayList<>();
            listenerMap.put(eventClass, listenerList);
        }
        // The list keeps duplicates, so registering one listener twice makes post call it twice.
        listenerList.add(gmuEventListener);
    }

    /**
     * 反注册一个事件监听器
     * @param eventClass 事件类型
     * @param gmuEventListener 事件监听器
     */
    public void unregister(Class<?> eventClass,
                           GmuEventListener gmuEventListener) {
        List<GmuEventListener> listenerList = listenerMap.get(eventClass);
        if (listenerList != null) {
            // Removes only the first matching entry; an unknown class or listener does nothing.
            listenerList.remove(gmuEventListener);
        }
    }

    /**
     * 对一个事件进行分发抛出
     */
    public void post(Object obj) {
        if (obj == null) {
            return;
        }
        // Lookup uses the exact runtime class, so an event whose class only extends a registered
        // class finds no listeners.
        List<GmuEventListener> listenerList = listenerMap.get(obj.getClass());
        if (listenerList != null) {
            // 所有listener都会被通知；条件监听器满足条件或一次性监听器被通知后即移除
            Iterator<GmuEventListener> iterator = new ArrayList<>(listenerList).iterator();
            // Iterating a copy lets listeners be removed from the live list inside the loop
            // without a ConcurrentModificationException.
            while (iterator.hasNext()) {
                GmuEventListener listener = iterator.next();
                if (listener instanceof GmuOnceEventWithConditionListener &&
                        ((GmuOnceEventWithConditionListener) listener).isRightCondition(obj)) {
                    listener.onEvent(obj);
                    listenerList.remove(listener);
                } else {
                    // A condition listener whose condition is false also lands here: it is still
                    // notified but stays registered.
                    listener.onEvent(obj);
                    if (listener instanceof GmuOnceEventListener) {
                        listenerList.remove(listener);
                    }
                }
            }
        }
    }
}
