/*
 * Pairs a Status, defaulting to code 0 and a null message, with a list of items set through
 * setData.
 */
package com.baidu.duer.libcore.api;

import java.util.List;

/**
 * A parsed server response carrying a list.
 */
public class EntryListResponse<T> {
    private Status status = new Status();
    private List<T> data;

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public void setData(List<T> data) {
        this.data = data;
    }
}
