// Stand-in for the maker's MQ library: one message as a consumer receives it.
package com.dalnovex.comet.mq.model;

public class MQMessage {

    /** The message body, JSON text. */
    private final String msgText;

    public MQMessage(String msgText) {
        this.msgText = msgText;
    }

    public String getMsgText() {
        return msgText;
    }
}
