/*
 * Grid layout manager that resets its column count before each layout to the whole number of
 * fixed-width columns that fit the current width, never fewer than one: 1080 px over 300 px
 * columns gives 3.
 */
package gov.pelraro.brca.ui.views

import android.content.Context
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

class VarColumnGridLayoutManager(
  private val context: Context,
  private val columnWidthPx: Float
) : GridLayoutManager(context, 1) {
  override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
    updateSpanCount()
    super.onLayoutChildren(recycler, state)
  }

  private fun updateSpanCount() {
    spanCount = (width / columnWidthPx.toInt()).let { if (it < 1) { 1 } else it }
  }
}
