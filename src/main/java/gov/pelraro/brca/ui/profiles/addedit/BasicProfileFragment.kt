/*
 * Hosts the basic details page for adding or editing a family member's profile: name,
 * relationship, sex, date of birth, race and ethnicity, twin and adoption status. Launch arguments
 * pick the mode, and the activity-scoped PageViewModel holds the profile being edited in
 * familyProfileInEdit. View listeners write some changes into that profile as they happen, and
 * updateViewModelFromUI copies the whole form back into it, including on every onPause. When
 * editing, the form stays hidden until the familyProfile LiveData delivers a profile and
 * initUIFromProfile fills the views and makes them visible.
 */
package gov.pelraro.brca.ui.profiles.addedit

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.RadioGroup
import android.widget.TextView

import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatSpinner
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels

import com.google.android.material.checkbox.MaterialCheckBox
import com.google.android.material.datepicker.CalendarConstraints
import com.google.android.material.datepicker.DateValidatorPointBackward
import com.google.android.material.datepicker.MaterialDatePicker
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.textfield.TextInputEditText

import gov.pelraro.brca.R
import gov.pelraro.brca.model.BasicRelationship
import gov.pelraro.brca.model.FamilyProfile
import gov.pelraro.brca.model.FamilySide
import gov.pelraro.brca.model.Gender
import gov.pelraro.brca.model.Relationship
import gov.pelraro.brca.model.RelationshipCategory
import gov.pelraro.brca.model.RelationshipInfo
import gov.pelraro.brca.ui.profiles.HealthProfile
import gov.pelraro.brca.ui.profiles.ProfileAvatarView
import gov.pelraro.brca.ui.profiles.RelationshipUtils
import gov.pelraro.brca.utils.PersonNameUtils
import gov.pelraro.brca.utils.getAllButLastWord
import gov.pelraro.brca.utils.getLastWordIfMoreThanOne

import java.text.SimpleDateFormat
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

class BasicProfileFragment : Fragment(), MutableNotifier {
    /**
     * Set only from the launch arguments in onCreate; in edit mode the form starts hidden and is
     * filled when the observed profile arrives.
     */
    private var isEditing = false
    /**
     * True when the page was opened with the SELF category, not in edit mode and with no family
     * profile argument; the relationship spinner is then never populated.
     */
    private var isAddingSelf = false
    /**
     * True only when editing and a health profile argument was present with the SELF category; it
     * changes the wording of the adoption dialog.
     */
    private var isEditingSelf = false
    private val pageViewModel: PageViewModel by activityViewModels()
    /**
     * Holds the chosen date of birth. It is switched to UTC in onCreate so its year, month and day
     * fields match the UTC-midnight values the date picker returns.
     */
    private val dobCalendar: Calendar = Calendar.getInstance()
    /**
     * Formats dobCalendar for the date field with the same MM/dd/yyyy pattern that dtf uses, so
     * picked dates and loaded dates look alike.
     */
    private val sdf = SimpleDateFormat(dobFormat, Locale.US)
    /**
     * Created in onCreate but it calls requireView, so it must only fire while the view exists;
     * initUIFromProfile detaches and reattaches it.
     */
    private lateinit var adoptedCheckedChangeListener: RadioGroup.OnCheckedChangeListener

    @Suppress("DEPRECATION")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The fragment instance is kept across configuration changes, so the mode flags and
        // dobCalendar survive rotation.
        retainInstance = true
        dobCalendar.timeZone = TimeZone.getTimeZone("UTC")
        sdf.timeZone = TimeZone.getTimeZone("UTC")

        // A missing bundle or key means add mode.
        isEditing = arguments?.getBoolean(ARG_IS_EDITING) ?: false

