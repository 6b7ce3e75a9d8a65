/*
 * Lets activity plugins call back into the Cocos2d-x JavaScript runtime. sendToJs escapes the JSON
 * text and evaluates kms.plugins.<funName>.<callbackName>('<json>') on the GL thread, and it logs
 * under funName if scheduling the call throws.
 */
package evvalix.evvalix.evvalix.evvalix.plugins

import android.util.Log
import app.bridge.plugin.core.api.activity.ActivityPlugin
import org.cocos2dx.lib.Cocos2dxHelper
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge

abstract class BaseJsBridge : ActivityPlugin() {

    fun sendToJs(funName: String, callbackName: String, jsonString: String) {
        try {
            Cocos2dxHelper.runOnGLThread { // 切换到 GL 线程
                // 转义反斜杠、单引号和换行，避免拼接进 JS 单引号字符串时被截断或注入
                val escapedJson = jsonString.replace("\\", "\\\\").replace("'", "\\'")
                    .replace("\n", "\\n").replace("\r", "\\r")
                // For example, pay, done and {"a":"it's"} evaluate
                // kms.plugins.pay.done('{"a":"it\'s"}').
                var jsCallString = "kms.plugins.$funName.$callbackName('$escapedJson')"
                Cocos2dxJavascriptJavaBridge.evalString(jsCallString)
            }

        } catch (e: Exception) {
            Log.e(funName, e.toString() + "")
        }
    }
}
