package com.obbevel.mygold.withdraw;

/**
 * The Gongmao contract the real-name dialog signs: its template and where to read it.
 */
public class GongmaoInfoModel {
    public String title;
    public String desc;
    public String contractAddr;
    public String templateName;
    public String templateId;
}
