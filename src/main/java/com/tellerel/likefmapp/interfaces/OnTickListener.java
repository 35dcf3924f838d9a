/*
 * Receives countdown ticks as the remaining milliseconds, also split into days, hours, minutes and
 * seconds.
 */
package com.tellerel.likefmapp.interfaces;

public interface OnTickListener {

    void onTick(long millisUntilFinished, int days, int hours, int minutes, int seconds);
}
