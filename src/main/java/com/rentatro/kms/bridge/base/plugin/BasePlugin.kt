/*
 * Base class for plugins that push messages from Java to the Cocos JavaScript side. invokeCallback
 * escapes a JSON string, builds a call to kms.plugins.<funName>.<callbackName>, and evaluates it
 * on the GL thread.
 */
package com.rentatro.kms.bridge.base.plugin

import android.util.Log
import org.cocos2dx.lib.Cocos2dxHelper
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge

//插件类扩展此类，当java层主动想要给js层发送消息时，调用invokeCallback这个函数
open class BasePlugin(val pluginName: String, val functionName: String, val message: String) {

    fun invokeCallback(funName: String,callbackName: String, jsonString: String) {
        try {
            Cocos2dxHelper.runOnGLThread {
                //转义后放入单引号的js字符串中
                val escaped = jsonString.replace("\\", "\\\\").replace("'", "\\'")
                    .replace("\n", "\\n").replace("\r", "\\r")
                // Example: funName "ads", callbackName "onLoad" and text it's give
                // kms.plugins.ads.onLoad('it\'s').
                val js= String.format("kms.plugins.%s.%s('%s')", funName, callbackName, escaped)
                Cocos2dxJavascriptJavaBridge.evalString(js)
            }
        }catch (e: Exception){
            Log.e(funName, "${e}");
        }
    }
}
