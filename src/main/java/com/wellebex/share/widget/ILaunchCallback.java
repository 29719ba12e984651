/*
 * Reports the result of a launch attempt, either success with a JSON payload or failure with no
 * details.
 */
package com.wellebex.share.widget;

import org.json.JSONObject;

public interface ILaunchCallback {
    void launchSuccess(JSONObject data);

    void launchFailed();
}
