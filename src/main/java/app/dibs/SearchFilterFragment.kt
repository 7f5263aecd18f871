/*
 * Builds the partner-search filter panel of sixteen collapsible sections: two distance rows, an
 * area list, marriage, age, height, weight, blood type, smoking, drink count, drink amount,
 * education, job, salary, religion and checked state. Selections live in fields of this fragment,
 * mostly as strings of one-character tags. onViewCreated fills the view arrays, wires the
 * listeners and replays the saved choices by clicking the matching rows. filterChanged holds off
 * count requests during that replay, and then the per-option counts are requested. Every listener
 * updates its selection, repaints its rows and summary, and ends in requestResultCount. Several
 * fields are reached through delegated aliases, so one value can carry two names.
 */
package app.dibs

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.content.res.ResourcesCompat
import app.api.ApiResponse
import app.databinding.CategoryBinding
import app.databinding.CategoryRowBinding
import app.api.ApiClient
import app.api.ApiService
import app.profile.BaseFragment
import app.util.AppPrefs
import app.util.DialogHelper
import app.util.TextUtil
import com.peldavio.someday.R
import com.peldavio.someday.activity.MainActivity
import com.peldavio.someday.widget.AnyTextView
import org.json.JSONException
import org.json.JSONObject

/**
 * Multi-select sections keep their choices as a string of tags in click order, e.g. "20" after
 * tapping option 2 and then option 0. Membership is tested with contains and removal with replace,
 * which stays unambiguous only while every tag is a single character. Each range keeps two Ints,
 * and both are 0 when the whole span is chosen. Each distance row keeps 0 or the value of its
 * chosen option.
 */
class SearchFilterFragment : BaseFragment() {
    private lateinit var binding: CategoryBinding

    /**
     * First distance choice: 0, or one of 15, 20, 30, 40 or 50. Area1ClickListener writes it
     * through setSelectedIndex, and it is also reachable as salaryIndex. It is the first filter
     * argument of the count request and is saved as ps_search_1. While it is above 0, the
     * headerAreas guard refuses to open the area list.
     */
    private var jobIndex = 0
    /**
     * Second distance choice, with the same values as jobIndex. Area2ClickListener writes it
     * through setSelectedCount; it is also named selectedKeywordIndex and saved as ps_search_2.
     */
    private var lastBloodTypeIndex = 0
    /**
     * Chosen minimum age, also named religionIndex and saved as ps_search_5. onAgeRangeChanged and
     * restorePreferences write it, and clearForm sets it to 0.
     */
    private var ageIndex = 0
    /**
     * Chosen maximum age, also named jobA and saved as ps_search_6. It is set to 0 together with
     * ageIndex when the whole span is chosen.
     */
    private var drinkIndex = 0
    /**
     * Minimum height in cm, also named jobB (ps_search_7). hobbyIndex holds the maximum height and
     * is also named jobC (ps_search_8).
     */
    private var lastDrinkAmountIndex = 0
    private var hobbyIndex = 0
    /**
     * Minimum weight in kg, also named minWeight (ps_search_9). houseIndex holds the maximum and
     * is also named maxWeight (ps_search_10). updateWeightRange writes both through those aliases.
     */
    private var lastJobIndex = 0
    private var houseIndex = 0
    /**
     * Age bar limits. setupClickListeners assigns them again from DEFAULT_MIN and DEFAULT_MAX
     * before restorePreferences reads them. A chosen end equal to its limit is shown as open, e.g.
     * 18 to 40 reads "40세 이하".
     */
    private var ageLimitMin = 18
    private var ageLimitMax = 56

    // Set while saved options are restored, so the range handlers and the count request do nothing meanwhile
    private var filterChanged = false

    private var itemList: java.util.ArrayList<Any?>? = null

    private var selectedIndex = -1

    /**
     * Same array as categoryLayouts, read by updateOptionSelection. It is lateinit, so reading it
     * before setupCategoryViews runs throws UninitializedPropertyAccessException.
     */
    private val optionListArr get() = categoryLayouts

    lateinit var alphabet: Array<String>
    /**
     * Same array as areaLayouts. restorePreferences clicks a row by the index of the matching
     * letter in alphabet, so the two arrays must keep the same order.
     */
    val areas get() = areaLayouts
    lateinit var areaTVArr: Array<AnyTextView>
    lateinit var areaCntTVArr: Array<AnyTextView>

    lateinit var areaNameArr2: Array<String>
    /**
     * Area choice as the letters "a" to "q", appended in click order; AreaClickListener toggles
     * one letter at a time. getKeyword returns it, and while it is non-empty the headerArea1 and
     * headerArea2 guards refuse to open the distance rows. It is sent and saved (ps_search_3) as
     * the raw string.
     */
    private var areaSelection = ""

    private lateinit var bloodTypeLLArr: Array<LinearLayout>
    lateinit var bloodTypeATVArr: Array<AnyTextView>
    /**
     * Count labels of the four blood-type rows. showOptionCounts fills them from blood_type_cnt,
     * and the listener recolours them along with the labels.
     */
    val bloodTypeCntATVArr get() = bloodTypeCountTexts
    lateinit var bloodTypeLabels: Array<String>
    /**
     * Property-reference delegation: reads and writes go straight to gender, so bloodTypeSelection
     * and gender are one value. BloodTypeClickListener stores blood-type tags "0" to "3" here, and
     * savePreferences saves the value as gender under ps_search_11.
     */
    private var bloodTypeSelection by ::gender

    private lateinit var smokeLLArr: Array<LinearLayout>
    private val smokeATVArr get() = smokeTexts
    private val smokeCntATVArr get() = smokeCountTexts
    private val smokeOptionArr get() = smokeLabels
    /**
     * Delegates to location. SmokeClickListener writes smoking tags "0" and "1" into location, so
     * this name carries the smoking choice. requestResultCount turns it into drinkAmountNum, e.g.
     * "1" becomes 1 and "01" becomes -1.
     */
    private var drinkAmountSelection by ::location

    private lateinit var drinkCountLLArr: Array<LinearLayout>
    private lateinit var drinkCountATVArr: Array<AnyTextView>
    private lateinit var drinkCountCntATVArr: Array<AnyTextView>
    private lateinit var drinkCountOptionArr: Array<String>
    /**
     * Delegates to job. SecondTagClickListener fills job with the drink-count tags "0" to "4", and
     * the value is saved under ps_search_13.
     */
    private var drinkCountSelection by ::job

    private lateinit var drinkAmountLLArr: Array<LinearLayout>
    private lateinit var drinkAmountATVArr: Array<AnyTextView>
    private lateinit var drinkAmountCntATVArr: Array<AnyTextView>
    private lateinit var drinkAmountOptionArr: Array<String>
    /**
     * Delegates to region. FirstTagClickListener fills region with the drink-amount tags "0" to
     * "5". clearForm clears it next to the drink-amount rows, and it is saved under ps_search_14.
     */
    private var educationSelection by ::region

    private lateinit var educationLLArr: Array<LinearLayout>
    private lateinit var educationATVArr: Array<AnyTextView>
    private lateinit var educationCntATVArr: Array<AnyTextView>
    private lateinit var educationOptionArr: Array<String>
    /**
     * Education tags "0" to "4", written by ThirdTagClickListener through setExerciseSelection and
     * saved as ps_search_15.
     */
    private var education = ""

    private lateinit var jobLLArr: Array<LinearLayout>
    private lateinit var jobTexts: Array<AnyTextView>
    private lateinit var jobCountTexts: Array<AnyTextView>
    private lateinit var jobLabels: Array<String>
    /**
     * Delegates to religion. JobClickListener fills religion with job tags "0" to "5" through
     * setSleepSelection, and the value is saved under ps_search_16.
     */
    private var jobText by ::religion

    private lateinit var salaryLLArr: Array<LinearLayout>
    private lateinit var salaryTexts: Array<AnyTextView>
    private lateinit var salaryCountTexts: Array<AnyTextView>
    private lateinit var salaryLabels: Array<String>
    /**
     * Salary choice: either "" or a single digit "0" to "5", because SalaryClickListener replaces
     * the value instead of appending to it. It is also reached through getSubtitleText and
     * setSubtitleText, and requestResultCount sends it as salaryNum.
     */
    private var salaryText = ""

    private lateinit var religionLLArr: Array<LinearLayout>
    private lateinit var religionTexts: Array<AnyTextView>
    private lateinit var religionCountTexts: Array<AnyTextView>
    private lateinit var religionLabels: Array<String>
    /**
     * Religion tags "0" to "4", written by ReligionClickListener through setTitleText. It is sent
     * raw in the count request and saved as ps_search_18.
     */
    private var checkedCode = ""

    private lateinit var checkedLLArr: Array<LinearLayout>
    private val checkedATVArr get() = checkedViews
    private val checkedCntATVArr get() = checkedCountViews
    private val checkedOptionArr get() = checkedLabels
    /**
     * Delegates to mode. CheckedClickListener fills mode with tags "0" and "1". requestResultCount
     * sends the value as bloodTypeNum, and updateCounts reads mode to choose which count it
     * reports to the parent.
     */
    private var bloodTypeCode by ::mode

    private var selectedCount = 0
    private var resultCount = 0
    /**
     * Marriage choice from MaritalClickListener: "", "0", "1", or both digits in click order. It
     * is sent as filterTextNum and saved as ps_search_4.
     */
    private var filterText = ""

    /**
     * Same array as arrowImages. updateOptionSelection compares arrows by identity, so their order
     * does not have to match the section order.
     */
    private val arrowViewArr get() = arrowImages

    private lateinit var rowOneViews: Array<AnyTextView>
    private lateinit var rowTwoViews: Array<AnyTextView>
    private lateinit var categoryNames: Array<String>
    private lateinit var smokeTexts: Array<AnyTextView>
    private lateinit var optionViews: Array<AnyTextView>
    private lateinit var regionNames: Array<String>
    lateinit var jobcountOptionArr: Array<String>
    lateinit var regionSelectItem: Array<AnyTextView>

    /**
     * These eight Int aliases delegate to the distance and range fields above. savePreferences
     * writes through them, so changing a target changes what is stored under ps_search_1 to
     * ps_search_10.
     */
    private var salaryIndex by ::jobIndex
    private var selectedKeywordIndex by ::lastBloodTypeIndex
    private var religionIndex by ::ageIndex
    private var jobA by ::drinkIndex
    private var jobB by ::lastDrinkAmountIndex
    private var jobC by ::hobbyIndex
    private var minWeight by ::lastJobIndex
    private var maxWeight by ::houseIndex
    /**
     * When true, each click listener changes a selection only while it is still empty; otherwise
     * the listener just repaints from the current value. updateWeightRange skips all work while it
     * is true.
     */
    private var suppressUpdates = false
    /**
     * firstCount is the viewed total and secondCount the unviewed total from showResultCounts;
     * updateCounts moves one from the second to the first.
     */
    private var firstCount = 0
    private var secondCount = 0

    /**
     * Backing strings for the delegated aliases above. gender holds blood types, location holds
     * smoking, job holds drink count, region holds drink amount, religion holds job, and mode
     * holds the checked state.
     */
    private var gender = ""
    private var location = ""
    private var job = ""
    private var region = ""
    private var religion = ""
    private var mode = ""

    lateinit var alphabetArr:Array<String>

    private val salaryATVArr get() = salaryTexts
    private val salaryCntATVArr get() = salaryCountTexts
    private val jobATVArr get() = jobTexts
    private val jobCntATVArr get() = jobCountTexts
    private val religionATVArr get() = religionTexts
    private val religionCntATVArr get() = religionCountTexts
    val bloodTypeOptionArr get() = bloodTypeLabels

    lateinit var codes:Array<String>
    lateinit var areaArr:Array<LinearLayout>
    lateinit var areaLayouts: Array<LinearLayout>
    lateinit var areaNameArr: Array<String>
    private lateinit var categoryLayouts: Array<LinearLayout>
    private lateinit var checkedViews: Array<AnyTextView>
    private lateinit var checkedCountViews: Array<AnyTextView>
    private lateinit var checkedLabels: Array<String>
    private lateinit var smokeCountTexts: Array<AnyTextView>
    private lateinit var smokeLabels: Array<String>
    lateinit var bloodTypeCountTexts: Array<AnyTextView>
    private lateinit var categoryCodes: Array<String>
    private lateinit var arrowImages: Array<ImageView>
    private var minAge = 0
    private var maxAge = 0
    private var minHeight = 0
    private var maxHeight = 0
    private var filterCount = 0
    private var filtersChanged = false
    lateinit var countViews: Array<AnyTextView>

