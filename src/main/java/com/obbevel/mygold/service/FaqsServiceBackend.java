/*
 * Fetches the FAQ list as an array, where each entry pairs a question and answer with an action
 * and two parameters.
 */
package com.obbevel.mygold.service;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;

public interface FaqsServiceBackend {

    @GET("/faqs/list")
    Call<List<Faq>> getFaqs();

    final class Faq {
        public String question;
        public String answer;
        public String action;
        public String param0;
        public String param1;
    }
}
