/*
 * Keeps process-wide push state in static fields with plain getters and setters: a channel type
 * constant and a single manager instance. init probes three optional manager classes by reflection
 * in a fixed priority order and records the first one that loads and answers getInstance. It does
 * not set the instance; callers supply that through setPushManager. The instance methods do
 * nothing here: getRegistrationID gives null and isStop gives true unless a subclass overrides
 * them.
 */
package com.wellebex.gmubase.Interface;

import android.app.Application;
import android.content.Context;

import java.lang.reflect.Method;
import java.util.Set;

public class AbstractPushManager {
    public static final int JPUSH = 0;
    public static final int ALIPUSH = 1;
    public static final int GETUIPUSH = 2;
    /**
     * Value of TYPE before any init or setType call, and after init when no probed class loads.
     */
    public static final int UNINITED = -1;


    /**
     * Stays null until setPushManager is called; nothing else in this class assigns it.
     */
    private static AbstractPushManager instance = null;
    private static int TYPE = UNINITED;

    /**
     * 初始化方法
     * 存在优先级 极光  阿里 个推
     *
     * @param application application
     */
    @Deprecated
    public static void init(Application application) {
        //极光
        try {
            // Class.forName throws when the class is absent, so the catch moves on to the next
            // candidate; a success returns early and skips the rest.
            Class<?> clazz = Class.forName("com.wellebex.pushgmu.HLJPUSHManager");
            if (clazz != null) {
                Method method = clazz.getMethod("getInstance");
                method.invoke(null);
                TYPE = JPUSH;
                return;
            }
        } catch (Exception e) {
        }
        //阿里
        try {
            Class<?> clazz = Class.forName("com.wellebex.alipush.HLAliPUSHManager");
            if (clazz != null) {
                Method method = clazz.getMethod("getInstance");
                Object obj = method.invoke(null);
                // This candidate also receives the Application through setApplipush on the object
                // returned by getInstance.
                method = clazz.getMethod("setApplipush", Application.class);
                method.invoke(obj, application);
                TYPE = ALIPUSH;
                return;
            }
        } catch (Exception e) {
            // A failure here resets TYPE to UNINITED, so a value set earlier through setType is
            // not kept.
            TYPE = UNINITED;
        }
        //个推
        try {
            Class<?> clazz = Class.forName("com.wellebex.getuipush.HLGeTuiPUSHManager");
            if (clazz != null) {
                Method method = clazz.getMethod("getInstance");
                method.invoke(null);
                TYPE = GETUIPUSH;
            }
        } catch (Exception e) {
            // Reaching this catch, for example when none of the three classes is present, leaves
            // TYPE at UNINITED.
            TYPE = UNINITED;
        }
    }

    public static int getType() {
        return TYPE;
    }

    /**
     * Accepts any int, with no check against the four constants.
     */
    public static void setType(int type) {
        TYPE = type;
    }

    public static void setPushManager(AbstractPushManager pushManager) {
        instance = pushManager;
    }

    public static AbstractPushManager getInstance() {
        return instance;
    }

    public void  stopPushService() {

    }
    public void  startPushService() {

    }
    public void  stopPushService( HLPushChannelStatusCallBack statusCall) {

    }
    public void  startPushService( HLPushChannelStatusCallBack statusCall) {

    }
    public void  initPushService( Context context) {

    }
    public  void initPushService( Context context,int type) {

    }
    public void registerPush( final HLPushRegisterCallBack registerCallBack) {

    }
    public void setReceivePushCallBack( final HLPushReceiveCallBack receiveCallBack) {

    }

    public  String  getRegistrationID() {
        return null;
    }
    public void checkPushChannelStatus( final HLPushChannelStatusCallBack statusCall) {

    }
    public boolean  isStop(){
        return true;
    }
    public void setAlias(String alias, ITagAliasResultListener iTagAliasResultListener) {

    }
    public void deleteAlias(String alias, ITagAliasResultListener iTagAliasResultListener) {

    }
    public void setTags(Set<String> tags, ITagAliasResultListener iTagAliasResultListener) {

    }
    public void deleteTags(Set<String> tags, ITagAliasResultListener iTagAliasResultListener) {

    }
    public void addTags(Set<String> tags, ITagAliasResultListener iTagAliasResultListener) {

    }
    public void getAllTags(ITagAliasResultListener iTagAliasResultListener) {

    }
    public void cleanTags(ITagAliasResultListener iTagAliasResultListener) {

    }
    public void cleanAlias(ITagAliasResultListener iTagAliasResultListener) {

    }
}
