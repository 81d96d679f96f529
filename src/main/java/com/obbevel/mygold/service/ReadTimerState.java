package com.obbevel.mygold.service;

/**
 * The read timer's state as the server returns it after each report; the next report sends it
 * back. amount is the gold just given, balance the user's gold count.
 */
public class ReadTimerState {
    public int status;
    public int ver;
    public int cycle;
    public int pos;
    public int amount;
    public int balance;
    public String note;
    public String message;
    public String redpackId;
    public int adMode;
    public String adCode;
}
