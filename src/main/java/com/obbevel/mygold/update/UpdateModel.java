package com.obbevel.mygold.update;

/**
 * The update check reply. updateStatus: 0 no update, 1 forced update, any other value an
 * optional update; downloadUrl is the APK and modifyContent the change notes (HTML).
 */
public class UpdateModel {
    public int updateStatus;
    public String downloadUrl;
    public String modifyContent;
}
