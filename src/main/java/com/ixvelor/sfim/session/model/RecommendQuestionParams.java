/*
 * Request holder with a single public int question id, implementing GsonObject.
 */
package com.ixvelor.sfim.session.model;

import com.ixvelor.sfim.common.model.GsonObject;

/**
 * 推荐问题Bean
 */

public class RecommendQuestionParams implements GsonObject {

    public int questionId;
}
