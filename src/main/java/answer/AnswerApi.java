/*
 * Two POST calls that send their arguments as query parameters rather than a body. Each returns a
 * Retrofit Call that the caller runs, and the reply is parsed into AnswerQuestionsResultModel or
 * WithdrawMoneyResultModel.
 */
package answer;

import com.obbevel.kdvideo.answer.model.AnswerQuestionsResultModel;
import com.obbevel.kdvideo.withdraw.WithdrawMoneyResultModel;

import retrofit2.Call;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Retrofit endpoints for answering video questions and withdrawing the answer money.
 */
public interface AnswerApi {

    @POST("/answer/submit")
    Call<AnswerQuestionsResultModel> submitAnswer(@Query("answer") int answer, @Query("vid") String vid);

    @POST("/answer/withdraw")
    Call<WithdrawMoneyResultModel> withdraw(@Query("type") int type, @Query("result") String result);
}
