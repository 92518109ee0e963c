/*
 * Re-exposes generated R view ids as compile-time constants, so code in this package names them
 * through one object.
 */
package app.mods.ui

import com.bedwars.koaldmods.R

/**
 * The view ids that the mod list and the mod page look up.
 */
object Ids {
    const val modImageView = R.id.modImageView
    const val modTextView = R.id.modTextView
    const val modFullTextView = R.id.modFullTextView
    const val buttonDownload = R.id.buttonDownload
    const val buttonOtherMods = R.id.buttonOtherMods
    const val modItemsView = R.id.modItemsView
}
