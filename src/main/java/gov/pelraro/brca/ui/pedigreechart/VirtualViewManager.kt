package gov.pelraro.brca.ui.pedigreechart

import android.content.res.Resources
import android.graphics.Point
import android.graphics.Region
import gov.pelraro.brca.model.Relationship
import gov.pelraro.brca.ui.profiles.RelationshipUtils

/**
 * Class allows multiple regions to be added and queried using an
 * id to keys of [androidx.customview.widget.ExploreByTouchHelper].
 */
class VirtualViewManager {

    /**
     * Insertion order is kept, so with overlapping regions, find and findViewId return the view
     * added first.
     */
    private val chartObjectRegions = LinkedHashMap<Int, ChartObjectRegion>()

    /**
     * Retrieves the set of virtual view ids.
     */
    fun getVirtualViewIds(): Set<Int> = chartObjectRegions.keys

    /**
     * Creates a new virtual ID for the provided bounds.
     *
     * This implementation assumes that virtual IDs are sequence numbers starting at 0.
     */
    fun addView(chartObjectRegion: ChartObjectRegion) {
        // The next id is one past the largest key. For example, keys {0, 1, 2} give 3, and an
        // empty map gives 0. After clear, numbering restarts at 0.
        val nextId = (chartObjectRegions.keys.maxOrNull() ?: -1) + 1
        chartObjectRegions[nextId] = chartObjectRegion
    }

    fun clear() = chartObjectRegions.clear()

    /**
     * Finds the chart object whose region contains the point.
     */
    fun find(point: Point) = chartObjectRegions.values.firstOrNull {
        it.region.contains(point.x, point.y)
    }?.chartBaseObject

    /**
     * Finds the virtual view id whose region contains the point.
     */
    fun findViewId(point: Point) = chartObjectRegions.entries.firstOrNull {
        it.value.region.contains(point.x, point.y)
    }?.key

    /**
     * Returns the region of the given virtual view id.
     */
    fun getRegionOfViewId(virtualViewId: Int): Region? = chartObjectRegions[virtualViewId]?.region

    private fun getMissingPersonDescription(resources: Resources, relationshipToMe: Relationship) =
        "We are missing a profile for your ${RelationshipUtils.getDescription(resources, relationshipToMe)}"

    /**
     * Describes the element a virtual view id references.
     */
    fun getContentDescription(resources: Resources, virtualViewId: Int): CharSequence = when (val chartBaseObject = chartObjectRegions[virtualViewId]?.chartBaseObject) {
        is Person -> {
            // A Person that is not known is described the same way as a MissingPerson.
            if (chartBaseObject.isKnown) {
                chartBaseObject.fullName()
            } else {
                getMissingPersonDescription(resources, chartBaseObject.relationshipToMe)
            }
        }
        is MissingPerson -> getMissingPersonDescription(resources, chartBaseObject.relationship)
        is Partner -> "This partner does not affect the risk analysis"
        else -> "Unknown person"
    }
}
