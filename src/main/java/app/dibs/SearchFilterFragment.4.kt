package app.dibs

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import app.databinding.CategoryBinding
import app.profile.BaseFragment
import com.peldavio.someday.widget.AnyTextView

// This file is an excerpt of the SearchFilterFragment class. It holds the part that
// declares the search filter state and, on view creation, binds the category rows,
// arrays, click listeners and range seekbars. The members it uses from other parts are:
//   private fun resetSelections()
//   fun restorePreferences()
//   var bloodTypeTexts: Array<AnyTextView>
//   var countTextViews: Array<AnyTextView>
//   var drinkCountCountTextViews: Array<AnyTextView>
//   var drinkCountOptionArr: Array<String>
//   var counterViews: Array<AnyTextView>
//   var checkCountViews: Array<AnyTextView>
//   var codeArr: Array<String>
//   var educationTexts: Array<AnyTextView>
//   var educationCntTVArr: Array<AnyTextView>
//   var educationNames: Array<String>
//   fun onAgeRangeChanged(filter: SearchFilterFragment, minValue: Number, maxValue: Number)
//   fun onAgeRangeFinished(filter: SearchFilterFragment, minValue: Number, maxValue: Number)
//   fun onHeightRangeChanged(filter: SearchFilterFragment, fromValue: Int, toValue: Int, minValue: Number, maxValue: Number)
//   fun onHeightRangeFinished(filter: SearchFilterFragment, minValue: Number, maxValue: Number)
//   fun updateWeightRange(filter: SearchFilterFragment, fromValue: Int, toValue: Int, minValue: Number, maxValue: Number)
//   fun onRangeSelected(filter: SearchFilterFragment, minValue: Number, maxValue: Number)
//   inner class AreaClickListener : View.OnClickListener
//   inner class BloodTypeClickListener : View.OnClickListener
//   inner class CategoryClickListener : View.OnClickListener
//   inner class Area1ClickListener : View.OnClickListener
//   inner class Area2ClickListener : View.OnClickListener
//   inner class FirstTagClickListener : View.OnClickListener
//   inner class SecondTagClickListener : View.OnClickListener
//   inner class ThirdTagClickListener : View.OnClickListener
//   inner class JobClickListener : View.OnClickListener
//   inner class MaritalClickListener : View.OnClickListener
//   inner class CheckedClickListener : View.OnClickListener
//   inner class ReligionClickListener : View.OnClickListener
//   inner class SalaryClickListener : View.OnClickListener
//   inner class SmokeClickListener : View.OnClickListener
class SearchFilterFragment : BaseFragment() {
	/**
	 * Seekbar bounds. Age runs from 18 to 56, height from 150 to 190 and weight from 50 to 120,
	 * with each minimum below its maximum.
	 */
	companion object {
		private const val DEFAULT_MIN = 18
		private const val DEFAULT_MAX = 56
		private const val MIN_HEIGHT = 150
		private const val MAX_HEIGHT = 190
		private const val MIN_WEIGHT = 50
		private const val MAX_WEIGHT = 120
	}

	/**
	 * Every setup method reads this binding, so it must already be assigned when onViewCreated
	 * runs. Otherwise the first setup call throws.
	 */
	private lateinit var binding: CategoryBinding
	lateinit var areaLayouts: Array<LinearLayout>
	lateinit var alphabet: Array<String>
	lateinit var areaNameArr: Array<String>
	lateinit var areaTVArr: Array<AnyTextView>
	lateinit var areaCntTVArr: Array<AnyTextView>
	private lateinit var categoryLayouts: Array<LinearLayout>
	private lateinit var checkedLLArr: Array<LinearLayout>
	private lateinit var checkedViews: Array<AnyTextView>
	private lateinit var checkedCountViews: Array<AnyTextView>
	private lateinit var checkedLabels: Array<String>
	private lateinit var smokeLLArr: Array<LinearLayout>
	private lateinit var smokeTexts: Array<AnyTextView>
	private lateinit var smokeCountTexts: Array<AnyTextView>
	private lateinit var smokeLabels: Array<String>
	private lateinit var bloodTypeLLArr: Array<LinearLayout>
	lateinit var bloodTypeCountTexts: Array<AnyTextView>
	lateinit var bloodTypeLabels: Array<String>
	private lateinit var educationLLArr: Array<LinearLayout>
	private lateinit var jobLLArr: Array<LinearLayout>
	private lateinit var jobTexts: Array<AnyTextView>
	private lateinit var jobCountTexts: Array<AnyTextView>
	private lateinit var jobLabels: Array<String>
	private lateinit var salaryLLArr: Array<LinearLayout>
	private lateinit var salaryTexts: Array<AnyTextView>
	private lateinit var salaryCountTexts: Array<AnyTextView>
	private lateinit var salaryLabels: Array<String>
	private lateinit var religionLLArr: Array<LinearLayout>
	private lateinit var religionTexts: Array<AnyTextView>
	private lateinit var religionCountTexts: Array<AnyTextView>
	private lateinit var categoryCodes: Array<String>
	private lateinit var arrowImages: Array<ImageView>
	private lateinit var itemList: ArrayList<*>
	private lateinit var drinkCountLLArr: Array<LinearLayout>
	private lateinit var drinkAmountLLArr: Array<LinearLayout>
	private var areaSelection: String = ""
	private var bloodTypeSelection: String = ""
	/**
	 * These start at the same defaults that setupClickListeners assigns again on each view
	 * creation.
	 */
	private var ageLimitMin = DEFAULT_MIN
	private var ageLimitMax = DEFAULT_MAX
	/**
	 * These start at 0, which is below every bound in the companion object. Until they are
	 * assigned, they do not match any seekbar position.
	 */
	private var minAge = 0
	private var maxAge = 0
	private var minHeight = 0
	private var maxHeight = 0
	private var minWeight = 0
	private var maxWeight = 0
	private var filterCount = 0
	private var resultCount = 0
	/**
	 * Starts at -1, which is outside every array index.
	 */
	private var selectedIndex = -1
	private var filtersChanged = false

