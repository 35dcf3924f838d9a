/*
 * Public fields that hold the contestant number and the hash from registration.
 */
package com.tellerel.likefmapp.model.pojo;

public class RegistrationResponseData {

    public int contestantNumber;
    public String hash;
}
