package com.ixvelor.sfim.notice;

public class FindConstants {

    private FindConstants(){}

    public static final String ACTIVITY_NAME = "activity_name";

}
