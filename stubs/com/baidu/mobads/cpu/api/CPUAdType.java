// Stand-in for the Baidu content SDK (com.baidu.mobads.cpu): ad type passed to ad callbacks (the stand-in's player shows no ads, so none is ever passed).
package com.baidu.mobads.cpu.api;

public enum CPUAdType {
}
