package com.baidu.duer.libcore.api;

/**
 * A parsed server response: its status and the object it carries.
 */
public class EntryResponse<T> {
    private Status status = new Status();
    private T data;

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public T getTarget() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }
}
