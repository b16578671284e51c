/*
 * Persists trading settings under Hawk keys and supplies a default for any missing key.
 */
package com.peltalix.www.app

import com.orhanobut.hawk.Hawk
import com.peltalix.www.R
import com.peltalix.www.bean.CompanyBean

/**
 * Trading settings kept in Hawk: the chosen company's server and link page, the server list and
 * time, the order price mode and the fingerprint login switch. The two server addresses default
 * to the settings in res/values/settings.xml.
 */
object PriceModeStore {
    /**
     * Reads a string from the app context, so it needs MyApplication.onCreate to have run.
     */
    fun getServerListUrl(): String =
        Hawk.get("serverListUrl", MyApplication.getAppContext().getString(R.string.server_list_url))

    /**
     * Until a company is chosen, this falls back to the server-list address, so both API types
     * reach the same host.
     */
    fun getServerUrl(): String = Hawk.get("serverUrl", getServerListUrl())

    fun setServerUrl(url: String) = Hawk.put("serverUrl", url)

    fun getLinkUrl(): String = Hawk.get("linkUrl", "")

    fun setLinkUrl(url: String) = Hawk.put("linkUrl", url)

    fun getServerList(): List<CompanyBean> = Hawk.get("serverList", ArrayList())

    fun setServerList(list: List<CompanyBean>) = Hawk.put("serverList", list)

    fun getServerTime(): String = Hawk.get("serverTime", "")

    fun setServerTime(time: String) = Hawk.put("serverTime", time)

    fun getPriceMode(): Int = Hawk.get("priceMode", 0)

    fun setPriceMode(mode: Int) = Hawk.put("priceMode", mode)

    /**
     * Only read here; nothing in this object sets it.
     */
    fun isFingerprintEnabled(): Boolean = Hawk.get("fingerprintEnabled", false)
}
