/*
 * Shows one mod's image, name and descriptions, picked by an index from the arguments, and lets
 * the user download its file or open a developer page. onCreate reads the index and the download
 * URL before onViewCreated uses the same index to fill the views. The download button goes through
 * ModClickListener, which on API 23 and later first asks for write storage permission. If the user
 * grants it, onRequestPermissionsResult starts the download with the URL stored in the fragment.
 * startDownload queues the request and registers a completion receiver once, and onDestroy
 * unregisters that receiver.
 */
package app.mods.ui

import android.app.DownloadManager
import android.content.ActivityNotFoundException
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.util.Log
import android.view.Gravity
import android.view.View
import android.webkit.URLUtil
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.bedwars.koaldmods.ModData
import com.bedwars.koaldmods.R

/**
 * Shows a centred toast for a string resource. The fragment argument supplies the context, so that
 * fragment must be attached to an activity for the cast to succeed.
 */
fun ModFragment.showToast(fragment: ModFragment, message: Int, duration: Int = Toast.LENGTH_LONG) {
    val toast = Toast.makeText(fragment.activity as Context, message, duration)
    toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0)
    toast.show()
}

class ModFragment : Fragment(R.layout.mod_frag) { // The mod index is passed in the arguments bundle as "arg mod index"

    /**
     * Set again on each startDownload call; being lateinit, it throws if read before the first
     * download.
     */
    lateinit var downloader: DownloadManager
    var modIndex: Int = 0

    /**
     * Joined to the file name guessed from the URL, so files land under this subfolder of the
     * public Downloads directory.
     */
    private val downloadPath = "/games/com.mojang/"
    /**
     * Matches the code passed to requestPermissions, so onRequestPermissionsResult can tell its
     * own request apart from others.
     */
    private val permissionRequestCode: Int = 12
    /**
     * Keeps the receiver registered at most once and tells onDestroy whether there is anything to
     * unregister.
     */
    private var receiverRegistered = false
    private val downloadReceiver: BroadcastReceiver = object: BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            showToast(this@ModFragment, R.string.message_download)
        }
    }

    /**
     * Held in the fragment so the permission callback can start the same download after the user
     * answers.
     */
    lateinit var downloadUrl: String
    var developerUrl = "https://play.google.com/store/apps/developer?id=Sample+Dev"

    /**
     * Index 0 handles the download button and index 1 the developer page button; any other index
     * throws.
     */
    class ModClickListener(private val index: Int, private val owner: ModFragment): View.OnClickListener {
        override fun onClick(view: View?) {
            when (index) {
                0 -> {
                    // Below API 23 this check is skipped and the download starts at once.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                        && ContextCompat.checkSelfPermission(owner.requireActivity(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        // No download starts here; it continues in onRequestPermissionsResult only
                        // if the permission is granted.
                        owner.requestPermissions(
                            arrayOf(android.Manifest.permission.WRITE_EXTERNAL_STORAGE),
                            owner.permissionRequestCode
                        )
                    } else owner.startDownload(owner.downloadUrl)
                }
                1 -> {
                    // ACTION_VIEW needs an installed app that can open the URL; without one, the
                    // exception is caught and a toast and a log entry are shown instead.
                    try {
                        owner.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(owner.developerUrl)))
                    } catch (e: ActivityNotFoundException) {
                        owner.showToast(owner, R.string.error_url_opening)
                        Log.e("Mod Fragment", "CANNOT OPEN URL: NO APPS, " + e.localizedMessage)
                    }
                }
                else -> throw NullPointerException()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Missing arguments fall back to index 0. The index must lie within every ModData array
        // used here, or indexing throws.
        modIndex = arguments?.getInt("arg mod index") ?: 0
        downloadUrl = ModData.downloadUrls[modIndex]
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        // Results for other request codes are ignored.
        if (requestCode == permissionRequestCode) {
            // An interrupted request delivers empty results
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                startDownload(downloadUrl)
            else showToast(this, R.string.error_permission)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        requireView().findViewById<ImageView>(Ids.modImageView).setImageResource(ModData.modImages[modIndex])
        requireView().findViewById<TextView>(Ids.modTextView).setText(ModData.modNames[modIndex])
        // Both buttons share one listener class, told apart by the index passed in.
        requireView().findViewById<Button>(Ids.buttonDownload).setOnClickListener(ModClickListener(0, this))
        requireView().findViewById<Button>(Ids.buttonOtherMods).setOnClickListener(ModClickListener(1, this))

        requireView().findViewById<TextView>(Ids.modTextView).text = requireContext().resources.getString(ModData.modDescriptions[modIndex])
        requireView().findViewById<TextView>(Ids.modFullTextView).text = requireContext().resources.getString(ModData.modFullDescriptions[modIndex])
        requireView().findViewById<ImageView>(Ids.modImageView).setImageResource(ModData.modPreviewImages[modIndex])
    }

    fun startDownload(url: String) {
        // The system service is fetched again on each call; the cast needs the fragment to be
        // attached to an activity.
        downloader = activity?.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        // For example, a URL ending in /pack.mcpack targets Download/games/com.mojang/pack.mcpack,
        // and the download may use either Wi-Fi or mobile data.
        val request: DownloadManager.Request = DownloadManager.Request(Uri.parse(url))
            .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, downloadPath + URLUtil.guessFileName(url, null, null))
            .setAllowedNetworkTypes(
                DownloadManager.Request.NETWORK_WIFI
                        or DownloadManager.Request.NETWORK_MOBILE
            )
            .setTitle("")
        // Lets the media scanner index the file once it is finished.
        request.allowScanningByMediaScanner()
        // Hands the download to the system service; the fragment does not wait for it to finish.
        downloader.enqueue(request)
        // Registered once, until onDestroy. The receiver does not check the download id, so any
        // completed download shows the toast.
        if (!receiverRegistered) {
            activity?.registerReceiver(downloadReceiver, IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE))
            receiverRegistered = true
        }
    }

    override fun onDestroy() {
        // Unregisters only if startDownload registered the receiver, because unregistering an
        // unknown receiver throws.
        if (receiverRegistered) activity?.unregisterReceiver(downloadReceiver)
        super.onDestroy()
    }
}
