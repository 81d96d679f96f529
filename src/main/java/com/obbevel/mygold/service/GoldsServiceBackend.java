/*
 * Declares two paged GETs in which offset and limit select a window of orders. getOrders returns a
 * bare list. getOrdersV2 also filters by type and wraps the list together with name, balance and
 * note strings.
 */
package com.obbevel.mygold.service;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Retrofit endpoints for the gold order log.
 */
public interface GoldsServiceBackend {

    @GET("/golds/orders")
    Call<List<Order>> getOrders(@Query("offset") int offset, @Query("limit") int limit);

    @GET("/golds/orders-v2")
    Call<GetOrdersV2Res> getOrdersV2(@Query("offset") int offset, @Query("limit") int limit, @Query("type") String type);

    final class Order {
        public int amount;
        public String amountText;
        public String createdTime;
        public String desc;
    }

    final class GetOrdersV2Res {
        public String name;
        public String balance;
        public String note;
        public List<Order> orders;
    }
}
