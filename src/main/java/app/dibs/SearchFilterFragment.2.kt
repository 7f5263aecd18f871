package app.dibs

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.res.ResourcesCompat
import app.api.ApiResponse
import app.databinding.CategoryBinding
import app.profile.BaseFragment
import app.util.TextUtil
import com.peldavio.someday.R
import com.peldavio.someday.widget.AnyTextView
import org.json.JSONException
import org.json.JSONObject

class SearchFilterFragment : BaseFragment() {

    private lateinit var binding: CategoryBinding
    private lateinit var rowOneViews: Array<AnyTextView>
    private lateinit var rowTwoViews: Array<AnyTextView>
    private lateinit var salaryLabels: Array<String>
    private lateinit var categoryNames: Array<String>
    private lateinit var smokeTexts: Array<AnyTextView>
    private lateinit var optionViews: Array<AnyTextView>
    private lateinit var regionNames: Array<String>
    lateinit var jobcountOptionArr: Array<String>
    lateinit var regionSelectItem: Array<AnyTextView>

    private var salaryIndex = 0
    private var selectedKeywordIndex = 0
    private var religionIndex = 0
    private var jobA = 0
    private var jobB = 0
    private var jobC = 0
    private var minWeight = 0
    private var maxWeight = 0
    private var suppressUpdates = false
    private var itemList: ArrayList<Any?>? = null
    private var firstCount = 0
    private var secondCount = 0
    private var selectedIndex = -1

    private var areaSelection = ""
    private var gender = ""
    private var location = ""
    private var job = ""
    private var region = ""
    private var education = ""
    private var religion = ""
    private var salaryText = ""
    private var checkedCode = ""
    private var mode = ""
    private var filterText = ""

    // 체중 범위 선택 값을 텍스트로 표시 (양 끝값이면 "이하"/"이상", 전체 범위면 해제)
    private fun updateWeightRange(rangeMin: Int, rangeMax: Int, customRangeStart: Number, customRangeEnd: Number) {
        if (!suppressUpdates) {
            binding.minusTotalWeight.text = customRangeStart.toString() + "kg ~ " + customRangeEnd.toString() + "kg"
            minWeight = customRangeStart.toInt()
            maxWeight = customRangeEnd.toInt()

            // Bounds are compared after toInt(), so fractional ends are truncated before the
            // comparison.
            if (rangeMin == customRangeStart.toInt() && rangeMax == customRangeEnd.toInt()) {
                binding.minusTotalWeight.text = ""
                // Zero in both fields means no weight filter when the whole range is selected.
                minWeight = 0
                maxWeight = 0
            } else if (rangeMin == customRangeStart.toInt()) {
                binding.minusTotalWeight.text = customRangeEnd.toString() + "kg 이하"
                // minWeight keeps the value set above, which equals rangeMin here.
                maxWeight = customRangeEnd.toInt()
            } else if (rangeMax == customRangeEnd.toInt()) {
                binding.minusTotalWeight.text = customRangeStart.toString() + "kg 이상"
                minWeight = customRangeStart.toInt()
            }
        }
    }

    /**
     * The selected bounds are ignored. Only a fresh request is made, so the weight state must
     * already be set by updateWeightRange.
     */
    private fun onRangeSelected(customRangeStart: Number, customRangeEnd: Number) {
        requestResults()
    }

