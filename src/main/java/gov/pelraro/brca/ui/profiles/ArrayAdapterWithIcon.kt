/*
 * Array adapter that draws each Model as a row from the select_to_add_list_item layout, with an
 * icon and a title, for use as a dialog's item list.
 */
package gov.pelraro.brca.ui.profiles

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.DrawableRes

import gov.pelraro.brca.R

/**
 * Adapter used in [FamilyProfileSectionView] to show the two dialog options for users to choose from.
 */
class ArrayAdapterWithIcon(

  context: Context,

  items: Array<Model>

) : ArrayAdapter<ArrayAdapterWithIcon.Model>(context, 0, items) {

  override fun getView(

    position: Int,

    view: View?,

    parent: ViewGroup

  ): View {

    val model = getItem(position)

    // Reuses the recycled row when one is given; otherwise inflates a new one without attaching
    // it, because the list attaches the returned view itself.
    val rowView = view ?: LayoutInflater.from(context)
      .inflate(R.layout.select_to_add_list_item, parent, false)

    val iconImageView = rowView.findViewById<ImageView>(R.id.icon_image_view)

    val titleTextView = rowView.findViewById<TextView>(R.id.title_text_view)

    // A null item leaves any recycled icon in place and clears the title.
    model?.let { iconImageView.setImageResource(it.iconResourceId) }

    titleTextView.text = model?.title

    return rowView

  }

  /**
   * One dialog option: its label text plus a drawable resource id for its icon.
   */
  data class Model(val title: String, @DrawableRes val iconResourceId: Int)

}
