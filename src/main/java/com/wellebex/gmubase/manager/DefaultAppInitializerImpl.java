/*
 * Base initializer that gives every InitializerListener hook a neutral default so subclasses
 * override only what they need: the runtime class's simple name, priority 0, no mutual-exclusion
 * group, and false from each init hook.
 */
package com.wellebex.gmubase.manager;

import android.app.Application;

import com.wellebex.gmubase.Interface.InitializerListener;

public abstract class DefaultAppInitializerImpl implements InitializerListener {

    @Override
    public String getInitializerName() {
        return this.getClass().getSimpleName();
    }

    @Override
    public int priority() {
        return 0;
    }

    @Override
    public String moduleGroupNameForMutuallyExclusive() {
        return "";
    }

    @Override
    public String[] initializerNameMutuallyExclusive() {
        return null;
    }

    @Override
    public boolean initOnApplicationCreate(Application context) {
        return false;
    }

    @Override
    public boolean shouldFirstInitAfterPrivacy() {
        return false;
    }

    @Override
    public boolean initAfterPrivacy(boolean firstInit) {
        if (firstInit) {
            // Forwards to the no-argument hook only when firstInit is true; on later calls it
            // returns false without calling it.
            return initAfterPrivacy();
        }
        return false;
    }

    /**
     * Subclass hook, reached only through the first-init path above.
     */
    public boolean initAfterPrivacy() {
        return false;
    }

    @Override
    public boolean initAfterAssetsCopy() {
        return false;
    }
}
