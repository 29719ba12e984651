/*
 * Request plus the file path, form data, form name and boundary an upload uses.
 */
package com.wellebex.gmubase.network;

import org.json.JSONObject;

public class GMUHTTPUploadRequest extends GMUHTTPRequest {

    public String filePath;
    public JSONObject formData;
    public String formName;
    public String boundary;

}
