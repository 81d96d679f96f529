/*
 * Retrofit callback for the request sent by UpdateManager.checkUpdate. A failure shows a toast
 * only when showMessage is set. A successful response with a nonzero updateStatus posts an
 * UpdateApplyRunnable to the activity's UI thread to open the dialog. Status 0 shows an up-to-date
 * toast, again only when showMessage is set.
 */
package app.update;

import androidx.appcompat.app.AppCompatActivity;

import com.obbevel.mygold.Application;
import com.obbevel.mygold.update.UpdateModel;
import com.obbevel.mygold.utils.ToastUtils;

import executor.BackgroundExecutor;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UpdateCheckCallback implements Callback<UpdateModel> {

    public final AppCompatActivity activity;
    public final boolean showMessage;
    public final UpdateManager manager;

    public UpdateCheckCallback(UpdateManager manager, AppCompatActivity activity, boolean showMessage) {
        this.manager = manager;
        this.activity = activity;
        this.showMessage = showMessage;
    }

    @Override
    public void onFailure(Call<UpdateModel> call, Throwable t) {
        if (showMessage) {
            ToastUtils.showLongToast(Application.get(), t.getMessage());
        }
    }

    @Override
    public void onResponse(Call<UpdateModel> call, Response<UpdateModel> response) {
        // Unsuccessful responses and empty bodies are dropped with no toast, even when showMessage
        // is true.
        if (response.isSuccessful() && response.body() != null) {
            final UpdateModel model = response.body();
            if (model.updateStatus != 0) {
                activity.runOnUiThread(new UpdateApplyRunnable(this, model));
            } else {
                if (showMessage) {
                    ToastUtils.showLongToast(Application.get(), "当前是最新版本");
                }
            }
        }
    }

}