    // The listeners below reach some arrays and selections through these names
    private val salaryOptionArr get() = salaryLabels
    /**
     * Option names for the religion rows. They come from categoryCodes, which setupReligionViews
     * fills with the five religion labels.
     */
    private val religionOptionArr get() = categoryCodes
    private val jobOptionArr get() = jobLabels
    private val isSuppressUpdates get() = suppressUpdates
    private fun getDrinkCountOptionArr() = drinkCountOptionArr
    private fun getDrinkCountATVArr() = drinkCountATVArr
    private fun getDrinkCountCntATVArr() = drinkCountCntATVArr
    private fun getDrinkAmountOptionArr() = drinkAmountOptionArr
    private fun getDrinkAmountATVArr() = drinkAmountATVArr
    private fun getDrinkAmountCntATVArr() = drinkAmountCntATVArr
    private fun getEducationOptionArr() = educationOptionArr
    private fun getEducationATVArr() = educationATVArr
    private fun getEducationCntATVArr() = educationCntATVArr
    /**
     * The listeners reach the two distance values through these accessors. The selected index is
     * jobIndex and the selected count is lastBloodTypeIndex, not the fields named selectedIndex or
     * selectedCount.
     */
    private fun getSelectedIndex() = jobIndex
    private fun setSelectedIndex(value: Int) { jobIndex = value }
    private fun getSelectedCount() = lastBloodTypeIndex
    private fun setSelectedCount(value: Int) { lastBloodTypeIndex = value }
    /**
     * Subtitle text is salaryText and title text is checkedCode; SalaryClickListener and
     * ReligionClickListener read and write them only through these accessors.
     */
    private fun getSubtitleText() = salaryText
    private fun setSubtitleText(value: String) { salaryText = value }
    private fun getTitleText() = checkedCode
    private fun setTitleText(value: String) { checkedCode = value }
    /**
     * Setters used by the listeners: the exercise setter writes education, diet writes mode,
     * stress writes filterText and sleep writes religion.
     */
    private fun setExerciseSelection(value: String) { education = value }
    private fun setDietSelection(value: String) { mode = value }
    private fun setStressSelection(value: String) { filterText = value }
    private fun setSleepSelection(value: String) { religion = value }
    /**
     * Every click listener ends here, so each one is subject to the filterChanged guard in
     * requestResultCount.
     */
    private fun refreshResults() = requestResultCount()
    private fun applyCategoryColors(row: Int) = updateCategoryColors(row)
    /**
     * The member extension View.toggleSection compiles to a JVM method taking (View, View), the
     * same signature as this wrapper. The JvmName gives the wrapper a different JVM name so both
     * can exist. CategoryClickListener calls this two-argument form.
     */
    @JvmName("toggleSectionOf") private fun toggleSection(section: View, arrowView: View) = section.toggleSection(arrowView)

    /**
     * Sends the current filter to search/result_count and leaves the answer to
     * ResultCountCallback, which runs asynchronously. Four string selections are narrowed to one
     * Int each: a single tag becomes its digit, and anything else becomes -1.
     */
    private fun requestResultCount() {
        // restorePreferences sets filterChanged while it replays clicks, so the burst of listener
        // calls during a restore sends no requests.
        if (filterChanged) return

        // A new service proxy is created from ApiClient's Retrofit instance on every call.
        val myAPI = ApiClient.getRetrofit2().create(ApiService::class.java)

        // Marriage: "0" gives 0 and "1" gives 1, while "" or "01" gives -1. A single-character
        // value is assumed to be a digit; toInt throws NumberFormatException for anything else.
        val filterTextNum = when (filterText.length) {
            1 -> filterText.toInt()
            else -> -1
        }

        // Smoking choice, read through the location alias: one tag gives its digit, and none or
        // both give -1.
        val drinkAmountNum = when (drinkAmountSelection.length) {
            1 -> drinkAmountSelection.toInt()
            else -> -1
        }

        // Salary holds at most one digit, so this is -1 only when nothing is chosen.
        val salaryNum = when (salaryText.length) {
            1 -> salaryText.toInt()
            else -> -1
        }

        // Checked state, read through the mode alias: one tag gives its digit, and none or both
        // give -1.
        val bloodTypeNum = when (bloodTypeCode.length) {
            1 -> bloodTypeCode.toInt()
            else -> -1
        }

        // The arguments are positional and must stay in the order ApiService.getResultCount
        // declares. The member index comes from AppPrefs for hostActivity. Multi-select strings
        // such as areaSelection and bloodTypeSelection are passed unchanged, e.g. "ac" or "031".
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

        // The callback receives this fragment and hostActivity. showResultCounts is where the
        // returned numbers are shown.
        myCall.enqueue(ResultCountCallback("search/result_count", this, hostActivity))
    }

    // Hides every open option list except the given one and points only the given arrow up when opened
    private fun updateOptionSelection(category: View?, arrowLeft: View?, b: Boolean) {
        // Called only through toggleSection. Layouts are compared by identity with the section
        // just toggled, and a layout that is already hidden is left as it is.
        for (layout in optionListArr) {
            if (category != layout) {
                if (layout.visibility == View.VISIBLE) {
                    layout.visibility = View.GONE
                }
            }
        }

        // Collapsing a section passes b as false, so every arrow ends up closed; opening one
        // passes true, so exactly that arrow shows opened.
        for (imageView in arrowViewArr) {
            if (imageView == arrowLeft) {
                if (b) {
                    imageView.setImageResource(R.drawable.ps_arrow_opened)
                } else {
                    imageView.setImageResource(R.drawable.ps_arrow_closed)
                }
            } else {
                imageView.setImageResource(R.drawable.ps_arrow_closed)
            }
        }
    }


    /**
     * Asks search/initial_data for the per-option counts and hands the reply to
     * InitialDataCallback together with this fragment. showOptionCounts then fills the count
     * labels and sends the first count request.
     */
    private fun requestInitialData() {
        val initialDataCall = (ApiClient.getRetrofit2().create(ApiService::class.java)).getInitialData("search/initial_data", AppPrefs.getMemberIndex(hostActivity).toString())
        initialDataCall.enqueue(InitialDataCallback("search/initial_data", this, hostActivity))
    }

    /**
     * Multi-select sections are restored by calling callOnClick on each row whose tag appears in
     * the saved string, so the normal listeners rebuild the selection, colours and summary.
     * Because each click toggles, this relies on the selections being empty when it runs, as they
     * are on a new fragment. Ranges are restored by setting the fields, texts and bars directly.
     */
    private fun restorePreferences() {

        // Holds off requestResultCount and the age and height change handlers until the end of
        // this method.
        filterChanged = true
        // Uses the same file name and mode as savePreferences, but opens it through
        // MainActivity.currentInstance instead of mContext.
        val cPrefs: SharedPreferences = MainActivity.currentInstance.getSharedPreferences("SomeDay_Prefs", Context.MODE_PRIVATE)

        // 지역 복원
        val prevArea = cPrefs.getString("ps_search_3", "").toString()
        // Saved letters are clicked in alphabet order, so a saved "ca" is rebuilt as "ac"; the set
        // of chosen areas stays the same.
        if (prevArea != "") {
            for ((index, value) in alphabet.withIndex()) {
                if (prevArea.contains(value))
                    areas[index].callOnClick()
            }
        }

        val prevCheckedEle = cPrefs.getString("ps_search_4", "").toString()
        // A saved "" or "-1" skips the marriage rows. Otherwise each digit present clicks its
        // option once.
        if (prevCheckedEle != "" && prevCheckedEle != "-1") {
            if (prevCheckedEle.contains("0"))
                binding.searchOptions.firstOption.callOnClick()
            if (prevCheckedEle.contains("1"))
                binding.searchOptions.secondOption.callOnClick()
        }

        // 연령 복원
        val prevAgeMin = cPrefs.getInt("ps_search_5", 0)
        // 0 is the default when nothing was saved. It is also what a full-span choice is saved as,
        // because onAgeRangeChanged sets both fields to 0 in that case.
        val prevAgeMax = cPrefs.getInt("ps_search_6", 0)

        // e.g. saved 25 and 40 set ageIndex to 25, drinkIndex to 40 and the text to "25세 ~ 40세".
        // The branches below replace the text when an end sits on a limit.
        if (prevAgeMin > 0 || prevAgeMax > 0) {
            ageIndex = prevAgeMin
            drinkIndex = prevAgeMax
            binding.ageText.setText("${ageIndex}세 ~ ${drinkIndex}세")
        }

        // Mirrors onAgeRangeChanged. Saved 18 and 40 show "40세 이하", and ageIndex keeps the 18 set
        // above; saved 25 and 56 show "25세 이상". With both saved as 0 no branch matches, so the
        // text stays as laid out.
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

        // Caps the saved maximum at the limit: a saved 70 becomes 56, 40 stays 40 and 0 stays 0.
        val tempMax = when {
            ageLimitMax > prevAgeMax -> prevAgeMax
            else -> ageLimitMax
        }

        when {
            (prevAgeMin > ageLimitMin && tempMax in 1 until ageLimitMax) -> binding.ageRangeBar.setMinStartValue(prevAgeMin.toFloat()).setMaxStartValue(tempMax.toFloat()).apply()
            // This branch and the one above set the same values. The bar therefore moves when the
            // saved minimum is above 18 or the capped maximum lies between 1 and 55. For example,
            // 25 to 56 takes this branch and 18 to 40 takes the next one. Saved values of 0 and 0
            // match nothing and leave the bar where it is.
            prevAgeMin > ageLimitMin -> binding.ageRangeBar.setMinStartValue(prevAgeMin.toFloat()).setMaxStartValue(tempMax.toFloat()).apply()
            1 <= tempMax && tempMax < ageLimitMax -> binding.ageRangeBar.setMinStartValue(prevAgeMin.toFloat()).setMaxStartValue(tempMax.toFloat()).apply()
            else -> {}
        }

        // 키 복원
        val prevHeightMin = cPrefs.getInt("ps_search_7", 0)
        // Height is restored with the same steps as age, using fixed limits of 150 and 190 cm.
        // Saved 150 and 175 show "175cm 이하", and saved 0 and 0 leave the text and the bar
        // untouched.
        val prevHeightMax = cPrefs.getInt("ps_search_8", 0)
        if (prevHeightMin > 0 || prevHeightMax > 0) {
            lastDrinkAmountIndex = prevHeightMin
            hobbyIndex = prevHeightMax
            binding.heightText.setText("${lastDrinkAmountIndex}cm ~ ${hobbyIndex}cm")
        }
        // These equal MIN_HEIGHT and MAX_HEIGHT in the companion object and the 150f and 190f used
        // by clearForm; all of them must change together.
        val heightMin = 150
        val heightMax = 190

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

        // Caps the saved maximum at 190, e.g. a saved 200 becomes 190.
        val heightTempMax = when {
            heightMax > prevHeightMax -> prevHeightMax
            else -> heightMax
        }

        when {
            prevHeightMin > heightMin && heightTempMax in 1 until heightMax -> binding.heightRangeBar.setMinStartValue(prevHeightMin.toFloat()).setMaxStartValue(heightTempMax.toFloat()).apply()
            prevHeightMin > heightMin -> binding.heightRangeBar.setMinStartValue(prevHeightMin.toFloat()).setMaxStartValue(heightTempMax.toFloat()).apply()
            1 <= heightTempMax && heightTempMax < heightMax -> binding.heightRangeBar.setMinStartValue(prevHeightMin.toFloat()).setMaxStartValue(heightTempMax.toFloat()).apply()
            else -> {}
        }

        // 몸무게 복원
        val prevWeightMin = cPrefs.getInt("ps_search_9", 0)
        // Weight is restored with the same steps, using fixed limits of 50 and 120 kg, e.g. saved
        // 60 and 120 show "60kg 이상".
        val prevWeightMax = cPrefs.getInt("ps_search_10", 0)
        if (prevWeightMin > 0 || prevWeightMax > 0) {
            lastJobIndex = prevWeightMin
            houseIndex = prevWeightMax
            binding.weightText.setText("${lastJobIndex}kg ~ ${houseIndex}kg")
        }
        // These equal MIN_WEIGHT and MAX_WEIGHT and the reset values in clearForm.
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
            prevWeightMin > weightMin && weightTempMax in 1 until weightMax -> binding.weightRangeBar.setMinStartValue(prevWeightMin.toFloat()).setMaxStartValue(weightTempMax.toFloat()).apply()
            prevWeightMin > weightMin -> binding.weightRangeBar.setMinStartValue(prevWeightMin.toFloat()).setMaxStartValue(weightTempMax.toFloat()).apply()
            1 <= weightTempMax && weightTempMax < weightMax -> binding.weightRangeBar.setMinStartValue(prevWeightMin.toFloat()).setMaxStartValue(weightTempMax.toFloat()).apply()
            else -> {}
        }

        // 혈액형 복원
        val prevBloodType = cPrefs.getString("ps_search_11", "").toString()
        // Rows carry their index as tag, so a saved "20" clicks rows 0 and 2 in array order.
        // BloodTypeClickListener then appends "0" and "2", which gives "02".
        if (prevBloodType != "") {
            for (layout in bloodTypeLLArr) {
                if (prevBloodType.contains(layout.tag.toString()))
                    layout.callOnClick()
            }
        }

        // 흡연 복원
        val prevSmoke = cPrefs.getString("ps_search_12", "").toString()
        // Smoking is replayed the same way; its saved string comes from location, which
        // SmokeClickListener fills.
        if (prevSmoke != "") {
            for (layout in smokeLLArr) {
                if (prevSmoke.contains(layout.tag.toString()))
                    layout.callOnClick()
            }
        }

