/*
 * Turns the SDK's component callbacks into JSON messages for the game-side plugins. Each callback
 * looks up its plugin in PluginManager.plugins by a fixed key ("pay", "auth", "remote",
 * "userCenter" or "appManager") and sends a small result object through it. Most results carry
 * "state", 0 for success and 1 for failure, plus "msg", "code" or "data". Pay results go out as a
 * JSON string through sendResult, while the others hand the JSONObject itself to sendMessage or
 * sendMessageText.
 */
package evvalix.evvalix.evvalix.evvalix

import android.util.Log

import com.rentatro.kms.bridge.PluginManager
import com.rentatro.kms.component.ComponentCallback
import com.rentatro.kms.component.ComponentService
import com.rentatro.kms.component.Downloader
import com.rentatro.kms.component.NetSpeed

import evvalix.evvalix.evvalix.evvalix.plugins.AppBridge
import evvalix.evvalix.evvalix.evvalix.plugins.EventPlugin
import evvalix.evvalix.evvalix.evvalix.plugins.PayPlugin
import evvalix.evvalix.evvalix.evvalix.plugins.QueuedMessageHandler
import evvalix.evvalix.evvalix.evvalix.plugins.UserCenterHandler

import org.json.JSONArray
import org.json.JSONObject

/**
 * Every plugin lookup is an unchecked `as` cast made before any try block. If the map is null or
 * the key is missing, the cast throws and the exception reaches the SDK caller, so each plugin
 * must be registered before its callbacks can fire.
 */
class ComponentCallbackHandler: ComponentCallback {


    /**
     * showComponent and closeComponent send nothing.
     */
    override fun showComponent() {

    }

    override fun closeComponent() {

    }

    override fun onPaySuccess() {
        // Both pay outcomes report on the same "payCallBack" channel, and only "state" tells them
        // apart.
        val payHandler = PluginManager.plugins?.get("pay") as PayPlugin
        try {
            val res = JSONObject()
            res.put("state",0)
            res.put("msg", "payCallBack")
            payHandler.sendResult("payCallBack",res.toString())
        } catch (e:Exception) {
            Log.e("KMSIAPPlugin", "" + e)
        }
    }

    /**
     * The numeric code is not forwarded. Only msg reaches the game, for example
     * {"state":1,"msg":"..."}.
     */
    override fun onPayFailed(code: Int, msg: String) {
        val payHandler = PluginManager.plugins?.get("pay") as PayPlugin
        try {
            val res = JSONObject()
            res.put("state",1)
            res.put("msg", msg)
            payHandler.sendResult("payCallBack",res.toString())
        } catch (e:Exception) {
            Log.e("KMSIAPPlugin", "" + e)
        }
    }

    /**
     * The token, logout, binding and share outcomes below are accepted and ignored, so the game
     * gets no message for them.
     */
    override fun onRefreshTokenSuccess(info: HashMap<*, *>?) {
    }


    override fun onRefreshTokenFailed( code: Int,msg: String) {
    }


    override fun onLogoutSuccess() {
    }


    override fun onLogoutFailed(msg: String) {
    }


    override fun onLoginSuccess(info: HashMap<*, *>?) {
        val eventPlugin = PluginManager.plugins?.get("auth") as EventPlugin
        try {
            // The SDK's info entries are copied, and then "state" is put over any "state" key that
            // info already had. For example, info {"uid":"7","state":"x"} becomes
            // {"uid":"7","state":0}.
            val loginData = org.json.JSONObject(info)
            loginData.put("state", 0)
            eventPlugin.sendMessage("login", "loginCallBack", loginData)
        } catch (e: Exception) {
            Log.e("KMSAuthPlugin", "" + e)
        }
        // The flag is set after the try block, so it still flips to true when building or sending
        // the message failed.
        eventPlugin.loggedIn = true
    }

    override fun onLoginFailed(code: Int, msg: String) {
        val eventPlugin = PluginManager.plugins?.get("auth") as EventPlugin
        try {
            val loginData = org.json.JSONObject()
            loginData.put("code", code)
            loginData.put("msg", msg)
            loginData.put("state", 1)
            eventPlugin.sendMessage("login", "loginCallBack", loginData)
        } catch (e: Exception) {
            Log.e("KMSAuthPlugin", "" + e)
        }
        // The flag is cleared after the try block, whatever the send outcome.
        eventPlugin.loggedIn = false
    }


    override fun onBindingSuccess(info: HashMap<*, *>?) {
    }


