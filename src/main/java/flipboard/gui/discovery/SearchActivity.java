/*
 * Search results screen that opens shifted down by the tab title height and slides up on start,
 * then focuses the search box and raises the soft keyboard. The result list stays hidden while the
 * search box is empty and shows once it has text. Emptying the box again hides the list and
 * refocuses the box. Back first asks the search view to clear its search and only leaves the
 * screen when that reports nothing was cleared. The view fields are filled by the binder during
 * onCreate, so they are null before ButterKnife.bind runs.
 */
package flipboard.gui.discovery;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.ListView;

import androidx.annotation.NonNull;

import butterknife.ButterKnife;

import flipboard.activities.FlipboardActivity;
import flipboard.cn.R;
import flipboard.gui.FLSearchEditText;
import flipboard.gui.view.FLSearchView;
import flipboard.util.ColorFilterUtil;

/**
 * 搜索结果页面
 */
public class SearchActivity extends FlipboardActivity {

    public FLSearchView searchView;

    public ListView searchList;

    public FLSearchEditText searchBox;

    public ImageButton leftButton;

    /**
     * Pixel offset used both to push the content down in onCreate and to decide in onStart whether
     * to slide it back up.
     */
    public int tabTitleHeight;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_screen_layout);
        // Must follow setContentView, because the binder looks the views up in the inflated
        // layout.
        ButterKnife.bind(this);

        tabTitleHeight = getResources().getDimensionPixelSize(R.dimen.tab_item_title_height);
        // The content starts one tab title height lower; onStart animates it back to its resting
        // place.
        getContentView().setTranslationY(tabTitleHeight);
        searchList.setVisibility(View.GONE);

        View spinner = findViewById(R.id.spinner);
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) spinner.getLayoutParams();
        // Only the right margin is set, to one notification icon size; the other margins are
        // zeroed.
        layoutParams.setMargins(0, 0, getResources().getDimensionPixelSize(R.dimen.row_icon_size_notification),
                0);
        spinner.setLayoutParams(layoutParams);

        leftButton.setColorFilter(ColorFilterUtil.getColorFilterForResource(R.color.nav_gray));
        searchBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(@NonNull CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The list follows the text length: any character shows it, and an empty box hides
                // it.
                if (editable.length() > 0) {
                    searchList.setVisibility(View.VISIBLE);
                } else {
                    focusSearchBox();
                    searchList.setVisibility(View.GONE);
                }
            }
        });

        // An optional starting query comes from the launching intent.
        if (getIntent().hasExtra("key_search_text")) {
            searchView.setSearchQuery(getIntent().getStringExtra("key_search_text"));
        }
        useDefaultToolbar = false;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The slide only runs while the view's Y still equals the offset. For example, with a 48
        // px offset it slides by -48 to 0, and a later onStart finds Y at 0 and skips it.
        if (getContentView().getY() == tabTitleHeight) {
            getContentView()
                    .animate()
                    .setDuration(100)
                    .translationYBy(-tabTitleHeight)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(@NonNull Animator animation) {
                            // Focusing after the 100 ms slide ends keeps the keyboard from opening
                            // while the content is still moving.
                            focusSearchBox();
                        }
                    });
        }
    }

    /**
     * Whitens the box, gives it focus, shows the soft keyboard for it and swaps the left button to
     * a back arrow.
     */
    public void focusSearchBox() {
        int white = getResources().getColor(R.color.white);
        searchBox.setBackgroundColor(white);

        searchBox.requestFocus();
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(searchBox, 0);
        leftButton.setImageResource(R.drawable.abc_ic_ab_back_material);
    }

    public void onBackButtonClicked(View v) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // clearSearch returning false means there was nothing to clear, so back falls through to
        // the normal behaviour.
        if (!searchView.clearSearch(null)) {
            super.onBackPressed();
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Zero animation resources remove the closing transition.
        overridePendingTransition(0, 0);
    }

    @Override
    public String getPageName() {
        return "search";
    }
}
