package com.obbevel.mygold.message;

/**
 * Asks the top screen to show the rating menu: a title and three options.
 */
public class GoRateMessage {
    public String title;
    public String option0;
    public String option1;
    public String option2;
}