	/**
	 * Runs in a fixed order. Every setup method fills lateinit arrays that setupClickListeners
	 * reads, so the setup calls must come before it. Reading a lateinit property before it is
	 * assigned throws UninitializedPropertyAccessException. restorePreferences and resetSelections
	 * run only after all rows, listeners and seekbars are bound.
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
		resetSelections()
	}

	private fun setupCategoryViews() {
		// arrowImages, categoryLayouts and the categoryButtons array in setupClickListeners each
		// list the same 16 categories in the same order. Index i names one category in all three,
		// so adding or moving a category means editing all three.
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
		// Lets the category scroll view take part in nested scrolling with its parent or child
		// views.
		binding.NSVCategory.isNestedScrollingEnabled = true
	}

	private fun setupAreaViews() {
		// areaLayouts, alphabet, areaNameArr, areaTVArr and areaCntTVArr each hold 17 entries in
		// the same A to Q order. Entry i of each array refers to the same area, so they must be
		// reordered or extended together.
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
		alphabet = arrayOf("a", "b", "c", "d", "e", "f", "g", "h", "i", "j", "k", "l", "m", "n", "o", "p", "q")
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
		bloodTypeTexts = arrayOf(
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
		// Four labels, index-aligned with bloodTypeLLArr, bloodTypeTexts and bloodTypeCountTexts.
		bloodTypeLabels = arrayOf("A형", "B형", "O형", "AB형")
	}

	private fun setupSmokingViews() {
		smokeLLArr = arrayOf(binding.LLCategorySmokeRow.LLSmoke0, binding.LLCategorySmokeRow.LLSmoke1)
		smokeTexts = arrayOf(binding.LLCategorySmokeRow.ATVSmoke0, binding.LLCategorySmokeRow.ATVSmoke1)
		smokeCountTexts = arrayOf(binding.LLCategorySmokeRow.ATVSmoke0Cnt, binding.LLCategorySmokeRow.ATVSmoke1Cnt)
		// Two labels, index-aligned with smokeLLArr, smokeTexts and smokeCountTexts.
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
		countTextViews = arrayOf(
			binding.LLCategoryDrinkCountRow.ATVDrinkCount0,
			binding.LLCategoryDrinkCountRow.ATVDrinkCount1,
			binding.LLCategoryDrinkCountRow.ATVDrinkCount2,
			binding.LLCategoryDrinkCountRow.ATVDrinkCount3,
			binding.LLCategoryDrinkCountRow.ATVDrinkCount4
		)
		drinkCountCountTextViews = arrayOf(
			binding.LLCategoryDrinkCountRow.ATVDrinkCount0Cnt,
			binding.LLCategoryDrinkCountRow.ATVDrinkCount1Cnt,
			binding.LLCategoryDrinkCountRow.ATVDrinkCount2Cnt,
			binding.LLCategoryDrinkCountRow.ATVDrinkCount3Cnt,
			binding.LLCategoryDrinkCountRow.ATVDrinkCount4Cnt
		)
		// Five drink-frequency labels, index-aligned with drinkCountLLArr, countTextViews and
		// drinkCountCountTextViews.
		drinkCountOptionArr = arrayOf("안 마심", "월 1회 이하", "월 2~3회", "주 1~2회", "주 3회 이상")
		drinkAmountLLArr = arrayOf(
			binding.LLCategoryDrinkAmountRow.LLDrinkAmount0,
			binding.LLCategoryDrinkAmountRow.LLDrinkAmount1,
			binding.LLCategoryDrinkAmountRow.LLDrinkAmount2,
			binding.LLCategoryDrinkAmountRow.LLDrinkAmount3,
			binding.LLCategoryDrinkAmountRow.LLDrinkAmount4,
			binding.LLCategoryDrinkAmountRow.LLDrinkAmount5
		)
		counterViews = arrayOf(
			binding.LLCategoryDrinkAmountRow.ATVDrinkAmount0,
			binding.LLCategoryDrinkAmountRow.ATVDrinkAmount1,
			binding.LLCategoryDrinkAmountRow.ATVDrinkAmount2,
			binding.LLCategoryDrinkAmountRow.ATVDrinkAmount3,
			binding.LLCategoryDrinkAmountRow.ATVDrinkAmount4,
			binding.LLCategoryDrinkAmountRow.ATVDrinkAmount5
		)
		checkCountViews = arrayOf(
			binding.LLCategoryDrinkAmountRow.ATVDrinkAmount0Cnt,
			binding.LLCategoryDrinkAmountRow.ATVDrinkAmount1Cnt,
			binding.LLCategoryDrinkAmountRow.ATVDrinkAmount2Cnt,
			binding.LLCategoryDrinkAmountRow.ATVDrinkAmount3Cnt,
			binding.LLCategoryDrinkAmountRow.ATVDrinkAmount4Cnt,
			binding.LLCategoryDrinkAmountRow.ATVDrinkAmount5Cnt
		)
		// Six drink-amount labels, index-aligned with drinkAmountLLArr, counterViews and
		// checkCountViews.
		codeArr = arrayOf("1잔도 못 마심", "소주 1~2잔", "소주 반병", "소주 1병", "소주 1병 반", "소주 2병 이상")
	}

	private fun setupEducationViews() {
		educationLLArr = arrayOf(
			binding.LLCategoryAcademicAbilityRow.LLEducation0,
			binding.LLCategoryAcademicAbilityRow.LLEducation1,
			binding.LLCategoryAcademicAbilityRow.LLEducation2,
			binding.LLCategoryAcademicAbilityRow.LLEducation3,
			binding.LLCategoryAcademicAbilityRow.LLEducation4
		)
		educationTexts = arrayOf(
			binding.LLCategoryAcademicAbilityRow.ATVEducation0,
			binding.LLCategoryAcademicAbilityRow.ATVEducation1,
			binding.LLCategoryAcademicAbilityRow.ATVEducation2,
			binding.LLCategoryAcademicAbilityRow.ATVEducation3,
			binding.LLCategoryAcademicAbilityRow.ATVEducation4
		)
		educationCntTVArr = arrayOf(
			binding.LLCategoryAcademicAbilityRow.ATVEducation0Cnt,
			binding.LLCategoryAcademicAbilityRow.ATVEducation1Cnt,
			binding.LLCategoryAcademicAbilityRow.ATVEducation2Cnt,
			binding.LLCategoryAcademicAbilityRow.ATVEducation3Cnt,
			binding.LLCategoryAcademicAbilityRow.ATVEducation4Cnt
		)
		// Five labels, index-aligned with educationLLArr, educationTexts and educationCntTVArr.
		educationNames = arrayOf("고졸 이하", "전문학사", "학사", "석사", "박사")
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
		// Six labels, index-aligned with jobLLArr, jobTexts and jobCountTexts.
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
		// Six labels, index-aligned with salaryLLArr, salaryTexts and salaryCountTexts. Each label
		// is a lower bound, and the labels rise by one step per index.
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
		// Five labels held in categoryCodes, index-aligned with religionLLArr, religionTexts and
		// religionCountTexts.
		categoryCodes = arrayOf("기독교", "천주교", "불교", "기타", "무교")
	}

	private fun setupProfileToggleViews() {
		checkedLLArr = arrayOf(binding.LLCategoryProfileOpenedRow.LLChecked0, binding.LLCategoryProfileOpenedRow.LLChecked1)
		checkedViews = arrayOf(binding.LLCategoryProfileOpenedRow.ATVChecked0, binding.LLCategoryProfileOpenedRow.ATVChecked1)
		checkedCountViews = arrayOf(binding.LLCategoryProfileOpenedRow.ATVChecked0Cnt, binding.LLCategoryProfileOpenedRow.ATVChecked1Cnt)
		// Two labels, index-aligned with checkedLLArr, checkedViews and checkedCountViews.
		checkedLabels = arrayOf("조회", "미조회")
	}

	/**
	 * Every loop and lookup here depends on arrays filled by the earlier setup methods. The
	 * category buttons all share one CategoryClickListener.
	 */
	private fun setupClickListeners() {
		val categoryListener = CategoryClickListener()
		val categoryButtons = arrayOf(
			binding.BTNCategoryArea1, binding.BTNCategoryArea2, binding.BTNCategoryAreaChoose, binding.BTNCategoryMarriage,
			binding.BTNCategoryAge, binding.BTNCategoryHeight, binding.BTNCategoryWeight, binding.BTNCategoryBloodType,
			binding.BTNCategorySmoke, binding.BTNCategoryDrinkCount, binding.BTNCategoryDrinkAmount, binding.BTNCategoryAcademicAbility,
			binding.BTNCategoryJob, binding.BTNCategoryAnnualIncome, binding.BTNCategoryReligion, binding.BTNCategoryProfileOpened
		)
		categoryButtons.forEach { it.setOnClickListener(categoryListener) }

		// The five options in each of the two rows share one listener per row, and none of them
		// gets a tag here.
		val area1 = Area1ClickListener()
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
		// Area rows are tagged with a letter, not an Int index like the other rows. For example,
		// LLAreaC gets the tag "c". alphabet must have at least as many entries as areaLayouts, or
		// alphabet[index] throws ArrayIndexOutOfBoundsException.
		for ((index, layout) in areaLayouts.withIndex()) {
			layout.tag = alphabet[index]
			layout.setOnClickListener(areaClickListener)
		}

		val maritalClickListener = MaritalClickListener()
		binding.LLCategoryMarriageRow.LLMarriage0.setOnClickListener(maritalClickListener)
		// The marital rows are tagged 0 and 1 by hand instead of in a loop. The tag is read only
		// on click, so setting it after the listener is fine.
		binding.LLCategoryMarriageRow.LLMarriage0.tag = 0
		binding.LLCategoryMarriageRow.LLMarriage1.setOnClickListener(maritalClickListener)
		binding.LLCategoryMarriageRow.LLMarriage1.tag = 1

		// The limits are reset to the defaults here, so every view creation hands the age seekbar
		// 18 and 56, whatever values were held before. restorePreferences runs after this step.
		ageLimitMin = DEFAULT_MIN
		ageLimitMax = DEFAULT_MAX
		binding.RSBAge.V(ageLimitMin)
		binding.RSBAge.S(ageLimitMax)
		// Each lambda passes this fragment as the filter argument, so the handlers act on this
		// instance's state.
		binding.RSBAge.setOnRangeSeekbarChangeListener { minValue, maxValue -> onAgeRangeChanged(this, minValue, maxValue) }
		binding.RSBAge.setOnRangeSeekbarFinalValueListener { minValue, maxValue -> onAgeRangeFinished(this, minValue, maxValue) }

		binding.RSBHeight.V(MIN_HEIGHT)
		binding.RSBHeight.S(MAX_HEIGHT)
		// Height change callbacks receive the fixed bounds 150 and 190 along with the current
		// values. The final-value callback receives only the current values.
		binding.RSBHeight.setOnRangeSeekbarChangeListener { minValue, maxValue ->
			onHeightRangeChanged(this, MIN_HEIGHT, MAX_HEIGHT, minValue, maxValue)
		}
		binding.RSBHeight.setOnRangeSeekbarFinalValueListener { minValue, maxValue ->
			onHeightRangeFinished(this, minValue, maxValue)
		}

		binding.RSBWeight.V(MIN_WEIGHT)
		binding.RSBWeight.S(MAX_WEIGHT)
		// Weight is handled the same way as height, with the fixed bounds 50 and 120 passed to
		// each change callback. The age change callback, by contrast, gets no bounds.
		binding.RSBWeight.setOnRangeSeekbarChangeListener { minValue, maxValue ->
			updateWeightRange(this, MIN_WEIGHT, MAX_WEIGHT, minValue, maxValue)
		}
		binding.RSBWeight.setOnRangeSeekbarFinalValueListener { minValue, maxValue ->
			onRangeSelected(this, minValue, maxValue)
		}

		// Each row type shares a single listener instance. The tag is the 0-based row index, which
		// matches the position in that row's label array. For example, bloodTypeLLArr[3] gets tag
		// 3, and bloodTypeLabels[3] is its label.
		val bloodTypeClickListener = BloodTypeClickListener()
		for ((index, layout) in bloodTypeLLArr.withIndex()) {
			layout.setOnClickListener(bloodTypeClickListener)
			layout.tag = index
		}

		val smokeClickListener = SmokeClickListener()
		for ((index, layout) in smokeLLArr.withIndex()) {
			layout.setOnClickListener(smokeClickListener)
			layout.tag = index
		}

		// The drink-count rows use SecondTagClickListener. The drink-amount rows below use
		// FirstTagClickListener, and the education rows use ThirdTagClickListener. Tag i lines up
		// with drinkCountOptionArr[i], codeArr[i] and educationNames[i] respectively.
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

}
