package com.dorvitix.jizhang.main.data.model;

/**
 * Outcome of a server request: code 0 on success, else desc tells why.
 */
public class TaskResult {
    public int code;
    public String desc;

    public TaskResult(int code, String desc) {
        this.code = code;
        this.desc = desc;
    }
}
