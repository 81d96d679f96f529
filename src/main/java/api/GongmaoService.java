package api;

import com.obbevel.mygold.withdraw.GongmaoInfoModel;

import retrofit2.Call;
import retrofit2.http.GET;

/**
 * Retrofit endpoint for the Gongmao real-name contract info.
 */
public interface GongmaoService {

    @GET("/gongmao/info")
    Call<GongmaoInfoModel> getGongmaoInfo();
}
