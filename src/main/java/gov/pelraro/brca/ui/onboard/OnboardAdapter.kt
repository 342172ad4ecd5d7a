/*
 * Pages the supplied views in a ViewPager. Each page's key object is its own View: instantiateItem
 * adds it to the container and destroyItem removes it.
 */
package gov.pelraro.brca.ui.onboard

import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter

/**
 * Shows the given onboarding views as the pages of a ViewPager, in list order.
 */
class OnboardAdapter : PagerAdapter() {
    private var pages: List<View> = emptyList()

    /**
     * Notifying makes the pager ask getCount again and rebuild its pages from the new list.
     */
    fun setData(pages: List<View>) {
        this.pages = pages
        notifyDataSetChanged()
    }

    override fun getCount(): Int = pages.size

    /**
     * Identity is enough here because instantiateItem returns the page View itself as its key.
     */
    override fun isViewFromObject(view: View, obj: Any): Boolean = view === obj

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val page = pages[position]
        container.addView(page)
        return page
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }
}
