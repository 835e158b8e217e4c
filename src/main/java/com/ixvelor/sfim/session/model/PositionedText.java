/*
 * Mutable holder pairing a text with start and end indexes; nothing checks that start comes before
 * end.
 */
package com.ixvelor.sfim.session.model;

/**
 * 记录会话界面的文本位置信息
 */

public class PositionedText {

    public int endIndex;        //文本在会话界面的结束位置
    public String text;         //会话界面的文本
    public int startIndex;      //文本在会话界面的开始位置
}
