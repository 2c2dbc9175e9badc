package com.gensee.fastsdk.entity;

import java.io.Serializable;

/** What the host hands to the recording screen for a downloaded recording: the folder it lies in. */
public class OfflinePlayParam implements Serializable {
    private String localPath;

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }
}
