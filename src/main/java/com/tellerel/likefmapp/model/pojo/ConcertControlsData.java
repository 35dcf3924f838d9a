/*
 * Each clickN method increments its own counter, and the getters expose the totals. The counters
 * start at zero and nothing here resets them, so each counting period needs a new instance.
 */
package com.tellerel.likefmapp.model.pojo;

/**
 * Clicks on the four concert buttons counted for one contestant since the last send.
 */
public class ConcertControlsData {

    /**
     * Fixed at construction, so one instance always belongs to a single contestant.
     */
    private final int userId;
    private int button1Clicks;
    private int button2Clicks;
    private int button3Clicks;
    private int button4Clicks;

    public ConcertControlsData(int userId) {
        this.userId = userId;
    }

    public void click1() {
        button1Clicks++;
    }

    public void click2() {
        button2Clicks++;
    }

    public void click3() {
        button3Clicks++;
    }

    public void click4() {
        button4Clicks++;
    }

    public int getUserId() {
        return userId;
    }

    public int getButton1Clicks() {
        return button1Clicks;
    }

    public int getButton2Clicks() {
        return button2Clicks;
    }

    public int getButton3Clicks() {
        return button3Clicks;
    }

    public int getButton4Clicks() {
        return button4Clicks;
    }
}
