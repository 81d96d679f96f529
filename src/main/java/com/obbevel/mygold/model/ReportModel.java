package com.obbevel.mygold.model;

/**
 * The report server's answer to an upload; error 1008611 finishes all activities, 10086 asks for a
 * crash (see Reporter).
 */
public class ReportModel {
    public int error;
}
