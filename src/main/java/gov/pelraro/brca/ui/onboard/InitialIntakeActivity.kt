package gov.pelraro.brca.ui.onboard

import android.os.Bundle

import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity

import gov.pelraro.brca.R
import gov.pelraro.brca.model.FamilyProfileViewModel
import gov.pelraro.brca.ui.profiles.addedit.PageViewModel

class InitialIntakeActivity : AppCompatActivity(), IntakeListener {

    /**
     * Both view models are scoped to this activity and survive configuration changes.
     */
    private val pageViewModel: PageViewModel by viewModels()
    private val familyProfileViewModel: FamilyProfileViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_initial_intake)
        setSupportActionBar(findViewById(R.id.toolbar))
    }

    override fun onSave() {
        // With no profile in edit, returns without saving anything.
        val familyProfile = this.pageViewModel.familyProfileInEdit ?: return
        this.familyProfileViewModel.insert(familyProfile)
    }

}
