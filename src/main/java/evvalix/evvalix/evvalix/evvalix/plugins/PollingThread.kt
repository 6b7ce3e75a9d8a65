/*
 * Counts seconds for an AdsBridge: once a second it increments adElapsedTime while adTimerRunning
 * is set. It stops once the session ends or another thread replaces it as pollingThread.
 */
package evvalix.evvalix.evvalix.evvalix.plugins

class PollingThread internal constructor(private val owner: AdsBridge) : Thread() {
    override fun run() {
        // 每秒累计一次计时，会话结束或新会话开始后退出
        while (true) {
            sleep(1000)
            if (owner.adSessionActive && owner.pollingThread === this) {
                if (owner.adTimerRunning) {
                    owner.adElapsedTime++
                }
            } else {
                break
            }
        }
    }

}
