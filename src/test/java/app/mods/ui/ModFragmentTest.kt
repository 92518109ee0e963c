/*
 * Robolectric tests drive the mod page through the real activity: they launch the list, tap a free
 * row, then click the page's buttons. They check what reached the shadowed DownloadManager, the
 * permission request, started intents and toasts. openPage builds on the list test's launch and
 * tapRow, and click idles the main looper after each tap so posted work finishes first.
 * downloadAnswering feeds a chosen permission result back through onRequestPermissionsResult.
 */
package app.mods.ui

import android.Manifest
import android.app.DownloadManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.widget.Button
import com.bedwars.koaldmods.ActiMod
import com.bedwars.koaldmods.ModData
import com.bedwars.koaldmods.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ModFragmentTest {

    /**
     * Index of the first mod not marked rewarded, so tapping its row opens the page with no
     * dialog. With the current table that is 0.
     */
    private val index = firstMod(locked = false)

    private fun openPage(): ActiMod = launch().also { tapRow(it, index) }

    private fun click(activity: ActiMod, button: Int) {
        activity.findViewById<Button>(button).performClick()
        // Idling the main looper runs pending fragment transactions and posted callbacks before
        // the assertions read any state.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun downloads(activity: ActiMod) = shadowOf(activity.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager)

    /** Taps Download without the permission, then answers the request with these results. */
    private fun downloadAnswering(vararg results: Int): ActiMod {
        val activity = openPage()
        click(activity, R.id.buttonDownload)
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), request.requestedPermissions.toList())
        // An empty results array stands for an interrupted request, which Android reports with
        // empty permissions and results. Any given result is paired with the requested permission.
        val permissions = if (results.isEmpty()) arrayOf() else request.requestedPermissions
        activity.onRequestPermissionsResult(request.requestCode, permissions, results)
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    @Test
    fun grantedDownloadEnqueuesTheModUrlAndToastsOnCompletion() {
        val activity = downloadAnswering(PackageManager.PERMISSION_GRANTED)
        assertEquals(1, downloads(activity).requestCount)
        val request = shadowOf(downloads(activity).getRequest(0))
        assertEquals(Uri.parse(ModData.downloadUrls[index]), request.uri)
        val destination = request.destination.path!!
        assertTrue(destination, destination.contains("/${Environment.DIRECTORY_DOWNLOADS}/"))
        // The file must land in games/com.mojang under the public Downloads folder, named after
        // the URL's last segment; for the first URL that is red.mcaddon.
        assertTrue(destination, destination.endsWith("/games/com.mojang/" + Uri.parse(ModData.downloadUrls[index]).lastPathSegment))
        assertEquals(DownloadManager.Request.NETWORK_WIFI or DownloadManager.Request.NETWORK_MOBILE, request.allowedNetworkTypes)

        // No download id is put on this broadcast, yet the page must still show its completion
        // message.
        activity.sendBroadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(activity.getString(R.string.message_download), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun downloadStartsAtOnceWhenThePermissionIsHeld() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val activity = openPage()
        click(activity, R.id.buttonDownload)
        // No permission request at all shows that the held-permission path goes straight to the
        // enqueue.
        assertNull(shadowOf(activity).lastRequestedPermission)
        assertEquals(Uri.parse(ModData.downloadUrls[index]), shadowOf(downloads(activity).getRequest(0)).uri)
    }

    @Test
    fun completionToastsOnceAndNotAfterThePageCloses() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val activity = openPage()
        click(activity, R.id.buttonDownload)
        // Two clicks followed by one broadcast must give exactly one toast, so repeated clicks may
        // not multiply the completion message.
        click(activity, R.id.buttonDownload)
        activity.sendBroadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, ShadowToast.shownToastCount())

        // After Back pops the page, a further broadcast must show nothing, which checks that the
        // page stops listening once it closes.
        activity.onBackPressedDispatcher.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        activity.sendBroadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, ShadowToast.shownToastCount())
    }

    @Test
    fun refusedOrInterruptedRequestToastsTheError() {
        // Runs both a denial and an interrupted request; each must enqueue nothing and toast the
        // permission error.
        for (activity in listOf(downloadAnswering(PackageManager.PERMISSION_DENIED), downloadAnswering())) {
            assertEquals(0, downloads(activity).requestCount)
            assertEquals(activity.getString(R.string.error_permission), ShadowToast.getTextOfLatestToast())
        }
    }

    @Test
    fun otherModsOpensTheDeveloperPage() {
        val activity = openPage()
        click(activity, R.id.buttonOtherMods)
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        // A fresh ModFragment is built here only to read its developerUrl property.
        assertEquals(Uri.parse(ModFragment().developerUrl), intent.data)
    }

    @Test
    fun otherModsWithNoAppToastsTheError() {
        val activity = openPage()
        // checkActivities(true) makes startActivity throw when no activity resolves the intent, so
        // the page's no-app path runs.
        shadowOf(activity.application).checkActivities(true)
        click(activity, R.id.buttonOtherMods)
        assertNull(shadowOf(activity).nextStartedActivity)
        assertEquals(activity.getString(R.string.error_url_opening), ShadowToast.getTextOfLatestToast())
    }
}
