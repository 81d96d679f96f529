package com.obbevel.mygold.drama.model;

/**
 * What to do instead of playing a feed drama: an action and its parameter.
 */
public class DramaNextModel {
    public String action;
    public String param;
}
