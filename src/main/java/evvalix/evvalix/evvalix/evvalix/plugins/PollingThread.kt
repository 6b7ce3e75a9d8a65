package evvalix.evvalix.evvalix.evvalix.plugins

class PollingThread internal constructor(private val owner: AdsBridge) : Thread() {
    override fun run() {
        // 每秒累计一次计时，会话结束后退出
        while (true) {
            sleep(1000)
            if (owner.adSessionActive) {
                if (owner.adTimerRunning) {
                    owner.adElapsedTime++
                }
            } else {
                break
            }
        }
    }

}
