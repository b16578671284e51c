/*
 * Holds login-related data: the stored user, a captcha, the server list's companies, saved logins,
 * trade log entries and the rows of the log and drawer lists.
 */
package com.peltalix.www.bean

import java.io.File

class UserBean(var loginName: String = "", var token: String = "", var name: String = "")

class CaptchaImageCodeBean(var imageId: String = "", var image: String = "")

class CompanyBean(var name: String = "", var serverUrl: String = "", var linkUrl: String = "")

class LoginCacheBean(
    var address: String = "",
    var loginName: String = "",
    var loginPassword: String = "",
    var isRememberPwd: Boolean = false,
)

/** One log entry of [date] (yyyy-MM-dd). */
class TradeLogBean(var date: String = "", var log: LogBean = LogBean()) {
    /**
     * type is set only through the constructor, and the other fields after creation.
     * TradeLogManager writes time, account and content as one line.
     */
    class LogBean(var type: Int = 0) {
        var account: String = ""
        var content: String = ""
        var time: String = ""
    }
}

class LogInfoBean(val file: File?, var isSelect: Boolean = false)

class DrawerBean(var name: String, var select: Boolean = false)