    override fun onBindingFailed(info: HashMap<*, *>?) {
    }


    override fun onUnbindingSuccess(info: HashMap<*, *>?) {
    }


    override fun onUnbindingFailed(info: HashMap<*, *>?) {
    }


    override fun onRealNameChecked(isSuccess: Boolean, info: HashMap<*, *>?) {
        val eventPlugin = PluginManager.plugins?.get("auth") as EventPlugin
        try {
            val json = JSONObject(info)
            // The Boolean is mapped to the same 0/1 state convention: true gives 0 and false gives
            // 1. The info entries are sent along under the "realNameCallBack" event.
            json.put("state",if (isSuccess) 0 else 1)
            eventPlugin.sendMessage("login", "realNameCallBack", json)
        } catch (e: Exception) {
            Log.e("KMSAuthPlugin", "" + e)
        }
    }

    override fun onShareSuccess() {
    }

    override fun onShareFailed(code: Int, msg: String) {
    }

    override fun onReplaceOrderSuccess() {
        // Replace-order results follow the payment pattern, but on their own
        // "replaceOrderCallBack" channel.
        val payHandler = PluginManager.plugins?.get("pay") as PayPlugin
        try {
            val res = JSONObject()
            res.put("state",0)
            res.put("msg", "replaceOrderCallBack")
            payHandler.sendResult("replaceOrderCallBack",res.toString())
        } catch (e:Exception) {
            Log.e("KMSIAPPlugin", "" + e)
        }
    }

    override fun onReplaceOrderFailed(code: Int, msg: String) {
        val payHandler = PluginManager.plugins?.get("pay") as PayPlugin
        try {
            val res = JSONObject()
            res.put("state",1)
            res.put("msg", msg)
            payHandler.sendResult("replaceOrderCallBack",res.toString())
        } catch (e:Exception) {
            Log.e("KMSIAPPlugin", "" + e)
        }
    }

    override fun onGetSubscriptionResult(isSuccess: Boolean, subInfo: MutableList<Any?>?) {
        val payHandler = PluginManager.plugins?.get("pay") as PayPlugin
        try {
            val res = JSONObject()
            if (!isSuccess) {
                res.put("state",1)
                // On failure the list goes under "msg", and on success it goes under "data". With
                // org.json, putting null removes the key, so a null list on failure sends just
                // {"state":1}.
                res.put("msg", subInfo?.let { JSONArray(it) })
            } else {
                res.put("state",0)
                res.put("data", subInfo?.let { JSONArray(it) })
            }
            payHandler.sendResult("subscriptionCallBack",res.toString())
        } catch (e:Exception) {
            Log.e("KMSIAPPlugin", "" + e)
        }
    }

    override fun onGetSKUSuccess(isSuccess: Boolean, data: String) {
        // The SKU string is sent as given, not parsed as JSON: under "data" when isSuccess is
        // true, under "msg" when it is false.
        val payHandler = PluginManager.plugins?.get("pay") as PayPlugin
        try {
            val res = JSONObject()
            if (!isSuccess) {
                res.put("state",1)
                res.put("msg", data)
            } else {
                res.put("state",0)
                res.put("data", data)
            }
            payHandler.sendResult("skuInfoCallBack",res.toString())
        } catch (e:Exception) {
            Log.e("KMSIAPPlugin", "" + e)
        }
    }

    override fun onRemoteConfigSuccess() {
        val remoteHandler = PluginManager.plugins?.get("remote") as QueuedMessageHandler
        // No try here, so a failing sendMessage propagates to the SDK caller.
        val data = org.json.JSONObject()
        data.put("state",0)
        remoteHandler.sendMessage("remote", "remoteCallback", data)
    }

    override fun onRemoteConfigFailed(msg: String) {
        val remoteHandler = PluginManager.plugins?.get("remote") as QueuedMessageHandler
        val data = org.json.JSONObject()
        data.put("state",1)
        // The failure code is always the constant 1, unlike onRedeemFailed, which forwards the
        // SDK's code.
        data.put("code", 1)
        data.put("msg", msg)
        remoteHandler.sendMessage("remote", "remoteCallback", data)
    }

    override fun onRedeemSuccess(info: String) {
        val bridge = PluginManager.plugins?.get("userCenter") as UserCenterHandler
        val data = org.json.JSONObject()
        data.put("state",0)
        data.put("info", info)
        bridge.sendMessage("userCenter", "redeemCallback", data)
    }

