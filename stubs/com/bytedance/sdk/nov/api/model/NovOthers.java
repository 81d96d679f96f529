// Stand-in for the ByteDance novel SDK (com.bytedance.sdk.nov): extra info of a service answer.
package com.bytedance.sdk.nov.api.model;

public class NovOthers {
}