    /**
     * setButton 0 colours both rows, 1 only the first row and 2 only the second. Any other value
     * changes nothing. Labels are only set to the selected colour here and never reset.
     */
    private fun updateCategoryColors(setButton: Int) {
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

        if (setButton == 0 || setButton == 1) {
            for (i in 0..4) {
                categoryBtnArray[i]!!.setTextColor(ResourcesCompat.getColor(resources, R.color.category_button_label_color_selected, null))
                // optionIndex always equals i here, so each title is paired with the value in the
                // same position.
                categoryBtnArray2[optionIndex]!!.setTextColor(ResourcesCompat.getColor(resources, R.color.category_button_label_color_selected, null))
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

        if (setButton == 0 || setButton == 2) {
            for (i1 in 0..4) {
                categoryBtnArray3[i1]!!.setTextColor(ResourcesCompat.getColor(resources, R.color.category_button_label_color_selected, null))
                categoryBtnArray4[optionIndex]!!.setTextColor(ResourcesCompat.getColor(resources, R.color.category_button_label_color_selected, null))
                optionIndex++
            }
        }
    }

    /**
     * If mContext is null, the safe-call chain skips every put and nothing is saved. apply()
     * writes asynchronously. Keys ps_search_1..19 must stay matched to whatever reads them back.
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

    fun getKeyword(): String = areaSelection

    // 섹션 펼침/접힘 토글
    fun View.toggleSection(arrowView: View) {
        val isVisible = visibility == View.VISIBLE
        if (isVisible) {
            visibility = View.GONE
            updateOptionSelection(this, arrowView, false)
        } else {
            visibility = View.VISIBLE
            updateOptionSelection(this, arrowView, true)
        }
    }

    fun getGender(): String = gender
    fun getRegion(): String = region
    fun getJob(): String = job
    fun getEducation(): String = education
    fun getReligion(): String = religion
    fun getFilterText(): String = filterText
    fun getMode(): String = mode
    fun getLocation(): String = location

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = CategoryBinding.inflate(inflater, container, false)
        itemList = ArrayList()
        // -1 means no item is selected. It is reset each time the view is recreated.
        selectedIndex = -1

        setupSmokeButtons()

        // Observed with viewLifecycleOwner, so updates stop when this view is destroyed and never
        // touch an old binding.
        mainViewModel.requestJobList(71).observe(viewLifecycleOwner) { response: ApiResponse? ->
            response?.let {
                try {
                    // Body text that is not valid JSON throws JSONException. The catch below
                    // swallows it, which leaves all three texts unchanged.
                    val jsonObj = JSONObject(it.body())
                    val dibsListObj = jsonObj.optJSONObject("ps_search_info")
                    val dibsListObj2 = jsonObj.optJSONObject("ps_search_info_2")
                    val noticeObj = jsonObj.optJSONObject("ps_title_age")

                    // Each block is independent. A missing object leaves its view as it was, and
                    // the others still render.
                    if (dibsListObj != null) {
                        val text = dibsListObj.optString("text")
                        val builder = SpannableStringBuilder(text)

                        // 색상 처리
                        val colorArr = dibsListObj.optJSONArray("color_arr")
                        val colorCount = colorArr.length()
                        for (i in 0 until colorCount) {
                            val word = colorArr.optString(i)
                            // Colour, second-match colour and bold spans are layered onto the same
                            // builder, so a word can carry several styles.
                            TextUtil.applyColor(builder, text, word, "#ff0000")
                        }

                        // 2차 색상 처리
                        val colorArr2nd = dibsListObj.optJSONArray("color_arr_2nd_match")
                        val colorCount2nd = colorArr2nd.length()
                        for (i in 0 until colorCount2nd) {
                            val word = colorArr2nd.optString(i)
                            TextUtil.applySecondColor(builder, text, word, "#ff0000")
                        }

                        // 볼드 처리
                        val boldArr = dibsListObj.optJSONArray("bold_arr")
                        val boldCount = boldArr.length()
                        for (i in 0 until boldCount) {
                            val word = boldArr.optString(i)
                            TextUtil.applyBold(mContext, builder, text, word, TextUtil.BOLD_STYLE)
                        }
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
        // The "%,d" format adds grouping separators, e.g. 1234 becomes "(1,234명)".
        val firstCountLabel = "%,d".format(firstCount)
        firstCountView.text = "(" + firstCountLabel + "명)"
        val secondCountView = binding.countLayout.secondCountText
        val secondCountLabel = "%,d".format(secondCount)
        secondCountView.text = "(" + secondCountLabel + "명)"
        // Only mode "0" or "1" reports to the parent. Both casts throw if the parent fragment is
        // not a PSMain.
        if (mode == "0") {
            (parentFragment as PSMain).updateCount(firstCount)
        } else if (mode == "1") {
            (parentFragment as PSMain).updateCount(secondCount)
        }
    }
}
