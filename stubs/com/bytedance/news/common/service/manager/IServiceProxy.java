// Stand-in for ByteDance's service manager (com.bytedance.news.common.service.manager): a generated proxy that makes a service.
package com.bytedance.news.common.service.manager;

public interface IServiceProxy<T> {
    T newInstance();
}
