package app.dibs

import android.widget.LinearLayout
import androidx.core.content.res.ResourcesCompat
import app.profile.BaseFragment
import com.peldavio.someday.R
import com.peldavio.someday.widget.AnyTextView
import databinding.CategoryBinding

/**
 * Filter panel shown inside PartnerSearchFragment. It keeps each selection as a string or index
 * and passes them all to the parent in sendResult.
 */
class SearchFilterFragment: BaseFragment() {
    private lateinit var binding: CategoryBinding

    private var filterText = ""

    // 필터 관계- 범위
    private var ageLimitMin = 18
    /**
     * These bounds are the defaults clearForm restores. They are not changed anywhere in this
     * class.
     */
    private var ageLimitMax = 56

    lateinit var alphabetArr:Array<String>

    // 필터 관계 - 지역
    lateinit var areaNameArr:Array<String>
    /**
     * An empty string is the reset state that clearForm writes back.
     */
    private var areaSelection = ""

    lateinit var bloodTypeLabels:Array<String>
    private var bloodTypeSelection = ""
    private var bloodTypeCode = ""

    private var drinkAmountSelection = ""
    private var drinkCountSelection = ""

    private var educationSelection = ""
    private var education = ""

    // 직업
    private var jobText = ""

    // 연봉
    private var salaryText = ""

    // 종교
    private var checkedCode = ""

    /**
     * Option views come in pairs of arrays, the labels and their count views. clearForm turns both
     * back to colorDarkBlack.
     */
    private lateinit var smokeCntATVArr:Array<AnyTextView>
    private lateinit var smokeATVArr:Array<AnyTextView>

    lateinit var areaTVArr:Array<AnyTextView>
    lateinit var areaCntTVArr:Array<AnyTextView>

    private lateinit var salaryATVArr:Array<AnyTextView>

    lateinit var bloodTypeATVArr:Array<AnyTextView>
    lateinit var bloodTypeCntATVArr:Array<AnyTextView>

    private lateinit var salaryCntATVArr:Array<AnyTextView>

    lateinit var drinkAmountATVArr:Array<AnyTextView>
    lateinit var drinkAmountCntATVArr:Array<AnyTextView>

    lateinit var drinkCountATVArr:Array<AnyTextView>

    private lateinit var jobATVArr:Array<AnyTextView>
    private lateinit var jobCntATVArr:Array<AnyTextView>

    private lateinit var religionATVArr:Array<AnyTextView>
    private lateinit var religionCntATVArr:Array<AnyTextView>

    private lateinit var checkedATVArr:Array<AnyTextView>
    private lateinit var checkedCntATVArr:Array<AnyTextView>

    /**
     * clearForm sets every index back to 0. sendResult passes them to applyFilters in a fixed
     * order, so renaming or reordering must match that call.
     */
    private var jobIndex = 0
    private var lastBloodTypeIndex = 0
    private var ageIndex = 0
    private var drinkIndex = 0
    private var lastDrinkAmountIndex = 0
    private var hobbyIndex = 0
    private var lastJobIndex = 0
    private var houseIndex = 0

    lateinit var codes:Array<String>
    lateinit var areaArr:Array<LinearLayout>

