package flipboard.push

import cn.jpush.android.service.JCommonService

/**
 * 自定义通用service
 */
class MycommonService : JCommonService()
