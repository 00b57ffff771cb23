/*
 * Hosts a ServiceListFragment built from the key_account_id, key_pagekey and key_title extras
 * inside fragmentContainer, which ButterKnife binds after setContentView. The fragment is built on
 * every onCreate but is added only when there is no saved state. After a restore, the fragment
 * manager's own copy stays and the new one is dropped.
 */
package flipboard.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import butterknife.ButterKnife;

import flipboard.cn.R;
import flipboard.gui.personal.ServiceListFragment;

public class ServiceListActivity extends FlipboardActivity {

    public View fragmentContainer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_service_list);
        ButterKnife.bind(this);

        Intent intent = getIntent();
        ServiceListFragment fragment = ServiceListFragment.newInstance(
                intent.getStringExtra("key_account_id"),
                intent.getStringExtra("key_pagekey"),
                intent.getStringExtra("key_title"));
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(fragmentContainer.getId(), fragment, "SERVICE_LIST").commit();
        }
    }

    @Override
    public String getPageName() {
        return "service_list";
    }

}
