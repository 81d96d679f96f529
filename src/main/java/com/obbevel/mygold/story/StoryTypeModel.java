package com.obbevel.mygold.story;

/** A story category tab: its name and whether it is the selected one. */
public class StoryTypeModel {
    public String type;
    public boolean isSelected;
}
