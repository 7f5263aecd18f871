package app.dibs

import android.content.Context
import android.content.SharedPreferences
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import app.databinding.CategoryBinding
import app.network.ApiClient
import app.network.ApiService
import app.profile.BaseFragment
import app.util.AppPrefs
import com.peldavio.someday.activity.MainActivity
import com.peldavio.someday.widget.AnyTextView

class SearchFilterFragment : BaseFragment() {
    private lateinit var binding: CategoryBinding

    private var jobIndex = 0
    private var lastBloodTypeIndex = 0
    private var ageIndex = 0
    private var drinkIndex = 0
    private var lastDrinkAmountIndex = 0
    private var hobbyIndex = 0
    private var lastJobIndex = 0
    private var houseIndex = 0
    private var ageLimitMin = 18
    private var ageLimitMax = 56

    // Set while saved options are restored, so the range handlers and the count request do nothing meanwhile
    private var filterChanged = false

    private var itemList: java.util.ArrayList<Any?>? = null

    private var selectedIndex = -1

    private lateinit var optionListArr: Array<LinearLayout>

    lateinit var alphabet: Array<String>
    lateinit var areas: Array<LinearLayout>
    lateinit var areaTVArr: Array<AnyTextView>
    lateinit var areaCntTVArr: Array<AnyTextView>
    lateinit var areaNameArr2: Array<String>
    private var areaSelection = ""

    private lateinit var bloodTypeLLArr: Array<LinearLayout>
    lateinit var bloodTypeATVArr: Array<AnyTextView>
    lateinit var bloodTypeCntATVArr: Array<AnyTextView>
    lateinit var bloodTypeLabels: Array<String>
    private var bloodTypeSelection = ""

    private lateinit var smokeLLArr: Array<LinearLayout>
    private lateinit var smokeATVArr: Array<AnyTextView>
    private lateinit var smokeCntATVArr: Array<AnyTextView>
    private lateinit var smokeOptionArr: Array<String>
    private var drinkAmountSelection = ""

    private lateinit var drinkCountLLArr: Array<LinearLayout>
    lateinit var drinkCountATVArr: Array<AnyTextView>
    lateinit var drinkCountCntATVArr: Array<AnyTextView>
    lateinit var drinkCountOptionArr: Array<String>
    private var drinkCountSelection = ""

    private lateinit var drinkAmountLLArr: Array<LinearLayout>
    lateinit var drinkAmountATVArr: Array<AnyTextView>
    lateinit var drinkAmountCntATVArr: Array<AnyTextView>
    lateinit var drinkAmountOptionArr: Array<String>
    private var educationSelection = ""

    private lateinit var educationLLArr: Array<LinearLayout>
    lateinit var educationATVArr: Array<AnyTextView>
    lateinit var educationCntATVArr: Array<AnyTextView>
    lateinit var educationOptionArr: Array<String>
    private var education = ""

    private lateinit var jobLLArr: Array<LinearLayout>
    private lateinit var jobTexts: Array<AnyTextView>
    private lateinit var jobCountTexts: Array<AnyTextView>
    private lateinit var jobLabels: Array<String>
    private var jobText = ""

    private lateinit var salaryLLArr: Array<LinearLayout>
    private lateinit var salaryTexts: Array<AnyTextView>
    private lateinit var salaryCountTexts: Array<AnyTextView>
    private lateinit var salaryLabels: Array<String>
    private var salaryText = ""

    private lateinit var religionLLArr: Array<LinearLayout>
    private lateinit var religionTexts: Array<AnyTextView>
    private lateinit var religionCountTexts: Array<AnyTextView>
    private lateinit var religionLabels: Array<String>
    private var checkedCode = ""

    private lateinit var checkedLLArr: Array<LinearLayout>
    private lateinit var checkedATVArr: Array<AnyTextView>
    private lateinit var checkedCntATVArr: Array<AnyTextView>
    private lateinit var checkedOptionArr: Array<String>
    private var bloodTypeCode = ""

    private var selectedCount = 0
    private var resultCount = 0
    private var filterText = ""

    private lateinit var arrowViewArr: Array<ImageView>

