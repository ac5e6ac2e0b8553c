/*
 * Mutable pair of a message text and a long timestamp, set after the no-argument constructor; text
 * is null and timestamp is 0 until they are set.
 */
package com.norbetra.antiradar.profile;

public class TimedMessage {

    String text;
    long timestamp;

    public TimedMessage() {
    }


    public String getText() {
        return text;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

}
