// Stand-in for the CSJ/GroMore ad SDK (com.bytedance.sdk.openadsdk): the winning bid's info; the stand-in answers with what the request carried.
package com.bytedance.sdk.openadsdk.mediation.manager;

public class MediationAdEcpmInfo {
    private final String slotId;
    private final String requestId;
    private final String ecpm;
    private final String sdkName;
    private final int reqBiddingType;
    private final String ritType;

    public MediationAdEcpmInfo(String slotId, String requestId, String ecpm, String sdkName, int reqBiddingType, String ritType) {
        this.slotId = slotId;
        this.requestId = requestId;
        this.ecpm = ecpm;
        this.sdkName = sdkName;
        this.reqBiddingType = reqBiddingType;
        this.ritType = ritType;
    }

    public String getSlotId() {
        return slotId;
    }

    public String getRequestId() {
        return requestId;
    }

    public String getEcpm() {
        return ecpm;
    }

    public String getSdkName() {
        return sdkName;
    }

    /**
     * This getter and the other empty-string getters below are fixed. The SDK fills them from the
     * bid that won.
     */
    public String getCustomSdkName() {
        return "";
    }

    public int getReqBiddingType() {
        return reqBiddingType;
    }

    public String getLevelTag() {
        return "";
    }

    public String getErrorMsg() {
        return "";
    }

    public String getRitType() {
        return ritType;
    }

    public String getSubRitType() {
        return "";
    }

    public String getSegmentId() {
        return "";
    }

    public String getChannel() {
        return "";
    }

    public String getSubChannel() {
        return "";
    }

    public String getScenarioId() {
        return "";
    }
}
