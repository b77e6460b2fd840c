package app.listeners

import android.os.Process
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kr.co.zenlator.m.SettingActivity

// Wipes the app data off the main thread, then closes all activities and ends the process
suspend fun SettingActivity.resetApp() {
  val result = withContext(Dispatchers.IO) {
    clearAppData()
  }
  // clearAppData always returns true, so this branch always runs.
  if (result) {
    finishAffinity()
    Process.killProcess(Process.myPid())
  }
}
