// Stand-in for the Baidu content SDK (com.baidu.mobads.cpu): how many episodes play free and how many one unlock opens.
package com.baidu.mobads.cpu.api;

public class CPUDramaDetailConfig {
    private int freeCount = 1;
    private int unLockCount = 1;

    public CPUDramaDetailConfig setFreeCount(int count) {
        freeCount = count;
        return this;
    }

    public CPUDramaDetailConfig setUnLockCount(int count) {
        unLockCount = count;
        return this;
    }

    public int getFreeCount() {
        return freeCount;
    }

    public int getUnLockCount() {
        return unLockCount;
    }
}
