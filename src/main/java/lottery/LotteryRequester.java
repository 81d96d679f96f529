package lottery;

import android.content.Context;

import com.obbevel.kdvideo.answer.model.LotteryConfigModel;
import com.obbevel.mygold.utils.ApiClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Asks the server for one lottery draw (wheel or nine-grid) of the given type; need is what the
 * draw asks of the user (for example watching an ad).
 */
public final class LotteryRequester {

    /** The draw result; onError on a failed request. */
    public interface LotteryCallback<T> {
        void onResponse(T result);

        default void onError(Throwable t) {
        }
    }

    /** The lottery endpoint. */
    public interface LotteryApi {
        @POST("/tasks/lottery")
        Call<LotteryConfigModel> lottery(@Query("need") String need, @Query("type") String type);
    }

    private LotteryRequester() {
    }

    @SuppressWarnings("unchecked")
    public static void request(Context context, String need, String type, LotteryCallback callback) {
        ApiClient.getInstance().create(LotteryApi.class).lottery(need, type).enqueue(new Callback<LotteryConfigModel>() {
            @Override
            public void onResponse(Call<LotteryConfigModel> call, Response<LotteryConfigModel> response) {
                if (callback == null) {
                    return;
                }
                if (response.isSuccessful()) {
                    callback.onResponse(response.body());
                } else {
                    callback.onError(new IllegalStateException("HTTP " + response.code()));
                }
            }

            @Override
            public void onFailure(Call<LotteryConfigModel> call, Throwable t) {
                if (callback != null) {
                    callback.onError(t);
                }
            }
        });
    }
}
