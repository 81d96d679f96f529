package com.obbevel.mygold.my;

/**
 * One auto-pay notice in the message list; message is HTML.
 */
public class MessageModel {
    public String message;
}