        // 음주횟수 복원
        val prevDrinkCount = cPrefs.getString("ps_search_13", "").toString()
        // ps_search_13 holds job, which SecondTagClickListener fills, so replaying it through the
        // drink-count rows brings back the same options.
        if (prevDrinkCount != "") {
            for (layout in drinkCountLLArr) {
                if (prevDrinkCount.contains(layout.tag.toString()))
                    layout.callOnClick()
            }
        }

        // 음주량 복원
        val prevDrinkAmount = cPrefs.getString("ps_search_14", "").toString()
        // ps_search_14 holds region, which FirstTagClickListener fills on the drink-amount rows,
        // so those rows replay it.
        if (prevDrinkAmount != "") {
            for (layout in drinkAmountLLArr) {
                if (prevDrinkAmount.contains(layout.tag.toString()))
                    layout.callOnClick()
            }
        }

        // 학력수준 복원
        val prevEducation = cPrefs.getString("ps_search_15", "").toString()
        // ps_search_15 holds education, written by ThirdTagClickListener on these rows.
        if (prevEducation != "") {
            for (layout in educationLLArr) {
                if (prevEducation.contains(layout.tag.toString()))
                    layout.callOnClick()
            }
        }

        // 직업수준 복원
        val prevJob = cPrefs.getString("ps_search_16", "").toString()
        // ps_search_16 holds religion, which JobClickListener fills, so the job rows replay it.
        if (prevJob != "") {
            for (layout in jobLLArr) {
                if (prevJob.contains(layout.tag.toString()))
                    layout.callOnClick()
            }
        }

        // 연봉수준 복원
        val prevSalary = cPrefs.getString("ps_search_17", "").toString()
        // Salary is single-select, so replaying its one digit clicks exactly one row, and
        // SalaryClickListener then sets that digit instead of appending it.
        if (prevSalary != "") {
            for (layout in salaryLLArr) {
                if (prevSalary.contains(layout.tag.toString()))
                    layout.callOnClick()
            }
        }

        // 종교 복원
        val prevReligion = cPrefs.getString("ps_search_18", "").toString()
        // ps_search_18 holds checkedCode, the religion choice made on these rows.
        if (prevReligion != "") {
            for (layout in religionLLArr) {
                if (prevReligion.contains(layout.tag.toString()))
                    layout.callOnClick()
            }
        }

        // 체크 항목 복원
        val prevChecked = cPrefs.getString("ps_search_19", "").toString()
        // ps_search_19 holds mode, the checked-state choice made on these rows.
        if (prevChecked != "") {
            for (layout in checkedLLArr) {
                if (prevChecked.contains(layout.tag.toString()))
                    layout.callOnClick()
            }
        }