    private fun requestResultCount() {
        // Restoring saved options clicks views, and those click handlers may call here. This flag
        // stops one count request per click; the request is sent once restoring is done.
        if (filterChanged) return

        val myAPI = ApiClient.getRetrofit2().b(ApiService::class.java)

        // Only a one-character selection is sent as a number; empty or longer text becomes -1. A
        // single non-digit character makes toInt throw NumberFormatException.
        val filterTextNum = when (filterText.length) {
            1 -> filterText.toInt()
            else -> -1
        }

        val drinkAmountNum = when (drinkAmountSelection.length) {
            1 -> drinkAmountSelection.toInt()
            else -> -1
        }

        val salaryNum = when (salaryText.length) {
            1 -> salaryText.toInt()
            else -> -1
        }

        val bloodTypeNum = when (bloodTypeCode.length) {
            1 -> bloodTypeCode.toInt()
            else -> -1
        }

        val myCall = myAPI.getResultCount(
                "search/result_count", AppPrefs.getMemberIndex(hostActivity).toString(),
                jobIndex,
                lastBloodTypeIndex,
                areaSelection,
                filterTextNum,
                ageIndex,
                drinkIndex,
                lastDrinkAmountIndex,
                hobbyIndex,
                lastJobIndex,
                houseIndex,
                bloodTypeSelection,
                drinkAmountNum,
                drinkCountSelection,
                educationSelection,
                education,
                jobText,
                salaryNum,
                checkedCode,
                bloodTypeNum,
                1
        )

        // The call runs asynchronously. Its result reaches this fragment through
        // ResultCountCallback, not through a return value.
        myCall.I(ResultCountCallback("search/result_count", this, hostActivity))
    }

    // Hides every open option list except the given one and points only the given arrow up when opened
    private fun updateOptionSelection(category: View?, arrowLeft: View?, b: Boolean) {
        // Views are compared by reference. The given list keeps its visibility, and any other
        // visible list is hidden.
        for (layout in optionListArr) {
            if (category != layout) {
                if (layout.visibility == View.VISIBLE) {
                    layout.visibility = View.GONE
                }
            }
        }

        // Only the given arrow can show the opened image, and only when b is true. Every other
        // arrow always gets the closed image.
        for (imageView in arrowViewArr) {
            if (imageView == arrowLeft) {
                if (b) {
                    imageView.setImageResource(2131230842)
                } else {
                    imageView.setImageResource(2131230841)
                }
            } else {
                imageView.setImageResource(2131230841)
            }
        }
    }


    private fun requestInitialData() {
        // The member index from AppPrefs identifies the user for this request. InitialDataCallback
        // handles the reply asynchronously.
        val initialDataCall = (ApiClient.getRetrofit2().b(ApiService::class.java)).getInitialData("search/initial_data", AppPrefs.getMemberIndex(hostActivity).toString())
        initialDataCall.I(InitialDataCallback("search/initial_data", this, hostActivity))
    }

