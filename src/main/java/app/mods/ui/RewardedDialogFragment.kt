/*
 * Asks the user, in an alert dialog, to confirm opening a locked mod. The mod index travels in the
 * arguments bundle. The positive button calls ActiMod.openMod with that index, and the negative
 * button dismisses the dialog.
 */
package app.mods.ui

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.bedwars.koaldmods.ActiMod
import com.bedwars.koaldmods.R

class RewardedDialogFragment(): DialogFragment() {
    // Kept in the arguments, so the fragment manager can recreate the dialog for the same mod.
    constructor(modIndex: Int): this() {
        arguments = Bundle().apply { putInt("arg mod index", modIndex) }
    }
    /**
     * Read from the arguments on every access, so it throws if the dialog was built with the empty
     * constructor and given no arguments.
     */
    val modIndex: Int get() = requireArguments().getInt("arg mod index")

    class DialogButtonListener(private val index: Int, private val owner: RewardedDialogFragment): DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface?, which: Int) {
            // Index 0 belongs to the positive button and 1 to the negative button; any other value
            // throws.
            when (index) {
                0 -> {
                    ActiMod.openMod(owner.requireActivity(), owner.modIndex)
                }
                1 -> owner.dismiss()
                else -> throw NullPointerException()
            }
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return AlertDialog.Builder(activity as Context)
            .setMessage(R.string.message_rewarded)
            .setPositiveButton(R.string.message_okay, DialogButtonListener(0, this))
            .setNegativeButton(R.string.message_not_now, DialogButtonListener(1, this))
            .create()
    }
}
