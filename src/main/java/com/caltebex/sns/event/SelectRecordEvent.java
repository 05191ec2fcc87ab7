package com.caltebex.sns.event;

import com.caltebex.sns.data.model.RecordBean;

/** A recording chosen on another screen, posted sticky. */
public class SelectRecordEvent {
    private final RecordBean recordBean;

    public SelectRecordEvent(RecordBean recordBean) {
        this.recordBean = recordBean;
    }

    public RecordBean getRecordBean() {
        return recordBean;
    }
}