        // No count request is sent here. The first one comes from showOptionCounts, which ends in
        // requestResultCount.
        filterChanged = false
    }

    /**
     * Live handler while the age bar moves. It only updates fields and text; the request waits for
     * onAgeRangeFinished, and nothing happens while filterChanged is set. Examples: 18 to 56 sets
     * both fields to 0 with empty text; 18 to 40 shows "40세 이하" and keeps ageIndex 18; 25 to 56
     * shows "25세 이상"; 25 to 40 shows "25세 ~ 40세".
     */
    private fun onAgeRangeChanged(left: Number, right: Number) {
        if (!filterChanged) {
            binding.ageText.setText("${left}세 ~ ${right}세")
            ageIndex = left.toInt()
            drinkIndex = right.toInt()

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
     * Called when the user lets go of the bar. onAgeRangeChanged has already stored the values, so
     * only the count is refreshed.
     */
    private fun onAgeRangeFinished(left: Number, right: Number) {
        requestResultCount()
    }

    /**
     * Follows the same rules as onAgeRangeChanged, using the limits passed in (MIN_HEIGHT and
     * MAX_HEIGHT from setupClickListeners). For example, 160 to 190 shows "160cm 이상" and leaves
     * hobbyIndex at 190.
     */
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

    /**
     * Called when the height bar is released; the values are already stored, so only the count is
     * refreshed.
     */
    private fun onHeightRangeFinished(left: Number, right: Number) {
        requestResultCount()
    }


    // 체중 범위 선택 값을 텍스트로 표시 (양 끝값이면 "이하"/"이상", 전체 범위면 해제)
    private fun updateWeightRange(rangeMin: Int, rangeMax: Int, customRangeStart: Number, customRangeEnd: Number) {
        // Unlike the age and height handlers, this one is guarded by suppressUpdates rather than
        // filterChanged. For example, 50 to 80 shows "80kg 이하" with minWeight 50 and maxWeight 80,
        // while 50 to 120 sets both to 0 with empty text.
        if (!suppressUpdates) {
            binding.minusTotalWeight.text = customRangeStart.toString() + "kg ~ " + customRangeEnd.toString() + "kg"
            minWeight = customRangeStart.toInt()
            maxWeight = customRangeEnd.toInt()

            if (rangeMin == customRangeStart.toInt() && rangeMax == customRangeEnd.toInt()) {
                binding.minusTotalWeight.text = ""
                minWeight = 0
                maxWeight = 0
            } else if (rangeMin == customRangeStart.toInt()) {
                binding.minusTotalWeight.text = customRangeEnd.toString() + "kg 이하"
                maxWeight = customRangeEnd.toInt()
            } else if (rangeMax == customRangeEnd.toInt()) {
                binding.minusTotalWeight.text = customRangeStart.toString() + "kg 이상"
                minWeight = customRangeStart.toInt()
            }
        }
    }

    /**
     * Runs when the weight bar is released and refreshes the count from the values
     * updateWeightRange stored.
     */
    private fun onRangeSelected(customRangeStart: Number, customRangeEnd: Number) {
        requestResultCount()
    }

    /**
     * setButton 0 colours both rows, 1 only the first row and 2 only the second. Any other value
     * changes nothing. Labels are set back to the unselected colour here.
     */
    private fun updateCategoryColors(setButton: Int) {
        // optionIndex advances together with i, so each title and the value beneath it get the
        // same colour.
        var optionIndex = 0
        val categoryBtn = binding.LLCategoryArea1Row
        val categoryBtnArray: Array<AnyTextView?> = arrayOf(
            categoryBtn.title1,
            categoryBtn.title2,
            categoryBtn.title3,
            categoryBtn.title4,
            categoryBtn.title5
        )
        val categoryBtnArray2: Array<AnyTextView?> = arrayOf(
            categoryBtn.value1,
            categoryBtn.value2,
            categoryBtn.value3,
            categoryBtn.value4,
            categoryBtn.value5
        )

        // clearForm passes 0 here; the distance listeners pass 1 or 2 when their row is cleared.
        if (setButton == 0 || setButton == 1) {
            for (i in 0..4) {
                categoryBtnArray[i]!!.setTextColor(ResourcesCompat.getColor(resources, R.color.fontPrimary, null))
                categoryBtnArray2[optionIndex]!!.setTextColor(ResourcesCompat.getColor(resources, R.color.fontPrimary, null))
                optionIndex++
            }
        }

        optionIndex = 0
        val categoryBtn2 = binding.LLCategoryArea2Row
        val categoryBtnArray3: Array<AnyTextView?> = arrayOf(
            categoryBtn2.title1,
            categoryBtn2.title2,
            categoryBtn2.title3,
            categoryBtn2.title4,
            categoryBtn2.title5
        )
        val categoryBtnArray4: Array<AnyTextView?> = arrayOf(
            categoryBtn2.value1,
            categoryBtn2.value2,
            categoryBtn2.value3,
            categoryBtn2.value4,
            categoryBtn2.value5
        )

        // The second row is recoloured only for 0 or 2, so clearing row 1 leaves row 2 as it was.
        if (setButton == 0 || setButton == 2) {
            for (i1 in 0..4) {
                categoryBtnArray3[i1]!!.setTextColor(ResourcesCompat.getColor(resources, R.color.fontPrimary, null))
                categoryBtnArray4[optionIndex]!!.setTextColor(ResourcesCompat.getColor(resources, R.color.fontPrimary, null))
                optionIndex++
            }
        }
    }

    /**
     * Writes all nineteen values in one editor. Fields reached through aliases are stored under
     * the alias's key, e.g. salaryIndex (jobIndex) goes to ps_search_1 and gender (the blood
     * types) to ps_search_11. If mContext is null, every ?. call is skipped and nothing is saved.
     * apply updates the in-memory values at once and writes the file in the background.
     */
    private fun savePreferences(){
        val saveLocation: SharedPreferences? = mContext?.getSharedPreferences("SomeDay_Prefs", Context.MODE_PRIVATE)
        val editorSave = saveLocation?.edit()
        editorSave?.putInt("ps_search_1", salaryIndex)
        editorSave?.putInt("ps_search_2", selectedKeywordIndex)
        editorSave?.putString("ps_search_3",areaSelection)
        editorSave?.putString("ps_search_4",filterText)
        editorSave?.putInt("ps_search_5",religionIndex)
        editorSave?.putInt("ps_search_6",jobA)
        editorSave?.putInt("ps_search_7",jobB)
        editorSave?.putInt("ps_search_8",jobC)
        editorSave?.putInt("ps_search_9",minWeight)
        editorSave?.putInt("ps_search_10",maxWeight)
        editorSave?.putString("ps_search_11",gender)
        editorSave?.putString("ps_search_12",location)
        editorSave?.putString("ps_search_13",job)
        editorSave?.putString("ps_search_14",region)
        editorSave?.putString("ps_search_15",education)
        editorSave?.putString("ps_search_16",religion)
        editorSave?.putString("ps_search_17",salaryText)
        editorSave?.putString("ps_search_18",checkedCode)
        editorSave?.putString("ps_search_19",mode)
        editorSave?.apply()
    }

    /**
     * Returns the area letters. CategoryClickListener treats a non-empty result as a reason to
     * keep the distance rows shut.
     */
    fun getKeyword(): String = areaSelection

    // 섹션 펼침/접힘 토글
    fun View.toggleSection(arrowView: View) {
        // Visibility is flipped first and then passed on to updateOptionSelection, so opening one
        // section collapses every other section and turns only its own arrow up.
        val isVisible = visibility == View.VISIBLE
        if (isVisible) {
            visibility = View.GONE
            updateOptionSelection(this, arrowView, false)
        } else {
            visibility = View.VISIBLE
            updateOptionSelection(this, arrowView, true)
        }
    }

    /**
     * Public read access to the backing strings under their own names; the alias comments above
     * say which section fills each one.
     */
    fun getGender(): String = gender
    fun getRegion(): String = region
    fun getJob(): String = job
    fun getEducation(): String = education
    fun getReligion(): String = religion
    fun getFilterText(): String = filterText
    fun getMode(): String = mode
    fun getLocation(): String = location

    /**
     * Inflates the layout and starts loading the explanatory texts; the arrays and listeners are
     * set up later, in onViewCreated.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = CategoryBinding.inflate(inflater, container, false)
        itemList = ArrayList()
        selectedIndex = -1

        // setupSmokingViews runs here and again in onViewCreated, rebuilding the smoking arrays
        // from the same binding each time.
        setupSmokingViews()

        // Observed with viewLifecycleOwner, so updates stop when the view is destroyed. A null
        // response is ignored.
        mainViewModel.requestJobList(71).observe(viewLifecycleOwner) { response: ApiResponse? ->
            response?.let {
                // A JSONException while parsing the body is caught below and leaves the texts as
                // laid out.
                try {
                    val jsonObj = JSONObject(it.body)
                    // Each of the three objects is optional: optJSONObject returns null for an
                    // absent key, and the matching block is then skipped.
                    val dibsListObj = jsonObj.optJSONObject("ps_search_info")
                    val dibsListObj2 = jsonObj.optJSONObject("ps_search_info_2")
                    val noticeObj = jsonObj.optJSONObject("ps_title_age")

                    if (dibsListObj != null) {
                        val text = dibsListObj.optString("text")
                        val builder = SpannableStringBuilder(text)

                        // 색상 처리
                        val colorArr = dibsListObj.optJSONArray("color_arr")
                        // Every word listed in color_arr goes to TextUtil.applyColor with
                        // "#ff0000" on the same builder, so the styles from all three arrays
                        // accumulate on one text.
                        val colorCount = colorArr.length()
                        for (i in 0 until colorCount) {
                            val word = colorArr.optString(i)
                            TextUtil.applyColor(builder, text, word, "#ff0000")
                        }

                        // 2차 색상 처리
                        val colorArr2nd = dibsListObj.optJSONArray("color_arr_2nd_match")
                        // Words in color_arr_2nd_match go to TextUtil.applySecondColor on the same
                        // builder and text.
                        val colorCount2nd = colorArr2nd.length()
                        for (i in 0 until colorCount2nd) {
                            val word = colorArr2nd.optString(i)
                            TextUtil.applySecondColor(builder, text, word, "#ff0000")
                        }

                        // 볼드 처리
                        val boldArr = dibsListObj.optJSONArray("bold_arr")
                        // Words in bold_arr go to TextUtil.applyBold with BOLD_STYLE, which uses
                        // mContext.
                        val boldCount = boldArr.length()
                        for (i in 0 until boldCount) {
                            val word = boldArr.optString(i)
                            TextUtil.applyBold(mContext, builder, text, word, TextUtil.BOLD_STYLE)
                        }
                        // The styled builder becomes the text of searchInfoText; ps_search_info_2
                        // is styled in the same way for searchInfoText2.
                        binding.searchInfoText.text = builder
                    }

                    if (dibsListObj2 != null) {
                        val text = dibsListObj2.optString("text")
                        val builder = SpannableStringBuilder(text)

                        // 색상 처리
                        val colorArr = dibsListObj2.optJSONArray("color_arr")
                        val colorCount = colorArr.length()
                        for (i in 0 until colorCount) {
                            val word = colorArr.optString(i)
                            TextUtil.applyColor(builder, text, word, "#ff0000")
                        }

                        // 2차 색상 처리
                        val colorArr2nd = dibsListObj2.optJSONArray("color_arr_2nd_match")
                        val colorCount2nd = colorArr2nd.length()
                        for (i in 0 until colorCount2nd) {
                            val word = colorArr2nd.optString(i)
                            TextUtil.applySecondColor(builder, text, word, "#ff0000")
                        }

                        // 볼드 처리
                        val boldArr = dibsListObj2.optJSONArray("bold_arr")
                        val boldCount = boldArr.length()
                        for (i in 0 until boldCount) {
                            val word = boldArr.optString(i)
                            TextUtil.applyBold(mContext, builder, text, word, TextUtil.BOLD_STYLE)
                        }
                        binding.searchInfoText2.text = builder
                    }

                    // The age title is styled only from light_arr, through TextUtil.applyBold with
                    // LIGHT_STYLE.
                    if (noticeObj != null) {
                        val text = noticeObj.optString("title")
                        val builder = SpannableStringBuilder(text)

                        // 라이트 처리
                        val lightArr = noticeObj.optJSONArray("light_arr")
                        val lightCount = lightArr.length()
                        for (i in 0 until lightCount) {
                            val word = lightArr.optString(i)
                            TextUtil.applyBold(mContext, builder, text, word, TextUtil.LIGHT_STYLE)
                        }

                        binding.ageTitleText.text = builder
                    }
                } catch (e: JSONException) {
                }
            }
        }

        return binding.root
    }

    // 첫 번째 인원 수를 늘리고 두 번째 인원 수를 줄인 뒤 표시와 상위 화면을 갱신
    fun updateCounts() {
        firstCount++
        secondCount--
        val firstCountView = binding.countLayout.firstCountText
        // %,d groups digits with the default locale's separator, e.g. 1520 becomes "1,520" and is
        // shown as "(1,520명)".
        val firstCountLabel = "%,d".format(firstCount)
        firstCountView.text = "(" + firstCountLabel + "명)"
        val secondCountView = binding.countLayout.secondCountText
        val secondCountLabel = "%,d".format(secondCount)
        secondCountView.text = "(" + secondCountLabel + "명)"
        // Only mode "0" or "1" reports to the parent. Both casts throw if the parent fragment is
        // not a PartnerSearchFragment.
        if (mode == "0") {
            (parentFragment as PartnerSearchFragment).updateCount(firstCount)
        } else if (mode == "1") {
            (parentFragment as PartnerSearchFragment).updateCount(secondCount)
        }
    }

    // From ResultCountCallback: the members the filter finds, and how many of them were already
    // viewed or not yet; updateCounts moves one across when a result is opened for the first time
    fun showResultCounts(total: Int, viewed: Int, unviewed: Int) {
        // Both totals are replaced, not added to, so a new count request resets what updateCounts
        // has moved. The total goes only to the parent.
        firstCount = viewed
        secondCount = unviewed
        binding.countLayout.firstCountText.text = "(" + "%,d".format(firstCount) + "명)"
        binding.countLayout.secondCountText.text = "(" + "%,d".format(secondCount) + "명)"
        (parentFragment as PartnerSearchFragment).updateCount(total)
    }

    // From InitialDataCallback: the number of members beside each option, one array per section
    // (e.g. "smoke_cnt": [1520, 310]); then the restored filter is counted
    fun showOptionCounts(data: JSONObject) {
        // Each key names one JSON array whose entries line up by index with the views of one
        // section, e.g. "smoke_cnt": [1520, 310] gives "(1,520)" and "(310)". An absent key skips
        // its section, and an absent or non-numeric entry shows "(0)" because optInt falls back to
        // 0. The lateinit arrays must already be set up.
        val area1 = binding.LLCategoryArea1Row
        val area2 = binding.LLCategoryArea2Row
        val sections = arrayOf(
            "area1_cnt" to arrayOf(area1.value1, area1.value2, area1.value3, area1.value4, area1.value5),
            "area2_cnt" to arrayOf(area2.value1, area2.value2, area2.value3, area2.value4, area2.value5),
            "area_cnt" to areaCntTVArr,
            "marriage_cnt" to arrayOf(binding.marriageLayout.firstMarriageCntText, binding.marriageLayout.remarriageCntText),
            "blood_type_cnt" to bloodTypeCntATVArr, "smoke_cnt" to smokeCntATVArr,
            "drink_count_cnt" to drinkCountCntATVArr, "drink_amount_cnt" to drinkAmountCntATVArr,
            "education_cnt" to educationCntATVArr, "job_cnt" to jobCountTexts, "salary_cnt" to salaryCountTexts,
            "religion_cnt" to religionCountTexts, "checked_cnt" to checkedCntATVArr)
        for ((key, views) in sections) {
            val counts = data.optJSONArray(key) ?: continue
            // Labels are filled for every view of the section, so a shorter array leaves trailing
            // views at "(0)".
            for (i in views.indices) views[i].text = "(" + "%,d".format(counts.optInt(i)) + ")"
        }
        // Sends the count for the restored filter; filterChanged is already false by the time this
        // runs.
        requestResultCount()
    }

    // Resets every filter section to its defaults, saves them and refreshes the result count.
    fun clearForm() {
        // Resets the fields directly instead of clicking rows, so no listener runs; each section's
        // views are recoloured here by hand.
        jobIndex = 0
        binding.jobIndexTv.text = ""

        lastBloodTypeIndex = 0
        binding.lastBloodTypeIndexTv.text = ""

        // Resets the label colours of both distance rows; the areas are cleared next.
        updateCategoryColors(0)
        areaSelection = ""
        for (btn in areaTVArr) {
            // Uses colorDarkBlack, whereas the listeners paint with mainBlue and fontPrimary,
            // orange and gray_60, or s_5 and s_3. The next click in a section therefore repaints
            // every row of that section in its listener's colours.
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

        // Moves the three bars back to their full spans, matching the full-span case of the change
        // handlers, where both fields are 0.
        binding.ageRangeBar.setMinStartValue(ageLimitMin.toFloat()).setMaxStartValue(ageLimitMax.toFloat()).apply()
        binding.heightRangeBar.setMinStartValue(150f).setMaxStartValue(190f).apply()
        binding.weightRangeBar.setMinStartValue(50f).setMaxStartValue(120f).apply()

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

        // Saves the cleared state, so the next restorePreferences reads empty strings and zeros
        // and replays nothing.
        savePreferences()
        requestResultCount()
    }

    // Saves the selections and hands them to the parent search screen.
    fun sendResult() {
        // The parent receives the raw strings, unlike requestResultCount, which turns four of them
        // into Ints; for example, the parent sees "01" when both marriage options are chosen. The
        // cast throws if the parent fragment is not a PartnerSearchFragment.
        savePreferences()
        (parentFragment as PartnerSearchFragment).applyFilters(
            jobIndex, lastBloodTypeIndex, areaSelection, filterText, ageIndex, drinkIndex,
            lastDrinkAmountIndex, hobbyIndex, lastJobIndex, houseIndex, bloodTypeSelection,
            drinkAmountSelection, drinkCountSelection, educationSelection, education, jobText,
            salaryText, checkedCode, bloodTypeCode
        )
    }

    /**
     * The order matters. The setup methods fill the lateinit arrays that setupClickListeners tags
     * and wires, and setupClickListeners also sets the age limits. restorePreferences needs both
     * the tags and the listeners to replay clicks. requestInitialData comes last, so its count
     * request sees the restored filter.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupCategoryViews()
        setupAreaViews()
        setupBloodTypeViews()
        setupSmokingViews()
        setupDrinkViews()
        setupEducationViews()
        setupJobViews()
        setupIncomeViews()
        setupReligionViews()
        setupProfileToggleViews()
        setupClickListeners()
        restorePreferences()
        requestInitialData()
    }

    /**
     * arrowImages and categoryLayouts list the sixteen sections in the same order as the headers
     * in CategoryClickListener. updateOptionSelection matches by identity, so it does not rely on
     * this order.
     */
    private fun setupCategoryViews() {
        arrowImages = arrayOf(
            binding.IVArrowArea1,
            binding.IVArrowArea2,
            binding.IVArrowAreas,
            binding.IVArrowMarriage,
            binding.IVArrowAge,
            binding.IVArrowHeight,
            binding.IVArrowWeight,
            binding.IVArrowBloodType,
            binding.IVArrowSmoke,
            binding.IVArrowDrinkCount,
            binding.IVArrowDrinkAmount,
            binding.IVArrowEducation,
            binding.IVArrowJob,
            binding.IVArrowSalary,
            binding.IVArrowReligion,
            binding.IVArrowChecked
        )

        categoryLayouts = arrayOf(
            binding.LLCategoryArea1,
            binding.LLCategoryArea2,
            binding.LLCategoryAreaChoose,
            binding.LLCategoryMarriage,
            binding.LLCategoryAge,
            binding.LLCategoryHeight,
            binding.LLCategoryWeight,
            binding.LLCategoryBloodType,
            binding.LLCategorySmoke,
            binding.LLCategoryDrinkCount,
            binding.LLCategoryDrinkAmount,
            binding.LLCategoryAcademicAbility,
            binding.LLCategoryJob,
            binding.LLCategoryAnnualIncome,
            binding.LLCategoryReligion,
            binding.LLCategoryProfileOpened
        )
        // Nested scrolling is switched on for the scroll view that holds all the sections.
        binding.NSVCategory.isNestedScrollingEnabled = true
    }

    /**
     * The three area arrays, alphabet and areaNameArr are parallel: index i is one area in each of
     * them.
     */
    private fun setupAreaViews() {
        areaLayouts = arrayOf(
            binding.LLCategoryAreaChooseRow.LLAreaA,
            binding.LLCategoryAreaChooseRow.LLAreaB,
            binding.LLCategoryAreaChooseRow.LLAreaC,
            binding.LLCategoryAreaChooseRow.LLAreaD,
            binding.LLCategoryAreaChooseRow.LLAreaE,
            binding.LLCategoryAreaChooseRow.LLAreaF,
            binding.LLCategoryAreaChooseRow.LLAreaG,
            binding.LLCategoryAreaChooseRow.LLAreaH,
            binding.LLCategoryAreaChooseRow.LLAreaI,
            binding.LLCategoryAreaChooseRow.LLAreaJ,
            binding.LLCategoryAreaChooseRow.LLAreaK,
            binding.LLCategoryAreaChooseRow.LLAreaL,
            binding.LLCategoryAreaChooseRow.LLAreaM,
            binding.LLCategoryAreaChooseRow.LLAreaN,
            binding.LLCategoryAreaChooseRow.LLAreaO,
            binding.LLCategoryAreaChooseRow.LLAreaP,
            binding.LLCategoryAreaChooseRow.LLAreaQ
        )
        // Letter i becomes the tag of areaLayouts[i] and the key for areaNameArr[i].
        // setupClickListeners assigns these tags, and AreaClickListener and restorePreferences
        // depend on the index match.
        alphabet = arrayOf("a", "b", "c", "d", "e", "f", "g", "h", "i", "j", "k", "l", "m", "n", "o", "p", "q")
        // Summary names in alphabet order, e.g. "a" is 서울 and "q" is 제주.
        areaNameArr = arrayOf("서울", "경기", "인천", "부산", "대구", "울산", "대전", "광주", "세종", "충북", "충남", "경북", "경남", "전북", "전남", "강원", "제주")

        areaTVArr = arrayOf(
            binding.LLCategoryAreaChooseRow.ATVAreaA,
            binding.LLCategoryAreaChooseRow.ATVAreaB,
            binding.LLCategoryAreaChooseRow.ATVAreaC,
            binding.LLCategoryAreaChooseRow.ATVAreaD,
            binding.LLCategoryAreaChooseRow.ATVAreaE,
            binding.LLCategoryAreaChooseRow.ATVAreaF,
            binding.LLCategoryAreaChooseRow.ATVAreaG,
            binding.LLCategoryAreaChooseRow.ATVAreaH,
            binding.LLCategoryAreaChooseRow.ATVAreaI,
            binding.LLCategoryAreaChooseRow.ATVAreaJ,
            binding.LLCategoryAreaChooseRow.ATVAreaK,
            binding.LLCategoryAreaChooseRow.ATVAreaL,
            binding.LLCategoryAreaChooseRow.ATVAreaM,
            binding.LLCategoryAreaChooseRow.ATVAreaN,
            binding.LLCategoryAreaChooseRow.ATVAreaO,
            binding.LLCategoryAreaChooseRow.ATVAreaP,
            binding.LLCategoryAreaChooseRow.ATVAreaQ
        )

        // Count labels, filled by showOptionCounts from area_cnt in the same index order.
        areaCntTVArr = arrayOf(
            binding.LLCategoryAreaChooseRow.ATVAreaACnt,
            binding.LLCategoryAreaChooseRow.ATVAreaBCnt,
            binding.LLCategoryAreaChooseRow.ATVAreaCCnt,
            binding.LLCategoryAreaChooseRow.ATVAreaDCnt,
            binding.LLCategoryAreaChooseRow.ATVAreaECnt,
            binding.LLCategoryAreaChooseRow.ATVAreaFCnt,
            binding.LLCategoryAreaChooseRow.ATVAreaGCnt,
            binding.LLCategoryAreaChooseRow.ATVAreaHCnt,
            binding.LLCategoryAreaChooseRow.ATVAreaICnt,
            binding.LLCategoryAreaChooseRow.ATVAreaJCnt,
            binding.LLCategoryAreaChooseRow.ATVAreaKCnt,
            binding.LLCategoryAreaChooseRow.ATVAreaLCnt,
            binding.LLCategoryAreaChooseRow.ATVAreaMCnt,
            binding.LLCategoryAreaChooseRow.ATVAreaNCnt,
            binding.LLCategoryAreaChooseRow.ATVAreaOCnt,
            binding.LLCategoryAreaChooseRow.ATVAreaPCnt,
            binding.LLCategoryAreaChooseRow.ATVAreaQCnt
        )
    }

    private fun setupBloodTypeViews() {
        bloodTypeLLArr = arrayOf(
            binding.LLCategoryBloodTypeRow.LLBloodType0,
            binding.LLCategoryBloodTypeRow.LLBloodType1,
            binding.LLCategoryBloodTypeRow.LLBloodType2,
            binding.LLCategoryBloodTypeRow.LLBloodType3
        )
        bloodTypeATVArr = arrayOf(
            binding.LLCategoryBloodTypeRow.ATVBloodType0,
            binding.LLCategoryBloodTypeRow.ATVBloodType1,
            binding.LLCategoryBloodTypeRow.ATVBloodType2,
            binding.LLCategoryBloodTypeRow.ATVBloodType3
        )
        bloodTypeCountTexts = arrayOf(
            binding.LLCategoryBloodTypeRow.ATVBloodType0Cnt,
            binding.LLCategoryBloodTypeRow.ATVBloodType1Cnt,
            binding.LLCategoryBloodTypeRow.ATVBloodType2Cnt,
            binding.LLCategoryBloodTypeRow.ATVBloodType3Cnt
        )
        // Label order matches the row index used as tag, so tag 2 shows "O형".
        bloodTypeLabels = arrayOf("A형", "B형", "O형", "AB형")
    }

    private fun setupSmokingViews() {
        smokeLLArr = arrayOf(binding.LLCategorySmokeRow.LLSmoke0, binding.LLCategorySmokeRow.LLSmoke1)
        smokeTexts = arrayOf(binding.LLCategorySmokeRow.ATVSmoke0, binding.LLCategorySmokeRow.ATVSmoke1)
        smokeCountTexts = arrayOf(binding.LLCategorySmokeRow.ATVSmoke0Cnt, binding.LLCategorySmokeRow.ATVSmoke1Cnt)
        // Index 0 is 비흡연 and index 1 is 흡연, matching tags 0 and 1.
        smokeLabels = arrayOf("비흡연", "흡연")
    }

    private fun setupDrinkViews() {
        drinkCountLLArr = arrayOf(
            binding.LLCategoryDrinkCountRow.LLDrinkCount0,
            binding.LLCategoryDrinkCountRow.LLDrinkCount1,
            binding.LLCategoryDrinkCountRow.LLDrinkCount2,
            binding.LLCategoryDrinkCountRow.LLDrinkCount3,
            binding.LLCategoryDrinkCountRow.LLDrinkCount4
        )
        drinkCountATVArr = arrayOf(
            binding.LLCategoryDrinkCountRow.ATVDrinkCount0,
            binding.LLCategoryDrinkCountRow.ATVDrinkCount1,
            binding.LLCategoryDrinkCountRow.ATVDrinkCount2,
            binding.LLCategoryDrinkCountRow.ATVDrinkCount3,
            binding.LLCategoryDrinkCountRow.ATVDrinkCount4
        )
        drinkCountCntATVArr = arrayOf(
            binding.LLCategoryDrinkCountRow.ATVDrinkCount0Cnt,
            binding.LLCategoryDrinkCountRow.ATVDrinkCount1Cnt,
            binding.LLCategoryDrinkCountRow.ATVDrinkCount2Cnt,
            binding.LLCategoryDrinkCountRow.ATVDrinkCount3Cnt,
            binding.LLCategoryDrinkCountRow.ATVDrinkCount4Cnt
        )
        // Labels for tags 0 to 4 of the drink-count rows; SecondTagClickListener lists them in
        // this order.
        drinkCountOptionArr = arrayOf("안 마심", "월 1회 이하", "월 2~3회", "주 1~2회", "주 3회 이상")
        drinkAmountLLArr = arrayOf(
            binding.LLCategoryDrinkAmountRow.LLDrinkAmount0,
            binding.LLCategoryDrinkAmountRow.LLDrinkAmount1,
            binding.LLCategoryDrinkAmountRow.LLDrinkAmount2,
            binding.LLCategoryDrinkAmountRow.LLDrinkAmount3,
            binding.LLCategoryDrinkAmountRow.LLDrinkAmount4,
            binding.LLCategoryDrinkAmountRow.LLDrinkAmount5
        )
        drinkAmountATVArr = arrayOf(
            binding.LLCategoryDrinkAmountRow.ATVDrinkAmount0,
            binding.LLCategoryDrinkAmountRow.ATVDrinkAmount1,
            binding.LLCategoryDrinkAmountRow.ATVDrinkAmount2,
            binding.LLCategoryDrinkAmountRow.ATVDrinkAmount3,
            binding.LLCategoryDrinkAmountRow.ATVDrinkAmount4,
            binding.LLCategoryDrinkAmountRow.ATVDrinkAmount5
        )
        drinkAmountCntATVArr = arrayOf(
            binding.LLCategoryDrinkAmountRow.ATVDrinkAmount0Cnt,
            binding.LLCategoryDrinkAmountRow.ATVDrinkAmount1Cnt,
            binding.LLCategoryDrinkAmountRow.ATVDrinkAmount2Cnt,
            binding.LLCategoryDrinkAmountRow.ATVDrinkAmount3Cnt,
            binding.LLCategoryDrinkAmountRow.ATVDrinkAmount4Cnt,
            binding.LLCategoryDrinkAmountRow.ATVDrinkAmount5Cnt
        )
        // Labels for tags 0 to 5 of the drink-amount rows; FirstTagClickListener lists them in
        // this order.
        drinkAmountOptionArr = arrayOf("1잔도 못 마심", "소주 1~2잔", "소주 반병", "소주 1병", "소주 1병 반", "소주 2병 이상")
    }

    private fun setupEducationViews() {
        educationLLArr = arrayOf(
            binding.LLCategoryAcademicAbilityRow.LLEducation0,
            binding.LLCategoryAcademicAbilityRow.LLEducation1,
            binding.LLCategoryAcademicAbilityRow.LLEducation2,
            binding.LLCategoryAcademicAbilityRow.LLEducation3,
            binding.LLCategoryAcademicAbilityRow.LLEducation4
        )
        educationATVArr = arrayOf(
            binding.LLCategoryAcademicAbilityRow.ATVEducation0,
            binding.LLCategoryAcademicAbilityRow.ATVEducation1,
            binding.LLCategoryAcademicAbilityRow.ATVEducation2,
            binding.LLCategoryAcademicAbilityRow.ATVEducation3,
            binding.LLCategoryAcademicAbilityRow.ATVEducation4
        )
        educationCntATVArr = arrayOf(
            binding.LLCategoryAcademicAbilityRow.ATVEducation0Cnt,
            binding.LLCategoryAcademicAbilityRow.ATVEducation1Cnt,
            binding.LLCategoryAcademicAbilityRow.ATVEducation2Cnt,
            binding.LLCategoryAcademicAbilityRow.ATVEducation3Cnt,
            binding.LLCategoryAcademicAbilityRow.ATVEducation4Cnt
        )
        // Labels for tags 0 to 4 of the education rows, e.g. tag 2 is 학사.
        educationOptionArr = arrayOf("고졸 이하", "전문학사", "학사", "석사", "박사")
    }

    private fun setupJobViews() {
        jobLLArr = arrayOf(
            binding.LLCategoryJobRow.LLJob0,
            binding.LLCategoryJobRow.LLJob1,
            binding.LLCategoryJobRow.LLJob2,
            binding.LLCategoryJobRow.LLJob3,
            binding.LLCategoryJobRow.LLJob4,
            binding.LLCategoryJobRow.LLJob5
        )
        jobTexts = arrayOf(
            binding.LLCategoryJobRow.ATVJob0,
            binding.LLCategoryJobRow.ATVJob1,
            binding.LLCategoryJobRow.ATVJob2,
            binding.LLCategoryJobRow.ATVJob3,
            binding.LLCategoryJobRow.ATVJob4,
            binding.LLCategoryJobRow.ATVJob5
        )
        jobCountTexts = arrayOf(
            binding.LLCategoryJobRow.ATVJob0Cnt,
            binding.LLCategoryJobRow.ATVJob1Cnt,
            binding.LLCategoryJobRow.ATVJob2Cnt,
            binding.LLCategoryJobRow.ATVJob3Cnt,
            binding.LLCategoryJobRow.ATVJob4Cnt,
            binding.LLCategoryJobRow.ATVJob5Cnt
        )
        // Labels for tags 0 to 5 of the job rows, e.g. tag 1 is 직장인.
        jobLabels = arrayOf("학생", "직장인", "전문직", "공무원/공기업", "사업/자영업", "프리랜서/기타")
    }

    private fun setupIncomeViews() {
        salaryLLArr = arrayOf(
            binding.LLCategoryAnnualIncomeRow.LLSalary0,
            binding.LLCategoryAnnualIncomeRow.LLSalary1,
            binding.LLCategoryAnnualIncomeRow.LLSalary2,
            binding.LLCategoryAnnualIncomeRow.LLSalary3,
            binding.LLCategoryAnnualIncomeRow.LLSalary4,
            binding.LLCategoryAnnualIncomeRow.LLSalary5
        )
        salaryTexts = arrayOf(
            binding.LLCategoryAnnualIncomeRow.ATVSalary0,
            binding.LLCategoryAnnualIncomeRow.ATVSalary1,
            binding.LLCategoryAnnualIncomeRow.ATVSalary2,
            binding.LLCategoryAnnualIncomeRow.ATVSalary3,
            binding.LLCategoryAnnualIncomeRow.ATVSalary4,
            binding.LLCategoryAnnualIncomeRow.ATVSalary5
        )
        salaryCountTexts = arrayOf(
            binding.LLCategoryAnnualIncomeRow.ATVSalary0Cnt,
            binding.LLCategoryAnnualIncomeRow.ATVSalary1Cnt,
            binding.LLCategoryAnnualIncomeRow.ATVSalary2Cnt,
            binding.LLCategoryAnnualIncomeRow.ATVSalary3Cnt,
            binding.LLCategoryAnnualIncomeRow.ATVSalary4Cnt,
            binding.LLCategoryAnnualIncomeRow.ATVSalary5Cnt
        )
        // Labels for tags 0 to 5 of the salary rows; only one of them can be chosen at a time.
        salaryLabels = arrayOf("2천만원 이상", "3천만원 이상", "4천만원 이상", "5천만원 이상", "6천만원 이상", "7천만원 이상")
    }

    private fun setupReligionViews() {
        religionLLArr = arrayOf(
            binding.LLCategoryReligionRow.LLReligion0,
            binding.LLCategoryReligionRow.LLReligion1,
            binding.LLCategoryReligionRow.LLReligion2,
            binding.LLCategoryReligionRow.LLReligion3,
            binding.LLCategoryReligionRow.LLReligion4
        )
        religionTexts = arrayOf(
            binding.LLCategoryReligionRow.ATVReligion0,
            binding.LLCategoryReligionRow.ATVReligion1,
            binding.LLCategoryReligionRow.ATVReligion2,
            binding.LLCategoryReligionRow.ATVReligion3,
            binding.LLCategoryReligionRow.ATVReligion4
        )
        religionCountTexts = arrayOf(
            binding.LLCategoryReligionRow.ATVReligion0Cnt,
            binding.LLCategoryReligionRow.ATVReligion1Cnt,
            binding.LLCategoryReligionRow.ATVReligion2Cnt,
            binding.LLCategoryReligionRow.ATVReligion3Cnt,
            binding.LLCategoryReligionRow.ATVReligion4Cnt
        )
        // Religion labels for tags 0 to 4, stored in categoryCodes and read back as
        // religionOptionArr.
        categoryCodes = arrayOf("기독교", "천주교", "불교", "기타", "무교")
    }

    private fun setupProfileToggleViews() {
        checkedLLArr = arrayOf(binding.LLCategoryProfileOpenedRow.LLChecked0, binding.LLCategoryProfileOpenedRow.LLChecked1)
        checkedViews = arrayOf(binding.LLCategoryProfileOpenedRow.ATVChecked0, binding.LLCategoryProfileOpenedRow.ATVChecked1)
        checkedCountViews = arrayOf(binding.LLCategoryProfileOpenedRow.ATVChecked0Cnt, binding.LLCategoryProfileOpenedRow.ATVChecked1Cnt)
        // Labels for tags 0 and 1 of the checked-state rows; updateCounts pairs mode "0" with
        // firstCount and mode "1" with secondCount.
        checkedLabels = arrayOf("조회", "미조회")
    }

    /**
     * Gives every selectable row its listener and its tag. Tags are the row index as an Int, or
     * letters for areas. Every listener reads tag.toString(), so index 3 becomes "3".
     */
    private fun setupClickListeners() {
        val categoryListener = CategoryClickListener()
        val categoryButtons = arrayOf(
            binding.BTNCategoryArea1, binding.BTNCategoryArea2, binding.BTNCategoryAreaChoose, binding.BTNCategoryMarriage,
            binding.BTNCategoryAge, binding.BTNCategoryHeight, binding.BTNCategoryWeight, binding.BTNCategoryBloodType,
            binding.BTNCategorySmoke, binding.BTNCategoryDrinkCount, binding.BTNCategoryDrinkAmount, binding.BTNCategoryAcademicAbility,
            binding.BTNCategoryJob, binding.BTNCategoryAnnualIncome, binding.BTNCategoryReligion, binding.BTNCategoryProfileOpened
        )
        // One shared listener serves all sixteen category buttons and tells them apart by
        // comparing the clicked view.
        categoryButtons.forEach { it.setOnClickListener(categoryListener) }

        val area1 = Area1ClickListener()
        // All five options of a distance row share one listener, which tells them apart by view
        // identity rather than by tag.
        binding.LLCategoryArea1Row.LLArea1Option0.setOnClickListener(area1)
        binding.LLCategoryArea1Row.LLArea1Option1.setOnClickListener(area1)
        binding.LLCategoryArea1Row.LLArea1Option2.setOnClickListener(area1)
        binding.LLCategoryArea1Row.LLArea1Option3.setOnClickListener(area1)
        binding.LLCategoryArea1Row.LLArea1Option4.setOnClickListener(area1)

        val area2 = Area2ClickListener()
        binding.LLCategoryArea2Row.LLArea2Option0.setOnClickListener(area2)
        binding.LLCategoryArea2Row.LLArea2Option1.setOnClickListener(area2)
        binding.LLCategoryArea2Row.LLArea2Option2.setOnClickListener(area2)
        binding.LLCategoryArea2Row.LLArea2Option3.setOnClickListener(area2)
        binding.LLCategoryArea2Row.LLArea2Option4.setOnClickListener(area2)

        val areaClickListener = AreaClickListener()
        // Area rows get their letter as tag; AreaClickListener appends or removes exactly this
        // string.
        for ((index, layout) in areaLayouts.withIndex()) {
            layout.tag = alphabet[index]
            layout.setOnClickListener(areaClickListener)
        }

        val maritalClickListener = MaritalClickListener()
        binding.LLCategoryMarriageRow.LLMarriage0.setOnClickListener(maritalClickListener)
        // These tags are set, but MaritalClickListener picks its digit by comparing the view, not
        // by reading the tag.
        binding.LLCategoryMarriageRow.LLMarriage0.tag = 0
        binding.LLCategoryMarriageRow.LLMarriage1.setOnClickListener(maritalClickListener)
        binding.LLCategoryMarriageRow.LLMarriage1.tag = 1

        // Set before restorePreferences runs, because it compares saved ages against these limits.
        ageLimitMin = DEFAULT_MIN
        ageLimitMax = DEFAULT_MAX
        binding.RSBAge.setMinValue(ageLimitMin.toFloat())
        binding.RSBAge.setMaxValue(ageLimitMax.toFloat())
        // The change listener updates the text and fields on every move, and the final-value
        // listener sends the count once, when the user lets go.
        binding.RSBAge.setOnRangeSeekbarChangeListener { minValue, maxValue -> onAgeRangeChanged(minValue, maxValue) }
        binding.RSBAge.setOnRangeSeekbarFinalValueListener { minValue, maxValue -> onAgeRangeFinished(minValue, maxValue) }

        // The height bar spans MIN_HEIGHT to MAX_HEIGHT, and the same constants go to the change
        // handler as its limits.
        binding.RSBHeight.setMinValue(MIN_HEIGHT.toFloat())
        binding.RSBHeight.setMaxValue(MAX_HEIGHT.toFloat())
        binding.RSBHeight.setOnRangeSeekbarChangeListener { minValue, maxValue ->
            onHeightRangeChanged(MIN_HEIGHT, MAX_HEIGHT, minValue, maxValue)
        }
        binding.RSBHeight.setOnRangeSeekbarFinalValueListener { minValue, maxValue ->
            onHeightRangeFinished(minValue, maxValue)
        }

        // The weight bar spans MIN_WEIGHT to MAX_WEIGHT; updateWeightRange receives the same
        // limits.
        binding.RSBWeight.setMinValue(MIN_WEIGHT.toFloat())
        binding.RSBWeight.setMaxValue(MAX_WEIGHT.toFloat())
        binding.RSBWeight.setOnRangeSeekbarChangeListener { minValue, maxValue ->
            updateWeightRange(MIN_WEIGHT, MAX_WEIGHT, minValue, maxValue)
        }
        binding.RSBWeight.setOnRangeSeekbarFinalValueListener { minValue, maxValue ->
            onRangeSelected(minValue, maxValue)
        }

        val bloodTypeClickListener = BloodTypeClickListener()
        // Each row's index becomes its tag, and its label and count views sit at the same index in
        // the other arrays.
        for ((index, layout) in bloodTypeLLArr.withIndex()) {
            layout.setOnClickListener(bloodTypeClickListener)
            layout.tag = index
        }

        val smokeClickListener = SmokeClickListener()
        for ((index, layout) in smokeLLArr.withIndex()) {
            layout.setOnClickListener(smokeClickListener)
            layout.tag = index
        }

        // The drink-count rows use SecondTagClickListener, which stores into job, and the
        // drink-amount rows use FirstTagClickListener, which stores into region.
        val drinkCountClickListener = SecondTagClickListener()
        for ((index, layout) in drinkCountLLArr.withIndex()) {
            layout.setOnClickListener(drinkCountClickListener)
            layout.tag = index
        }

        val drinkAmountClickListener = FirstTagClickListener()
        for ((index, layout) in drinkAmountLLArr.withIndex()) {
            layout.setOnClickListener(drinkAmountClickListener)
            layout.tag = index
        }

        val educationClickListener = ThirdTagClickListener()
        for ((index, layout) in educationLLArr.withIndex()) {
            layout.setOnClickListener(educationClickListener)
            layout.tag = index
        }

        val jobClickListener = JobClickListener()
        for ((index, layout) in jobLLArr.withIndex()) {
            layout.setOnClickListener(jobClickListener)
            layout.tag = index
        }

        val salaryClickListener = SalaryClickListener()
        for ((index, layout) in salaryLLArr.withIndex()) {
            layout.setOnClickListener(salaryClickListener)
            layout.tag = index
        }

        val religionClickListener = ReligionClickListener()
        for ((index, layout) in religionLLArr.withIndex()) {
            layout.setOnClickListener(religionClickListener)
            layout.tag = index
        }

        val checkedClickListener = CheckedClickListener()
        for ((index, layout) in checkedLLArr.withIndex()) {
            layout.setOnClickListener(checkedClickListener)
            layout.tag = index
        }
    }

    /**
     * Toggles the tapped area's letter and recolours all seventeen areas. It then rebuilds the
     * summary in alphabet order and refreshes the count. A null view skips the toggle but still
     * repaints and refreshes.
     */
    inner class AreaClickListener : View.OnClickListener {
        override fun onClick(view: View?) {
            var tag = ""
            if (view != null) {
                tag = view.tag.toString()
                // Toggles by substring: with "ac", tapping c gives "a" and tapping b gives "ab".
                // When suppressUpdates is true, only an empty selection can change.
                if (!suppressUpdates || areaSelection == "") {
                    if (areaSelection.contains(tag)) {
                        areaSelection = areaSelection.replace(tag, "")
                    }else {
                        areaSelection = (areaSelection + tag)
                    }
                }
            }

            val layouts = areas
            // An area is highlighted when the selection contains its tag (and the area codes are not empty)
            for (i in layouts.indices) {
                val line = layouts[i]
                var isSelected = alphabet.any { areaSelection.contains(line.tag.toString()) }
                if (isSelected) {
                    areaTVArr[i].setTextColor(ResourcesCompat.getColor(resources, R.color.mainBlue, null))
                    areaCntTVArr[i].setTextColor(ResourcesCompat.getColor(resources, R.color.mainBlue, null))
                } else {
                    areaTVArr[i].setTextColor(ResourcesCompat.getColor(resources, R.color.fontPrimary, null))
                    areaCntTVArr[i].setTextColor(ResourcesCompat.getColor(resources, R.color.fontPrimary, null))
                }
            }

            // Built in alphabet order, not click order, so "ca" shows as "서울, 인천".
            var tempSelection = arrayOf<String>()

            var index = 0
            for (idx in alphabet) {
                if (areaSelection.contains(idx)) {
                    tempSelection += areaNameArr[index]
                }
                index++
            }

            binding.areaSelectionTV.text = tempSelection.joinToString(", ")
            refreshResults()
        }
    }

    /**
     * Toggles the row's index digit in bloodTypeSelection, repaints all four rows in mainBlue or
     * fontPrimary and lists the chosen labels, e.g. "20" shows "A형, O형".
     */
    inner class BloodTypeClickListener : View.OnClickListener {
        override fun onClick(view: View?) {
            if (view != null) {
                val bloodType = view.tag.toString()

                if (!suppressUpdates || bloodTypeSelection == "") {
                    bloodTypeSelection = if (bloodTypeSelection.contains(bloodType)) {
                        bloodTypeSelection.replace(bloodType, "")
                    } else {
                        bloodTypeSelection + bloodType
                    }
                }
                // Fixed at four, the size of each blood-type array.
                for (index in 0 until 4) {
                    if (bloodTypeSelection.contains(index.toString())) {
                        bloodTypeATVArr[index].setTextColor(ResourcesCompat.getColor(resources, R.color.mainBlue, null))
                        bloodTypeCntATVArr[index].setTextColor(ResourcesCompat.getColor(resources, R.color.mainBlue, null))
                    } else {
                        bloodTypeATVArr[index].setTextColor(ResourcesCompat.getColor(resources, R.color.fontPrimary, null))
                        bloodTypeCntATVArr[index].setTextColor(ResourcesCompat.getColor(resources, R.color.fontPrimary, null))
                    }
                }

                var selectedLabels = arrayOf<String>()
                for (index in 0 until 4) {
                    if (bloodTypeSelection.contains(index.toString())) {
                        selectedLabels += bloodTypeOptionArr[index]
                    }
                }

                binding.bloodTypeSelectionTV.text = selectedLabels.joinToString(", ")
            }
            // Runs even when the view is null.
            refreshResults()
        }
    }

    /**
     * Colours the option whose view is v, together with its count, in mainBlue, and every other
     * option of the same row in fontPrimary. Matching is by identity, so v must be one of the
     * row's option views to be highlighted.
     */
    fun highlightSelectedOption(category: CategoryRowBinding, v: View) {
        val primaryOptionView = binding.primaryCategoryRow.option4TV
        val secondaryOptionView = binding.secondaryCategoryRow.option4TV

        val optionViews = arrayOf(
            category.option1TV, category.option2TV, category.option3TV, category.option4TV, category.option5TV)
        val counterViews = arrayOf(
            category.option1CntTV, category.option2CntTV, category.option3CntTV, category.option4CntTV, category.option5CntTV)

        for (i in optionViews.indices) {
            if (optionViews[i] == v) {
                optionViews[i].setTextColor(ResourcesCompat.getColor(resources, R.color.mainBlue, null))
                counterViews[i].setTextColor(ResourcesCompat.getColor(resources, R.color.mainBlue, null))
            } else {
                optionViews[i].setTextColor(ResourcesCompat.getColor(resources, R.color.fontPrimary, null))
                counterViews[i].setTextColor(ResourcesCompat.getColor(resources, R.color.fontPrimary, null))
            }
        }
    }

    /**
     * Filter screen whose headers each expand or collapse one section; the area headers open only when
     * the guards in CategoryClickListener allow it.
     */
    // Expands or collapses the filter section that belongs to the clicked header.
    inner class CategoryClickListener : View.OnClickListener {
        /**
         * Matches the clicked view against each header and toggles that header's section together
         * with its arrow; a view that matches no header does nothing.
         */
        override fun onClick(view: View?) {
            val arrowImage: ImageView
            when (view) {
                // The distance rows stay shut while any area letter is chosen; the search_key_cnt
                // message dialog is shown instead.
                binding.headerArea1 ->
                    if (getKeyword() != "")
                        DialogHelper.showMessageDialog(activity, getString(R.string.search_key_cnt))
                    else {
                        arrowImage = binding.IVArrowArea1
                        toggleSection(binding.LLCategoryArea1, arrowImage)
                    }
                binding.headerArea2 ->
                    if (getKeyword() != "")
                        DialogHelper.showMessageDialog(activity, getString(R.string.search_key_cnt))
                    else {
                        arrowImage = binding.IVArrowArea2
                        toggleSection(binding.LLCategoryArea2, arrowImage)
                    }
                // The area list stays shut while either distance row holds a value above 0.
                binding.headerAreas ->
                    if (getSelectedIndex() > 0 || getSelectedCount() > 0)
                        DialogHelper.showMessageDialog(activity, getString(R.string.search_key_cnt))
                    else {
                        arrowImage = binding.IVArrowAreas
                        toggleSection(binding.LLCategoryAreaChoose, arrowImage)
                    }
                binding.headerMarriage -> {
                    arrowImage = binding.IVArrowMarriage
                    toggleSection(binding.LLCategoryMarriage, arrowImage)
                }
                binding.headerAge -> {
                    arrowImage = binding.IVArrowAge
                    toggleSection(binding.LLCategoryAge, arrowImage)
                }
                binding.headerHeight -> {
                    arrowImage = binding.IVArrowHeight
                    toggleSection(binding.LLCategoryHeight, arrowImage)
                }
                binding.headerWeight -> {
                    arrowImage = binding.IVArrowWeight
                    toggleSection(binding.LLCategoryWeight, arrowImage)
                }
                binding.headerBloodType -> {
                    arrowImage = binding.IVArrowBloodType
                    toggleSection(binding.LLCategoryBloodType, arrowImage)
                }
                binding.headerSmoke -> {
                    arrowImage = binding.IVArrowSmoke
                    toggleSection(binding.LLCategorySmoke, arrowImage)
                }
                binding.headerDrinkCount -> {
                    arrowImage = binding.IVArrowDrinkCount
                    toggleSection(binding.LLCategoryDrinkCount, arrowImage)
                }
                binding.headerDrinkAmount -> {
                    arrowImage = binding.IVArrowDrinkAmount
                    toggleSection(binding.LLCategoryDrinkAmount, arrowImage)
                }
                binding.headerEducation -> {
                    arrowImage = binding.IVArrowEducation
                    toggleSection(binding.LLCategoryAcademicAbility, arrowImage)
                }
                binding.headerJob -> {
                    arrowImage = binding.IVArrowJob
                    toggleSection(binding.LLCategoryJob, arrowImage)
                }
                binding.headerSalary -> {
                    arrowImage = binding.IVArrowSalary
                    toggleSection(binding.LLCategoryAnnualIncome, arrowImage)
                }
                binding.headerReligion -> {
                    arrowImage = binding.IVArrowReligion
                    toggleSection(binding.LLCategoryReligion, arrowImage)
                }
                binding.headerChecked -> {
                    arrowImage = binding.IVArrowChecked
                    toggleSection(binding.LLCategoryProfileOpened, arrowImage)
                }
            }
        }
    }

    /**
     * Each option row keeps a stored value alongside the summary text. Tapping the current option
     * again clears it, and the value becomes 0.
     */
    // Handles selection in the first category area
    inner class Area1ClickListener : View.OnClickListener {

        /**
         * Tapping an option that is not yet stored highlights it, copies its label to the summary
         * and stores its value of 15, 20, 30, 40 or 50. Tapping another option switches directly,
         * e.g. from 30 to 40. Tapping the stored option leaves tag empty, e.g. jobIndex 30 becomes
         * 0 with an empty summary and row 1 recoloured.
         */
        override fun onClick(view: View?) {

            // Temporarily stores selected value
            var tag = ""

            // A view that matches no option also leaves tag empty and clears the choice.
            if (view == binding.LLCategoryArea1Row.distanceOption1Area) {

                if (getSelectedIndex() != 15) {

                    highlightSelectedOption(binding.LLCategoryArea1Row, binding.LLCategoryArea1Row.ATVDistanceOption1)
                    tag = binding.LLCategoryArea1Row.ATVDistanceOption1.text.toString()

                    setSelectedIndex(15)

                }

            } else if (view == binding.LLCategoryArea1Row.distanceOption2Area) {

                if (getSelectedIndex() != 20) {

                    highlightSelectedOption(binding.LLCategoryArea1Row, binding.LLCategoryArea1Row.ATVDistanceOption2)
                    tag = binding.LLCategoryArea1Row.ATVDistanceOption2.text.toString()

                    setSelectedIndex(20)

                }

            } else if (view == binding.LLCategoryArea1Row.distanceOption3Area) {

                if (getSelectedIndex() != 30) {

                    highlightSelectedOption(binding.LLCategoryArea1Row, binding.LLCategoryArea1Row.ATVDistanceOption3)
                    tag = binding.LLCategoryArea1Row.ATVDistanceOption3.text.toString()

                    setSelectedIndex(30)

                }

            } else if (view == binding.LLCategoryArea1Row.distanceOption4Area) {

                if (getSelectedIndex() != 40) {

                    highlightSelectedOption(binding.LLCategoryArea1Row, binding.LLCategoryArea1Row.ATVDistanceOption4)
                    tag = binding.LLCategoryArea1Row.ATVDistanceOption4.text.toString()

                    setSelectedIndex(40)

                }

            } else if (view == binding.LLCategoryArea1Row.distanceOption5Area) {

                if (getSelectedIndex() != 50) {

                    highlightSelectedOption(binding.LLCategoryArea1Row, binding.LLCategoryArea1Row.ATVDistanceOption5)
                    tag = binding.LLCategoryArea1Row.ATVDistanceOption5.text.toString()

                    setSelectedIndex(50)

                }

            }

            binding.categoryArea1Distance.text = tag

            // The colour reset for row 1 happens only on clearing; when another option is chosen,
            // highlightSelectedOption has already recoloured the row.
            if (tag == "") {

                setSelectedIndex(0)
                applyCategoryColors(1)

            }

            refreshResults()

        }
    }

    // Handles selection in the second category area
    inner class Area2ClickListener : View.OnClickListener {

        /**
         * Works like Area1ClickListener, but on the second row, storing into lastBloodTypeIndex
         * and recolouring row 2 when cleared.
         */
        override fun onClick(view: View?) {

            // Temporarily stores selected value
            var tag = ""

            if (view == binding.LLCategoryArea2Row.distanceOption1Area) {

                if (getSelectedCount() != 15) {

                    highlightSelectedOption(binding.LLCategoryArea2Row, binding.LLCategoryArea2Row.ATVDistanceOption1)
                    tag = binding.LLCategoryArea2Row.ATVDistanceOption1.text.toString()

                    setSelectedCount(15)

                }

            } else if (view == binding.LLCategoryArea2Row.distanceOption2Area) {

                if (getSelectedCount() != 20) {

                    highlightSelectedOption(binding.LLCategoryArea2Row, binding.LLCategoryArea2Row.ATVDistanceOption2)
                    tag = binding.LLCategoryArea2Row.ATVDistanceOption2.text.toString()

                    setSelectedCount(20)

                }

            } else if (view == binding.LLCategoryArea2Row.distanceOption3Area) {

                if (getSelectedCount() != 30) {

                    highlightSelectedOption(binding.LLCategoryArea2Row, binding.LLCategoryArea2Row.ATVDistanceOption3)
                    tag = binding.LLCategoryArea2Row.ATVDistanceOption3.text.toString()

                    setSelectedCount(30)

                }

            } else if (view == binding.LLCategoryArea2Row.distanceOption4Area) {

                if (getSelectedCount() != 40) {

                    highlightSelectedOption(binding.LLCategoryArea2Row, binding.LLCategoryArea2Row.ATVDistanceOption4)
                    tag = binding.LLCategoryArea2Row.ATVDistanceOption4.text.toString()

                    setSelectedCount(40)

                }

            } else if (view == binding.LLCategoryArea2Row.distanceOption5Area) {

                if (getSelectedCount() != 50) {

                    highlightSelectedOption(binding.LLCategoryArea2Row, binding.LLCategoryArea2Row.ATVDistanceOption5)
                    tag = binding.LLCategoryArea2Row.ATVDistanceOption5.text.toString()

                    setSelectedCount(50)

                }

            }

            binding.categoryArea2Distance.text = tag

            if (tag == "") {

                setSelectedCount(0)
                applyCategoryColors(2)

            }

            refreshResults()

        }
    }

    // Handles selection for the first tag category
    inner class FirstTagClickListener : View.OnClickListener {
        /**
         * Handles the drink-amount rows. It toggles the row digit in region, paints the chosen
         * rows orange and the rest gray_60, and then lists the labels in index order. For example,
         * region "30" shows "1잔도 못 마심, 소주 1병".
         */
        override fun onClick(view: View?) {

            // Ensures a valid view was clicked
            view?.let {

                // Retrieves associated tag key
                val tag = it.tag.toString()
                // When suppressUpdates is true, only an empty region can change; otherwise the
                // listener just repaints.
                val isClicked = isSuppressUpdates

                // Updates selection state
                if (!isClicked || getRegion() == "") {

                    if (getRegion().contains(tag)) {

                        region = getRegion().replace(tag, "")

                    } else {

                        // This reads through getRegion() and writes region.
                        // The loops below read the result back through
                        // getRegion().
                        region = getRegion() + tag

                    }

                }

                // Iterates through available tag options
                for (i in getDrinkAmountOptionArr().indices) {

                    // Applies selected styling to active tags
                    if (getRegion().contains(i.toString())) {

                        getDrinkAmountATVArr()[i].setTextColor(
                            ResourcesCompat.getColor(resources, R.color.orange, null)
                        )

                        getDrinkAmountCntATVArr()[i].setTextColor(
                            ResourcesCompat.getColor(resources, R.color.orange, null)
                        )

                    // Restores default styling for unselected tags
                    } else {

                        getDrinkAmountATVArr()[i].setTextColor(
                            ResourcesCompat.getColor(resources, R.color.gray_60, null)
                        )

                        getDrinkAmountCntATVArr()[i].setTextColor(
                            ResourcesCompat.getColor(resources, R.color.gray_60, null)
                        )

                    }

                }

                // Labels are collected in index order, not in the order they were tapped.
                var amountArr = emptyArray<String>()

                // Builds list of selected labels
                for (i in getDrinkAmountOptionArr().indices) {

                    if (getRegion().contains(i.toString())) {

                        amountArr = amountArr + getDrinkAmountOptionArr()[i]

                    }

                }

                val amountOptionStr = amountArr.joinToString(", ")

                // Updates summary text for selected tags
                binding.firstTagSummary.text = amountOptionStr

                refreshResults()

            }
        }
    }
    
    // Handles selection for the second tag category
    inner class SecondTagClickListener : View.OnClickListener {
        /**
         * Handles the drink-count rows. For example, job "30" shows "안 마심, 주 1~2회", with the
         * chosen rows in orange and the rest in gray_60.
         */
        override fun onClick(view: View?) {
            
            // Ensures a valid view was clicked
            view?.let {
                
                // Retrieves associated tag key
                val tag = it.tag.toString()
                // This follows the same toggle rules as FirstTagClickListener, using getJob() and
                // writing job.
                val isClicked = isSuppressUpdates
                
                // Updates selection state
                if (!isClicked || getJob() == "") {
                    
                    if (getJob().contains(tag)) {
                        
                        job = getJob().replace(tag, "")
                        
                    } else {
                        
                        job = getJob() + tag
                        
                    }
                    
                }
                
                // Iterates through available tag options
                for (i in getDrinkCountOptionArr().indices) {
                    
                    // Applies selected styling to active tags
                    if (getJob().contains(i.toString())) {
                        
                        getDrinkCountATVArr()[i].setTextColor(
                            ResourcesCompat.getColor(resources, R.color.orange, null)
                        )
                        
                        getDrinkCountCntATVArr()[i].setTextColor(
                            ResourcesCompat.getColor(resources, R.color.orange, null)
                        )
                        
                         // Restores default styling for unselected tags
                    } else {
                        
                        getDrinkCountATVArr()[i].setTextColor(
                            ResourcesCompat.getColor(resources, R.color.gray_60, null)
                        )
                        
                        getDrinkCountCntATVArr()[i].setTextColor(
                            ResourcesCompat.getColor(resources, R.color.gray_60, null)
                        )
                        
                    }
                    
                }
                
                var countArr = emptyArray<String>()
                
                // Builds list of selected labels
                for (i in getDrinkCountOptionArr().indices) {
                    
                    if (getJob().contains(i.toString())) {
                        
                        countArr = countArr + getDrinkCountOptionArr()[i]
                        
                    }
                    
                }
                
                val countOptionStr = countArr.joinToString(", ")
                
                // Updates summary text for selected tags
                binding.secondTagSummary.text = countOptionStr
                
                refreshResults()
                
            }
        }
    }
    
    // Handles selection for the third tag category
    inner class ThirdTagClickListener : View.OnClickListener {
        /**
         * Handles the education rows, storing into education through setExerciseSelection. For
         * example, "42" shows "학사, 박사".
         */
        override fun onClick(view: View?) {
            
            // Ensures a valid view was clicked
            view?.let {
                
                // Retrieves associated tag key
                val tag = it.tag.toString()
                val isClicked = isSuppressUpdates
                
                // Updates selection state
                if (!isClicked || getEducation() == "") {
                    
                    if (getEducation().contains(tag)) {
                        
                        setExerciseSelection(getEducation().replace(tag, ""))
                        
                    } else {
                        
                        setExerciseSelection(getEducation() + tag)
                        
                    }
                    
                }
                
                // These local copies shadow the fields of the same names for the rest of the
                // method.
                val educationOptionArr = getEducationOptionArr()
                val educationATVArr = getEducationATVArr()
                
                // Iterates through available tag options
                for (i in educationOptionArr.indices) {
                    
                    // Applies selected styling to active tags
                    if (getEducation().contains(i.toString())) {
                        
                        educationATVArr[i].setTextColor(
                            ResourcesCompat.getColor(resources, R.color.orange, null)
                        )
                        
                        getEducationCntATVArr()[i].setTextColor(
                            ResourcesCompat.getColor(resources, R.color.orange, null)
                        )
                        
                        // Restores default styling for unselected tags
                    } else {
                        
                        educationATVArr[i].setTextColor(
                            ResourcesCompat.getColor(resources, R.color.gray_60, null)
                        )
                        
                        getEducationCntATVArr()[i].setTextColor(
                            ResourcesCompat.getColor(resources, R.color.gray_60, null)
                        )
                        
                    }
                    
                }
                
                var educationArr = emptyArray<String>()
                
                // Builds list of selected labels
                for (i in educationOptionArr.indices) {
                    
                    if (getEducation().contains(i.toString())) {
                        
                        educationArr = educationArr + educationOptionArr[i]
                        
                    }
                    
                }
                
                val educationOptionStr = educationArr.joinToString(", ")
                
                // Updates summary text for selected tags
                binding.thirdTagSummary.text = educationOptionStr
                
                refreshResults()
                
            }
        }
    }

    /* 흡연 선택 */
    inner class SmokeClickListener : View.OnClickListener {
        /**
         * Toggles the smoking tag in location, paints chosen rows s_5 and the rest s_3, and lists
         * the labels in index order, e.g. "10" shows "비흡연, 흡연".
         */
        override fun onClick(v: View?) {
            if (v != null) {
                val num: String = v.tag.toString()
                if (!isSuppressUpdates || getLocation() == "") {
                    if (getLocation().contains(num))
                        location = getLocation().replace(num,"")
                    else
                        location = getLocation() + num
                }
                val views: Array<AnyTextView> = smokeATVArr
                for (view in views.indices) {
                    if (getLocation().contains(view.toString())) {
                        smokeATVArr[view].setTextColor(ResourcesCompat.getColor(resources,R.color.s_5,null))
                        smokeCntATVArr[view].setTextColor(ResourcesCompat.getColor(resources,R.color.s_5,null))
                    } else {
                        smokeATVArr[view].setTextColor(ResourcesCompat.getColor(resources,R.color.s_3,null))
                        smokeCntATVArr[view].setTextColor(ResourcesCompat.getColor(resources,R.color.s_3,null))
                    }
                }
                var texts = emptyArray<String>()
                for (i in smokeATVArr.indices) {
                    if (getLocation().contains(i.toString())) {
                        texts += smokeOptionArr[i]
                    }
                }
                binding.smokeText.text = (texts.joinToString(", "))
                refreshResults()
            }
        }
    }

    /* 급여 선택 */
    inner class SalaryClickListener : View.OnClickListener {
        /**
         * Single-select: tapping a new row replaces the digit, and tapping the chosen row clears
         * it. For example, "2" followed by a tap on row 4 gives "4", and a second tap on row 4
         * gives "". The summary therefore lists one label at most, e.g. "6천만원 이상" for "4".
         */
        override fun onClick(v: View?) {
            if (v != null) {
                val num: String = v.tag.toString()
                if (!isSuppressUpdates || getSubtitleText() == "") {
                    if (getSubtitleText().contains(num))
                        setSubtitleText("")
                    else
                        setSubtitleText(num)
                }
                val texts: Array<String> = salaryOptionArr
                val viewOne: Array<AnyTextView> = salaryATVArr
                val viewTwo: Array<AnyTextView> = salaryCntATVArr
                for (view in texts.indices) {
                    if (getSubtitleText().contains(view.toString())) {
                        viewOne[view].setTextColor(ResourcesCompat.getColor(resources,R.color.s_5,null))
                        viewTwo[view].setTextColor(ResourcesCompat.getColor(resources,R.color.s_5,null))
                    } else {
                        viewOne[view].setTextColor(ResourcesCompat.getColor(resources,R.color.s_3,null))
                        viewTwo[view].setTextColor(ResourcesCompat.getColor(resources,R.color.s_3,null))
                    }
                }
                var salary = emptyArray<String>()
                for (i in texts.indices) {
                    if (getSubtitleText().contains(i.toString())) {
                        salary += texts[i]
                    }
                }
                binding.salaryText.text = (salary.joinToString(", "))
                refreshResults()
            }
        }
    }

    /* 종교 선택 */
    inner class ReligionClickListener : View.OnClickListener {
        /**
         * Toggles the religion tag in checkedCode. Labels come from religionOptionArr, so "42"
         * shows "불교, 무교".
         */
        override fun onClick(v: View?) {
            if (v != null) {
                val num: String = v.tag.toString()
                if (!isSuppressUpdates || getTitleText() == "") {
                    if (getTitleText().contains(num))
                        setTitleText(getTitleText().replace(num,""))
                    else
                        setTitleText(getTitleText() + num)
                }
                val views: Array<String> = religionOptionArr
                val viewOne: Array<AnyTextView> = religionATVArr
                val viewTwo: Array<AnyTextView> = religionCntATVArr
                for (view in views.indices) {
                    if (getTitleText().contains(view.toString())) {
                        viewOne[view].setTextColor(ResourcesCompat.getColor(resources,R.color.s_5,null))
                        viewTwo[view].setTextColor(ResourcesCompat.getColor(resources,R.color.s_5,null))
                    } else {
                        viewOne[view].setTextColor(ResourcesCompat.getColor(resources,R.color.s_3,null))
                        viewTwo[view].setTextColor(ResourcesCompat.getColor(resources,R.color.s_3,null))
                    }
                }
                var topic = emptyArray<String>()
                for (i in views.indices) {
                    if (getTitleText().contains(i.toString())) {
                        topic += views[i]
                    }
                }
                binding.religionText.text = (topic.joinToString(", "))
                refreshResults()
            }
        }
    }

    /**
     * Toggles the checked-state tag in mode, which also feeds bloodTypeNum in the count request
     * and the choice made in updateCounts.
     */
    inner class CheckedClickListener : View.OnClickListener {
        override fun onClick(v: View?) {
            if (v != null) {
                val num: String = v.tag.toString()
                if (!isSuppressUpdates || getMode() == "") {
                    if (getMode().contains(num))
                        setDietSelection(getMode().replace(num,""))
                    else
                        setDietSelection(getMode() + num)
                }
                for (view in checkedATVArr.indices) {
                    if (getMode().contains(view.toString())) {
                        checkedATVArr[view].setTextColor(ResourcesCompat.getColor(resources,R.color.s_5,null))
                        checkedCntATVArr[view].setTextColor(ResourcesCompat.getColor(resources,R.color.s_5,null))
                    } else {
                        checkedATVArr[view].setTextColor(ResourcesCompat.getColor(resources,R.color.s_3,null))
                        checkedCntATVArr[view].setTextColor(ResourcesCompat.getColor(resources,R.color.s_3,null))
                    }
                }
                var texts = emptyArray<String>()
                for (i in checkedATVArr.indices) {
                    if (getMode().contains(i.toString())) {
                        texts += checkedOptionArr[i]
                    }
                }
                binding.checkedText.text = (texts.joinToString(", "))
                refreshResults()
            }
        }
    }

    /* 결혼 선택 */
    inner class MaritalClickListener : View.OnClickListener {
        /**
         * Compares v with firstMarriageButton: that view toggles "0", and any other view,
         * including null, toggles "1".
         */
        override fun onClick(v: View?) {
            if (!isSuppressUpdates || getFilterText() == "") {
                if (v == binding.marriageLayout.firstMarriageButton) {
                    if(getFilterText().contains("0"))
                        setStressSelection(getFilterText().replace("0",""))
                    else
                        setStressSelection(getFilterText() + "0") }
                else {
                    if (getFilterText().contains("1"))
                        setStressSelection(getFilterText().replace("1",""))
                    else
                        setStressSelection(getFilterText() + "1") }
            }
            // All four views are reset to s_3 first, so the branches below only need to paint the
            // chosen ones in s_5.
            binding.marriageLayout.firstMarriageText.setTextColor(ResourcesCompat.getColor(resources,R.color.s_3,null))
            binding.marriageLayout.remarriageText.setTextColor(ResourcesCompat.getColor(resources,R.color.s_3,null))
            binding.marriageLayout.firstMarriageCntText.setTextColor(ResourcesCompat.getColor(resources,R.color.s_3,null))
            binding.marriageLayout.remarriageCntText.setTextColor(ResourcesCompat.getColor(resources,R.color.s_3,null))
            // Matched on the exact string, so both "01" and "10" reach else and show both labels.
            when (getFilterText()) {
                "0" -> {
                    binding.marriageText.text = ("초혼")
                    binding.marriageLayout.firstMarriageText.setTextColor(ResourcesCompat.getColor(resources,R.color.s_5,null))
                    binding.marriageLayout.firstMarriageCntText.setTextColor(ResourcesCompat.getColor(resources,R.color.s_5,null))
                }
                "1" -> {
                    binding.marriageText.text = ("재혼")
                    binding.marriageLayout.remarriageText.setTextColor(ResourcesCompat.getColor(resources,R.color.s_5,null))
                    binding.marriageLayout.remarriageCntText.setTextColor(ResourcesCompat.getColor(resources,R.color.s_5,null))
                }
                "" -> binding.marriageText.text = ("")
                else -> {
                    binding.marriageText.text = ("초혼, 재혼")
                    binding.marriageLayout.firstMarriageText.setTextColor(ResourcesCompat.getColor(resources,R.color.s_5,null))
                    binding.marriageLayout.firstMarriageCntText.setTextColor(ResourcesCompat.getColor(resources,R.color.s_5,null))
                    binding.marriageLayout.remarriageText.setTextColor(ResourcesCompat.getColor(resources,R.color.s_5,null))
                    binding.marriageLayout.remarriageCntText.setTextColor(ResourcesCompat.getColor(resources,R.color.s_5,null))
                }
            }
            refreshResults()
        }
    }

    /* 직업 선택 */
    inner class JobClickListener : View.OnClickListener {

        /**
         * Toggles the job tag in religion through setSleepSelection, e.g. "15" shows "직장인,
         * 프리랜서/기타".
         */
        override fun onClick(v: View?) {
            if (v != null) {
                val num: String = v.tag.toString()
                if (!isSuppressUpdates || getReligion() == "") {
                    if (getReligion().contains(num))
                        setSleepSelection(getReligion().replace(num,""))
                    else
                        setSleepSelection(getReligion() + num)
                }
                val texts: Array<String> = jobOptionArr
                val viewOne: Array<AnyTextView> = jobATVArr
                val viewTwo: Array<AnyTextView> = jobCntATVArr
                for (view in texts.indices) {
                    if (getReligion().contains(view.toString())) {
                        viewOne[view].setTextColor(ResourcesCompat.getColor(resources,R.color.s_5,null))
                        viewTwo[view].setTextColor(ResourcesCompat.getColor(resources,R.color.s_5,null))
                    } else {
                        viewOne[view].setTextColor(ResourcesCompat.getColor(resources,R.color.s_3,null))
                        viewTwo[view].setTextColor(ResourcesCompat.getColor(resources,R.color.s_3,null))
                    }
                }
                var height = emptyArray<String>()
                for (i in texts.indices) {
                    if (getReligion().contains(i.toString())) {
                        height += texts[i]
                    }
                }
                binding.jobText.text = (height.joinToString(", "))
                refreshResults()
            }
        }
    }

    /**
     * Range limits used by setupClickListeners. restorePreferences and clearForm repeat the height
     * and weight limits as literal numbers, so a change here has to be made there as well.
     */
    companion object {
        private const val DEFAULT_MIN = 18
        private const val DEFAULT_MAX = 56
        private const val MIN_HEIGHT = 150
        private const val MAX_HEIGHT = 190
        private const val MIN_WEIGHT = 50
        private const val MAX_WEIGHT = 120
    }
}
