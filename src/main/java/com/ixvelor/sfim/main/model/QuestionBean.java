/*
 * Reply holding a `success` string and a list of question texts, each with its detail link.
 */
package com.ixvelor.sfim.main.model;

import com.ixvelor.sfim.common.model.GsonObject;

import java.io.Serializable;
import java.util.List;

public class QuestionBean implements GsonObject, Serializable {
    public String success;
    public List<QuestionItem> obj;

    public static class QuestionItem implements GsonObject, Serializable {
        public String question;
        public String detailUrl;
    }
}
