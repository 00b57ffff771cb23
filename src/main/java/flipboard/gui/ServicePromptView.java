package flipboard.gui;

import android.content.Context;
import android.util.AttributeSet;

import flipboard.model.ConfigService;
import flipboard.service.Account;
import flipboard.service.FlipboardManager;

/**
 * The line above a service's section list: the service's name and, when asked for and signed in,
 * the account the list belongs to.
 */
public class ServicePromptView extends FLTextView {

    public ServicePromptView(Context context) {
        super(context);
    }

    public ServicePromptView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void update(String serviceName, boolean showAccountName) {
        ConfigService service = FlipboardManager.instance.getConfigService(serviceName);
        String text = service != null && service.displayName != null ? service.displayName : serviceName;
        Account account = FlipboardManager.instance.getUser().getAccountForService(serviceName);
        if (showAccountName && account != null && account.getName() != null) {
            text = text + " · " + account.getName();
        }
        setText(text);
    }
}
