package com.ixvelor.sfim.common.http.information;

public class InformationSyncTask {

}