    private fun restorePreferences() {

        // Must be cleared at the end of this method, or every later count request stays
        // suppressed.
        filterChanged = true
        val cPrefs: SharedPreferences = MainActivity.currentInstance.getSharedPreferences("SomeDay_Prefs", Context.MODE_PRIVATE)

        // 지역 복원
        val prevArea = cPrefs.getString("ps_search_3", "").toString()
        if (prevArea != "") {
            // Each letter found anywhere in the saved string clicks its area, in alphabet order.
            // alphabet and areas must line up index for index.
            for ((index, value) in alphabet.withIndex()) {
                if (prevArea.contains(value))
                    areas[index].callOnClick()
            }
        }

        val prevCheckedEle = cPrefs.getString("ps_search_4", "").toString()
        // "-1" is treated like an empty value. Each of "0" and "1" clicks its own option, so both
        // can be restored at once.
        if (prevCheckedEle != "" && prevCheckedEle != "-1") {
            if (prevCheckedEle.contains("0"))
                binding.searchOptions.firstOption.callOnClick()
            if (prevCheckedEle.contains("1"))
                binding.searchOptions.secondOption.callOnClick()
        }

        // 연령 복원
        val prevAgeMin = cPrefs.getInt("ps_search_5", 0)
        val prevAgeMax = cPrefs.getInt("ps_search_6", 0)

        // A saved 0 means unset, since getInt falls back to 0. Only a stored positive bound is
        // copied in.
        if (prevAgeMin > 0 || prevAgeMax > 0) {
            ageIndex = prevAgeMin
            drinkIndex = prevAgeMax
            binding.ageText.setText("${ageIndex}세 ~ ${drinkIndex}세")
        }

        // Full range means no age filter, so both values reset to 0 and the label is cleared. If
        // the min is at the floor, only the max is shown; if the max is at the ceiling, only the
        // min is shown. For example, saved 18 and 40 gives the "40세 이하" label with ageIndex 18 and
        // drinkIndex 40. Nothing saved (0, 0) matches no branch, so the label is left as it was.
        if (ageLimitMin == prevAgeMin && ageLimitMax == prevAgeMax) {
            binding.ageText.setText("")
            ageIndex = 0
            drinkIndex = 0
        } else if (ageLimitMin == prevAgeMin) {
            binding.ageText.setText("${prevAgeMax}세 이하")
            drinkIndex = prevAgeMax
        } else if (ageLimitMax == prevAgeMax) {
            binding.ageText.setText("${prevAgeMin}세 이상")
            ageIndex = prevAgeMin
        }

        // tempMax is the smaller of the saved max and the ceiling, e.g. saved 60 gives 56, and
        // nothing saved gives 0. The bar is moved only when the saved min is above the floor or
        // tempMax is from 1 up to below the ceiling. All three branches make the same call.
        val tempMax = when {
            ageLimitMax > prevAgeMax -> prevAgeMax
            else -> ageLimitMax
        }

        when {
            (prevAgeMin > ageLimitMin && tempMax in 1 until ageLimitMax) -> binding.ageRangeBar.T(prevAgeMin).Q(tempMax).d()
            prevAgeMin > ageLimitMin -> binding.ageRangeBar.T(prevAgeMin).Q(tempMax).d()
            1 <= tempMax && tempMax < ageLimitMax -> binding.ageRangeBar.T(prevAgeMin).Q(tempMax).d()
            else -> {}
        }

        // 키 복원
        val prevHeightMin = cPrefs.getInt("ps_search_7", 0)
        val prevHeightMax = cPrefs.getInt("ps_search_8", 0)
        if (prevHeightMin > 0 || prevHeightMax > 0) {
            lastDrinkAmountIndex = prevHeightMin
            hobbyIndex = prevHeightMax
            binding.heightText.setText("${lastDrinkAmountIndex}cm ~ ${hobbyIndex}cm")
        }
        // Restore compares against these fixed bounds, while onHeightRangeChanged compares against
        // the bounds passed to it. The two labels agree only if those are the same 150 and 190.
        val heightMin = 150
        val heightMax = 190

        // For example, saved 150 and 175 gives the "175cm 이하" label, with lastDrinkAmountIndex 150
        // and hobbyIndex 175. Saved 150 and 190 clears the label and both values.
        if (heightMin == prevHeightMin && heightMax == prevHeightMax) {
            binding.heightText.setText("")
            lastDrinkAmountIndex = 0
            hobbyIndex = 0
        } else if (heightMin == prevHeightMin) {
            binding.heightText.setText("${prevHeightMax}cm 이하")
            hobbyIndex = prevHeightMax
        } else if (heightMax == prevHeightMax) {
            binding.heightText.setText("${prevHeightMin}cm 이상")
            lastDrinkAmountIndex = prevHeightMin
        }

        val heightTempMax = when {
            heightMax > prevHeightMax -> prevHeightMax
            else -> heightMax
        }

        when {
            prevHeightMin > heightMin && heightTempMax in 1 until heightMax -> binding.heightRangeBar.T(prevHeightMin).Q(heightTempMax).d()
            prevHeightMin > heightMin -> binding.heightRangeBar.T(prevHeightMin).Q(heightTempMax).d()
            1 <= heightTempMax && heightTempMax < heightMax -> binding.heightRangeBar.T(prevHeightMin).Q(heightTempMax).d()
            else -> {}
        }

        // 몸무게 복원
        val prevWeightMin = cPrefs.getInt("ps_search_9", 0)
        val prevWeightMax = cPrefs.getInt("ps_search_10", 0)
        if (prevWeightMin > 0 || prevWeightMax > 0) {
            lastJobIndex = prevWeightMin
            houseIndex = prevWeightMax
            binding.weightText.setText("${lastJobIndex}kg ~ ${houseIndex}kg")
        }
        // For example, saved 80 and 120 gives the "80kg 이상" label, with lastJobIndex 80 and
        // houseIndex 120.
        val weightMin = 50
        val weightMax = 120

        if (weightMin == prevWeightMin && weightMax == prevWeightMax) {
            binding.weightText.setText("")
            lastJobIndex = 0
            houseIndex = 0
        } else if (weightMin == prevWeightMin) {
            binding.weightText.setText("${prevWeightMax}kg 이하")
            houseIndex = prevWeightMax
        } else if (weightMax == prevWeightMax) {
            binding.weightText.setText("${prevWeightMin}kg 이상")
            lastJobIndex = prevWeightMin
        }

        val weightTempMax = when {
            weightMax > prevWeightMax -> prevWeightMax
            else -> weightMax
        }

        when {
            prevWeightMin > weightMin && weightTempMax in 1 until weightMax -> binding.weightRangeBar.T(prevWeightMin).Q(weightTempMax).d()
            prevWeightMin > weightMin -> binding.weightRangeBar.T(prevWeightMin).Q(weightTempMax).d()
            1 <= weightTempMax && weightTempMax < weightMax -> binding.weightRangeBar.T(prevWeightMin).Q(weightTempMax).d()
            else -> {}
        }

        // 혈액형 복원
        val prevBloodType = cPrefs.getString("ps_search_11", "").toString()
        if (prevBloodType != "") {
            // A saved code is matched by substring against each view's tag. A view without a tag
            // compares as the text "null". No tag should occur inside a different saved code, or
            // that view is clicked as well.
            for (layout in bloodTypeLLArr) {
                if (prevBloodType.contains(layout.tag.toString()))
                    layout.callOnClick()
            }
        }

        // 흡연 복원
        val prevSmoke = cPrefs.getString("ps_search_12", "").toString()
        if (prevSmoke != "") {
            for (layout in smokeLLArr) {
                if (prevSmoke.contains(layout.tag.toString()))
                    layout.callOnClick()
            }
        }

        // 음주횟수 복원
        val prevDrinkCount = cPrefs.getString("ps_search_13", "").toString()
        if (prevDrinkCount != "") {
            for (layout in drinkCountLLArr) {
                if (prevDrinkCount.contains(layout.tag.toString()))
                    layout.callOnClick()
            }
        }

        // 음주량 복원
        val prevDrinkAmount = cPrefs.getString("ps_search_14", "").toString()
        if (prevDrinkAmount != "") {
            for (layout in drinkAmountLLArr) {
                if (prevDrinkAmount.contains(layout.tag.toString()))
                    layout.callOnClick()
            }
        }

        // 학력수준 복원
        val prevEducation = cPrefs.getString("ps_search_15", "").toString()
        if (prevEducation != "") {
            for (layout in educationLLArr) {
                if (prevEducation.contains(layout.tag.toString()))
                    layout.callOnClick()
            }
        }

        // 직업수준 복원
        val prevJob = cPrefs.getString("ps_search_16", "").toString()
        if (prevJob != "") {
            for (layout in jobLLArr) {
                if (prevJob.contains(layout.tag.toString()))
                    layout.callOnClick()
            }
        }

        // 연봉수준 복원
        val prevSalary = cPrefs.getString("ps_search_17", "").toString()
        if (prevSalary != "") {
            for (layout in salaryLLArr) {
                if (prevSalary.contains(layout.tag.toString()))
                    layout.callOnClick()
            }
        }

        // 종교 복원
        val prevReligion = cPrefs.getString("ps_search_18", "").toString()
        if (prevReligion != "") {
            for (layout in religionLLArr) {
                if (prevReligion.contains(layout.tag.toString()))
                    layout.callOnClick()
            }
        }

        // 체크 항목 복원
        val prevChecked = cPrefs.getString("ps_search_19", "").toString()
        if (prevChecked != "") {
            for (layout in checkedLLArr) {
                if (prevChecked.contains(layout.tag.toString()))
                    layout.callOnClick()
            }
        }

        // Restoring is over, so range handlers and count requests respond again from here on.
        filterChanged = false
    }

