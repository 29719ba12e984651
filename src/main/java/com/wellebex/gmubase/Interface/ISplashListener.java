/*
 * Four lifecycle hooks, forming a before and after pair around both create and destroy.
 */
package com.wellebex.gmubase.Interface;

public interface ISplashListener{
    void beforeCreate();
    void afterCreate();
    void beforeDestroy();
    void afterDestroy();
}
