/*
 * Declares what a hosted page exposes: a page id, output parameters as a string map, close and
 * refresh calls, preload, page and cached flags with paired setters, and a tab bar callback.
 */
package com.wellebex.gmubase.widget;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import java.util.Map;

public interface IHybridPage {

    String getPageId();

    void setPageId(String pageId);

    Map<String, String> outputParams();

    void close();

    void refreshPage();

    boolean isPreLoad();

    void setPreLoad(boolean preLoad);

    void setIsPage(boolean isPage);

    boolean isPage();

    boolean isCached();

    void setCached(boolean cached);

    void setTabBarCallback(FragmentGroup.ITabBarCallback callback);

    FragmentActivity getActivity();

    void prepareToClose();

    /**
     * The message result is an untyped Object, so what it means is left to each implementer.
     */
    Object onMessage(String messageName, Object messageTarget);

    boolean isEnableAnimation();

    /**
     * One handler for the back button and one for each of four title-bar buttons, each given the
     * clicked View.
     */
    void onBackButtonClicked(View button);

    void onLeft1ButtonClicked(View button);

    void onLeft2ButtonClicked(View button);

    void onRight1ButtonClicked(View button);

    void onRight2ButtonClicked(View button);
}
