/*
 * Two strings filled through setters. Being Serializable lets it be written into a Bundle or
 * Intent extra.
 */
package com.ixvelor.sfim.meeting.model;

import java.io.Serializable;

/**
 * Two strings, e.g. an account and its name.
 */
public class PairBean implements Serializable {

    private String first;
    private String second;

    public void setFirst(String first) {
        this.first = first;
    }

    public void setSecond(String second) {
        this.second = second;
    }
}
