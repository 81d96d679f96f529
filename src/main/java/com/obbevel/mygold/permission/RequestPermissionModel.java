package com.obbevel.mygold.permission;

/**
 * A runtime permission with the explanation shown while the system asks for it.
 */
public class RequestPermissionModel {
    public String permissionName;
    public String permissionTipsTitle;
    public String permissionTipsDesc;
    public int imageResourceId;

    public RequestPermissionModel(String permissionName, String permissionTipsTitle, String permissionTipsDesc, int imageResourceId) {
        this.permissionName = permissionName;
        this.permissionTipsTitle = permissionTipsTitle;
        this.permissionTipsDesc = permissionTipsDesc;
        this.imageResourceId = imageResourceId;
    }
}
