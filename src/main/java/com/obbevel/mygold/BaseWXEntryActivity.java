/*
 * Receives WeChat SDK callbacks. onCreate and onNewIntent pass the intent to IWXAPI.handleIntent,
 * which reports back through onReq or onResp. For a successful SendAuth response, onResp decodes
 * the optional JSON state and either rebinds the WeChat account (changeWechat) or logs in
 * (loginWithWechat2); a failed auth posts a sticky failed LoginEvent. Both server calls are
 * asynchronous Retrofit requests whose callbacks post EventBus events or toasts after finish has
 * already been called.
 */
package com.obbevel.mygold;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.google.common.base.Strings;
import com.google.common.collect.ImmutableMap;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.qq.e.comm.managers.setting.GlobalSetting;
import com.obbevel.mygold.login.WxChangeEvent;
import com.obbevel.mygold.my.WxStateModel;
import com.obbevel.mygold.service.AppServer;
import com.obbevel.mygold.service.UsersServiceBackend;
import com.obbevel.mygold.utils.ApiClient;
import com.obbevel.mygold.utils.DjxSdkManager;
import com.obbevel.mygold.utils.Reporter;
import com.obbevel.mygold.utils.ToastUtils;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import events.LoginEvent;

import logging.ErrorLogger;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BaseWXEntryActivity extends AppCompatActivity implements IWXAPIEventHandler {
    public IWXAPI wxApi;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Reporter.logEventNoDuration("WXEntryActivity", "", 0L, 0L, "", "onCreate", null);

        // The same app id string is also sent in both server requests below.
        wxApi = WXAPIFactory.createWXAPI(BaseWXEntryActivity.this, "YOUR_WX_APP_ID");
        try {
            //解析意图去回调onReq 或 onResp
            Intent intent = getIntent();
            // Hands the intent to the SDK, which calls this handler's onReq or onResp depending on
            // what the intent carries.
            wxApi.handleIntent(intent, this);
        } catch (Exception ex) {
            // The message goes through nullToEmpty because ImmutableMap.of rejects null values.
            // This path does not call finish.
            Reporter.logEventNoDuration("WXEntryActivity", "", 0L, 0L, "error", "handleIntent", ImmutableMap.of("error", Strings.nullToEmpty(ex.getMessage())));
            ex.printStackTrace();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        Reporter.logEventNoDuration("WXEntryActivity", "", 0L, 0L, "onNewIntent", "", null);

        // Stores the new intent so later getIntent calls return it rather than the one that
        // created the activity.
        setIntent(intent);
        try {
            wxApi.handleIntent(intent, this);
        } catch (Exception ex) {
            Reporter.logEventNoDuration("WXEntryActivity", "", 0L, 0L, "error", "onNewIntent", ImmutableMap.of("error", Strings.nullToEmpty(ex.getMessage())));
            ex.printStackTrace();
        }
    }

    @Override
    public void onReq(BaseReq baseReq) {
        // Requests coming from WeChat are not processed; the activity just closes.
        finish();
    }

    @Override
    public void onResp(BaseResp baseResp) {
        // Every string field is wrapped in nullToEmpty, since a null value would make
        // ImmutableMap.of throw before anything is logged.
        Reporter.logEventNoDuration("WXEntryActivity", "", 0L, 0L, "onResp", "handle", ImmutableMap.of("errCode", Integer.toString(baseResp.errCode), "errStr", Strings.nullToEmpty(baseResp.errStr), "transaction", Strings.nullToEmpty(baseResp.transaction), "openId", Strings.nullToEmpty(baseResp.openId)));
        // Mini program launch responses are only logged; they then fall through to finish.
        if(baseResp.getType() == ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM) {
            WXLaunchMiniProgram.Resp launchMiniProgramResp = (WXLaunchMiniProgram.Resp) baseResp;
            Reporter.logEventNoDuration("WXEntryActivity", "", 0L, 0L, "WXLaunchMiniProgram", "onResp", ImmutableMap.of("errCode", Integer.toString(launchMiniProgramResp.errCode), "errStr", Strings.nullToEmpty(launchMiniProgramResp.errStr), "extMsg", Strings.nullToEmpty(launchMiniProgramResp.extMsg)));

        }
        if (baseResp instanceof SendAuth.Resp) {
            SendAuth.Resp resp = ((SendAuth.Resp) baseResp);
            if (baseResp.errCode == BaseResp.ErrCode.ERR_OK) {
                String code = resp.code;
                WxStateModel state = null;
                // An empty state skips parsing, leaving state null, so the response is handled as
                // a plain login.
                if (!TextUtils.isEmpty(resp.state)) {
                    String json = resp.state;
                    try {
                        Gson gson = new Gson();
                        state = gson.fromJson(json, WxStateModel.class);
                    } catch (JsonSyntaxException ex) {
                    }
                }

                Reporter.logEventNoDuration("WXEntryActivity", "", 0L, 0L, "onResp", "success", ImmutableMap.of("errCode", Integer.toString(baseResp.errCode), "errStr", Strings.nullToEmpty(baseResp.errStr), "transaction", Strings.nullToEmpty(baseResp.transaction), "openId", Strings.nullToEmpty(baseResp.openId)));

                // Only a parsed state with changeWx true takes the rebind path; a null state or
                // false goes to login.
                if (null != state && state.changeWx) {
                    changeWechat(code);
                } else {
                    loginWithWechat2(resp, code);
                }
            } else {
                Reporter.logEventNoDuration("WXEntryActivity", "", 0L, 0L, "onResp", "failed", ImmutableMap.of("errCode", Integer.toString(baseResp.errCode), "errStr", Strings.nullToEmpty(baseResp.errStr), "transaction", Strings.nullToEmpty(baseResp.transaction), "openId", Strings.nullToEmpty(baseResp.openId)));
                LoginEvent event = new LoginEvent(false, null);
                // Sticky, so a subscriber that registers after this activity has closed still
                // receives the failure.
                EventBus.getDefault().postSticky(event);
            }
        }
        // Reached on every response path. The Retrofit callbacks started above run after finish
        // has been requested; they only post events and show toasts, using this activity as the
        // toast context.
        finish();
    }

    /**
     * 更换绑定的微信
     */
    public final void changeWechat(String wxCode) {
        UsersServiceBackend usersService = ApiClient.getInstance().create(UsersServiceBackend.class);
        // The request carries the auth code, goldVer from the app config, the current forceRelogin
        // flag and the app id.
        UsersServiceBackend.LoginRequest request = new UsersServiceBackend.LoginRequest(
                wxCode, AppServer.getConfig(this).goldVer, AppServer.forceRelogin, "YOUR_WX_APP_ID");
        usersService.changeWx(request).enqueue(new Callback<UsersServiceBackend.LoginResponse>() {
            @Override
            public void onResponse(Call<UsersServiceBackend.LoginResponse> call, Response<UsersServiceBackend.LoginResponse> response) {
                // An HTTP error or an empty body produces no event and no toast here.
                if (response.isSuccessful() && response.body() != null) {
                    UsersServiceBackend.LoginResponse model = response.body();
                    // WxChangeEvent is posted, non-sticky, only on success. The server message is
                    // shown as a toast whether or not the call succeeded.
                    if (model.success) {
                        EventBus.getDefault().post(new WxChangeEvent());
                    }
                    if (!TextUtils.isEmpty(model.message)) {
                        ToastUtils.showToast(BaseWXEntryActivity.this, model.message);
                    }
                }

            }

            @Override
            public void onFailure(Call<UsersServiceBackend.LoginResponse> call, Throwable t) {
                // A network failure shows a toast with the error text and posts no event.
                ToastUtils.showToast(BaseWXEntryActivity.this, "微信绑定失败：" + t.getLocalizedMessage());
            }
        });
    }

    /**
     * 登录请求
     */
    public final void loginWithWechat2(SendAuth.Resp resp, String wxCode) {
        UsersServiceBackend usersService = ApiClient.getInstance().create(UsersServiceBackend.class);
        UsersServiceBackend.LoginRequest loginRequest = new UsersServiceBackend.LoginRequest(wxCode, AppServer.getConfig(this).goldVer, AppServer.forceRelogin, "YOUR_WX_APP_ID");
        usersService.loginWithWechat(loginRequest).enqueue(new Callback<UsersServiceBackend.LoginResponse>() {
            @Override
            public void onResponse(Call<UsersServiceBackend.LoginResponse> call, Response<UsersServiceBackend.LoginResponse> response) {
                if (response.isSuccessful() && response.body() != null) {
                    UsersServiceBackend.LoginResponse data = response.body();
                    // The raw auth state string rides on the response as fromPage, so LoginEvent
                    // subscribers receive it.
                    data.fromPage = resp.state;
                    if (data.success) {
                        String uid = data.uid;
                        // The open id is passed to GlobalSetting as extra user data only when it
                        // is non-empty.
                        if (!Strings.isNullOrEmpty(data.wxOpenId)) {
                            final Map<String, String> map = new HashMap<>();
                            map.put("wxopenid", data.wxOpenId);
                            GlobalSetting.setExtraUserData(map);
                        }
                        // Token and uid are set before the success event is posted.
                        AppServer.setToken(data.token);
                        AppServer.setUid(uid);
                        // Signs the uid into Umeng analytics as the profile account.
                        MobclickAgent.onProfileSignIn(data.uid);
                        DjxSdkManager.login2();
                        LoginEvent event = new LoginEvent(true, data);
                        EventBus.getDefault().postSticky(event);
                        ErrorLogger.log("login ok");
                    } else {
                        // A server-side failure still carries the response data in the event,
                        // unlike the HTTP and network failure paths, which pass null.
                        LoginEvent event = new LoginEvent(false, data);
                        EventBus.getDefault().postSticky(event);
                    }
                } else {
                    // An HTTP error or empty body is logged and toasted, and builds a failed
                    // LoginEvent with no data.
                    ErrorLogger.error("login failed 1,%s", response.message());
                    LoginEvent event = new LoginEvent(false, null);
                    EventBus.getDefault().postSticky(event);
                    ToastUtils.showToast(BaseWXEntryActivity.this, "微信登录失败：" + response.message());
                }
            }

            @Override
            public void onFailure(Call<UsersServiceBackend.LoginResponse> call, Throwable t) {
                // Logs the throwable, posts a sticky failed event with no data and shows a toast
                // with the error text.
                ErrorLogger.exception(t, "login failed 2");
                LoginEvent event = new LoginEvent(false, null);
                EventBus.getDefault().postSticky(event);
                ToastUtils.showToast(BaseWXEntryActivity.this, "微信登录失败：" + t.getLocalizedMessage());
            }
        });
        // Cleared as soon as the request is enqueued, not when it completes; its value has already
        // been copied into loginRequest. The rebind path in changeWechat does not clear it.
        AppServer.forceRelogin = false;
    }

}
