/*
 * Holds the static mod catalogue as parallel arrays, where one index picks a mod's download URL,
 * its list and page images, its string ids and its locked flag. Every array must keep the same
 * length and order, because callers read them all with the same index.
 */
package com.bedwars.koaldmods

/**
 * The mods' table: one entry per mod at the same index in every array.
 */
object ModData {
    /**
     * The list tests size the list from modNames, so a longer or shorter array here would fall out
     * of step with the rows.
     */
    val downloadUrls: Array<String> = arrayOf(
        "https://example.com/mods/red.mcaddon",
        "https://example.com/mods/green.mcaddon",
        "https://example.com/mods/blue.mcaddon"
    )
    val modImages: IntArray = intArrayOf(R.drawable.mod_red, R.drawable.mod_green, R.drawable.mod_blue)
    val modNames: IntArray = intArrayOf(R.string.mod_name_red, R.string.mod_name_green, R.string.mod_name_blue)
    val modDescriptions: IntArray =
        intArrayOf(R.string.mod_description_red, R.string.mod_description_green, R.string.mod_description_blue)
    val modFullDescriptions: IntArray = intArrayOf(
        R.string.mod_full_description_red, R.string.mod_full_description_green, R.string.mod_full_description_blue
    )
    val modPreviewImages: IntArray =
        intArrayOf(R.drawable.mod_red_preview, R.drawable.mod_green_preview, R.drawable.mod_blue_preview)
    /**
     * true marks a locked row. The tests pick the first free and first locked mod by this flag, so
     * with these values index 0 is free and index 1 is locked.
     */
    val rewardedMods: BooleanArray = booleanArrayOf(false, true, false)
}
