package com.obbevel.kdvideo.answer.model;

/**
 * The result of one answer. error 2 asks for a login; consecutiveNumber counts answers right in
 * a row and increment is the extra income percent they bring.
 */
public class AnswerQuestionsResultModel {
    public int error;
    public String message;
    public boolean success;
    public int consecutiveNumber;
    public int increment;
    public int adMode;
    public String adCode;
}
