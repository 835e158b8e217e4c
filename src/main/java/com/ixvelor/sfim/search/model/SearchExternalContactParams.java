/*
 * Holds one public keyword string in a type that implements GsonObject.
 */
package com.ixvelor.sfim.search.model;

import com.ixvelor.sfim.common.model.GsonObject;

public class SearchExternalContactParams implements GsonObject {

    public String keyword;

}
