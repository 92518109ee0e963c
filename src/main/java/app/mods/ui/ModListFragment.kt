/*
 * Lists every mod in a RecyclerView, each row showing its image, its name and a lock icon for mods
 * flagged in ModData.rewardedMods. ModAdapter binds rows by position, and each ModViewHolder keeps
 * that position as its mod index. A tap stores the index in ActiMod.selectedModIndex. For a locked
 * mod it then shows RewardedDialogFragment; for any other mod it calls ActiMod.openMod directly.
 */
package app.mods.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bedwars.koaldmods.ActiMod
import com.bedwars.koaldmods.ModData
import com.bedwars.koaldmods.R

class ModListFragment : Fragment(R.layout.main_frag) {
    /**
     * These three arrays share one position space, so entry i of each belongs to the same mod.
     */
    val imageResIds: IntArray = ModData.modImages
    val textResIds: IntArray = ModData.modNames
    val lockedFlags: BooleanArray = ModData.rewardedMods

    inner class ModViewHolder(itemView: View): RecyclerView.ViewHolder(itemView), View.OnClickListener {

        val modImageView: ImageView = itemView.findViewById(R.id.modMainImageView)
        val modTextView: TextView = itemView.findViewById(R.id.modMainTextView)
        val lockImageView: ImageView = itemView.findViewById(R.id.lockRewardedImageView)

        /**
         * Reassigned on every bind, since the adapter reuses holders for different rows.
         */
        var modIndex = 0

        override fun onClick(view: View?) {
            ActiMod.selectedModIndex = modIndex
            // Indexed by the same position as the row, so this array must be at least as long as
            // the list of rows shown.
            if (lockedFlags[modIndex]) {
                RewardedDialogFragment(modIndex).show(requireActivity().supportFragmentManager, "Rewarded dialog")
            }
            else {
                ActiMod.openMod(activity as FragmentActivity, modIndex)
            }
        }

        init {
            itemView.setOnClickListener(this)
        }
    }
    inner class ModAdapter: RecyclerView.Adapter<ModViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ModViewHolder {
            return ModViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.mod_item, parent, false))
        }

        override fun onBindViewHolder(holder: ModViewHolder, position: Int) {
            holder.modIndex = position
            holder.modImageView.setImageResource(imageResIds[position])
            holder.modTextView.setText(textResIds[position])
            // INVISIBLE rather than GONE keeps the lock's space, so rows are laid out the same
            // whether or not the lock shows.
            holder.lockImageView.visibility = if (lockedFlags[position]) View.VISIBLE else View.INVISIBLE
        }

        override fun getItemCount(): Int {
            // The row count is the shorter of the image and name arrays; for example, 5 images and
            // 4 names give 4 rows.
            return minOf(imageResIds.size, textResIds.size)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        requireView().findViewById<RecyclerView>(Ids.modItemsView).layoutManager = LinearLayoutManager(activity)
        requireView().findViewById<RecyclerView>(Ids.modItemsView).adapter = ModAdapter()
    }
}
