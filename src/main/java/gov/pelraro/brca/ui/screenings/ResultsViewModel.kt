/*
 * Holds the values a screening results screen shows, each kept in a private MutableLiveData and
 * exposed through a read-only LiveData property. Each setter posts one value to its own LiveData,
 * and the values do not depend on each other. Until a setter is called, its LiveData holds no
 * value and its observers receive nothing.
 */
package gov.pelraro.brca.ui.screenings

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class ResultsViewModel: ViewModel() {
    /**
     * Each mutable field stays private, and the matching public property returns it typed as
     * LiveData, so only this class's setters can change it.
     */
    private val mutableRiskFactors = MutableLiveData<Set<String>>()
    private val mutableTalkToYourDoctorList = MutableLiveData<List<String>>()
    private val mutableItem1Text = MutableLiveData<String>()
    private val mutableItem2Text = MutableLiveData<String>()
    private val mutableItem3Link = MutableLiveData<String>()
    private val mutableItem4Link = MutableLiveData<String>()
    private val mutableReferencesList = MutableLiveData<List<String>>()

    /**
     * This is a Set, so duplicate risk factor strings are kept once.
     */
    val riskFactors: LiveData<Set<String>>
        get() = mutableRiskFactors

    val talkToYourDoctorList: LiveData<List<String>>
        get() = mutableTalkToYourDoctorList

    val item1Text: LiveData<String>
        get() = mutableItem1Text

    val item2Text: LiveData<String>
        get() = mutableItem2Text

    val item3Link: LiveData<String>
        get() = mutableItem3Link

    val item4Link: LiveData<String>
        get() = mutableItem4Link

    val referencesList: LiveData<List<String>>
        get() = mutableReferencesList

    /**
     * postValue hands the value to the main thread, so setters may be called from any thread.
     * Observers see the value later, and if two posts land before delivery, only the later one
     * arrives.
     */
    fun setRiskFactors(riskFactors: Set<String>) {
        mutableRiskFactors.postValue(riskFactors)
    }

    fun setTalkToYourDoctorList(list: List<String>) {
        mutableTalkToYourDoctorList.postValue(list)
    }

    fun setItem1Text(text: String) {
        mutableItem1Text.postValue(text)
    }

    fun setItem2Text(text: String) {
        mutableItem2Text.postValue(text)
    }

    fun setItem3Link(link: String) {
        mutableItem3Link.postValue(link)
    }

    fun setItem4Link(link: String) {
        mutableItem4Link.postValue(link)
    }

    fun setReferencesList(list: List<String>) {
        mutableReferencesList.postValue(list)
    }

}
