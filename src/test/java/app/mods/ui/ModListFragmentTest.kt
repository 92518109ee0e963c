/*
 * Robolectric tests for the list screen and the step from a row to the mod page, plus top-level
 * helpers that the page tests reuse. launcher starts ActiMod from the manifest's launch intent,
 * tapRow clicks a laid-out row and idles the main looper, and firstMod picks rows by their
 * rewarded flag. A free row must open the page at once. A locked row first shows a reward dialog:
 * its positive button opens the page, its negative button only closes it, and it must keep its mod
 * across activity recreation.
 */
package app.mods.ui

import android.content.DialogInterface
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.bedwars.koaldmods.ActiMod
import com.bedwars.koaldmods.ModData
import com.bedwars.koaldmods.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog

/** Starts the launcher activity that the manifest names, as Android starts it. */
fun launcher(): ActivityController<ActiMod> {
    val context = RuntimeEnvironment.getApplication()
    // The !! fails the test at once if the manifest gives the package no launch intent.
    val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
    // setup() runs create, start, post-create, resume and visible, so the list fragment is
    // attached and its rows are laid out before this returns.
    return Robolectric.buildActivity(ActiMod::class.java, intent).setup()
}

fun launch(): ActiMod = launcher().get()

fun tapRow(activity: ActiMod, index: Int) {
    // findViewHolderForAdapterPosition gives null for a row that is not laid out, so the index
    // must be on screen, or the !! fails the test.
    activity.findViewById<RecyclerView>(R.id.modItemsView).findViewHolderForAdapterPosition(index)!!.itemView.performClick()
    shadowOf(Looper.getMainLooper()).idle()
}

/**
 * Returns -1 when no mod has the asked flag, and tapRow would then find no row.
 */
fun firstMod(locked: Boolean) = ModData.rewardedMods.indexOfFirst { it == locked }

@RunWith(RobolectricTestRunner::class)
class ModListFragmentTest {

    private fun assertModPage(activity: ActiMod, index: Int) {
        val text = { id: Int -> activity.findViewById<TextView>(id).text.toString() }
        // By the time the page shows, selectedModIndex must hold the tapped row's index.
        assertEquals(index, ActiMod.selectedModIndex)
        assertEquals(activity.getString(ModData.modDescriptions[index]), text(R.id.modTextView))
        assertEquals(activity.getString(ModData.modFullDescriptions[index]), text(R.id.modFullTextView))
        assertEquals(activity.getString(R.string.button_download), text(R.id.buttonDownload))
        assertEquals(activity.getString(R.string.button_other_mods), text(R.id.buttonOtherMods))
        val preview = activity.findViewById<ImageView>(R.id.modImageView).drawable as BitmapDrawable
        // createdFromResId names the drawable resource that filled the ImageView, so the page must
        // show the preview image and not the list thumbnail.
        assertEquals(ModData.modPreviewImages[index], shadowOf(preview).createdFromResId)
    }

    @Test
    fun startsOnTheModList() {
        val activity = launch()
        val list = activity.findViewById<RecyclerView>(R.id.modItemsView)
        // The adapter must have exactly one row for each entry in modNames.
        assertEquals(ModData.modNames.size, list.adapter!!.itemCount)
        for (index in ModData.modNames.indices) {
            val row = list.findViewHolderForAdapterPosition(index)!!.itemView
            assertEquals(activity.getString(ModData.modNames[index]), row.findViewById<TextView>(R.id.modMainTextView).text.toString())
            val thumbnail = row.findViewById<ImageView>(R.id.modMainImageView).drawable as BitmapDrawable
            assertEquals(ModData.modImages[index], shadowOf(thumbnail).createdFromResId)
            val lock = row.findViewById<ImageView>(R.id.lockRewardedImageView).visibility
            // Locked rows show the lock icon, and free rows hide it with INVISIBLE. A row using
            // GONE would fail this exact check.
            assertEquals(if (ModData.rewardedMods[index]) View.VISIBLE else View.INVISIBLE, lock)
        }
    }

    @Test
    fun freeRowOpensItsPageAndBackReturnsToTheList() {
        val activity = launch()
        val index = firstMod(locked = false)
        tapRow(activity, index)
        // A free row must open the page without any dialog being shown.
        assertNull(ShadowDialog.getLatestDialog())
        assertModPage(activity, index)

        activity.onBackPressedDispatcher.onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()
        // After Back, the page's full-description view is gone and the list is back with every
        // row.
        assertNull(activity.findViewById(R.id.modFullTextView))
        assertEquals(ModData.modNames.size, activity.findViewById<RecyclerView>(R.id.modItemsView).adapter!!.itemCount)
    }

    /** Taps the first locked row and answers its dialog with the button that shows this label. */
    private fun answerLockedRow(activity: ActiMod, which: Int, label: Int) {
        tapRow(activity, firstMod(locked = true))
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(activity.getString(R.string.message_rewarded), dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        // which is a DialogInterface button constant, and the label check ties each constant to
        // its expected text.
        val button = dialog.getButton(which)
        assertEquals(activity.getString(label), button.text.toString())
        button.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(dialog.isShowing)
    }

    @Test
    fun lockedRowOpensItsPageThroughTheDialog() {
        val activity = launch()
        answerLockedRow(activity, DialogInterface.BUTTON_POSITIVE, R.string.message_okay)
        assertModPage(activity, firstMod(locked = true))
    }

    @Test
    fun lockedRowDialogKeepsItsModThroughRecreation() {
        val controller = launcher()
        tapRow(controller.get(), firstMod(locked = true))
        // Recreating while the dialog is up destroys and rebuilds the activity. The restored
        // dialog must still open the same locked mod.
        controller.recreate()
        shadowOf(Looper.getMainLooper()).idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertModPage(controller.get(), firstMod(locked = true))
    }

    @Test
    fun notNowOnlyDismissesTheDialog() {
        val activity = launch()
        answerLockedRow(activity, DialogInterface.BUTTON_NEGATIVE, R.string.message_not_now)
        assertNull(activity.findViewById(R.id.modFullTextView))
        // Only the list fragment remains, so Not now added nothing to the fragment manager.
        assertEquals(1, activity.supportFragmentManager.fragments.size)
    }
}
