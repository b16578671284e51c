/*
 * Runs the login screen. When the view is set up it clears any stored user, account and trade data
 * and disconnects the trade socket, then fills the fields from stored values. Each time the screen
 * resumes it compares the device clock with the server time and loads a fresh captcha. Pressing
 * the login button checks the fields and then calls login(), which sends the captcha id held from
 * the last loadCaptcha together with the typed code. The remember-password flag in AppInfo is
 * written by the checkbox listener and read back by login() when it saves the password and the
 * login cache.
 */
package com.peltalix.www.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Base64
import android.view.Gravity
import android.view.View
import android.widget.CompoundButton
import android.widget.ImageView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.fastjson.JSONObject
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.orhanobut.hawk.Hawk
import com.peltalix.www.R
import com.peltalix.www.adapter.LoginCacheAdapter
import com.peltalix.www.app.AccountDataManager
import com.peltalix.www.app.AppInfo
import com.peltalix.www.app.PriceModeStore
import com.peltalix.www.app.TradeDataManager
import com.peltalix.www.app.TradeLogManager
import com.peltalix.www.base.BaseActivity
import com.peltalix.www.bean.CaptchaImageCodeBean
import com.peltalix.www.bean.LoginCacheBean
import com.peltalix.www.bean.TradeLogBean
import com.peltalix.www.bean.UserBean
import com.peltalix.www.databinding.ActivityLoginBinding
import com.peltalix.www.http.HttpClients
import com.peltalix.www.popwindow.LoginPopWindow
import com.peltalix.www.utils.DateUtils
import com.peltalix.www.utils.FormatUtils
import com.peltalix.www.utils.ServiceUtils
import com.peltalix.www.view.FillSpaceTransform
import com.peltalix.www.view.IPOMaxHeightLinearLayoutManager
import com.peltalix.www.webSocket.TradeWebSocketClient
import http.ApiException
import java.text.SimpleDateFormat
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import razerdp.basepopup.BasePopupWindow

/**
 * The activity itself is the click and checkbox listener for its views, so onClick and
 * onCheckedChanged receive those events.
 */
