package flipboard.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import butterknife.ButterKnife;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import flipboard.cn.R;
import flipboard.gui.dialog.FLAlertDialog;
import flipboard.io.NetworkManager;
import flipboard.model.FlapObjectResult;
import flipboard.service.FlapClient;
import flipboard.service.FlipboardManager;
import flipboard.toolbox.JavaUtil;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class FlipboardAuthenticatorFragment extends FlipboardFragment {
    /**
     * Static so any context can use it; every dialog is built on the given context.
     */
    public static void handleAuthorizeUri(final Context context, final Uri uri) {
        if (!"flipboard".equals(uri.getScheme()) || !"authorize".equals(uri.getHost())) {
            new FLAlertDialog.Builder(context).setMessageRes(R.string.scan_code_invalid_title)
                .setTitleRes(R.string.scan_code_invalid_message).setPositiveButtonRes(R.string.ok_button, null).show();
            return;
        }
        if (!NetworkManager.instance.canUseNetwork()) {
            new FLAlertDialog.Builder(context).setMessageRes(R.string.scan_code_failed_title)
                .setTitleRes(R.string.fl_account_login_failed_offline_message)
                .setPositiveButtonRes(R.string.ok_button, null).show();
            return;
        }

        // getQueryParameter returns null when the URI has no token parameter, and that null is
        // still passed on.
        String token = uri.getQueryParameter("token");
        // Runs on io and delivers on the main thread for the dialogs; onErrorReturn turns any
        // failure into a fresh result object, so the subscriber below picks the dialog instead of
        // an error ending the stream.
        FlapClient.getNetwork().authorizeToken(token).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).onErrorReturn(new Func1<Throwable, FlapObjectResult>() {
            @Override
            public FlapObjectResult call(Throwable throwable) {
                return new FlapObjectResult();
            }
        }).subscribe(new Action1<FlapObjectResult>() {
            @Override
            public void call(FlapObjectResult result) {
                if (result.success) {
                    new FLAlertDialog.Builder(context).setMessageRes(R.string.scan_code_success_message)
                        .setPositiveButtonRes(R.string.ok_button, null).show();
                } else {
                    new FLAlertDialog.Builder(context).setMessageRes(R.string.scan_code_failed_title)
                        .setTitleRes(R.string.scan_code_failed_default_message).setPositiveButtonRes(R.string.ok_button, null).show();
                }
            }
        });
    }

    public Uri tokenUri;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read under the same key newInstance stores it; null when the fragment was created
        // without a URI.
        tokenUri = (Uri) getArguments().get("extra_token_uri");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.flipboard_authenticator, container, false);
        ButterKnife.bind(this, root);
        if (tokenUri != null) {
            handleAuthorizeUri(getActivity(), tokenUri);
            // Clearing both the field and the arguments keeps a later view creation or a restored
            // fragment from authorizing the same token again.
            tokenUri = null;
            getArguments().clear();
        }
        return root;
    }

    public static FlipboardAuthenticatorFragment newInstance(Uri data) {
        FlipboardAuthenticatorFragment fragment = new FlipboardAuthenticatorFragment();
        Bundle args = new Bundle();
        args.putParcelable("extra_token_uri", data);
        fragment.setArguments(args);
        return fragment;
    }

    public static boolean isAuthorizationCodeCaptureEnabled() {
        FlipboardManager fm = FlipboardManager.instance;
        // Enabled when trackRunnables is set or when the remote config turns it on.
        return fm.trackRunnables || fm.getConfigSetting().EnableAuthorizationCodeCapture;
    }

    public void onClickScanQrCode() {
        // The scan result comes back through onActivityResult.
        IntentIntegrator intentIntegrator = new IntentIntegrator(getActivity());
        intentIntegrator.initiateScan();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // parseActivityResult returns null for request codes that are not the scanner's, so
        // unrelated results fall through; blank contents, such as from a scan that returned no
        // text, are ignored too.
        IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (scanResult != null && !JavaUtil.isBlank(scanResult.getContents())) {
            Uri uri = Uri.parse(scanResult.getContents());
            handleAuthorizeUri(getActivity(), uri);
            tokenUri = null;
        }
    }
}
