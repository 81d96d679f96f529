// Stand-in for the ByteDance drama SDK (com.bytedance.sdk.djx): a drama as the service answers it.
package com.bytedance.sdk.djx.model;

public class DJXDrama {
    public long id;
    public String title;
    public String desc;
    public String coverImage;
    public String type;
    public int status;
    public int total;
    public int index;
    public String scriptName;
    public String scriptAuthor;
    public String icpNumber;

    @Override
    public String toString() {
        return "DJXDrama{id=" + id + ", title=" + title + ", index=" + index + "/" + total + "}";
    }
}
