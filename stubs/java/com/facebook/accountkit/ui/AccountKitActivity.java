// Stand-in for Facebook Account Kit (com.facebook.accountkit, see AccessToken): the sign-in screen.
// Account Kit cannot be reached, so it answers at once with a cancelled result.
package com.facebook.accountkit.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.accountkit.LoginResult;

public class AccountKitActivity extends Activity {
    public enum ResponseType {
        CODE, TOKEN
    }

    public enum TitleType {
        APP_NAME, LOGIN
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED, new Intent().putExtra("account_kit_log_in_result", new LoginResult(null, null, true)));
        finish();
    }
}
