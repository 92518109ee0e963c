/*
 * Hosts the mod screens as fragments placed straight into the activity's content view. On first
 * creation the list goes in, and openMod swaps in a mod page and pushes the swap on the back
 * stack, so Back pops it and shows the list again.
 */
package com.bedwars.koaldmods

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentActivity
import app.mods.ui.ModFragment
import app.mods.ui.ModListFragment

/**
 * The launcher activity: shows the mod list, and a mod's page over it on the back stack.
 */
class ActiMod : AppCompatActivity() {

    companion object {
        var selectedModIndex = 0

        fun openMod(activity: FragmentActivity, index: Int) {
            val fragment = ModFragment()
            // The index travels in the fragment's arguments under this exact key, and the fragment
            // manager keeps those arguments across recreation.
            fragment.arguments = Bundle().apply { putInt("arg mod index", index) }
            activity.supportFragmentManager.beginTransaction()
                .replace(android.R.id.content, fragment)
                .addToBackStack(null)
                .commit()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only on a fresh start: after recreation the fragment manager restores the earlier
        // fragments and back stack itself, and adding another list here would stack a second one.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().replace(android.R.id.content, ModListFragment()).commit()
        }
    }
}
