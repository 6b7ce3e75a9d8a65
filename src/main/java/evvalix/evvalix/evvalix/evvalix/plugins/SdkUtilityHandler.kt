/*
 * Gives JavaScript-facing helpers that need the host activity: opening the game's store page, a
 * mail composer, an in-app web view and review prompts, plus reading the package name, the SPM
 * meta-data and the analytics plugin names. attachActivity must run first, because the activity
 * field is lateinit and the helpers reach it through getActivity(); it also pushes a non-empty SPM
 * into ComponentService. Most failures are logged or printed and swallowed, and the string getters
 * return an empty string. Review prompts go through the xsdk AgentManger user plugins by
 * reflection.
 */
package evvalix.evvalix.evvalix.evvalix.plugins

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.net.Uri
import android.util.Log
import com.rentatro.kms.component.ComponentService
import com.belsalix.xsdk.AgentManger
import com.belsalix.xsdk.InterfaceAnalytics
import com.belsalix.xsdk.InterfaceUser
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import java.util.Hashtable
import java.util.Locale
import org.json.JSONArray
import org.json.JSONObject

class SdkUtilityHandler : BaseJsBridge() {
    /**
     * Set by attachActivity. Reading it earlier throws, so getActivity never actually returns null.
     */
    private lateinit var activity: Activity
    override fun attachActivity(activity: Activity) {
        // The activity is stored before getSpm runs because getSpm reads the package manager
        // through it.
        this.activity = activity
        // 确保 componentService 有spm
        if (this.getSpm() != "") ComponentService.getInstance().setSpm(this.getSpm())
    }

    override fun onPause() {}

    override fun onRestart() {}

    override fun onResume() {}

    override fun onStop() {}

    override fun onNewIntent(intent: Intent) {}

    override fun onDestroy() {}

    override fun onActivityResult(requestCode: Int?, resultCode: Int?, data: Intent?) {}

    fun getActivity(): Activity? {
        return activity
    }

