package app.update;

import com.obbevel.mygold.update.UpdateModel;

import http.HttpGet;
import retrofit2.Call;

public interface UpdateApi {

    @HttpGet("/configs/checkUpdate/public")
    Call<UpdateModel> checkUpdate();

}
