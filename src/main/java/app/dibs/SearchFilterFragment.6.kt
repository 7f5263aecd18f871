package app.dibs

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import app.profile.BaseFragment
import app.util.DialogHelper
import com.peldavio.someday.R
import com.peldavio.someday.widget.AnyTextView

/**
 * Filter screen whose headers each expand or collapse one section; the area headers open only when
 * the guards in CategoryClickListener allow it.
 */
class SearchFilterFragment : BaseFragment() {
    private var jobIndex = 0
    private var ageIndex = 0
    private var lastDrinkAmountIndex = 0
    private var lastJobIndex = 0
    private lateinit var itemList: ArrayList<*>
    private lateinit var categoryLayouts: Array<LinearLayout>
    lateinit var areaLayouts: Array<LinearLayout>
    lateinit var areaCntTVArr: Array<AnyTextView>

    var ageLimitMin = 18
    var ageLimitMax = 56

    var areaSelection = ""

    // Expands or collapses the filter section that belongs to the clicked header.
    inner class CategoryClickListener : View.OnClickListener {
        /**
         * Matches the clicked view against the binding headers; a null view or one not listed does
         * nothing.
         */
        override fun onClick(view: View?) {
            // Left unassigned here; each branch that uses it assigns it exactly once before
            // calling toggleSection.
            val arrowImage: ImageView
            when (view) {
                binding.headerArea1 ->
                    if (getKeyword() != "")
                        DialogHelper.showMessage(activity, getString(R.string.search_key_cnt))
                    else {
                        arrowImage = binding.IVArrowArea1
                        toggleSection(binding.LLCategoryArea1, arrowImage)
                    }
                binding.headerArea2 ->
                    if (getKeyword() != "")
                        DialogHelper.showMessage(activity, getString(R.string.search_key_cnt))
                    else {
                        arrowImage = binding.IVArrowArea2
                        toggleSection(binding.LLCategoryArea2, arrowImage)
                    }
                binding.headerAreas ->
                    if (getSelectedIndex() > 0 || getSelectedCount() > 0)
                        DialogHelper.showMessage(activity, getString(R.string.search_key_cnt))
                    else {
                        arrowImage = binding.IVArrowAreas
                        toggleSection(binding.LLCategoryAreaChoose, arrowImage)
                    }
                // From here on, headers toggle their sections with no precondition.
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
                // The header and section names differ: headerEducation drives
                // LLCategoryAcademicAbility, headerSalary drives LLCategoryAnnualIncome, and
                // headerChecked drives LLCategoryProfileOpened.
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

    companion object
}
