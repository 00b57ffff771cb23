/*
 * Shows a search overlay scoped to one section. newInstance stores the section id and title as
 * arguments, onCreate reads them back into fields, and onCreateView passes them to a
 * SectionSearchView. A finger lifted on the view, the back key and a finished voice input all
 * route through this fragment, and a voice result is fed into the same search view. The fragment
 * registers as a back listener with its FlipboardActivity in onCreate and unregisters in
 * onDestroy, so back presses reach it only while it exists.
 */
package flipboard.gui.discovery;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.bytedance.applog.tracker.Tracker;

import flipboard.activities.FlipboardActivity;
import flipboard.activities.FlipboardFragment;
import flipboard.cn.R;
import flipboard.service.Section;
import flipboard.toolbox.AndroidUtil;

import java.util.List;

public class SectionSearchFragment extends FlipboardFragment
        implements FlipboardActivity.OnBackPressedListener {

    public String sectionId;
    public String title;
    public SectionSearchView searchView;

    /**
     * The two argument keys must match the ones read in onCreate. Arguments are kept when the
     * framework recreates the fragment, and onCreate reloads sectionId and title from them.
     */
    public static SectionSearchFragment newInstance(Section section) {
        SectionSearchFragment fragment = new SectionSearchFragment();

        Bundle args = new Bundle(2);
        args.putString("EXTRA_SECTION_ID", section.getSectionId());
        args.putString("EXTRA_TITLE", section.getTitle());
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Shared exit path for touch, back and any other caller. It uses a plain commit, which throws
     * if the activity has already saved its state.
     */
    public void closeSearch() {
        AndroidUtil.hideSoftKeyboard(getActivity());
        getFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.anim.fade_in, R.anim.fade_out)
                .remove(this).commit();
    }

    public void startVoiceSearch() {
        Intent i = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        i.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        i.putExtra(RecognizerIntent.EXTRA_PROMPT,
                getString(R.string.add_more_search_placeholder));

        // Request code 26 is the value onActivityResult checks to recognise this recognizer's
        // reply.
        startActivityForResult(i, 26);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && requestCode == 26) {
            // Only the first transcription is searched; a null or empty list leaves the search
            // view unchanged.
            List<String> voiceResults = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            if (voiceResults != null && voiceResults.size() > 0) {
                String voiceQuery = voiceResults.get(0);
                searchView.searchFor(voiceQuery);
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        sectionId = getArguments().getString("EXTRA_SECTION_ID");
        title = getArguments().getString("EXTRA_TITLE");

        if (getFlipboardActivity() != null) {
            getFlipboardActivity().addOnBackPressedListener(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        searchView = new SectionSearchView(getActivity());
        // Returning true for every event makes the view receive the whole gesture, so the
        // ACTION_UP that closes the search arrives. Touches handled by child views never reach
        // this listener.
        searchView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, @NonNull MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    closeSearch();
                }
                return true;
            }
        });
        searchView.configureSearch(sectionId, title);

        ImageView voiceSearchButton = (ImageView) searchView.findViewById(R.id.voice_search);
        voiceSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(@NonNull View view) {
                Tracker.onClick(view);
                startVoiceSearch();
            }
        });
        return searchView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (getFlipboardActivity() != null) {
            getFlipboardActivity().removeOnBackPressedListener(this);
        }
    }

    @Override
    public boolean onBackPressed() {
        // Reports the back press as consumed after starting the removal.
        closeSearch();
        return true;
    }
}
