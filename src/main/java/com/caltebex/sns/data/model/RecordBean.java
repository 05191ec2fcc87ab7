package com.caltebex.sns.data.model;

/** A recording on this device: its name, its file and its length in whole seconds. */
public class RecordBean {
    private String recordName;
    private String recordPath;
    private int recordDuration;

    public String getRecordName() {
        return recordName;
    }

    public void setRecordName(String recordName) {
        this.recordName = recordName;
    }

    public String getRecordPath() {
        return recordPath;
    }

    public void setRecordPath(String recordPath) {
        this.recordPath = recordPath;
    }

    public int getRecordDuration() {
        return recordDuration;
    }

    public void setRecordDuration(int recordDuration) {
        this.recordDuration = recordDuration;
    }
}