        // valueOf throws IllegalArgumentException for a string that is not a RelationshipCategory
        // name; a missing argument falls back to UNKNOWN.
        val relationshipCategory = RelationshipCategory.valueOf(
            arguments?.getString(ARG_RELATIONSHIP_CATEGORY) ?: RelationshipCategory.UNKNOWN.name
        )
        if (isEditing) {
            // If no health profile was passed, isEditingSelf stays false even for the SELF
            // category.
            arguments?.getParcelable<HealthProfile>(ARG_HEALTH_PROFILE)?.let {
                pageViewModel.setHealthProfile(it)
                if (relationshipCategory == RelationshipCategory.SELF) {
                    isEditingSelf = true
                }
            }
        } else {
            arguments?.getParcelable<FamilyProfile>(ARG_FAMILY_PROFILE)?.let {
                // A family profile passed while adding becomes the working copy that onViewCreated
                // shows through initUIFromProfile.
                pageViewModel.familyProfileInEdit = it
            } ?: run {
                if (relationshipCategory == RelationshipCategory.SELF) {
                    isAddingSelf = true
                }
            }
        }

        adoptedCheckedChangeListener =
            RadioGroup.OnCheckedChangeListener { _, _ -> // when 'adopted' is selected, we want to
                // 1. show the instructional text, and 2. throw up the 'be aware of adoption' dialog box.
                val isAdopted =
                    requireView().findViewById<RadioGroup>(R.id.adopted_radio_group).checkedRadioButtonId == R.id.is_adopted_radio_button
                requireView().findViewById<CardView>(R.id.adopted_reminder_view).visibility =
                    if (isAdopted) View.VISIBLE else View.GONE
                if (isAdopted) {
                    val whoIsBeingAdopted =
                        if (isAddingSelf or isEditingSelf) {
                            resources.getString(R.string.you_indicated_you_are_adopted)
                        } else {
                            resources.getString(R.string.this_family_member_is_adopted)
                        }
                    val dialog = MaterialAlertDialogBuilder(
                        requireContext(), R.style.MaterialAlertDialogTheme
                    ).setTitle(resources.getString(R.string.adopted_reminder_popup_title))
                        .setMessage(
                            resources.getString(
                                R.string.adopted_reminder_popup_message, whoIsBeingAdopted
                            )
                        )
                        .setPositiveButton(resources.getString(R.string.ok)) { dialog, _ ->
                            dialog.dismiss()
                        }.create()
                    // Only the OK button closes the dialog, so the reminder cannot be dismissed by
                    // accident.
                    dialog.setCanceledOnTouchOutside(false)
                    dialog.show()
                }
            }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_basic_profile, container, false)
    }

    @Suppress("DEPRECATION")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Each non-null profile from the LiveData replaces the working copy and refills every
        // view; a null value is ignored.
        pageViewModel.familyProfile.observe(viewLifecycleOwner) { familyProfile ->
            familyProfile?.let {
                pageViewModel.familyProfileInEdit = it
                initUIFromProfile(it)
            }
        }
        requireView().findViewById<AppCompatEditText>(R.id.profile_name_text_view)
            .addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence, start: Int, count: Int, after: Int
                ) {
                }

                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                    // The name is split the same way updateViewModelFromUI splits it, so the
                    // avatar initials follow the name as it is typed.
                    val firstPart = s.toString().getAllButLastWord
                    val lastPart = s.toString().getLastWordIfMoreThanOne
                    val initials = PersonNameUtils.getInitials(firstPart, lastPart)
                    requireView().findViewById<ProfileAvatarView>(R.id.profile_avatar_view)
                        .initials = initials
                    // also update the pageViewModel version
                    pageViewModel.familyProfileInEdit?.let {
                        it.fullName = s.toString()
                        pageViewModel.familyProfileInEdit = it
                    }
                }

                override fun afterTextChanged(s: Editable) {}
            })

        // The spinner is set up only when the page is not adding the user's own profile.
        if (isAddingSelf.not()) {
            // set up the relationship spinner
            val relationships = relationshipToDescriptionLookup.map {
                resources.getString(it.descriptionResId)
            }

            val adapter = ArrayAdapter(
                requireContext(), R.layout.spinner_item, relationships
            )
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            requireView().findViewById<AppCompatSpinner>(R.id.relationship_spinner).adapter =
                adapter
            requireView().findViewById<AppCompatSpinner>(R.id.relationship_spinner)
                .onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(
                    parentView: AdapterView<*>?, selectedItemView: View?, position: Int, l: Long
                ) {
                    // Only grandparents, aunts, uncles and half-siblings have needsFamilySide set,
                    // so only they show the maternal or paternal choice.
                    relationshipToDescriptionLookup[position].needsFamilySide.let { needFamilySide ->
                        requireView().findViewById<RadioGroup>(R.id.family_side_radio_group).visibility =
                            if (needFamilySide) View.VISIBLE else View.GONE
                    }
                    // and based on the relationship, let's update the default gender
                    relationshipToDescriptionLookup[position].basicRelationship.let { relationship ->
                        val defaultGender =
                            RelationshipUtils.getGenderFromBasicRelationship(relationship)
                        // Picking a relationship resets the gender radio to that relationship's
                        // default, replacing any earlier manual choice. The spinner also reports
                        // the profile's own relationship when it is shown; that keeps its gender.
                        if (pageViewModel.familyProfileInEdit?.relationship?.let { RelationshipUtils.getBasicRelationship(it) } != relationship) updateGender(defaultGender)
                    }
                }

                // With no selection there is no family side to pick, so the group is hidden.
                override fun onNothingSelected(parentView: AdapterView<*>?) {
                    requireView().findViewById<RadioGroup>(R.id.family_side_radio_group).visibility =
                        View.GONE
                }
            }
        } else {
            // if we're not adding someone else, it means we are adding ourselves
            updateRelationship(Relationship.SELF)
        }

        requireView().findViewById<TextInputEditText>(R.id.dob_edit_text).let { dobEt ->
            dobEt.setOnClickListener {
                // DateValidatorPointBackward.now() only allows today or earlier dates, so a birth
                // date cannot be in the future.
                val builder: CalendarConstraints.Builder = CalendarConstraints.Builder()
                    .setValidator(DateValidatorPointBackward.now())
                val materialDateBuilder: MaterialDatePicker.Builder<Long> =
                    MaterialDatePicker.Builder.datePicker()
                materialDateBuilder.apply {
                    setTitleText(resources.getString(R.string.select_date_of_birth))
                    // The picker opens on the stored date, or on the current time if no date has
                    // been chosen or loaded yet.
                    setSelection(dobCalendar.timeInMillis)
                    setCalendarConstraints(builder.build())
                }
                val picker = materialDateBuilder.build()

                // The selection is UTC midnight of the picked day. For example, picking 2 Jan 1990
                // sets dobCalendar to 1990, month 0, day 2, which shows as 01/02/1990.
                picker.addOnPositiveButtonClickListener { selection: Long? ->
                    dobCalendar.timeInMillis = selection!!
                    updateDateOfBirthLabel()
                    // also update the pageViewModel version
                    pageViewModel.familyProfileInEdit?.let {
                        // The date is also written at once, so it is not lost if the page changes
                        // before onPause.
                        it.dateOfBirth = getDateOfBirth()
                        pageViewModel.familyProfileInEdit = it
                    }
                }
                picker.show(childFragmentManager, "tag")
            }
        }

        // Need to update the avatar if the user selects a different gender
        requireView().findViewById<RadioGroup>(R.id.gender_radio_group)
            .setOnCheckedChangeListener { _, checkedId ->
                val gender: Gender = when (checkedId) {
                    R.id.gender_male_radio -> Gender.MALE
                    R.id.gender_female_radio -> Gender.FEMALE
                    else -> Gender.UNKNOWN
                }
                requireView().findViewById<ProfileAvatarView>(R.id.profile_avatar_view)
                    .gender = gender
                // also update the pageViewModel version
                pageViewModel.familyProfileInEdit?.let {
                    // The profile object is changed in place without assigning it back to the view
                    // model, unlike the name and date handlers.
                    it.sexAssignedAtBirth = gender
                }
            }

        // Attached after the other listeners; in add mode with no saved profile the adoption group
        // is never set here, so no dialog appears on start.
        requireView().findViewById<RadioGroup>(R.id.adopted_radio_group)
            .setOnCheckedChangeListener(adoptedCheckedChangeListener)

        if (isEditing) {
            // this way, when we re-populate things, they won't actually be visible
            // until the last step.
            requireView().findViewById<ConstraintLayout>(R.id.constraint_layout).visibility =
                View.GONE
        } else {
            // A working profile already exists when one was passed in or kept from an earlier view
            // of this page, so it is shown instead of starting fresh.
            pageViewModel.familyProfileInEdit?.let { saved ->
                initUIFromProfile(saved)
            } ?: run {
                pageViewModel.familyProfileInEdit = FamilyProfile()

                // A new profile gets a default relationship for its category, and that default
                // then sets the spinner, family side and sex radios.
                val relationship = if (isAddingSelf) {
                    Relationship.SELF
                } else {
                    when (RelationshipCategory.valueOf(
                        arguments?.getString(ARG_RELATIONSHIP_CATEGORY) ?: RelationshipCategory.UNKNOWN.name
                    )) {
                        RelationshipCategory.SIBLING -> {
                            Relationship.SISTER
                        }
                        RelationshipCategory.PARENT -> {
                            Relationship.MOTHER
                        }
                        RelationshipCategory.GRANDPARENT -> {
                            Relationship.MATERNAL_GRANDMOTHER
                        }
                        RelationshipCategory.AUNT_OR_UNCLE -> {
                            // must be either maternal or paternal
                            Relationship.MATERNAL_AUNT
                        }
                        RelationshipCategory.CHILD -> {
                            Relationship.CHILD
                        }
                        else -> { // grandchild is default
                            Relationship.GRANDCHILD
                        }
                    }
                }
                // Stored before the UI calls so updateViewModelFromUI has a relationship to test
                // against SELF.
                pageViewModel.familyProfileInEdit?.relationship = relationship

                updateRelationship(relationship)
                updateGender(RelationshipUtils.getGenderFromRelationship(relationship))
                setParentRelationshipWording(relationship)
            }
        }
    }

    /**
     * Fills every form view from the profile and then makes the layout visible. Setting the name
     * text also fires the name watcher, which computes initials and writes fullName back; the
     * initials are then set again from the first characters of firstName and lastName, so those
     * win. An empty first or last name adds no letter.
     */
    private fun initUIFromProfile(familyProfile: FamilyProfile) {
        requireView().findViewById<AppCompatEditText>(R.id.profile_name_text_view)
            .setText(familyProfile.fullName)
        requireView().findViewById<ProfileAvatarView>(R.id.profile_avatar_view)
            .gender = familyProfile.sexAssignedAtBirth
        requireView().findViewById<ProfileAvatarView>(R.id.profile_avatar_view).initials =
            (if (familyProfile.firstName.isNotEmpty()) familyProfile.firstName[0] else "").toString() + if (familyProfile.lastName.isNotEmpty()) familyProfile.lastName[0] else ""
        // updateRelationship moves the spinner, whose later selection callback leaves the stored
        // sex alone because the relationship matches the profile's own.
        updateRelationship(familyProfile.relationship)
        updateGender(familyProfile.sexAssignedAtBirth)
        setParentRelationshipWording(familyProfile.relationship)

        // Without a stored birth date the date field stays empty, so updateViewModelFromUI will
        // not write one.
        if (familyProfile.isDateOfBirthInitialized()) {
            requireView().findViewById<TextInputEditText>(R.id.dob_edit_text)
                .setText(familyProfile.dateOfBirth.format(dtf))
            // Calendar months start at zero, so a birth date of 1980-03-15 becomes set(1980, 2,
            // 15); the time of day in dobCalendar is left as it was.
            dobCalendar.set(
                familyProfile.dateOfBirth.year,
                familyProfile.dateOfBirth.monthValue - 1,
                familyProfile.dateOfBirth.dayOfMonth
            )
        }

        requireView().findViewById<MaterialCheckBox>(R.id.race_american_indian_or_alaska_native_checkbox).isChecked =
            familyProfile.raceAmericanIndianOrAlaskaNative
        requireView().findViewById<MaterialCheckBox>(R.id.race_asian_checkbox).isChecked =
            familyProfile.raceAsian
        requireView().findViewById<MaterialCheckBox>(R.id.race_black_or_african_american_checkbox).isChecked =
            familyProfile.raceBlackOrAfricanAmerican
        requireView().findViewById<MaterialCheckBox>(R.id.race_hawaiian_or_pacific_islander_checkbox).isChecked =
            familyProfile.raceHawaiianOrPacificIslander
        requireView().findViewById<MaterialCheckBox>(R.id.race_white_checkbox).isChecked =
            familyProfile.raceWhite
        requireView().findViewById<MaterialCheckBox>(R.id.ethnicity_hispanic_or_latino_checkbox).isChecked =
            familyProfile.ethnicityHispanicOrLatino
        requireView().findViewById<MaterialCheckBox>(R.id.ethnicity_ashkenazi_jewish_checkbox).isChecked =
            familyProfile.ethnicityAshkenaziJewish
        requireView().findViewById<RadioGroup>(R.id.twin_radio_group).check(
            if (familyProfile.isTwin) {
                R.id.is_twin_radio_button
            } else {
                R.id.not_twin_radio_button
            }
        )
        // force the drawable immediately or else we end up with the expand/collapse animation showing
        // when it shouldn't.
        requireView().findViewById<RadioGroup>(R.id.twin_radio_group).jumpDrawablesToCurrentState()

        // Without detaching, checking the loaded adoption value would fire the listener and pop
        // the adoption dialog every time a profile loads.
        requireView().findViewById<RadioGroup>(R.id.adopted_radio_group)
            .setOnCheckedChangeListener(null) // stop the listener for a moment
        requireView().findViewById<RadioGroup>(R.id.adopted_radio_group).check(
            if (familyProfile.isAdopted) {
                R.id.is_adopted_radio_button
            } else {
                R.id.not_adopted_radio_button
            }
        )
        // force the drawable immediately or else we end up with the expand/collapse animation showing
        // when it shouldn't.
        requireView().findViewById<RadioGroup>(R.id.adopted_radio_group).jumpDrawablesToCurrentState()
        requireView().findViewById<RadioGroup>(R.id.adopted_radio_group)
            .setOnCheckedChangeListener(adoptedCheckedChangeListener)
        // The listener was off during the check, so the reminder card's visibility is set here to
        // match the loaded value.
        requireView().findViewById<CardView>(R.id.adopted_reminder_view).visibility =
            if (familyProfile.isAdopted) View.VISIBLE else View.GONE
        requireView().findViewById<MaterialCheckBox>(R.id.parents_biologically_related_checkbox).isChecked =
            familyProfile.parentsBiologicallyRelated

        // once we have everything populated, unhide
        requireView().findViewById<ConstraintLayout>(R.id.constraint_layout).visibility =
            View.VISIBLE
    }

    /**
     * Copies the whole form into the working profile, overwriting what the live listeners wrote;
     * with no working profile it does nothing. Runs on every onPause.
     */
    override fun updateViewModelFromUI() {
        val profile = pageViewModel.familyProfileInEdit ?: return
        val fullName = requireView().findViewById<AppCompatEditText>(R.id.profile_name_text_view)
            .text
            .toString()
        profile.fullName = fullName
        profile.firstName = fullName.getAllButLastWord
        // The full name is kept as typed, and the first and last name fields are derived from it
        // by the same split the name watcher uses.
        profile.lastName = fullName.getLastWordIfMoreThanOne

        // Mirrors the gender radio listener: anything other than male or female is stored as
        // UNKNOWN.
        when (requireView().findViewById<RadioGroup>(R.id.gender_radio_group).checkedRadioButtonId) {
            R.id.gender_male_radio -> {
                profile.sexAssignedAtBirth = Gender.MALE
            }
            R.id.gender_female_radio -> {
                profile.sexAssignedAtBirth = Gender.FEMALE
            }
            else -> {
                profile.sexAssignedAtBirth = Gender.UNKNOWN
            }
        }

        (requireView().findViewById<TextInputEditText>(R.id.dob_edit_text).text)?.let {
            // An empty date field leaves any existing dateOfBirth alone, so an untouched field
            // never writes a date.
            if (it.isNotEmpty()) {
                profile.dateOfBirth = getDateOfBirth()
            }
        }

        profile.raceAmericanIndianOrAlaskaNative =
            requireView().findViewById<MaterialCheckBox>(R.id.race_american_indian_or_alaska_native_checkbox).isChecked
        profile.raceAsian =
            requireView().findViewById<MaterialCheckBox>(R.id.race_asian_checkbox).isChecked
        profile.raceBlackOrAfricanAmerican =
            requireView().findViewById<MaterialCheckBox>(R.id.race_black_or_african_american_checkbox).isChecked
        profile.raceHawaiianOrPacificIslander =
            requireView().findViewById<MaterialCheckBox>(R.id.race_hawaiian_or_pacific_islander_checkbox).isChecked
        profile.raceWhite =
            requireView().findViewById<MaterialCheckBox>(R.id.race_white_checkbox).isChecked
        profile.ethnicityHispanicOrLatino =
            requireView().findViewById<MaterialCheckBox>(R.id.ethnicity_hispanic_or_latino_checkbox).isChecked
        profile.ethnicityAshkenaziJewish =
            requireView().findViewById<MaterialCheckBox>(R.id.ethnicity_ashkenazi_jewish_checkbox).isChecked
        profile.isTwin =
            (requireView().findViewById<RadioGroup>(R.id.twin_radio_group).checkedRadioButtonId == R.id.is_twin_radio_button)
        profile.isAdopted =
            (requireView().findViewById<RadioGroup>(R.id.adopted_radio_group).checkedRadioButtonId == R.id.is_adopted_radio_button)
        profile.parentsBiologicallyRelated =
            requireView().findViewById<MaterialCheckBox>(R.id.parents_biologically_related_checkbox).isChecked

        // The self profile keeps SELF; for anyone else the relationship is rebuilt from the
        // spinner and family side, even when the family side group is hidden.
        if (profile.relationship != Relationship.SELF) {
            val familySide =
                if (requireView().findViewById<RadioGroup>(R.id.family_side_radio_group).checkedRadioButtonId == R.id.maternal_radio) {
                    FamilySide.MOTHER
                } else {
                    FamilySide.FATHER
                }

            val basicRelationship =
                requireView().findViewById<AppCompatSpinner>(R.id.relationship_spinner).selectedItemPosition.let { position ->
                    // get the entry for the selected position from the lookup list
                    relationshipToDescriptionLookup[position].basicRelationship
                }

            // Now do the reverse lookup of the given basicRelationship and familySide to get one of the actual
            // Relationship enum items
            profile.relationship = RelationshipUtils.getRelationship(basicRelationship, familySide)
        }
    }

    /**
     * Calendar months start at zero, so one is added for LocalDate; for example, fields 1990, 0, 2
     * give 1990-01-02.
     */
    private fun getDateOfBirth(): LocalDate {
        return LocalDate.of(
            dobCalendar[Calendar.YEAR],
            dobCalendar[Calendar.MONTH] + 1,
            dobCalendar[Calendar.DAY_OF_MONTH]
        )
    }

    /**
     * Formats in UTC to match the calendar's time zone, so the label shows the same day that was
     * picked.
     */
    private fun updateDateOfBirthLabel() {
        requireView().findViewById<TextInputEditText>(R.id.dob_edit_text)
            .setText(sdf.format(dobCalendar.time))
    }

    /**
     * For SELF it hides the label, spinner and family side group. Otherwise it selects the spinner
     * row for the relationship's basic kind and checks the matching side; a relationship whose
     * basic kind is UNKNOWN leaves the spinner and side as they are.
     */
    private fun updateRelationship(relationship: Relationship) {
        if (relationship == Relationship.SELF) {
            requireView().findViewById<TextView>(R.id.relationship_to_you_text_view).visibility =
                View.GONE
            requireView().findViewById<AppCompatSpinner>(R.id.relationship_spinner).visibility =
                View.GONE
            requireView().findViewById<RadioGroup>(R.id.family_side_radio_group).visibility =
                View.GONE
        } else {
            val basicRelationship = RelationshipUtils.getBasicRelationship(relationship)
            if (basicRelationship != BasicRelationship.UNKNOWN) {
                val index = relationshipToDescriptionLookup.indexOfFirst {
                    it.basicRelationship == basicRelationship
                }
                // Changing the selection triggers the spinner's item-selected callback, which then
                // sets the family side group's visibility.
                requireView().findViewById<AppCompatSpinner>(R.id.relationship_spinner)
                    .setSelection(index)
                RelationshipUtils.getFamilySideFromRelationship(relationship).let { fs ->
                    requireView().findViewById<RadioGroup>(R.id.family_side_radio_group).check(
                        when (fs) {
                            // Any side other than MOTHER checks the paternal radio.
                            FamilySide.MOTHER -> R.id.maternal_radio
                            else -> R.id.paternal_radio
                        }
                    )
                }
                requireView().findViewById<RadioGroup>(R.id.family_side_radio_group)
                    .jumpDrawablesToCurrentState()
            }
        }
    }

    /**
     * Only MALE checks the male button; FEMALE and UNKNOWN both check the female button. The check
     * fires the gender listener, which updates the avatar and the profile's sexAssignedAtBirth.
     */
    private fun updateGender(gender: Gender) {
        requireView().findViewById<RadioGroup>(R.id.gender_radio_group).check(
            when (gender) {
                Gender.MALE -> R.id.gender_male_radio
                else -> R.id.gender_female_radio
            }
        )
        requireView().findViewById<RadioGroup>(R.id.gender_radio_group)
            .jumpDrawablesToCurrentState()
    }

    /**
     * The related_parents string takes "your" for the user's own profile and "the" for a family
     * member.
     */
    private fun setParentRelationshipWording(relationship: Relationship) {
        val you = if (relationship == Relationship.SELF) {
            "your"
        } else {
            "the"
        }
        val strText = resources.getString(R.string.related_parents, you)
        requireView().findViewById<MaterialCheckBox>(R.id.parents_biologically_related_checkbox)
            .setText(strText)
    }

    /**
     * Saving here keeps the form's values in the shared view model when the user moves to another
     * page or leaves the screen.
     */
    override fun onPause() {
        updateViewModelFromUI()
        super.onPause()
    }

    companion object {
        /**
         * Bundle keys shared by newInstance and onCreate; they must stay in step between the two.
         */
        private const val ARG_RELATIONSHIP_CATEGORY = "relationship_category"
        private const val ARG_FAMILY_PROFILE = "family_profile"
        private const val ARG_HEALTH_PROFILE = "health_profile"
        private const val ARG_IS_EDITING = "is_editing"

        /**
         * Used by both sdf and dtf so picked and loaded dates share one display format.
         */
        private const val dobFormat = "MM/dd/yyyy"
        private val dtf = DateTimeFormatter.ofPattern(dobFormat)

        @JvmStatic
        fun newInstance(
            isEditing: Boolean,
            healthProfile: HealthProfile?,
            familyProfile: FamilyProfile?,
            relationshipCategory: RelationshipCategory
        ): BasicProfileFragment {
            val fragment = BasicProfileFragment()
            fragment.arguments = Bundle().apply {
                putBoolean(ARG_IS_EDITING, isEditing)
                putParcelable(ARG_HEALTH_PROFILE, healthProfile)
                putParcelable(ARG_FAMILY_PROFILE, familyProfile)
                putString(ARG_RELATIONSHIP_CATEGORY, relationshipCategory.name)
            }
            return fragment
        }

        /**
         * The order of this list is the spinner's order, so spinner positions index straight into
         * it. The third value marks relationships that need a maternal or paternal side. Each
         * basic relationship appears once, so indexOfFirst in updateRelationship finds a single
         * row.
         */
        private val relationshipToDescriptionLookup = listOf(
            RelationshipInfo(BasicRelationship.MOTHER, R.string.mother, false),
            RelationshipInfo(BasicRelationship.FATHER, R.string.father, false),
            RelationshipInfo(BasicRelationship.SISTER, R.string.sister, false),
            RelationshipInfo(BasicRelationship.BROTHER, R.string.brother, false),
            RelationshipInfo(BasicRelationship.CHILD, R.string.child, false),
            RelationshipInfo(BasicRelationship.GRANDMOTHER, R.string.grandmother, true),
            RelationshipInfo(BasicRelationship.GRANDFATHER, R.string.grandfather, true),
            RelationshipInfo(BasicRelationship.AUNT, R.string.aunt, true),
            RelationshipInfo(BasicRelationship.UNCLE, R.string.uncle, true),
            RelationshipInfo(BasicRelationship.HALF_SISTER, R.string.half_sister, true),
            RelationshipInfo(BasicRelationship.HALF_BROTHER, R.string.half_brother, true)
        )
    }
}
