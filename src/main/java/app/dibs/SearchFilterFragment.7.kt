package app.dibs

import android.view.View
import androidx.core.content.res.ResourcesCompat
import app.databinding.CategoryBinding
import app.profile.BaseFragment
import com.peldavio.someday.R
import com.peldavio.someday.widget.AnyTextView

/**
 * Each option row keeps a stored value alongside the summary text. Tapping the current option
 * again clears it, and the value becomes 0.
 */
class SearchFilterFragment : BaseFragment() {

    // View binding and UI option views
    private lateinit var binding: CategoryBinding
    private lateinit var optionViews: Array<AnyTextView>
    lateinit var countViews: Array<AnyTextView>

    // Handles selection in the first category area
    inner class Area1ClickListener : View.OnClickListener {

        override fun onClick(view: View?) {

            // Temporarily stores selected value
            var tag = ""

            // The options map to the fixed values 15, 20, 30, 40 and 50. A tap on the option
            // already held leaves tag empty, so the tap deselects instead of reselecting.
            if (view == binding.LLCategoryArea1Row.distanceOption1Area) {

                if (getSelectedIndex() != 15) {

                    highlightSelectedOption(binding.LLCategoryArea1Row, binding.LLCategoryArea1Row.ATVDistanceOption1)
                    tag = binding.LLCategoryArea1Row.ATVDistanceOption1.text.toString()

                    // This is stored only after the highlight and summary are set, so the guard
                    // above compares against the previous choice.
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

            // An empty tag clears the summary both on deselect and for a view matching none of the
            // options.
            binding.categoryArea1Distance.text = tag

            // The reset to 0 and the colour reset run only when nothing is chosen.
            // applyCategoryColors takes the row number, here 1.
            if (tag == "") {

                setSelectedIndex(0)
                applyCategoryColors(1)

            }

            // This runs on every tap, including a tap that changed nothing.
            refreshResults()

        }
    }

    // Handles selection in the second category area
    inner class Area2ClickListener : View.OnClickListener {

        override fun onClick(view: View?) {

            // Temporarily stores selected value
            var tag = ""

            // This mirrors Area1ClickListener for the second row, but stores into the selected
            // count instead of the selected index.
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
                // The row number 2 tells applyCategoryColors which row to reset.
                applyCategoryColors(2)

            }

            refreshResults()

        }
    }

    // Handles selection for the first tag category
    inner class FirstTagClickListener : View.OnClickListener {
        /**
         * The selection is one string made by joining tag keys. A tap adds its key when absent and
         * removes it when present. For example, "" then tap "2" gives "2", tap "0" gives "20", and
         * tap "2" again gives "0".
         */
        override fun onClick(view: View?) {

            // Ensures a valid view was clicked
            view?.let {

                // Retrieves associated tag key
                val tag = it.tag.toString()
                // While isSuppressUpdates() is true, a tap changes the selection only if the
                // selection is still empty. Otherwise the stored string is kept, and only colours
                // and summary are redrawn from it.
                val isClicked = isSuppressUpdates()

                // Updates selection state
                if (!isClicked || getRegion() == "") {

                    // replace removes every occurrence of the key, so a key cannot be held twice.
                    if (getRegion().contains(tag)) {

                        setDrinkAmountSelection(getRegion().replace(tag, ""))

                    } else {

                        // This reads through getRegion() and writes through
                        // setDrinkAmountSelection(). The loops below read the result back through
                        // getRegion().
                        setDrinkAmountSelection(getRegion() + tag)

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

                // Labels are collected in index order, not tap order. With options "A", "B", "C"
                // and selection "20", the summary reads "A, C". With no selection, joinToString
                // gives an empty summary.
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
        override fun onClick(view: View?) {
            
            // Ensures a valid view was clicked
            view?.let {
                
                // Retrieves associated tag key
                val tag = it.tag.toString()
                // This follows the same toggle rules as FirstTagClickListener, using getJob() and
                // setDrinkCountSelection().
                val isClicked = isSuppressUpdates()
                
                // Updates selection state
                if (!isClicked || getJob() == "") {
                    
                    if (getJob().contains(tag)) {
                        
                        setDrinkCountSelection(getJob().replace(tag, ""))
                        
                    } else {
                        
                        setDrinkCountSelection(getJob() + tag)
                        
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
                    
                    // This matches the colour loop's index-as-text test, so the summary and
                    // highlights always agree.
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
        override fun onClick(view: View?) {
            
            // Ensures a valid view was clicked
            view?.let {
                
                // Retrieves associated tag key
                val tag = it.tag.toString()
                // This follows the same toggle rules as FirstTagClickListener, using
                // getEducation() and setExerciseSelection().
                val isClicked = isSuppressUpdates()
                
                // Updates selection state
                if (!isClicked || getEducation() == "") {
                    
                    if (getEducation().contains(tag)) {
                        
                        setExerciseSelection(getEducation().replace(tag, ""))
                        
                    } else {
                        
                        setExerciseSelection(getEducation() + tag)
                        
                    }
                    
                }
                
                // The option and label arrays are fetched once per tap and reused by both loops.
                // The count views are still fetched on each iteration.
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
    
}
