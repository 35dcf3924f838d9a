/*
 * Immutable usage-log event, stamped at construction with the screen number in
 * MainActivity.sCurrentScreen and the current time.
 */
package com.tellerel.likefmapp.model.pojo;

import com.tellerel.likefmapp.viewmodel.MainActivity;

public class LogItem {

    private final String event;
    private final int screen;
    private final long timestamp;

    public LogItem(String event) {
        this.event = event;
        this.screen = MainActivity.sCurrentScreen;
        // Integer division drops the milliseconds, for example 12345 ms becomes 12 s.
        this.timestamp = System.currentTimeMillis() / 1000;
    }

    public String getEvent() {
        return event;
    }

    public int getScreen() {
        return screen;
    }

    public long getTimestamp() {
        return timestamp;
    }
}
