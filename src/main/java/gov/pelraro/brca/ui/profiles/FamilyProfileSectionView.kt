/*
 * A vertical section that lists one relationship category's health profiles and pending requests
 * in two RecyclerViews, or shows an add-relative hint when both lists are empty. Its view models
 * and host activity come by delegation from FamilyProfileViewModelInjector, so it must be created
 * with an AppCompatActivity context. The add button opens a dialog built once in init, whose
 * choices open the host's request bottom sheet or start AddEditHealthProfileActivity; tapping a
 * profile starts that activity for editing. Set the category before feeding data, since
 * setProfiles and setPendingRequests build the hint from the current category.
 */
package gov.pelraro.brca.ui.profiles

import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.button.MaterialButton
import com.google.android.material.dialog.MaterialAlertDialogBuilder

import gov.pelraro.brca.R
import gov.pelraro.brca.model.PendingRequest
import gov.pelraro.brca.model.RelationshipCategory
import gov.pelraro.brca.ui.profiles.addedit.AddEditHealthProfileActivity

class FamilyProfileSectionView @JvmOverloads constructor(

  context: Context,

  attrs: AttributeSet? = null,

  defStyleAttr: Int = 0

) : LinearLayout(context, attrs, defStyleAttr), FamilyProfileViewModelAccessor by FamilyProfileViewModelInjector(context),

  HealthProfileAdapter.OnItemClickListener,

  PendingRequestAdapter.OnItemClickListener {

  /**
   * Both adapters report clicks back to this view through the listener interfaces it implements.
   */
  private val pendingRequestsAdapter = PendingRequestAdapter(this)

  private val healthProfilesAdapter = HealthProfileAdapter(this)

  /**
   * Stays UNKNOWN until setRelationshipCategory is called, and is read both when the hint text is
   * built and each time a dialog choice is handled.
   */
  private var relationshipCategory = RelationshipCategory.UNKNOWN

  /**
   * Only stores the value and redraws nothing, so a category set after data arrives reaches the
   * hint only on the next setProfiles or setPendingRequests call.
   */
  fun setRelationshipCategory(category: RelationshipCategory) { relationshipCategory = category }

  init {

    init(attrs, defStyleAttr)

  }

  private fun init(

    attrs: AttributeSet?,

    defStyleAttr: Int

  ) {

    val view = inflate(context, R.layout.family_profile_section_view, this)

    // The array is recycled right after the section title is read.
    val typedArray = context.obtainStyledAttributes(
      attrs, R.styleable.FamilyProfileSectionView, defStyleAttr, 0
    )

    // If the sectionTitle attribute is not set, getString returns null and the title shows empty.
    view.findViewById<TextView>(R.id.family_title_text_view).text =
      typedArray.getString(R.styleable.FamilyProfileSectionView_sectionTitle)

    typedArray.recycle()

    view.findViewById<RecyclerView>(R.id.pending_requests_recycler_view).apply {

      layoutManager = LinearLayoutManager(view.context)

      adapter = pendingRequestsAdapter

    }

    view.findViewById<RecyclerView>(R.id.family_recycler_view).apply {

      layoutManager = LinearLayoutManager(view.context)

      adapter = healthProfilesAdapter

    }

    val requestProfileLabel = resources.getString(R.string.request_profile)

    val manualEntryLabel = resources.getString(R.string.manual_entry)

    // Order matters: the dialog's click handler maps index 0 to requesting a profile and index 1
    // to manual entry, so reordering this array changes what each row does.
    val selectMethodLabels = arrayOf(

      ArrayAdapterWithIcon.Model(requestProfileLabel, R.drawable.ic_send_request),

      ArrayAdapterWithIcon.Model(manualEntryLabel, R.drawable.ic_manual_entry)

    )

    val selectMethodAdapter = ArrayAdapterWithIcon(view.context, selectMethodLabels)

    // Built once and reused on every add-button tap; because it is not cancelable, a back press or
    // outside tap does not close it, only a row or Cancel does.
    val addButtonDialog = MaterialAlertDialogBuilder(view.context, R.style.MaterialAlertDialogTheme)

      .setTitle(resources.getString(R.string.select_add_method_title))

      .setAdapter(selectMethodAdapter) { dialog, which ->

        when (which) {

          // Does nothing when the host is not a HealthProfilesActivity, because the safe cast
          // yields null.
          0 -> {

            (activity as? HealthProfilesActivity)?.showRequestProfileBottomSheet(relationshipCategory)

          }

          1 -> {

            // Opens the editor in add mode and passes only the category, by its enum name.
            val addEditHealthProfileIntent = Intent(activity, AddEditHealthProfileActivity::class.java).apply {

              putExtra("EXTRA_IS_EDITING", false)

              putExtra("EXTRA_RELATIONSHIP_CATEGORY", relationshipCategory.name)

            }

            activity.startActivityForResult(addEditHealthProfileIntent, ADD_FROM_MANUAL_ENTRY_REQUEST_CODE)

          }

          else -> {

            dialog.dismiss()

          }

        }

      }

      .setNegativeButton(resources.getString(R.string.cancel)) { dialog, _ ->

        dialog.dismiss()

      }

      .setCancelable(false)

      .create()

    findViewById<MaterialButton>(R.id.add_button).setOnClickListener {

      addButtonDialog.show()

    }

  }

  fun setProfiles(profiles: List<HealthProfile>) {

    healthProfilesAdapter.setProfiles(profiles)

    updateContent()

  }

  fun setPendingRequests(pendingRequests: List<PendingRequest>) {

    pendingRequestsAdapter.setPendingRequests(pendingRequests)

    updateContent()

  }

  private fun updateContent() {

    // Either list being non-empty shows both lists; for example, one pending request and zero
    // profiles hides the hint and shows both RecyclerViews.
    if (pendingRequestsAdapter.itemCount == 0 && healthProfilesAdapter.itemCount == 0) {

      // For example, PARENT fills the add_family_member string with "parents", while UNKNOWN and
      // SELF both give "unknowns". This when has no else branch, so a new enum value will not
      // compile until it gets a branch here.
      val relative = when (relationshipCategory) {

        RelationshipCategory.SIBLING -> "siblings"

        RelationshipCategory.PARENT -> "parents"

        RelationshipCategory.GRANDPARENT -> "grandparents"

        RelationshipCategory.AUNT_OR_UNCLE -> "other relatives"

        RelationshipCategory.CHILD -> "children"

        RelationshipCategory.UNKNOWN, RelationshipCategory.SELF -> "unknowns"

      }

      findViewById<TextView>(R.id.add_instructions_text_view).apply {

        text = resources.getString(R.string.add_family_member, relative)

        visibility= View.VISIBLE

      }

      findViewById<RecyclerView>(R.id.pending_requests_recycler_view).visibility = View.GONE

      findViewById<RecyclerView>(R.id.family_recycler_view).visibility = View.GONE

    } else {

      findViewById<TextView>(R.id.add_instructions_text_view).visibility = View.GONE

      findViewById<RecyclerView>(R.id.pending_requests_recycler_view).visibility = View.VISIBLE

      findViewById<RecyclerView>(R.id.family_recycler_view).visibility = View.VISIBLE

    }

  }

  // HealthProfileAdapter.OnItemClickListener

  override fun onItemClicked(

    healthProfile: HealthProfile

  ) {

    // Edit mode passes the whole profile as an extra, so HealthProfile must be a type putExtra
    // accepts, such as Parcelable or Serializable.
    val addEditHealthProfileIntent = Intent(activity, AddEditHealthProfileActivity::class.java).apply {

      putExtra("EXTRA_IS_EDITING", true)

      putExtra("EXTRA_HEALTH_PROFILE", healthProfile)

    }

    // Reuses the add request code, so the activity's result handler cannot tell an edit from a
    // manual add by the code alone.
    activity.startActivityForResult(addEditHealthProfileIntent, ADD_FROM_MANUAL_ENTRY_REQUEST_CODE)

  }

  // PendingRequestAdapter.OnItemClickListener

  override fun onItemDiscardClicked(

    pendingRequest: PendingRequest

  ) {

    // Nothing is removed unless the user picks Discard, which removes the request by its requestId
    // through the shared view model.
    MaterialAlertDialogBuilder(activity, R.style.MaterialAlertDialogTheme)

      .setTitle(resources.getString(R.string.confirm_discard_request_title))

      .setMessage(R.string.confirm_discard_request_message)

      .setPositiveButton(R.string.discard) { dialog, _ ->

        pendingRequestViewModel.remove(pendingRequest.requestId)

        dialog.dismiss()

      }

      .setNegativeButton(R.string.cancel) { dialog, _ -> dialog.dismiss() }

      .show()

  }

  companion object {

    private const val ADD_FROM_MANUAL_ENTRY_REQUEST_CODE = 1

  }

}
