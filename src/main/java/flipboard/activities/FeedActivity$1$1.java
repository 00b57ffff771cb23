package flipboard.activities;

import android.content.Intent;

import androidx.fragment.app.DialogFragment;

import flipboard.gui.dialog.FLDialogAdapter;

/**
 * Remembers the item and opens ReadLaterActivity with request code 1.
 * FeedActivity.onActivityResult saves the item once the login succeeds.
 */
class FeedActivity$1$1 extends FLDialogAdapter {
    public final FeedActivity$1 this$0;

    public FeedActivity$1$1(FeedActivity$1 outer) {
        this.this$0 = outer;
    }

    @Override
    public void onShow(DialogFragment dialogFragment) {
        this.this$0.val$activity.readLaterItem = this.this$0.val$item;
        Intent putExtra = new Intent(this.this$0.val$activity, ReadLaterActivity.class).putExtra("finishOnSuccessfulLogin", true);
        this.this$0.val$activity.startActivityForResult(putExtra, 1);
    }
}
