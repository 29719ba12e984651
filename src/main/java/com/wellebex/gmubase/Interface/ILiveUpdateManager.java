/*
 * Contract for live update. It covers a version check against an activity and four setters that
 * register callbacks for the check, the dialog, the update start and the live update. It also
 * covers actions to show the upgrade dialog from JSON, start from a download URL, cancel or abort.
 */
package com.wellebex.gmubase.Interface;

import android.app.Activity;

import com.wellebex.update.ICheckUpdateCallBack;
import com.wellebex.update.ILiveUpdateCallback;
import com.wellebex.update.IShowUpdateDialogCallBack;
import com.wellebex.update.IUpdateStartCallBack;

import org.json.JSONObject;

public interface ILiveUpdateManager {

    void checkLiveUpdateVersion(Activity window);

    void setCheckUpdateCallBack(ICheckUpdateCallBack checkUpdateCallBack);

    void setShowUpdateDialogCallBack(IShowUpdateDialogCallBack showUpdateDialogCallBack);

    void setStartUpdateCallBack(IUpdateStartCallBack startUpdateCallBack);

    void setLiveUpdateCallback(ILiveUpdateCallback iLiveUpdateCallback);

    void showUpgradeDialog(JSONObject jsonObject);

    void upgradeStart(String downloadUrl);

    void upgradeCancel();

    void upgradeAbort();
}
