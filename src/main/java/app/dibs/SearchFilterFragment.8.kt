package app.dibs

import android.view.View
import androidx.core.content.res.ResourcesCompat
import app.profile.BaseFragment
import com.peldavio.someday.R
import com.peldavio.someday.widget.AnyTextView

// This file shows part of the SearchFilterFragment class: the click listeners for the filter option rows, which update the selections and the displayed labels.
// Members used here, declared in other parts:
// lateinit var binding: CategoryBinding
// lateinit var checkedATVArr: Array<AnyTextView>
// lateinit var checkedCntATVArr: Array<AnyTextView>
// lateinit var checkedOptionArr: Array<String>
// lateinit var jobATVArr: Array<AnyTextView>
// lateinit var jobCntATVArr: Array<AnyTextView>
// lateinit var jobOptionArr: Array<String>
// lateinit var religionATVArr: Array<AnyTextView>
// lateinit var religionCntATVArr: Array<AnyTextView>
// lateinit var religionOptionArr: Array<String>
// fun refreshResults()
// lateinit var salaryATVArr: Array<AnyTextView>
// lateinit var salaryCntATVArr: Array<AnyTextView>
// lateinit var salaryOptionArr: Array<String>
// fun getTitleText(): String
// fun getSubtitleText(): String
// lateinit var smokeATVArr: Array<AnyTextView>
// lateinit var smokeCntATVArr: Array<AnyTextView>
// lateinit var smokeOptionArr: Array<String>
// var isSuppressUpdates: Boolean
// fun setTitleText(value: String)
// fun setSubtitleText(value: String)
// fun getReligion(): String
// fun getFilterText(): String
// fun getMode(): String
// fun getLocation(): String
// fun setSleepSelection(value: String)
// fun setStressSelection(value: String)
// fun setDietSelection(value: String)
// fun setEducationSelection(value: String)
class SearchFilterFragment : BaseFragment() {

    /* 흡연 선택 */
    inner class SmokeClickListener : View.OnClickListener {
        override fun onClick(v: View?) {
            if (v != null) {
                // The view's tag must hold the option's index, because that index is the character
                // toggled into the selection string. For example, tag 2 gives "2".
                val num: String = v.tag.toString()
                // When updates are suppressed, a click still changes the selection if it is empty,
                // so the first choice is never blocked.
                if (!isSuppressUpdates || getLocation() == "") {
                    // This toggles one character: "02" plus a click on 1 gives "021", and a click
                    // on 0 then gives "21".
                    if (getLocation().contains(num))
                        setEducationSelection(getLocation().replace(num,""))
                    else
                        setEducationSelection(getLocation() + num)
                }
                val views: Array<AnyTextView> = smokeATVArr
                // Colors are worked out again from the stored selection, not from the clicked
                // view, so every row matches the value after the toggle. Rows whose index appears
                // use s_5, and the rest use s_3.
                for (view in views.indices) {
                    // Each row is checked by whether its index, written as a string, occurs in the
                    // selection string. smokeCntATVArr and smokeOptionArr need at least as many
                    // entries as smokeATVArr.
                    if (getLocation().contains(view.toString())) {
                        smokeATVArr[view].setTextColor(ResourcesCompat.getColor(resources,R.color.s_5,null))
                        smokeCntATVArr[view].setTextColor(ResourcesCompat.getColor(resources,R.color.s_5,null))
                    } else {
                        smokeATVArr[view].setTextColor(ResourcesCompat.getColor(resources,R.color.s_3,null))
                        smokeCntATVArr[view].setTextColor(ResourcesCompat.getColor(resources,R.color.s_3,null))
                    }
                }
                var texts = emptyArray<String>()
                // Labels are collected in index order, not click order. For example, "20" with
                // options A, B, C shows "A, C".
                for (i in smokeATVArr.indices) {
                    if (getLocation().contains(i.toString())) {
                        texts += smokeOptionArr[i]
                    }
                }
                binding.smokeText.text = (texts.joinToString(", "))
                // This runs only after the selection and its label are updated, so the results use
                // the new value.
                refreshResults()
            }
        }
    }

    /* 급여 선택 */
    inner class SalaryClickListener : View.OnClickListener {
        override fun onClick(v: View?) {
            if (v != null) {
                val num: String = v.tag.toString()
                // This group allows a single choice: a click clears the value or replaces it with
                // the new index, and never appends.
                if (!isSuppressUpdates || getSubtitleText() == "") {
                    if (getSubtitleText().contains(num))
                        setSubtitleText("")
                    else
                        setSubtitleText(num)
                }
                val texts: Array<String> = salaryOptionArr
                val viewOne: Array<AnyTextView> = salaryATVArr
                val viewTwo: Array<AnyTextView> = salaryCntATVArr
                // The loop runs over salaryOptionArr, so both view arrays must be at least that
                // long.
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
        override fun onClick(v: View?) {
            if (v != null) {
                val num: String = v.tag.toString()
                // This toggle works like the smoke group, with several choices kept as index
                // characters.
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
     * CheckedClickListener uses the same multi-select toggle. It reads getMode() and writes
     * through setDietSelection().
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
        override fun onClick(v: View?) {
            // This listener has no null check and no tag. The first-marriage button toggles "0",
            // and any other view, including null, toggles "1".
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
            // All four views are reset to s_3 before the when below, because each branch only
            // highlights the views it selects.
            binding.marriageLayout.firstMarriageText.setTextColor(ResourcesCompat.getColor(resources,R.color.s_3,null))
            binding.marriageLayout.remarriageText.setTextColor(ResourcesCompat.getColor(resources,R.color.s_3,null))
            binding.marriageLayout.firstMarriageCntText.setTextColor(ResourcesCompat.getColor(resources,R.color.s_3,null))
            binding.marriageLayout.remarriageCntText.setTextColor(ResourcesCompat.getColor(resources,R.color.s_3,null))
            // The value can hold both characters in either order. "01" and "10" both fall to else
            // and show both labels.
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

        override fun onClick(v: View?) {
            if (v != null) {
                val num: String = v.tag.toString()
                // This toggle works like the smoke group. It reads getReligion() and writes
                // through setSleepSelection().
                if (!isSuppressUpdates || getReligion() == "") {
                    if (getReligion().contains(num))
                        setSleepSelection(getReligion().replace(num,""))
                    else
                        setSleepSelection(getReligion() + num)
                }
                val texts: Array<String> = jobOptionArr
                val viewOne: Array<AnyTextView> = jobATVArr
                val viewTwo: Array<AnyTextView> = jobCntATVArr
                // jobATVArr and jobCntATVArr must be at least as long as jobOptionArr, which sets
                // the loop range.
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

    private lateinit var optionViews: Array<AnyTextView>
    lateinit var countViews: Array<AnyTextView>
    private var selectedIndex = -1
}
