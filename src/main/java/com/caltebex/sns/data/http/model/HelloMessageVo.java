/*
 * Gson target for the hello-messages answer: a list of voice messages, each with a name, file URL,
 * length and review status; toJSON turns one message back into JSON.
 */
package com.caltebex.sns.data.http.model;

import com.google.gson.Gson;

import java.util.List;

public class HelloMessageVo {
    /**
     * Null when the answer lacks this key, since Gson leaves absent fields unset.
     */
    private List<MessageContent> voiceMessages;

    public List<MessageContent> getVoiceMessages() {
        return voiceMessages;
    }

    public static class MessageContent {
        private String name;
        private String voiceUrl;
        private int recordDuration;
        // 1 once the message has passed review, 0 while it waits.
        private int status;

        public String getName() {
            return name;
        }

        public String getVoiceUrl() {
            return voiceUrl;
        }

        public int getRecordDuration() {
            return recordDuration;
        }

        public int getStatus() {
            return status;
        }

        public String toJSON() {
            return new Gson().toJson(this);
        }
    }
}
