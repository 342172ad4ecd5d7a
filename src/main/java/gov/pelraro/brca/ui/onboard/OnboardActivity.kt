/*
 * Hosts the onboarding ViewPager with four page views built in a fixed order, and answers the
 * get-started callback by opening InitialIntakeActivity. Each page is created with this activity
 * as its context, which is how Onboard4View reaches onGetStarted.
 */
package gov.pelraro.brca.ui.onboard

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.viewpager.widget.ViewPager
import gov.pelraro.brca.R

class OnboardActivity : AppCompatActivity(), OnboardActionListener {
    private lateinit var pager: ViewPager

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_onboard)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))


        val onboardAdapter = OnboardAdapter()
        onboardAdapter.setData(createPageList())

        pager = findViewById(R.id.viewPager)
        pager.adapter = onboardAdapter
    }

    private fun createPageList(): List<View> {
        val pages = ArrayList<View>()

        pages.add(Onboard1View(this))
        pages.add(Onboard2View(this))
        pages.add(Onboard3View(this))
        pages.add(Onboard4View(this))

        return pages
    }

    override fun onGetStarted() {
        val intent = Intent(this, InitialIntakeActivity::class.java)
        startActivity(intent)
    }

    /**
     * Moves forward one page, or starts the intake screen when already on the last page.
     */
    fun onNextScreen(view: View) {

        // Index 3 is the fourth and last page added in createPageList, so this number must change
        // if pages are added or removed.
        if (pager.currentItem == 3) {
            onGetStarted()
        } else {
            pager.setCurrentItem(pager.currentItem + 1)
        }
    }
}
