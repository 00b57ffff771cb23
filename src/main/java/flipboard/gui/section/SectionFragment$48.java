package flipboard.gui.section;

import android.util.Pair;

import flipboard.activities.FlipboardActivity;
import flipboard.app.flipping.FlippingContainer;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Func1;

/**
 * Pairs each group with a generator for its page. No page is built here.
 */
class SectionFragment$48 implements Func1<List<Group>, List<Pair<Group, FlippingContainer.ChildGenerator>>> {
    public final SectionFragment sectionFragment;
    public final FlipboardActivity activity;

    public SectionFragment$48(SectionFragment this$0, FlipboardActivity flipboardActivity) {
        this.sectionFragment = this$0;
        this.activity = flipboardActivity;
    }

    @Override
    public List<Pair<Group, FlippingContainer.ChildGenerator>> call(List<Group> groups) {
        // Sized to the group count, since exactly one pair is added per group. An empty list gives
        // an empty result.
        List<Pair<Group, FlippingContainer.ChildGenerator>> ret = new ArrayList<>(groups.size());
        for (Group group : groups) {
            ret.add(new Pair<>(group, new SectionFragment$48$1(this, group)));
        }
        return ret;
    }
}
