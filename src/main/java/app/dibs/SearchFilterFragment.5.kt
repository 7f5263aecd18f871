package app.dibs

import android.view.View
import androidx.core.content.res.ResourcesCompat
import app.databinding.CategoryBinding
import app.databinding.CategoryRowBinding
import app.profile.BaseFragment
import com.peldavio.someday.R
import com.peldavio.someday.widget.AnyTextView

// Option and counter views of the area, blood type, drink and education pickers, their
// current selections, and the click listeners of the area and blood type pickers.
class SearchFilterFragment : BaseFragment() {

    private lateinit var binding : CategoryBinding

    lateinit var areaNameArr: Array<String>
    lateinit var areaTVArr: Array<AnyTextView>
    lateinit var areaCntTVArr: Array<AnyTextView>
    var jobIndex = 0

    private lateinit var jobATVArr: Array<AnyTextView>
    lateinit var drinkCountOptionArr: Array<String>
    lateinit var drinkCountATVArr: Array<AnyTextView>
    lateinit var drinkCountCntATVArr: Array<AnyTextView>
    lateinit var drinkAmountOptionArr: Array<String>
    lateinit var drinkAmountATVArr: Array<AnyTextView>
    lateinit var drinkAmountCntATVArr: Array<AnyTextView>
    lateinit var educationOptionArr: Array<String>
    lateinit var educationATVArr: Array<AnyTextView>
    lateinit var educationCntATVArr: Array<AnyTextView>

    var areaSelection = ""
    var educationSelection = ""
    var drinkAmountSelection = ""
    var jobText = ""
    var education = ""
    var filterText = ""


    /**
     * Toggles the clicked area's tag in areaSelection, then recolors the area options, rewrites
     * the selection label and refreshes results. A null view skips only the toggle.
     */
    inner class AreaClickListener : View.OnClickListener {
        override fun onClick(view: View?) {
            var tag = ""
            if (view != null) {
                tag = view.tag.toString()
                // While suppressUpdates is set, a click still changes the selection if nothing is
                // selected yet.
                if (!suppressUpdates || areaSelection == "") {
                    // The selection is a plain concatenation of tags, so a tag found inside
                    // another tag counts as selected, and replace drops every occurrence.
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

            var tempSelection = arrayOf<String>()

            var index = 0
            // Labels follow alphabet order, not click order. areaNameArr[index] pairs with the
            // index-th alphabet entry, so it needs at least as many names.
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

    var bloodTypeCode = ""
    lateinit var bloodTypeOptionArr: Array<String>
    lateinit var bloodTypeATVArr: Array<AnyTextView>
    lateinit var bloodTypeCntATVArr: Array<AnyTextView>
    var lastBloodTypeIndex = 0

    var bloodTypeSelection = ""

    inner class BloodTypeClickListener : View.OnClickListener {
        override fun onClick(view: View?) {
            if (view != null) {
                val bloodType = view.tag.toString()

                // Same toggle rule as the area picker.
                if (!suppressUpdates || bloodTypeSelection == "") {
                    bloodTypeSelection = if (bloodTypeSelection.contains(bloodType)) {
                        bloodTypeSelection.replace(bloodType, "")
                    } else {
                        bloodTypeSelection + bloodType
                    }
                }
                // Options are matched by the digits "0" to "3", so the option views' tags must be
                // those digits.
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
                // Labels come out in index order: a selection of "20" gives option 0's label, then
                // option 2's.
                for (index in 0 until 4) {
                    if (bloodTypeSelection.contains(index.toString())) {
                        selectedLabels += bloodTypeOptionArr[index]
                    }
                }

                binding.bloodTypeSelectionTV.text = selectedLabels.joinToString(", ")
            }
            // Runs even for a null view, with the selection unchanged.
            refreshResults()
        }
    }

    /**
     * Highlights only the option view identical to v in the given row. If v is not one of its five
     * options, all five revert to fontPrimary.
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

    var drinkCountSelection = ""
}
