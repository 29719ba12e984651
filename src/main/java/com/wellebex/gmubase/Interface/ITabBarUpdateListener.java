/*
 * Single hook fired when the tab bar has been updated.
 */
package com.wellebex.gmubase.Interface;

public interface  ITabBarUpdateListener {
    void onUpdate();
}
