/*
 * Shows a search screen as a drawer-style activity built around an FLSearchView. Each incoming
 * intent, from onCreate or from onNewIntent, is checked for a search request that either fills in
 * a query or only focuses the box. The view's own state is saved and restored along with the
 * activity's bundle. Closing always finishes with a slide-out animation.
 */
package flipboard.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;

import flipboard.cn.R;
import flipboard.gui.view.FLSearchView;

public class SearchTabletActivity extends ContentDrawerActivity {
    public FLSearchView searchView;

    @Override
    public String getPageName() {
        return "search_tablet";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_tablet);
        searchView = findViewById(R.id.search_view);
        restoreState(savedInstanceState);
        handleSearchIntent(getIntent());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        searchView.removeSearchBoxListeners();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleSearchIntent(intent);
    }

    @Override
    public void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        searchView.restoreInstanceState(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        searchView.saveInstanceState(outState);
    }

    public final void handleSearchIntent(Intent searchIntent) {
        Bundle intentExtras = searchIntent.getExtras();
        // Intents without the search_requested flag leave the view untouched. With the flag, a
        // non-null search_term is set as the query and a null one only focuses the box.
        if (intentExtras != null && intentExtras.getBoolean("search_requested")) {
            String searchTerm = intentExtras.getString("search_term");
            if (searchTerm != null) {
                searchView.setSearchQuery(searchTerm);
            } else {
                searchView.onSearchFocused();
            }
        }
    }

    public void onClickOutside(View clicked) {
        closeDrawer();
    }

    public void applyExitTransition() {
        overridePendingTransition(R.anim.stack_push, R.anim.slide_out_to_end);
    }

    @Override
    public void closeDrawer() {
        // The transition is overridden after finish so the slide-out applies to this exit.
        finish();

        overridePendingTransition(R.anim.stack_push, R.anim.slide_out_to_end);
    }

    @Override
    public void onBackPressed() {
        // the search view gets the first chance to handle back
        if (!searchView.clearSearch(null)) {
            closeDrawer();
        }
    }
}
