/*
 * Holds one evaluation result, a reason tag plus the solved and third-time-unsolved flags,
 * reachable both as public fields and through accessors; the class implements GsonObject.
 */
package com.ixvelor.sfim.session.model;

import com.ixvelor.sfim.common.model.GsonObject;

/**
 * 评价结果Bean
 */

public class EvaluateQuestionParams implements GsonObject {

    public String context;  //原因标签
    public boolean solved;  //是否解决问题
    public boolean isThirdNoSolved; //是否三次重复评价

    public String getContext() {
        return context;
    }

    public boolean isSolved() {
        return solved;
    }

    public boolean isThirdNoSolved() {
        return isThirdNoSolved;
    }

    public void setContext(String context) {
        this.context = context;
    }

    public void setSolved(boolean solved) {
        this.solved = solved;
    }

    public void setThirdNoSolved(boolean thirdNoSolved) {
        isThirdNoSolved = thirdNoSolved;
    }
}
