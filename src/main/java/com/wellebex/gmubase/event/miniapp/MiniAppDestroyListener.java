/*
 * One-shot listener that matches only the destroy event of the mini app whose key it was built
 * with. The condition check itself calls onMiniAppDestroy before returning true, so the bus's
 * following onEvent call does nothing, and the bus then removes the listener. Calling
 * isRightCondition twice on a matching event would call onMiniAppDestroy twice.
 */
package com.wellebex.gmubase.event.miniapp;

import com.wellebex.gmubase.event.GmuOnceEventWithConditionListener;

public abstract class MiniAppDestroyListener implements GmuOnceEventWithConditionListener {

    private String miniAppKey;

    public MiniAppDestroyListener(String miniAppKey) {
        this.miniAppKey = miniAppKey;
    }

    @Override
    public boolean isRightCondition(Object param) {
        boolean result = false;
        if (param instanceof MiniAppLifeCycleEvent) {
            MiniAppLifeCycleEvent lifeCycleEvent = (MiniAppLifeCycleEvent) param;
            if (lifeCycleEvent.getLifeMethod() == MiniAppLifeCycleEvent.LIFE_DESTROY &&
                    lifeCycleEvent.getMiniAppKey().equals(miniAppKey)) {
                onMiniAppDestroy((MiniAppLifeCycleEvent) param);
                result = true;
            }
        }
        return result;
    }

    public abstract void onMiniAppDestroy(MiniAppLifeCycleEvent lifeCycleEvent);

    @Override
    public void onEvent(Object param) {

    }
}