    /**
     * Ignored while filterChanged is set, so range moves made during restore keep the restored
     * values and labels.
     */
    private fun onAgeRangeChanged(left: Number, right: Number) {
        if (!filterChanged) {
            binding.ageText.setText("${left}세 ~ ${right}세")
            ageIndex = left.toInt()
            drinkIndex = right.toInt()

            // The same floor and ceiling rules as restorePreferences apply here. Keep both in
            // step, or a restored range and a dragged range would be labelled differently.
            if (ageLimitMin == left.toInt() && ageLimitMax == right.toInt()) {
                binding.ageText.setText("")
                ageIndex = 0
                drinkIndex = 0
            } else if (ageLimitMin == left.toInt()) {
                binding.ageText.setText("${right}세 이하")
                drinkIndex = right.toInt()
            } else if (ageLimitMax == right.toInt()) {
                binding.ageText.setText("${left}세 이상")
                ageIndex = left.toInt()
            }
        }
    }

    /**
     * The count is requested only once a drag ends, not on every intermediate change.
     */
    private fun onAgeRangeFinished(left: Number, right: Number) {
        requestResultCount()
    }

    private fun onHeightRangeChanged(heightLimitMin: Int, heightLimitMax: Int, left: Number, right: Number) {
        if (!filterChanged) {
            binding.heightText.setText("${left}cm ~ ${right}cm")
            lastDrinkAmountIndex = left.toInt()
            hobbyIndex = right.toInt()

            if (heightLimitMin == left.toInt() && heightLimitMax == right.toInt()) {
                binding.heightText.setText("")
                lastDrinkAmountIndex = 0
                hobbyIndex = 0
            } else if (heightLimitMin == left.toInt()) {
                binding.heightText.setText("${right}cm 이하")
                hobbyIndex = right.toInt()
            } else if (heightLimitMax == right.toInt()) {
                binding.heightText.setText("${left}cm 이상")
                lastDrinkAmountIndex = left.toInt()
            }
        }
    }

    private fun onHeightRangeFinished(left: Number, right: Number) {
        requestResultCount()
    }

    companion object
}
