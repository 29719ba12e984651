package com.wellebex.plugin;

import com.wellebex.gmubase.utils.LogUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 通过反射加载插件类、创建实例、调用方法；失败时返回null，不向调用方抛出异常
 */
public class ClassManager {
    private static final String TAG = "ClassManager";

    /**
     * 根据完整类名加载类，类不存在（未集成）时返回null
     */
    public static Class<?> getClass(String className) {
        if (className == null) {
            return null;
        }
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            LogUtils.e(TAG, "class not found: " + className);
        }
        return null;
    }

    /**
     * 用无参构造创建实例，失败时返回null
     */
    public static Object newInstance(Class<?> clazz) {
        if (clazz == null) {
            return null;
        }
        try {
            return clazz.getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            LogUtils.e(TAG, "newInstance failed: " + clazz.getName(), e);
        }
        return null;
    }

    /**
     * 调用target的public方法。
     * 返回方法的返回值；void方法调用成功时返回Boolean.TRUE，以便调用方用null判断方法是否不存在或执行失败
     */
    public static Object invoke(Object target, String methodName, Object[] args, Class<?>[] parameterTypes) {
        if (target == null || methodName == null) {
            return null;
        }
        try {
            Method method = target.getClass().getMethod(methodName, parameterTypes);
            Object result = method.invoke(target, args);
            if (method.getReturnType() == void.class) {
                return Boolean.TRUE;
            }
            return result;
        } catch (NoSuchMethodException e) {
            LogUtils.e(TAG, target.getClass().getName() + " has no method " + methodName);
        } catch (InvocationTargetException e) {
            LogUtils.e(TAG, target.getClass().getName() + "." + methodName + " failed", e.getCause());
        } catch (Exception e) {
            LogUtils.e(TAG, target.getClass().getName() + "." + methodName + " failed", e);
        }
        return null;
    }
}