    override fun onRedeemFailed(code: Int, msg: String) {
        val bridge = PluginManager.plugins?.get("userCenter") as UserCenterHandler
        val data = org.json.JSONObject()
        data.put("state",1)
        // Redeem failures keep the caller's code, so the game receives, for example,
        // {"state":1,"code":5,"msg":"..."}.
        data.put("code", code)
        data.put("msg", msg)
        bridge.sendMessage("userCenter", "redeemCallback", data)
    }

    override fun onNoticeInfoCallBack(notice: HashMap<String, Any>?) {
        val bridge = PluginManager.plugins?.get("appManager") as AppBridge
        var data: JSONObject? = null
        try {
            // A null notice sends nothing at all, and this result goes through sendMessage rather
            // than sendMessageText.
            data = notice?.let { JSONObject(it) }
            if (data != null) {
                bridge.sendMessage("appManager", "noticeInfoCallBack", data)
            }
        } catch (e: java.lang.Exception) {
            Log.e("appManager:", "" + e)
        }

    }

    override fun onNoticeConfirmCallback() {
        val bridge = PluginManager.plugins?.get("appManager") as AppBridge
        // The confirmation carries no fields. Its arrival on "noticeConfirmCallback" is the whole
        // signal.
        bridge.sendMessageText("appManager", "noticeConfirmCallback", org.json.JSONObject())
    }

    override fun onCheckUpdate(data: HashMap<String, String>?) {
        val bridge = PluginManager.plugins?.get("appManager") as AppBridge
        try {
            // The update info map is forwarded with its keys unchanged and without a "state"
            // field. Any exception from building or sending is logged and dropped.
            bridge.sendMessageText("appManager", "checkCallBack", JSONObject(data))
        } catch (e: java.lang.Exception) {
            Log.e("appManager:", "" + e)
        }
    }

    override fun onAnnouncementsSuccess() {

        val bridge = PluginManager.plugins?.get("appManager") as AppBridge
        val data = org.json.JSONObject()
        data.put("state",0)
        // Announcements use sendMessage, as noticeInfoCallBack does, while the other appManager
        // results use sendMessageText.
        bridge.sendMessage("appManager", "remoteAnnouncementsCallback", data)
    }

    override fun onAnnouncementsFailed(msg: String) {
        val bridge = PluginManager.plugins?.get("appManager") as AppBridge
        val data = org.json.JSONObject()
        data.put("state",1)
        data.put("code", 1)
        data.put("msg", msg)
        bridge.sendMessage("appManager", "remoteAnnouncementsCallback", data)
    }

    override fun onNetSpeedCallback(state: Int, info: String) {
        val bridge = PluginManager.plugins?.get("appManager") as AppBridge
        // only the net speed result code is forwarded
        if (state == NetSpeed.NET_SPEED) {
            val success = org.json.JSONObject()
            // The speed is passed on as the string the SDK supplied, under the single key "speed".
            success.put("speed",info)
            bridge.sendMessageText("appManager", "speedCallBack", success)
        }
    }

    override fun onDownloaderCallback(state: Int, info: MutableMap<String, Any>?) {

        val bridge = PluginManager.plugins?.get("appManager") as AppBridge
        // only the download result code is forwarded
        if (state == Downloader.DOWNLOAD_RESULT) {
            val jsonObject = org.json.JSONObject()
            // The entries are copied one by one into a fresh object. A null info still sends an
            // empty object, as long as the state matches.
            info?.entries?.let { it ->
                for (entry in it) {
                    jsonObject.put(entry.key,entry.value)
                }
            }
            bridge.sendMessageText("appManager", "downloaderCallBack", jsonObject)

        }
    }

    override fun DeletionCallback(userId: String) {
        val userCenter = PluginManager.plugins?.get("userCenter") as UserCenterHandler
        // The service logout runs before the game is told. If it throws, no "deletionCallBack" is
        // sent.
        ComponentService.getInstance().logout()
        val data = org.json.JSONObject()
        data.put("userId",userId)
        userCenter.sendMessage("userCenter","deletionCallBack",data)
    }

    override fun LogoutCallback() {
        val userCenter = PluginManager.plugins?.get("userCenter") as UserCenterHandler
        // Logout is performed first, and then an empty object on "logoutCallBack" tells the game
        // that it happened.
        ComponentService.getInstance().logout()
        val data = org.json.JSONObject()
        userCenter.sendMessage("userCenter","logoutCallBack",data)
    }


}
