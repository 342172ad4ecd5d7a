/*
 * Custom layout showing a male or female avatar image with initials text. Setting gender or
 * initials updates the inflated child views at once. The avatarGender XML attribute sets the
 * starting gender during construction.
 */
package gov.pelraro.brca.ui.profiles

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import gov.pelraro.brca.R
import gov.pelraro.brca.model.Gender
import java.util.Locale

class ProfileAvatarView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : RelativeLayout(context, attrs, defStyleAttr) {

    var gender: Gender = Gender.UNKNOWN
        set(value) {
            field = value
            applyGender()
        }

    var initials: String = ""
        set(value) {
            field = value
            applyInitials()
        }

    init {
        init(attrs, defStyleAttr)
    }

    private fun init(attrs: AttributeSet?, defStyleAttr: Int) {
        // Inflation has to come before the gender assignment below, because that setter looks up
        // the child frames.
        RelativeLayout.inflate(context, R.layout.family_profile_avatar_view, this)
        val attributes = context.obtainStyledAttributes(attrs, R.styleable.ProfileAvatarView, defStyleAttr, 0)

        // A missing attribute becomes the string "null", which valueOf rejects, so it falls back
        // to UNKNOWN just like any unrecognised name; uppercasing makes the match
        // case-insensitive.
        gender = try { Gender.valueOf(attributes.getString(R.styleable.ProfileAvatarView_avatarGender).toString().toUpperCase(Locale.ROOT)) } catch (iae: IllegalArgumentException ) { Gender.UNKNOWN }

        attributes.recycle()
    }

    private fun applyGender() {
        when (gender) {
            Gender.MALE -> {
                findViewById<FrameLayout>(R.id.profile_male_view).visibility = View.VISIBLE
                findViewById<FrameLayout>(R.id.profile_female_view).visibility = View.GONE
            }
            else -> {
                findViewById<FrameLayout>(R.id.profile_male_view).visibility = View.GONE
                findViewById<FrameLayout>(R.id.profile_female_view).visibility = View.VISIBLE
            }
        }
    }

    private fun applyInitials() {
        findViewById<TextView>(R.id.profile_initials_text_view).text = initials

        // Replacing the empty string puts a space around every character and trim drops the outer
        // ones, so "AB" becomes "A B" for screen readers.
        val spacedOutInitials = initials.replace("", " ").trim()
        findViewById<TextView>(R.id.profile_initials_text_view).contentDescription = "Profile initials are $spacedOutInitials"
    }

}