class LoginActivity(override val layoutRes: Int = R.layout.z) :
    BaseActivity<ActivityLoginBinding>(), View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Network status changes are ignored on this screen.
     */
    override fun network(status: Int) {}

    /**
     * Built on first use, which is the first tap on accountList, because adapter clicks can only
     * happen once the popup is showing.
     */
    private val popWindow by lazy { LoginPopWindow(this@LoginActivity) }

    /**
     * Starts with no items; initData fills it from the cached logins.
     */
    private val adapter by lazy {
        LoginCacheAdapter(null).apply {
            setOnItemClickListener { _, _, position ->
                val data = getItem(position)
                bindingView.etAccount.setText(data.loginName)

                // Setting isChecked fires onCheckedChanged only when the state actually changes,
                // and that listener then stores the remember flag and the password now in etPwd,
                // or clears the stored password when unchecked.
                if (data.isRememberPwd) {
                    bindingView.etPwd.setText(data.loginPassword)
                    bindingView.cbRememberPwd.isChecked = true
                } else {
                    bindingView.etPwd.setText("")
                    bindingView.cbRememberPwd.isChecked = false
                }
                popWindow.dismiss()
            }
        }
    }

    override fun initData() {
        // The server list is fetched off the main thread. An exception is only printed, and a null
        // result leaves the stored list unchanged.
        lifecycleScope.launch(Dispatchers.Default) {
            try {
                val data = HttpClients.getApi(this@LoginActivity, 1).getServerList()

                if (data != null) {
                    PriceModeStore.setServerList(data)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // With no cached logins the adapter stays empty and the popup shows no rows.
        val list = AppInfo.getLoginCaches()
        if (list != null) {
            adapter.setList(list)
        }
    }

    /**
     * Id of the captcha image last served, sent with login() so the typed code can be matched to
     * it; empty until a captcha loads successfully.
     */
    private var imageId = ""

    private fun loadCaptcha() {
        // Exceptions are turned into a result by ApiException.toHttpResult, so a failed request
        // only fails the errorCode check and leaves the previous image and imageId in place.
        lifecycleScope.launch(Dispatchers.IO) {
            val res = withContext(Dispatchers.IO) {
                try {
                    HttpClients.getApi(this@LoginActivity).getCaptchaImage()
                } catch (e: Exception) {
                    ApiException.toHttpResult<CaptchaImageCodeBean>(this@LoginActivity, e)
                }
            }
            if (res.errorCode == 0) {
                val data = res.data

                if (data != null) {
                    imageId = data.imageId
                    // The view update is switched to the main thread because this coroutine runs
                    // on IO.
                    withContext(Dispatchers.Main) { bindingView.ivCaptcha.loadBase64Image(data.image) }
                }
            }
        }
    }

    @SuppressLint("SimpleDateFormat")
    private fun checkTimeSkew() {
        // Stores the server time and warns the user when the device clock differs from it by more
        // than one whole minute.
        lifecycleScope.launch(Dispatchers.Default) {
            val res = withContext(Dispatchers.IO) {
                try {
                    HttpClients.getApi(this@LoginActivity).getServerTime()
                } catch (e: Exception) {
                    ApiException.toHttpResult<String>(this@LoginActivity, e)
                }
            }
            val data = res.data
            if (res.retCode == 0 && data != null) {
                PriceModeStore.setServerTime(data)
                // Both times go through the same pattern so that their parsed millis can be
                // subtracted.
                val date1 = DateUtils.formatMillis(
                    System.currentTimeMillis(),
                    "yyyy-MM-dd HH:mm:ss:SSS"
                )
                @SuppressLint("SimpleDateFormat") val format =
                    SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS")

                try {
                    val d1 = format.parse(date1)
                    val d2 = format.parse(PriceModeStore.getServerTime())
                    // The difference is taken as an absolute value, so a device clock that is
                    // ahead and one that is behind are treated alike. A date that parses to null
                    // counts as 0 millis.
                    val diff = Math.abs((d1?.time ?: 0L) - (d2?.time ?: 0L))
                    val minutes = TimeUnit.MILLISECONDS.toMinutes(diff)

                    // toMinutes truncates: a 90000 ms gap gives 1 and shows no warning, while
                    // 125000 ms gives 2 and posts the warning runnable.
                    if (minutes > 1) {
                        handler.post(runnable)
                    }
                } catch (e: Exception) {
                }
            }
        }
    }

    /**
     * Shows the progress dialog before the request, and both outcomes below dismiss it.
     */
    private fun login() {
        showProgressDialog()

        val obj = JSONObject()
        obj["loginName"] = bindingView.etAccount.getText().toString()
        obj["password"] = bindingView.etPwd.getText().toString()
        obj["loginSource"] = "APP"
        // Sends the stored deviceToken, or an empty string if none is stored.
        obj["mac"] = Hawk.get("deviceToken", "")
        obj["imageCode"] = bindingView.imageCaptcha.getText().toString()
        obj["imageId"] = imageId

        lifecycleScope.launch(Dispatchers.IO) {
            val res = withContext(Dispatchers.IO) {
                try {
                    HttpClients.getApi(this@LoginActivity).login(obj)
                } catch (e: Exception) {
                    ApiException.toHttpResult<UserBean>(this@LoginActivity, e)
                }
            }

            // On failure a new captcha is loaded, so the next attempt uses a fresh image and
            // imageId. The failure is logged and the server message is shown on the main thread.
            if (res.errorCode != 0) {
                loadCaptcha()
                val logBean = TradeLogBean.LogBean(0).apply {
                    this.account = bindingView.etAccount.getText().toString()
                    this.content = getString(R.string.U0)
                }

                TradeLogManager.addLog(
                    AppInfo.getLoginAccount(),
                    TradeLogBean(DateUtils.currentDate,logBean)
                )

                withContext(Dispatchers.Main) {
                    dismissProgressDialog()
                    FormatUtils.showToast(res.message)
                }
            } else {
                // On success the returned user is stored before the log entry, so
                // AppInfo.getLoginAccount() can refer to the new session.
                AppInfo.setUser(res.data)
                val logBean = TradeLogBean.LogBean(0).apply {
                    this.account = bindingView.etAccount.getText().toString()

                    this.content = getString(R.string.R0)
                    this.time = DateUtils.currentTime
                }

                TradeLogManager.addLog(
                    AppInfo.getLoginAccount(),
                    TradeLogBean(DateUtils.currentDate, logBean)
                )

                AppInfo.setAccount(bindingView.etAccount.getText().toString())

                // The password is kept only when the remember flag is set; otherwise any stored
                // password is wiped.
                if (!AppInfo.isRememberPwd()) {
                    AppInfo.setPassword("")
                } else {
                    AppInfo.setPassword(bindingView.etPwd.getText().toString())
                }

                // Updates the cache keyed by loginName. For list [a, b], logging in as b replaces
                // index 1 in place, while logging in as c appends at index 2, so this path never
                // adds a duplicate name.
                val list = AppInfo.getLoginCaches() ?: ArrayList()
                val pos = list.indexOfFirst { item ->
                    item.loginName == bindingView.etAccount.getText().toString()
                }

                if (pos != -1) {
                    val item = LoginCacheBean(
                        bindingView.address.getText().toString(),
                        bindingView.etAccount.getText().toString(),
                        if (AppInfo.isRememberPwd()) bindingView.etPwd.getText().toString() else "",
                        AppInfo.isRememberPwd()
                    )
                    list[pos] = item
                } else {
                    list.add(
                        LoginCacheBean(
                            bindingView.address.getText().toString(),
                            bindingView.etAccount.getText().toString(),
                            if (AppInfo.isRememberPwd()) bindingView.etPwd.getText().toString() else "",
                            AppInfo.isRememberPwd()
                        )
                    )
                }

                // The updated list is saved so that initData and the account popup show it next
                // time.
                AppInfo.setLoginCaches(list)

                withContext(Dispatchers.Main) {
                    dismissProgressDialog()
                }

                AppInfo.setAddress(bindingView.address.getText().toString())

                // Opens the main screen only after the user, account, password, caches and address
                // have been saved.
                baseStartActivity(MainActivity::class.java, true)
        }}
    }

    override fun initView(savedInstanceState: Bundle?) {
        // Clears the previous session and closes the trade socket, so reaching this screen always
        // starts with no logged-in user.
        AppInfo.clearUser()
        AccountDataManager.clear()
        TradeDataManager.clear()

        TradeWebSocketClient.getInstance().disconnect()

        bindingView.tvTitle.setText(getString(R.string.N3))

        bindingView.apply {
            tvSelectCompany.setOnClickListener(this@LoginActivity)
            tvOpenAccount.setOnClickListener(this@LoginActivity)
            tvForgetPwd.setOnClickListener(this@LoginActivity)
            btnLogin.setOnClickListener(this@LoginActivity)
            ivCaptcha.setOnClickListener(this@LoginActivity)
            cbRememberPwd.setOnCheckedChangeListener(this@LoginActivity)

            address.setText(AppInfo.getAddress())
            etAccount.setText(AppInfo.getAccount())
            // The password is filled in only when remember is on. Checking the box re-saves the
            // password that was just put into etPwd.
            if (AppInfo.isRememberPwd()) {
                etPwd.setText(AppInfo.getPassword())
                cbRememberPwd.isChecked = true
            }

            btnService.setOnClickListener { ServiceUtils.openService() }

            // Each tap gives the popup's list a max-height layout manager and the shared adapter,
            // then shows it below accountList on a transparent background.
            accountList.setOnClickListener {
                popWindow.setOutSideTouchable(false)
                popWindow.contentView.findViewById<RecyclerView>(R.id.F6).apply {
                    layoutManager = IPOMaxHeightLinearLayoutManager(this@LoginActivity)
                    adapter = this@LoginActivity.adapter
                }

                popWindow
                    .linkTo(bindingView.accountList)
                    .setPopupGravity(
                        BasePopupWindow.GravityMode.RELATIVE_TO_ANCHOR,
                        Gravity.BOTTOM
                    )
                    .setBackground(android.R.color.transparent)
                    .showPopupWindow(bindingView.accountList)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only result code 111 with data changes the address field, taking it from the "name"
        // extra.
        if (resultCode == 111 && data != null) {
            val name = data.getStringExtra("name")

            bindingView.address.setText(name)
        }
    }

    /**
     * The password is captured as it is typed when the box is ticked; a successful login() later
     * overwrites it with the current etPwd text.
     */
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        if (isChecked) {
            AppInfo.setRememberPwd(true)
            AppInfo.setPassword(bindingView.etPwd.getText().toString())
        } else {
            AppInfo.setRememberPwd(false)
            AppInfo.setPassword("")
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            // Opens the company chooser with request code 111, and the chosen name comes back
            // through onActivityResult.
            R.id.K6 -> baseStartActivityForResult(ChooseCompanyActivity::class.java, 111)
            R.id.L2 -> FormatUtils.showToast(getString(R.string.L4))
            // Checks run in order: address, then account and password, then captcha. The first
            // empty field shows its toast and stops. Otherwise the attempt is logged under the
            // typed account before login() is called.
            R.id.V4 -> {
                if (bindingView.address.getText().isBlank()) {
                    FormatUtils.showToast(getString(R.string.e3))
                    return
                }

                if (
                    bindingView.etAccount.getText().isBlank()
                    || bindingView.etPwd.getText().isBlank()
                ) {
                    FormatUtils.showToast(getString(R.string.l9))
                    return
                }

                if (bindingView.imageCaptcha.getText().isBlank()) {
                    FormatUtils.showToast(getString(R.string.C7))
                    return
                }

                val logBean = TradeLogBean.LogBean(0).apply {
                    account = bindingView.etAccount.getText().toString()
                    content = getString(R.string.m3)
                    time = DateUtils.currentTime
                }

                TradeLogManager.addLog(
                    bindingView.etAccount.getText().toString(),
                    TradeLogBean(
                        DateUtils.currentDate, logBean)
                )

                login()
            }
            // Opens the stored link URL with an ACTION_VIEW intent.
            R.id.q6 -> {
                val url = PriceModeStore.getLinkUrl()
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                startActivity(intent)
            }

            // Tapping the captcha image requests a new one, which replaces imageId.
            R.id.j3 -> loadCaptcha()
        }
    }

    /**
     * Bound to the main looper, so the warning runnable always shows its toasts on the UI thread.
     */
    val handler = Handler(Looper.getMainLooper())

    /**
     * Counts the time warnings shown in the current round; onResume sets it back to 0.
     */
    var failCount = 0

    // Repeats the time-skew warning up to three times
    private val runnable = object : Runnable {
        // Trace: first run shows a toast and sets the count to 1, then reposts after 2500 ms; the
        // count reaches 2 and reposts again; at 3 it stops. That gives three toasts over about
        // five seconds.
        override fun run() {
            FormatUtils.showToast(getString(R.string.a) + getString(R.string.w2))
            failCount += 1
            if (failCount < 3){
                handler.postDelayed(this, 2500)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // The counter is reset before checkTimeSkew so that every resume can show all three
        // warnings.
        failCount = 0
        checkTimeSkew()
        // Reloading on every resume gives a fresh image and imageId each time the screen comes
        // back.
        loadCaptcha()
    }

    fun ImageView.loadBase64Image(base64String: String) {

        // Drops everything up to the first comma, so "data:image/png;base64,AAAA" becomes "AAAA".
        // A string with no comma is kept whole.
        val base64 = base64String.substringAfter(",", base64String)

        val decodedBytes = Base64.decode(base64, Base64.DEFAULT)

        // Glide loads the decoded bytes with full disk caching and FillSpaceTransform into this
        // ImageView.
        Glide.with(this.context)
            .load(decodedBytes)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .transform(FillSpaceTransform())
            .into(this)
    }

}
