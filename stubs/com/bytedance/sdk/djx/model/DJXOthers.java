// Stand-in for the ByteDance drama SDK (com.bytedance.sdk.djx): extra info of a service answer.
package com.bytedance.sdk.djx.model;

public class DJXOthers {
}