    // Resets every filter section to its defaults, saves them and refreshes the result count.
    fun clearForm() {
        // Each section is reset the same way: clear its stored value, recolor its option views and
        // empty its summary text.
        jobIndex = 0
        binding.jobIndexTv.text = ""

        lastBloodTypeIndex = 0
        binding.lastBloodTypeIndexTv.text = ""

        updateCategoryColors(0)
        areaSelection = ""
        for (btn in areaTVArr) {
            btn.setTextColor(ResourcesCompat.getColor(resources, R.color.colorDarkBlack, null))
            btn.setTextColor(ResourcesCompat.getColor(resources, R.color.colorDarkBlack, null))
        }
        for (btn in areaCntTVArr) {
            btn.setTextColor(ResourcesCompat.getColor(resources, R.color.colorDarkBlack, null))
            btn.setTextColor(ResourcesCompat.getColor(resources, R.color.colorDarkBlack, null))
        }
        binding.areaTv.text = ""
        filterText = ""
        binding.filterOptions.firstOptionTv.setTextColor(ResourcesCompat.getColor(resources, R.color.colorDarkBlack, null))
        binding.filterOptions.thirdOptionTv.setTextColor(ResourcesCompat.getColor(resources, R.color.colorDarkBlack, null))
        binding.filterOptions.secondOptionTv.setTextColor(ResourcesCompat.getColor(resources, R.color.colorDarkBlack, null))
        binding.filterOptions.fourthOptionTv.setTextColor(ResourcesCompat.getColor(resources, R.color.colorDarkBlack, null))
        binding.filterTv.text = ""
        ageIndex = 0
        drinkIndex = 0
        lastDrinkAmountIndex = 0
        hobbyIndex = 0
        lastJobIndex = 0
        houseIndex = 0

        // The age bar is reset to ageLimitMin..ageLimitMax (18 to 56), converted to floats for the
        // bar.
        binding.ageRangeBar.T(ageLimitMin.toFloat()).Q(ageLimitMax.toFloat()).d()
        // Height (150 to 190) and weight (50 to 120) defaults are written here as literals, so
        // changing them means editing clearForm.
        binding.heightRangeBar.T(150f).Q(190f).d()
        binding.weightRangeBar.T(50f).Q(120f).d()

        bloodTypeSelection = ""
        for (btn in bloodTypeATVArr) btn.setTextColor(ResourcesCompat.getColor(resources, R.color.colorDarkBlack, null))
        for (btn in bloodTypeCntATVArr) btn.setTextColor(ResourcesCompat.getColor(resources, R.color.colorDarkBlack, null))
        binding.bloodTypeTv.text = ""
        drinkAmountSelection = ""
        for (tv in smokeATVArr) tv.setTextColor(ResourcesCompat.getColor(resources, R.color.colorDarkBlack, null))
        for (tv in smokeCntATVArr) tv.setTextColor(ResourcesCompat.getColor(resources, R.color.colorDarkBlack, null))
        binding.smokeTv.text = ""
        drinkCountSelection = ""
        for (btn in drinkCountATVArr) btn.setTextColor(ResourcesCompat.getColor(resources, R.color.colorDarkBlack, null))
        for (btn in drinkCountCntATVArr) btn.setTextColor(ResourcesCompat.getColor(resources, R.color.colorDarkBlack, null))
        binding.drinkCountTv.text = ""
        educationSelection = ""
        for (btn in drinkAmountATVArr) btn.setTextColor(ResourcesCompat.getColor(resources, R.color.colorDarkBlack, null))
        for (btn in drinkAmountCntATVArr) btn.setTextColor(ResourcesCompat.getColor(resources, R.color.colorDarkBlack, null))
        binding.drinkAmountTv.text = ""
        education = ""
        for (btn in educationATVArr) btn.setTextColor(ResourcesCompat.getColor(resources, R.color.colorDarkBlack, null))
        for (btn in educationCntATVArr) btn.setTextColor(ResourcesCompat.getColor(resources, R.color.colorDarkBlack, null))
        binding.educationTv.text = ""
        jobText = ""
        for (tv in jobATVArr) tv.setTextColor(ResourcesCompat.getColor(resources, R.color.colorDarkBlack, null))
        for (tv in jobCntATVArr) tv.setTextColor(ResourcesCompat.getColor(resources, R.color.colorDarkBlack, null))
        binding.jobTv.text = ""
        salaryText = ""
        for (tv in salaryATVArr) tv.setTextColor(ResourcesCompat.getColor(resources, R.color.colorDarkBlack, null))
        for (tv in salaryCntATVArr) tv.setTextColor(ResourcesCompat.getColor(resources, R.color.colorDarkBlack, null))
        binding.salaryTv.text = ""

        checkedCode = ""
        for (tv in religionATVArr) tv.setTextColor(ResourcesCompat.getColor(resources, R.color.colorDarkBlack, null))
        for (tv in religionCntATVArr) tv.setTextColor(ResourcesCompat.getColor(resources, R.color.colorDarkBlack, null))
        binding.religionTv.text = ""
        bloodTypeCode = ""
        for (tv in checkedATVArr) tv.setTextColor(ResourcesCompat.getColor(resources, R.color.colorDarkBlack, null))
        for (tv in checkedCntATVArr) tv.setTextColor(ResourcesCompat.getColor(resources, R.color.colorDarkBlack, null))
        binding.checkedTv.text = ""

        // Saving and the count request come after every section has been cleared, so both see the
        // fully reset filter.
        savePreferences()
        requestResultCount()
    }

    // Saves the selections and hands them to the parent search screen.
    fun sendResult() {
        // Selections are saved before the hand-off so the stored state matches what the parent
        // applies. The cast throws if this fragment is not hosted inside a PartnerSearchFragment.
        savePreferences()
        (parentFragment as PartnerSearchFragment).applyFilters(
            jobIndex, lastBloodTypeIndex, areaSelection, filterText, ageIndex, drinkIndex,
            lastDrinkAmountIndex, hobbyIndex, lastJobIndex, houseIndex, bloodTypeSelection,
            drinkAmountSelection, drinkCountSelection, educationSelection, education, jobText,
            salaryText, checkedCode, bloodTypeCode
        )
    }
}
