/*
 * Holds a camera permission request under a fixed code; the owning activity must call
 * requestPermission and then pass its own onRequestPermissionsResult through here for onGranted to
 * run.
 */
package g3.module.homeskyphoto

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager

import androidx.core.app.ActivityCompat

/**
 * Asks for the camera permission and runs onGranted when that request comes back fully granted.
 */
class PermissionApp(activity: Activity, private val onGranted: () -> Unit) {
    private val requestCode = 1001

    fun requestPermission(activity: Activity) {
        ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.CAMERA), requestCode)
    }

    fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray,
        activity: Activity
    ) {
        // An empty result array, which Android gives for an interrupted request, counts as not
        // granted.
        if (requestCode == this.requestCode && grantResults.isNotEmpty() &&
            grantResults.all { it == PackageManager.PERMISSION_GRANTED }
        ) {
            onGranted()
        }
    }
}
