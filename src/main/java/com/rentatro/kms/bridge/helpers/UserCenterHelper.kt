/*
 * Forwards user-center requests. openUserCenter hands the raw string to the "userCenter" handler,
 * and useRedemptionCode passes a code and password to ComponentService. Both look up the handler
 * outside any try, so a missing "userCenter" entry throws to the caller.
 */
package com.rentatro.kms.bridge.helpers

import android.util.Log
import com.rentatro.kms.bridge.PluginManager
import com.rentatro.kms.component.ComponentService
import evvalix.evvalix.evvalix.evvalix.plugins.UserCenterHandler
import org.json.JSONObject

object UserCenterHelper {
    @JvmStatic
    fun openUserCenter(params: String): String {
        PluginManager.instance
        val userCenter = PluginManager.plugins?.get("userCenter") as UserCenterHandler
        userCenter.openUserCenter(params)
        return ""
    }

    @JvmStatic
    fun useRedemptionCode(params: String): String {
        PluginManager.instance
        val userCenter = PluginManager.plugins?.get("userCenter") as UserCenterHandler
        try {
            val jsonObject = JSONObject(params)
            // Both "code" and "password" are required. A missing key or bad JSON is logged at
            // error level, and nothing is redeemed.
            val code = jsonObject.getString("code")
            val password = jsonObject.getString("password")
            ComponentService.getInstance().useRedemptionCode(code, password)
        } catch (exception: Exception) {
            Log.e("useRedemptionCode", exception.toString())
        }
        return ""
    }
}
