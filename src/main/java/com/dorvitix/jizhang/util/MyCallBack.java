/*
 * Success and failure hooks that do nothing unless a subclass overrides them.
 */
package com.dorvitix.jizhang.util;

public class MyCallBack {
    public void onSuccess(Object object) {
    }

    public void onFail(String msg) {
    }
}
