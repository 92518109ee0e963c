/*
 * Checks by reflection that every field of DrawableIds and LayoutIds holds the id of a resource
 * whose entry name equals the field's name. The resource's type must also be drawable or layout to
 * match the object it comes from. getInt(null) reads the fields as static values.
 */
package app.resources

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ResourceIdsTest {

    @Test
    fun everyConstantIsTheIdOfThatResource() {
        val resources = RuntimeEnvironment.getApplication().resources
        for ((ids, type) in listOf(DrawableIds::class.java to "drawable", LayoutIds::class.java to "layout")) {
            for (field in ids.fields) {
                val id = field.getInt(null)
                assertEquals(field.name, resources.getResourceEntryName(id))
                assertEquals(field.name, type, resources.getResourceTypeName(id))
            }
        }
    }
}
