package flipboard.activities;

import android.os.Bundle;

import flipboard.cn.R;

/**
 * Hosts {@link CreateMagazineFragment}; the intent's extras (navFrom, extra_image_json,
 * extra_image_url, in_education_flow) are handed to the fragment as its arguments.
 */
public class CreateMagazineActivity extends FlipboardActivity {

    @Override
    public String getPageName() {
        return "create_magazine";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_container);
        if (savedInstanceState == null) {
            CreateMagazineFragment fragment = new CreateMagazineFragment();
            fragment.setArguments(getIntent().getExtras() != null ? getIntent().getExtras() : new Bundle());
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
        }
    }
}
