/*
 * Plain mutable record holding the five columns of one light_loggroup_dict row.
 */
package com.wellebex.storage;

public class LightLogGroupDict {

    public int id;

    public String url;

    public String type;

    public String createTime;

    public String others;
}
