/*
 * Declares the storage operations on LightLogGroupDict rows, keyed by an int id; inserts return
 * row ids, while updates and deletes return changed-row counts.
 */
package com.wellebex.storage;

import java.util.List;

public interface LightLogGroupDao {

    long insert(LightLogGroupDict item);

    long[] insertAll(List<LightLogGroupDict> items);

    public int update(LightLogGroupDict item);

    public int deleteItems(int id);

    public int deleteAll();

    public List<LightLogGroupDict> getAll();

    public LightLogGroupDict getItem(int id);

    public LightLogGroupDict getLastItem();

}
