package com.dorvitix.jizhang.main.data.thread.lock;

/**
 * Monitor held by every task that reads or writes the books while a sync may run.
 */
public class SyncDataLock {
}
