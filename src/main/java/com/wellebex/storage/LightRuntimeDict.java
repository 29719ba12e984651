/*
 * Plain mutable record for one light_runtime_dict row, tied to a group through groupId.
 */
package com.wellebex.storage;

public class LightRuntimeDict {

    public int id;

    public String groupId;

    public int cpu;

    public int pss;

    public double fps;

    public String create_time;

    public String others;

}
