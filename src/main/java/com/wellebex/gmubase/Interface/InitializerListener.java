package com.wellebex.gmubase.Interface;

import android.app.Application;

/**
 * Implemented by each SDK that gmuBase initializes. priority orders them, and SDKs that must not
 * run together return the same group name.
 */
public interface InitializerListener {
    int priority();//初始化优先级
    String getInitializerName();//初始化SDK名称

    String[] initializerNameMutuallyExclusive();//不可与本SDK同时运行的其他SDK(多个SDK需一一实现并返回给gmuBase)

    String moduleGroupNameForMutuallyExclusive();//互斥的SDK加入同一分组名称(多个SDK需一一实现并返回给gmuBase)

    /**
     * 是否在 用户同意协议 后 以App启动方式初始化SDK。
     * 同意协议后，是否初始化：
     * 一、蓝创内置注册监听方式。
     * shouldFirstInitAfterPrivacy()为false，在 HSGrant.initApp() 之后初始化 initOnApplicationCreate()
     * shouldFirstInitAfterPrivacy()为true，则不会走该流程
     *
     * 二、普通初始化方式：走gmuBase中统一的初始化 initAll()调用
     * shouldFirstInitAfterPrivacy()为false，initOnApplicationCreate();          // 同意协议后 整体初始化
     * shouldFirstInitAfterPrivacy()为true， initAfterPrivacy(boolean fisrtInit);// 同意协议后，为SDK主动调用，以用户首次同意，或非首次
     */
    boolean shouldFirstInitAfterPrivacy();

    /**
     * App-start init path. SDK business calls must wait for initAfterAssetsCopy.
     */
    boolean initOnApplicationCreate(Application application);  // 初始化方法

    /**
     * 新增动态注册初始化流程 用户同意协议后
     * @param isFirstAccept 是否首次同意协议
     */
    boolean initAfterPrivacy(boolean isFirstAccept);

    /**
     * 在创建initOnApplicationCreate中初始化SDK后，除assets资源未拷贝完成前，不可进行sdk业务操作，需在assets资源拷贝完成后的回调中做SDK业务的初始化
     */
    boolean initAfterAssetsCopy();
}
