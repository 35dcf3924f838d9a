/*
 * Declares an empty interface that holds no constants.
 */
package com.tellerel.likefmapp;

public interface Constants {
}