    /**
     * Play channels (google, googleplay or empty) open the market URI and fall back to the Play
     * web page when no app handles it. Other channels launch only if their mapped store is
     * installed and resolves the market URI.
     */
    fun openStore(channel: String) {
        // 通用包名
        var targetPkg = ""

        if (channel == "google" || channel == "googleplay" || channel == "") {
            val packageName = this.getAppPackageName()
            try {
                getActivity()!!.startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=$packageName")
                    )
                )
            } catch (e: ActivityNotFoundException) {
                getActivity()!!.startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse(
                            "https://play.google.com/store/apps/details?id=$packageName"
                        )
                    )
                )
            }
            return
        }

        // An unknown channel leaves targetPkg empty, and a resolved package name never matches
        // that, so nothing is launched.
        when (channel) {
            "meizu" -> targetPkg = "com.meizu.mstore"
            "vivo" -> targetPkg = "com.bbk.appstore"
            "oppo" -> targetPkg = "com.oppo.market"
            "xiaomi" -> targetPkg = "com.xiaomi.market"
            "huawei" -> targetPkg = "com.huawei.appmarket"
            "taptap" -> targetPkg = "com.taptap"
        }

        try {
            val packageName = this.getAppPackageName()
            val uri = Uri.parse("market://details?id=$packageName")
            val intent = Intent(Intent.ACTION_VIEW, uri)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            val infos =
                getActivity()!!.packageManager.queryIntentActivities(intent, 0)
            val it: Iterator<ResolveInfo> = infos.iterator()
            while (it.hasNext()) {
                val info = it.next()
                val pkgName = info.activityInfo.packageName
                // The resolved package name is lowercased before it is compared with the lowercase
                // table entries, and only the first match is started, with its component set
                // explicitly.
                if (pkgName.lowercase(Locale.getDefault()) == targetPkg) {
                    val storeIntent = Intent(Intent.ACTION_VIEW, uri)
                    storeIntent.component = ComponentName(pkgName, info.activityInfo.name)
                    getActivity()!!.startActivity(storeIntent)
                    break
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The version name serves as both the subject and the chooser title, and any exception, such
     * as a failed package lookup, is only logged.
     */
    fun openMail(email: String) {
        try {
            val info = getActivity()!!.packageManager.getPackageInfo(this.getAppPackageName(), 0)
            val versionName = info.versionName

            var intent = Intent(Intent.ACTION_SENDTO)
            intent.data = Uri.parse("mailto:$email")
            intent.putExtra(Intent.EXTRA_SUBJECT, versionName) //标题固定：版本号
            getActivity()!!.startActivity(Intent.createChooser(intent, versionName));
        } catch (e: Exception) {
            Log.d("openMail", e.toString())
        }
    }

    /**
     * Returns an empty string rather than null when the lookup throws, including when the lateinit
     * activity has not been attached yet.
     */
    fun getAppPackageName(): String {
        var packageName = ""
        try {
            packageName = getActivity()!!.packageName
        } catch (e: Exception) {
            Log.d("getPackageName", e.toString())
        }
        return packageName
    }

    /**
     * Reads the SPM entry from the application's manifest meta-data. If the app has no meta-data
     * bundle or any lookup throws, the result is an empty string.
     */
    fun getSpm(): String {
        var ai: ApplicationInfo
        try {
            ai = getActivity()!!.packageManager.getApplicationInfo(
                getAppPackageName(),
                PackageManager.GET_META_DATA
            )
            var spm = ai.metaData.get("SPM");
            return spm.toString()
        } catch (e: Exception) {
            return ""
        }
    }

    fun openWebView(url: String) {
        // 确保在主线程中执行 WebView 操作
        getActivity()?.runOnUiThread {
            // 调用 ComponentService 封装的 WebView 方法
            ComponentService.getInstance().openWebView(url)
        }
    }

    /**
     * Builds {"count": n, "pluginNames": [...]} from the analytics table's keys in the table's
     * iteration order. For example, plugins a and b give count 2 and both names. If an exception
     * occurs before the puts, the result is {}.
     */
    fun getAnalyticsPluginNames(): String {
        val call = JSONObject()
        try {
            val agentManger: AgentManger = AgentManger.getInstance()
            val analyticsPlugins: Hashtable<String, InterfaceAnalytics> =
                agentManger.analyticsPlugins
            // 统计插件数目
            val count = analyticsPlugins.size

            // 获取插件名称
            val pluginNames = JSONArray()

            // 获取集合中所有的键值对
            val entries: Iterator<*> = analyticsPlugins.entries.iterator()
            // 遍历集合
            while (entries.hasNext()) {
                val entry = entries.next() as Map.Entry<*, *>
                // 使用对应方法来获取 Hashtable 中的键和值
                val key = entry.key as String
                val value = entry.value as InterfaceAnalytics
                pluginNames.put(key)
            }

            call.put("count", count)
            call.put("pluginNames", pluginNames)
        } catch (e: Exception) {
            Log.d("getAnalyticsPluginNames", e.toString())
        }

        return call.toString()
    }

    /**
     * Only plugins that report support for gotoReview are called. getDeclaredMethod finds a
     * no-argument gotoReview declared on the plugin's own runtime class, not an inherited one, and
     * reflection errors are printed, not rethrown.
     */
    fun callGotoReview(user :InterfaceUser){
        // 反射调用 XSDK gotoReview 接口
        if(user.isSupportFunction("gotoReview")){
            try {
                val m: Method = user.javaClass.getDeclaredMethod("gotoReview")
                m.invoke(user)
            } catch (e: NoSuchMethodException) {
                e.printStackTrace()
            } catch (e: IllegalAccessException) {
                e.printStackTrace()
            } catch (e: InvocationTargetException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * An empty xsdkName asks every registered user plugin for its review prompt. Any other name
     * targets that plugin alone and does nothing when it is not registered.
     */
    fun gotoReview(xsdkName: String) {
        val agentManger: AgentManger = AgentManger.getInstance()
        val users: Hashtable<String, InterfaceUser> =
            agentManger.userPlugins
        if(xsdkName == ""){
            for ((key, user) in users) {
                this.callGotoReview(user)
            }
        }else{
            val user: InterfaceUser? = users.get(xsdkName)
            if (user != null) {
                this.callGotoReview(user)
            }
        }
    }

}
