/*
 * Serializable, GsonObject-implementing holder of a robot greeting: a context and message string,
 * a list of keyword labels, a list of recommended questions, a showCommand flag and evaluation
 * settings. The nested Label and Question classes are Serializable too, which Java serialization
 * needs for the elements of these lists.
 */
package com.ixvelor.sfim.session.model;

import com.ixvelor.sfim.common.model.GsonObject;

import java.io.Serializable;
import java.util.List;

/**
 * 机器人问候
 */

public class RobotGreetingBean implements GsonObject, Serializable {

    private String context;
    /**
     * Each Label is a keyword with its own message; the list stays null until set.
     */
    private List<Label> lable;
    private String message;
    private List<Question> recommend;
    private boolean showCommand;
    /**
     * Starts at 0 until setEvaluateType is called; the code gives no other meaning to its values.
     */
    private int evaluateType = 0;
    private boolean isEvaluate; //是否是评价卡片 true：表示是评价卡片，false：表示不是评价

    public String getContext() {
        return context;
    }

    public int getEvaluateType() {
        return evaluateType;
    }

    public List<Label> getLable() {
        return lable;
    }

    public String getMessage() {
        return message;
    }

    public List<Question> getRecommend() {
        return recommend;
    }

    public boolean isEvaluate() {
        return isEvaluate;
    }

    public boolean isShowCommand() {
        return showCommand;
    }

    public void setContext(String context) {
        this.context = context;
    }

    public void setEvaluate(boolean evaluate) {
        isEvaluate = evaluate;
    }

    public void setEvaluateType(int evaluateType) {
        this.evaluateType = evaluateType;
    }

    public void setLable(List<Label> lable) {
        this.lable = lable;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setRecommend(List<Question> recommend) {
        this.recommend = recommend;
    }

    public void setShowCommand(boolean showCommand) {
        this.showCommand = showCommand;
    }

    /**
     * Implements only Serializable, not GsonObject, unlike the outer class.
     */
    public static class Label implements Serializable {
        private String keyword;
        private String message;

        public String getKeyword() {
            return keyword;
        }

        public String getMessage() {
            return message;
        }

        public void setKeyword(String keyword) {
            this.keyword = keyword;
        }

        public void setMessage(String message) {
            this.message = message;
        }
    }

    public static class Question implements Serializable {
        private String questionContent;
        /**
         * An int, the same type as RecommendQuestionParams.questionId, so a chosen
         * recommendation's id can be copied straight into that request.
         */
        private int questionId;

        public String getQuestionContent() {
            return questionContent;
        }

        public int getQuestionId() {
            return questionId;
        }

        public void setQuestionContent(String questionContent) {
            this.questionContent = questionContent;
        }

        public void setQuestionId(int questionId) {
            this.questionId = questionId;
        }
    }
}
