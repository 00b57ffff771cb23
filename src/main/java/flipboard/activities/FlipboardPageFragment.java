package flipboard.activities;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import flipboard.app.flipping.FlipUtil;
import flipboard.gui.section.SectionFragment;
import flipboard.util.FlipboardUtil;
import flipboard.util.Log;

/**
 * Base for fragments shown as flip pages; tracks whether the page counts as visible so
 * resume/pause and visibility-hint changes fire onResumeFlip/onPauseFlip once per transition.
 */
public abstract class FlipboardPageFragment extends FlipboardFragment {

    public static final Log pageLog = Log.create("pages");

    public final String className = getClass().getSimpleName();
    public boolean userVisible = true;

    /**
     * Called when this page becomes visible to the user; marks its view as active.
     */
    public void onResumeFlip(boolean reportToFlipboard) {
        pageLog.logFormat("> %s , isResuming: %s", className, reportToFlipboard);
        View view = getView();
        if (view != null) {
            FlipUtil.setPageActive(view, true);
        }
        onPageVisibilityChanged(true);
    }

    /**
     * Called when this page stops being visible to the user; marks its view as inactive.
     */
    public void onPauseFlip(boolean reportToFlipboard) {
        pageLog.logFormat("  %s < , isPausing: %s", className, reportToFlipboard);
        View view = getView();
        if (view != null) {
            FlipUtil.setPageActive(view, false);
        }
        onPageVisibilityChanged(false);
    }

    /**
     * Hook for subclasses: the page turned visible or hidden to the user; does nothing by default.
     */
    public void onPageVisibilityChanged(boolean isVisible) {
    }

    @Override
    public void onPause() {
        super.onPause();
        Fragment parentFragment = getParentFragment();
        // Only report a pause for a page the user could see: this page's own hint and, when
        // nested, the parent's hint must both be set.
        if (userVisible && (parentFragment == null || parentFragment.getUserVisibleHint())) {
            onPauseFlip(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Fragment parentFragment = getParentFragment();
        // Same visibility rule as onPause, so a hidden page or a page inside a hidden parent is
        // never marked active on resume.
        if (userVisible && (parentFragment == null || parentFragment.getUserVisibleHint())) {
            onResumeFlip(true);
        }
    }

    /**
     * Used to notify if this fragment turned visible/invisible to user.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (FlipboardUtil.isCdnLogEnabled()) {
            if (this instanceof SectionFragment) {
                Bundle arguments = ((SectionFragment) this).getArguments();
                // Assumes a SectionFragment always has arguments; a null bundle here would throw,
                // but only while CDN logging is on.
                String sectionId = arguments.getString("extra_section_id");
                Log.main.logLine("setUserVisibleHint isVisibleToUser=" + isVisibleToUser + ";currentClass=" + this + ";sectionId=" + sectionId+";isResumed="+isResumed());
            } else {
                Log.main.logLine("setUserVisibleHint isVisibleToUser=" + isVisibleToUser + ";currentClass=" + this+";isResumed="+isResumed());
            }
        }
        // Before resume, onResume handles activation itself; acting only when resumed avoids a
        // second onResumeFlip for the same showing.
        if (isResumed()) {
            if (isVisibleToUser) {
                onResumeFlip(false);
            } else {
                onPauseFlip(false);
            }
        }
        // Stored after the flip calls so onPause/onResume read the new visibility from now on.
        userVisible = isVisibleToUser;
    }

    /**
     * Hook for subclasses; does nothing by default.
     */
    public void onPageReady() {
    }


}
