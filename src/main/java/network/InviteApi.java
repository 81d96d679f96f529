package network;

import com.obbevel.kdvideo.invite.model.IncomeBreakdownAllModel;
import com.obbevel.kdvideo.invite.model.InviteActivityInfoModel;
import com.obbevel.kdvideo.invite.model.InviteRewardModel;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.POST;

/**
 * Retrofit endpoints for the invite activity page.
 */
public interface InviteApi {

    @GET("/invite/info")
    Call<InviteActivityInfoModel> inviteInfo();

    @POST("/invite/claim-reward")
    Call<InviteRewardModel> claimReward();

    @GET("/invite/income-breakdown")
    Call<IncomeBreakdownAllModel> incomeBreakdown();
}
