/*
 * Declares the storage operations on LightRuntimeDict rows. Besides id-based lookups, deletion,
 * listing and counting work on a String group id, and writes return row ids or changed-row counts.
 */
package com.wellebex.storage;

import java.util.List;

public interface LightRuntimeDao {

    long insert(LightRuntimeDict item);

    long[] insertAll(List<LightRuntimeDict> items);

    public int update(LightRuntimeDict item);

    public int deleteItems(String groupId);

    public int deleteAll();

    public List<LightRuntimeDict> getAll();

    public List<LightRuntimeDict> getAllByGroupId(String groupId);

    public long getLength(String groupId);

    public LightRuntimeDict getItem(String id);

    public LightRuntimeDict getLastItem();

}
