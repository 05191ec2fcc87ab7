package com.caltebex.sns.event;

/** Posted when the user's list of recordings has changed. */
public class RecordRenameEvent {
}
