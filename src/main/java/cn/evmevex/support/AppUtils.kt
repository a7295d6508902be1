/*
 * Finds this process's name by matching its pid among the ActivityManager's running processes.
 */
package cn.evmevex.support

import android.app.ActivityManager
import android.content.Context
import android.os.Process

object AppUtils {

    /**
     * 获取当前进程名称
     *
     * @return the name of this process's entry among the running processes, "" when none matches
     */
    @JvmStatic
    fun getProcessName(context: Context): String {
        val pid = Process.myPid()
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // A null process list counts the same as no match.
        return activityManager.runningAppProcesses?.firstOrNull { it.pid == pid }?.processName ?: ""
    }
}
