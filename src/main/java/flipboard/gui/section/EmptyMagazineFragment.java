/*
 * A fragment whose whole view is the empty_magazine layout, inflated without attaching it to the
 * container, which is left to the fragment host.
 */
package flipboard.gui.section;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import flipboard.activities.FlipboardFragment;
import flipboard.cn.R;

public class EmptyMagazineFragment extends FlipboardFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.empty_magazine, container, false);
    }
}
