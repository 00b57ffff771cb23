package flipboard.push;

import cn.jpush.android.service.JCommonService;

/**
 * JPush service
 */
public class PushService extends JCommonService {
}
