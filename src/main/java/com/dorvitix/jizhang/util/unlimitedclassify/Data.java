package com.dorvitix.jizhang.util.unlimitedclassify;

/**
 * A tree row before conversion: its id, its parent's id (0 for a root) and its label.
 */
public class Data<T> {
    public long id;
    public long pid;
    public T label;

    public Data(long id, long pid, T label) {
        this.id = id;
        this.pid = pid;
        this.label = label;
    }
}
