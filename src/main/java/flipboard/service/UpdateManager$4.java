package flipboard.service;

import android.content.Intent;
import androidx.fragment.app.DialogFragment;
import androidx.core.content.FileProvider;

import flipboard.cn.R;
import flipboard.gui.dialog.FLDialogAdapter;
import flipboard.toolbox.usage.UsageEvent;

import java.io.File;

class UpdateManager$4 extends FLDialogAdapter {

    final UpdateManager this$0;
    final String val$filePath;
    final UsageEvent val$usageEvent;

    UpdateManager$4(UpdateManager updateManager, String str, UsageEvent event) {
        this.this$0 = updateManager;
        this.val$filePath = str;
        this.val$usageEvent = event;
    }

    @Override
    public final void onPositiveClick(DialogFragment dialog) {
        super.onPositiveClick(dialog);
        Intent i = new Intent("android.intent.action.VIEW");
        i.setDataAndType(FileProvider.getUriForFile(this.this$0.context, this.this$0.context.getString(R.string.share_file_provider_authorities), new File(this.val$filePath)), "application/vnd.android.package-archive");
        i.addFlags(268435456);
        i.addFlags(1);
        this.this$0.context.startActivity(i);
        this.val$usageEvent.set(UsageEvent.CommonEventData.success, Integer.valueOf(1));
        dialog.dismiss();
    }

    @Override
    public final void onNegativeClick(DialogFragment dialog) {
        super.onNegativeClick(dialog);
        this.val$usageEvent.set(UsageEvent.CommonEventData.success, Integer.valueOf(0));
        dialog.dismiss();
    }

    @Override
    public final void onDismiss(DialogFragment dialog) {
        this.val$usageEvent.submit();
        super.onDismiss(dialog);
    }
}
