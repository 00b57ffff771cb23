/*
 * Receives WeChat's callbacks after a share or authorization. On creation and on each new intent,
 * the activity hands its intent to the shared IWXAPI, which calls back onReq or onResp. onResp
 * forwards authorization codes to WeChatServiceManager.tokenRequests or shows a toast, then always
 * finishes the activity. Touch events are also passed to Tracker before normal dispatch.
 */
package flipboard.wechat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.widget.Toast;

import com.bytedance.applog.tracker.Tracker;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import flipboard.cn.R;
import flipboard.service.WeChatServiceManager;

/**
 * 处理从微信接收的消息
 */
public abstract class WeChatEntryActivity extends Activity implements IWXAPIEventHandler {

    public final void handleWeChatIntent() {
        IWXAPI wxApi = ChinaWeChatManager.getWeChatApi(this);
        if (wxApi != null) {
            // Skipped when getWeChatApi yields null, so in that case no callback arrives.
            wxApi.handleIntent(getIntent(), this);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleWeChatIntent();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The stored intent must be replaced because handleWeChatIntent reads getIntent(); without
        // it, the first intent would be handled again.
        setIntent(intent);
        handleWeChatIntent();
    }

    @Override
    public void onReq(BaseReq req) {

    }

    @Override
    public void onResp(BaseResp resp) {
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                //ok
                if (resp instanceof SendAuth.Resp) { //登陆授权
                    SendAuth.Resp authResp = (SendAuth.Resp) resp;
                    String state = authResp.state;
                    String wxCode = authResp.code;
                    // Register, login and bind states all push the code into the same subject; a
                    // null or unrecognised state emits nothing.
                    if (state != null) {
                        if (state.equals("flipboard_register_wechat_state")) {//注册
                            WeChatServiceManager.tokenRequests.onNext(wxCode);
                        } else if (authResp.state.equals("flipboard_login_wechat_state")) { //登陆
                            WeChatServiceManager.tokenRequests.onNext(wxCode);
                        } else if (authResp.state.equals("flipboard_account_bind_wechat_state")) { //绑定账号
                            WeChatServiceManager.tokenRequests.onNext(wxCode);
                        }
                    }

                } else {
                    // Any successful response that is not an authorization, such as a share, gets
                    // the success toast.
                    Toast.makeText(this, getString(R.string.wechat_share_succeed), Toast.LENGTH_SHORT).show();
                }
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                //cancel
                if (resp instanceof SendAuth.Resp) { //登陆授权
                    Toast.makeText(this, getString(R.string.wechat_auth_cancel), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this, getString(R.string.wechat_share_cancel), Toast.LENGTH_SHORT).show();
                }
                break;
            // Error codes other than these three show no toast but still close the activity.
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                //denied
                Toast.makeText(this, getString(R.string.wechat_auth_fail), Toast.LENGTH_SHORT).show();
                break;
        }
        // Runs for every response, so the activity never stays open after a reply.
        finish();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        Tracker.dispatchTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }
}
