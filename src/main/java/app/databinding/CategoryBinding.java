/*
 * Binds the views of the category layout to typed final fields, so callers can reach each one
 * without doing their own lookup. inflate builds the view tree, adds it to the parent if asked,
 * and passes the root to the private constructor. super(root) stores that root first. The field
 * initializers then run from top to bottom, and each one calls v to find an id under that root.
 * Each option group that repeats per category is wrapped in a nested BindingBase subclass built on
 * the view that a lookup returns, so that group's own lookups search only its subtree. The
 * second-name fields copy references from fields declared above them and find no views of their
 * own.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import com.crystal.crystalrangeseekbar.widgets.CrystalRangeSeekbar;
import com.peldavio.someday.R;
import com.peldavio.someday.widget.AnyTextView;

// View binding of layout category (the power search filter form): per category a header
// (BTNCategory*, also named header*) with its summary text and arrow, and a folding section
// (LLCategory*) holding its options. Second names of a view point at the same view.
public final class CategoryBinding extends BindingBase {
    /**
     * Looked up under the root stored by super(root), which runs before any field initializer;
     * findViewById gives null rather than throwing when the id is missing from the inflated
     * layout, so a layout change can leave a field null here without any error.
     */
    public final NestedScrollView NSVCategory = v(R.id.NSVCategory);
    /**
     * These three texts have no second name. ageTitleText is a separate view from ageText, the age
     * summary declared further down.
     */
    public final TextView searchInfoText = v(R.id.searchInfoText), searchInfoText2 = v(R.id.searchInfoText2),
            ageTitleText = v(R.id.ageTitleText);
    /**
     * A nested binding: v first fetches the count container from this root, and CountLayout then
     * looks up its two texts only inside that container.
     */
    public final CountLayout countLayout = new CountLayout(v(R.id.countLayout));
    /**
     * Sixteen headers, one per category. The arrow, section and summary lists below follow the
     * same category order, so a new category needs an entry in each of the four lists.
     */
    public final LinearLayout BTNCategoryArea1 = v(R.id.BTNCategoryArea1),
            BTNCategoryArea2 = v(R.id.BTNCategoryArea2),
            BTNCategoryAreaChoose = v(R.id.BTNCategoryAreaChoose),
            BTNCategoryMarriage = v(R.id.BTNCategoryMarriage), BTNCategoryAge = v(R.id.BTNCategoryAge),
            BTNCategoryHeight = v(R.id.BTNCategoryHeight), BTNCategoryWeight = v(R.id.BTNCategoryWeight),
            BTNCategoryBloodType = v(R.id.BTNCategoryBloodType), BTNCategorySmoke = v(R.id.BTNCategorySmoke),
            BTNCategoryDrinkCount = v(R.id.BTNCategoryDrinkCount),
            BTNCategoryDrinkAmount = v(R.id.BTNCategoryDrinkAmount),
            BTNCategoryAcademicAbility = v(R.id.BTNCategoryAcademicAbility),
            BTNCategoryJob = v(R.id.BTNCategoryJob),
            BTNCategoryAnnualIncome = v(R.id.BTNCategoryAnnualIncome),
            BTNCategoryReligion = v(R.id.BTNCategoryReligion),
            BTNCategoryProfileOpened = v(R.id.BTNCategoryProfileOpened);
    /**
     * These copy the references above instead of calling v again. Java rejects a simple-name read
     * of a field declared later in an initializer, so each second-name line must stay below the
     * fields it copies. Where the names differ, headerAreas is AreaChoose, headerEducation is
     * AcademicAbility, headerSalary is AnnualIncome and headerChecked is ProfileOpened.
     */
    public final LinearLayout headerArea1 = BTNCategoryArea1, headerArea2 = BTNCategoryArea2,
            headerAreas = BTNCategoryAreaChoose, headerMarriage = BTNCategoryMarriage,
            headerAge = BTNCategoryAge, headerHeight = BTNCategoryHeight, headerWeight = BTNCategoryWeight,
            headerBloodType = BTNCategoryBloodType, headerSmoke = BTNCategorySmoke,
            headerDrinkCount = BTNCategoryDrinkCount, headerDrinkAmount = BTNCategoryDrinkAmount,
            headerEducation = BTNCategoryAcademicAbility, headerJob = BTNCategoryJob,
            headerSalary = BTNCategoryAnnualIncome, headerReligion = BTNCategoryReligion,
            headerChecked = BTNCategoryProfileOpened;
    /**
     * The arrow ids use the second category names (Areas, Education, Salary, Checked), matching
     * the header aliases rather than the BTNCategory names.
     */
    public final ImageView IVArrowArea1 = v(R.id.IVArrowArea1), IVArrowArea2 = v(R.id.IVArrowArea2),
            IVArrowAreas = v(R.id.IVArrowAreas), IVArrowMarriage = v(R.id.IVArrowMarriage),
            IVArrowAge = v(R.id.IVArrowAge), IVArrowHeight = v(R.id.IVArrowHeight),
            IVArrowWeight = v(R.id.IVArrowWeight), IVArrowBloodType = v(R.id.IVArrowBloodType),
            IVArrowSmoke = v(R.id.IVArrowSmoke), IVArrowDrinkCount = v(R.id.IVArrowDrinkCount),
            IVArrowDrinkAmount = v(R.id.IVArrowDrinkAmount), IVArrowEducation = v(R.id.IVArrowEducation),
            IVArrowJob = v(R.id.IVArrowJob), IVArrowSalary = v(R.id.IVArrowSalary),
            IVArrowReligion = v(R.id.IVArrowReligion), IVArrowChecked = v(R.id.IVArrowChecked);
    /**
     * One folding section per category, in header order. The option rows further down are found
     * through their own LLCategory*Row ids, not through these fields.
     */
    public final LinearLayout LLCategoryArea1 = v(R.id.LLCategoryArea1),
            LLCategoryArea2 = v(R.id.LLCategoryArea2), LLCategoryAreaChoose = v(R.id.LLCategoryAreaChoose),
            LLCategoryMarriage = v(R.id.LLCategoryMarriage), LLCategoryAge = v(R.id.LLCategoryAge),
            LLCategoryHeight = v(R.id.LLCategoryHeight), LLCategoryWeight = v(R.id.LLCategoryWeight),
            LLCategoryBloodType = v(R.id.LLCategoryBloodType), LLCategorySmoke = v(R.id.LLCategorySmoke),
            LLCategoryDrinkCount = v(R.id.LLCategoryDrinkCount),
            LLCategoryDrinkAmount = v(R.id.LLCategoryDrinkAmount),
            LLCategoryAcademicAbility = v(R.id.LLCategoryAcademicAbility),
            LLCategoryJob = v(R.id.LLCategoryJob), LLCategoryAnnualIncome = v(R.id.LLCategoryAnnualIncome),
            LLCategoryReligion = v(R.id.LLCategoryReligion),
            LLCategoryProfileOpened = v(R.id.LLCategoryProfileOpened);
    /**
     * One summary text per header, in the same order. ageText and heightText get no second name
     * below, so only these names reach them.
     */
    public final TextView categoryArea1Distance = v(R.id.categoryArea1Distance),
            categoryArea2Distance = v(R.id.categoryArea2Distance), areaSelectionTV = v(R.id.areaSelectionTV),
            marriageText = v(R.id.marriageText), ageText = v(R.id.ageText), heightText = v(R.id.heightText),
            weightText = v(R.id.weightText), bloodTypeSelectionTV = v(R.id.bloodTypeSelectionTV),
            smokeText = v(R.id.smokeText), drinkCountTv = v(R.id.drinkCountTv),
            drinkAmountTv = v(R.id.drinkAmountTv), educationTv = v(R.id.educationTv),
            jobText = v(R.id.jobText), salaryText = v(R.id.salaryText), religionText = v(R.id.religionText),
            checkedText = v(R.id.checkedText);
    /**
     * Some second names do not match their source: jobIndexTv is categoryArea1Distance,
     * lastBloodTypeIndexTv is categoryArea2Distance, filterTv is marriageText and minusTotalWeight
     * is weightText. When tracing where a text is set, search for both names. The tag summaries
     * map drinkAmountTv to first, drinkCountTv to second and educationTv to third.
     */
    public final TextView jobIndexTv = categoryArea1Distance, lastBloodTypeIndexTv = categoryArea2Distance,
            areaTv = areaSelectionTV, filterTv = marriageText, minusTotalWeight = weightText,
            bloodTypeTv = bloodTypeSelectionTV, smokeTv = smokeText, secondTagSummary = drinkCountTv,
            firstTagSummary = drinkAmountTv, thirdTagSummary = educationTv, jobTv = jobText,
            salaryTv = salaryText, religionTv = religionText, checkedTv = checkedText;
    /**
     * Range bars for age, height and weight. These fields only hold the references; no bounds,
     * values or listeners are set in this class.
     */
    public final CrystalRangeSeekbar RSBAge = v(R.id.RSBAge), RSBHeight = v(R.id.RSBHeight),
            RSBWeight = v(R.id.RSBWeight);
    /**
     * Same three objects as above, so a listener set through either name replaces the one set
     * through the other.
     */
    public final CrystalRangeSeekbar ageRangeBar = RSBAge, heightRangeBar = RSBHeight,
            weightRangeBar = RSBWeight;
    /**
     * Each area row wraps the view found for its own row id. primaryCategoryRow and
     * secondaryCategoryRow on the next line are these same two objects, not new bindings.
     */
    public final CategoryRowBinding LLCategoryArea1Row = new CategoryRowBinding(v(R.id.LLCategoryArea1Row)), LLCategoryArea2Row = new CategoryRowBinding(v(R.id.LLCategoryArea2Row));
    public final CategoryRowBinding primaryCategoryRow = LLCategoryArea1Row, secondaryCategoryRow = LLCategoryArea2Row;
    /**
     * Each option row below is built on the view found by its LLCategory*Row id, so its option ids
     * are searched only inside that row. Each CategoryBinding makes one row object per row.
     */
    public final AreaChooseRow LLCategoryAreaChooseRow = new AreaChooseRow(v(R.id.LLCategoryAreaChooseRow));
    public final MarriageRow LLCategoryMarriageRow = new MarriageRow(v(R.id.LLCategoryMarriageRow));
    public final BloodTypeRow LLCategoryBloodTypeRow = new BloodTypeRow(v(R.id.LLCategoryBloodTypeRow));
    public final SmokeRow LLCategorySmokeRow = new SmokeRow(v(R.id.LLCategorySmokeRow));
    public final DrinkCountRow LLCategoryDrinkCountRow = new DrinkCountRow(v(R.id.LLCategoryDrinkCountRow));
    public final DrinkAmountRow LLCategoryDrinkAmountRow = new DrinkAmountRow(v(R.id.LLCategoryDrinkAmountRow));
    public final EducationRow LLCategoryAcademicAbilityRow = new EducationRow(v(R.id.LLCategoryAcademicAbilityRow));
    public final JobRow LLCategoryJobRow = new JobRow(v(R.id.LLCategoryJobRow));
    public final SalaryRow LLCategoryAnnualIncomeRow = new SalaryRow(v(R.id.LLCategoryAnnualIncomeRow));
    public final ReligionRow LLCategoryReligionRow = new ReligionRow(v(R.id.LLCategoryReligionRow));
    public final CheckedRow LLCategoryProfileOpenedRow = new CheckedRow(v(R.id.LLCategoryProfileOpenedRow));
    /**
     * All three names hold the one MarriageRow object created above, so nothing here triggers a
     * second lookup.
     */
    public final MarriageRow marriageLayout = LLCategoryMarriageRow, searchOptions = LLCategoryMarriageRow, filterOptions = LLCategoryMarriageRow;

    /**
     * Private, so inflate is the only way to build a CategoryBinding. super(root) must run before
     * the field initializers, because every one of them calls v, which reads root.
     */
    private CategoryBinding(View root) {
        super(root);
    }

    /**
     * Always inflates with attach set to false, so LayoutInflater returns the layout's own root
     * view rather than the parent, and the binding always wraps that root. When parent is given,
     * it is still used to build the root's layout params.
     */
    public static CategoryBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.category, parent, false);
        // Adds the root to the parent itself when asked. parent must then be non-null, or addView
        // throws a NullPointerException. With false, adding the view is left to the caller.
        if (attachToParent) {
            parent.addView(root);
        }
        // Every lookup runs inside this constructor call, so views added to the tree later are not
        // picked up by any field.
        return new CategoryBinding(root);
    }

    /**
     * The two count texts under countLayout. Only the outer binding builds this, passing the count
     * container as the root.
     */
    public static final class CountLayout extends BindingBase {
        public final TextView firstCountText = v(R.id.firstCountText),
                secondCountText = v(R.id.secondCountText);

        CountLayout(View root) {
            super(root);
        }
    }

    /**
     * Seventeen area options, A through Q. Each has an LLArea* container, an ATVArea* label and an
     * ATVArea*Cnt count text with the same letter. Adding an area means adding all three ids to
     * the layout and here.
     */
    public static final class AreaChooseRow extends BindingBase {
        public final LinearLayout LLAreaA = v(R.id.LLAreaA), LLAreaB = v(R.id.LLAreaB),
                LLAreaC = v(R.id.LLAreaC), LLAreaD = v(R.id.LLAreaD), LLAreaE = v(R.id.LLAreaE),
                LLAreaF = v(R.id.LLAreaF), LLAreaG = v(R.id.LLAreaG), LLAreaH = v(R.id.LLAreaH),
                LLAreaI = v(R.id.LLAreaI), LLAreaJ = v(R.id.LLAreaJ), LLAreaK = v(R.id.LLAreaK),
                LLAreaL = v(R.id.LLAreaL), LLAreaM = v(R.id.LLAreaM), LLAreaN = v(R.id.LLAreaN),
                LLAreaO = v(R.id.LLAreaO), LLAreaP = v(R.id.LLAreaP), LLAreaQ = v(R.id.LLAreaQ);
        /**
         * All label and count texts come before the first Cnt field, so the order here does not
         * alternate label and count.
         */
        public final AnyTextView ATVAreaA = v(R.id.ATVAreaA), ATVAreaB = v(R.id.ATVAreaB),
                ATVAreaC = v(R.id.ATVAreaC), ATVAreaD = v(R.id.ATVAreaD), ATVAreaE = v(R.id.ATVAreaE),
                ATVAreaF = v(R.id.ATVAreaF), ATVAreaG = v(R.id.ATVAreaG), ATVAreaH = v(R.id.ATVAreaH),
                ATVAreaI = v(R.id.ATVAreaI), ATVAreaJ = v(R.id.ATVAreaJ), ATVAreaK = v(R.id.ATVAreaK),
                ATVAreaL = v(R.id.ATVAreaL), ATVAreaM = v(R.id.ATVAreaM), ATVAreaN = v(R.id.ATVAreaN),
                ATVAreaO = v(R.id.ATVAreaO), ATVAreaP = v(R.id.ATVAreaP), ATVAreaQ = v(R.id.ATVAreaQ),
                ATVAreaACnt = v(R.id.ATVAreaACnt), ATVAreaBCnt = v(R.id.ATVAreaBCnt),
                ATVAreaCCnt = v(R.id.ATVAreaCCnt), ATVAreaDCnt = v(R.id.ATVAreaDCnt),
                ATVAreaECnt = v(R.id.ATVAreaECnt), ATVAreaFCnt = v(R.id.ATVAreaFCnt),
                ATVAreaGCnt = v(R.id.ATVAreaGCnt), ATVAreaHCnt = v(R.id.ATVAreaHCnt),
                ATVAreaICnt = v(R.id.ATVAreaICnt), ATVAreaJCnt = v(R.id.ATVAreaJCnt),
                ATVAreaKCnt = v(R.id.ATVAreaKCnt), ATVAreaLCnt = v(R.id.ATVAreaLCnt),
                ATVAreaMCnt = v(R.id.ATVAreaMCnt), ATVAreaNCnt = v(R.id.ATVAreaNCnt),
                ATVAreaOCnt = v(R.id.ATVAreaOCnt), ATVAreaPCnt = v(R.id.ATVAreaPCnt),
                ATVAreaQCnt = v(R.id.ATVAreaQCnt);

        AreaChooseRow(View root) {
            super(root);
        }
    }

    // searchOptions, filterOptions and marriageLayout name this same row.
    public static final class MarriageRow extends BindingBase {
        /**
         * Two options. LLMarriage0 holds firstMarriageText and firstMarriageCntText; LLMarriage1
         * holds remarriageText and remarriageCntText.
         */
        public final LinearLayout LLMarriage0 = v(R.id.LLMarriage0), LLMarriage1 = v(R.id.LLMarriage1);
        public final AnyTextView firstMarriageText = v(R.id.firstMarriageText),
                firstMarriageCntText = v(R.id.firstMarriageCntText), remarriageText = v(R.id.remarriageText),
                remarriageCntText = v(R.id.remarriageCntText);
        /**
         * firstMarriageButton and firstOption both hold LLMarriage0, and secondOption holds
         * LLMarriage1.
         */
        public final LinearLayout firstMarriageButton = LLMarriage0, firstOption = LLMarriage0,
                secondOption = LLMarriage1;
        /**
         * These names run over label and count in turn: first is option 0's label, second is its
         * count, third is option 1's label and fourth is its count. They are not four separate
         * options.
         */
        public final AnyTextView firstOptionTv = firstMarriageText, secondOptionTv = firstMarriageCntText,
                thirdOptionTv = remarriageText, fourthOptionTv = remarriageCntText;

        MarriageRow(View root) {
            super(root);
        }
    }

    /**
     * Four blood type options, indexed 0 to 3. Each index has a container, a label and a Cnt text.
     */
    public static final class BloodTypeRow extends BindingBase {
        public final LinearLayout LLBloodType0 = v(R.id.LLBloodType0), LLBloodType1 = v(R.id.LLBloodType1),
                LLBloodType2 = v(R.id.LLBloodType2), LLBloodType3 = v(R.id.LLBloodType3);
        /**
         * Labels 0 to 3 come first, then counts 0 to 3, matching the containers above by index.
         */
        public final AnyTextView ATVBloodType0 = v(R.id.ATVBloodType0), ATVBloodType1 = v(R.id.ATVBloodType1),
                ATVBloodType2 = v(R.id.ATVBloodType2), ATVBloodType3 = v(R.id.ATVBloodType3),
                ATVBloodType0Cnt = v(R.id.ATVBloodType0Cnt), ATVBloodType1Cnt = v(R.id.ATVBloodType1Cnt),
                ATVBloodType2Cnt = v(R.id.ATVBloodType2Cnt), ATVBloodType3Cnt = v(R.id.ATVBloodType3Cnt);

        BloodTypeRow(View root) {
            super(root);
        }
    }

    /**
     * Two smoking options, 0 and 1, laid out like the other option rows.
     */
    public static final class SmokeRow extends BindingBase {
        public final LinearLayout LLSmoke0 = v(R.id.LLSmoke0), LLSmoke1 = v(R.id.LLSmoke1);
        public final AnyTextView ATVSmoke0 = v(R.id.ATVSmoke0), ATVSmoke1 = v(R.id.ATVSmoke1),
                ATVSmoke0Cnt = v(R.id.ATVSmoke0Cnt), ATVSmoke1Cnt = v(R.id.ATVSmoke1Cnt);

        SmokeRow(View root) {
            super(root);
        }
    }

    /**
     * Five drink count options, indexed 0 to 4, found under LLCategoryDrinkCountRow.
     */
    public static final class DrinkCountRow extends BindingBase {
        public final LinearLayout LLDrinkCount0 = v(R.id.LLDrinkCount0),
                LLDrinkCount1 = v(R.id.LLDrinkCount1), LLDrinkCount2 = v(R.id.LLDrinkCount2),
                LLDrinkCount3 = v(R.id.LLDrinkCount3), LLDrinkCount4 = v(R.id.LLDrinkCount4);
        public final AnyTextView ATVDrinkCount0 = v(R.id.ATVDrinkCount0),
                ATVDrinkCount1 = v(R.id.ATVDrinkCount1), ATVDrinkCount2 = v(R.id.ATVDrinkCount2),
                ATVDrinkCount3 = v(R.id.ATVDrinkCount3), ATVDrinkCount4 = v(R.id.ATVDrinkCount4),
                ATVDrinkCount0Cnt = v(R.id.ATVDrinkCount0Cnt), ATVDrinkCount1Cnt = v(R.id.ATVDrinkCount1Cnt),
                ATVDrinkCount2Cnt = v(R.id.ATVDrinkCount2Cnt), ATVDrinkCount3Cnt = v(R.id.ATVDrinkCount3Cnt),
                ATVDrinkCount4Cnt = v(R.id.ATVDrinkCount4Cnt);

        DrinkCountRow(View root) {
            super(root);
        }
    }

    /**
     * Six drink amount options, indexed 0 to 5, one more than the drink count row.
     */
    public static final class DrinkAmountRow extends BindingBase {
        public final LinearLayout LLDrinkAmount0 = v(R.id.LLDrinkAmount0),
                LLDrinkAmount1 = v(R.id.LLDrinkAmount1), LLDrinkAmount2 = v(R.id.LLDrinkAmount2),
                LLDrinkAmount3 = v(R.id.LLDrinkAmount3), LLDrinkAmount4 = v(R.id.LLDrinkAmount4),
                LLDrinkAmount5 = v(R.id.LLDrinkAmount5);
        public final AnyTextView ATVDrinkAmount0 = v(R.id.ATVDrinkAmount0),
                ATVDrinkAmount1 = v(R.id.ATVDrinkAmount1), ATVDrinkAmount2 = v(R.id.ATVDrinkAmount2),
                ATVDrinkAmount3 = v(R.id.ATVDrinkAmount3), ATVDrinkAmount4 = v(R.id.ATVDrinkAmount4),
                ATVDrinkAmount5 = v(R.id.ATVDrinkAmount5), ATVDrinkAmount0Cnt = v(R.id.ATVDrinkAmount0Cnt),
                ATVDrinkAmount1Cnt = v(R.id.ATVDrinkAmount1Cnt),
                ATVDrinkAmount2Cnt = v(R.id.ATVDrinkAmount2Cnt),
                ATVDrinkAmount3Cnt = v(R.id.ATVDrinkAmount3Cnt),
                ATVDrinkAmount4Cnt = v(R.id.ATVDrinkAmount4Cnt),
                ATVDrinkAmount5Cnt = v(R.id.ATVDrinkAmount5Cnt);

        DrinkAmountRow(View root) {
            super(root);
        }
    }

    /**
     * Five options, indexed 0 to 4. This row is bound under LLCategoryAcademicAbilityRow, so the
     * Education ids and the AcademicAbility ids refer to one category.
     */
    public static final class EducationRow extends BindingBase {
        public final LinearLayout LLEducation0 = v(R.id.LLEducation0), LLEducation1 = v(R.id.LLEducation1),
                LLEducation2 = v(R.id.LLEducation2), LLEducation3 = v(R.id.LLEducation3),
                LLEducation4 = v(R.id.LLEducation4);
        public final AnyTextView ATVEducation0 = v(R.id.ATVEducation0), ATVEducation1 = v(R.id.ATVEducation1),
                ATVEducation2 = v(R.id.ATVEducation2), ATVEducation3 = v(R.id.ATVEducation3),
                ATVEducation4 = v(R.id.ATVEducation4), ATVEducation0Cnt = v(R.id.ATVEducation0Cnt),
                ATVEducation1Cnt = v(R.id.ATVEducation1Cnt), ATVEducation2Cnt = v(R.id.ATVEducation2Cnt),
                ATVEducation3Cnt = v(R.id.ATVEducation3Cnt), ATVEducation4Cnt = v(R.id.ATVEducation4Cnt);

        EducationRow(View root) {
            super(root);
        }
    }

    /**
     * Six job options, indexed 0 to 5, each with a container, a label and a Cnt text.
     */
    public static final class JobRow extends BindingBase {
        public final LinearLayout LLJob0 = v(R.id.LLJob0), LLJob1 = v(R.id.LLJob1), LLJob2 = v(R.id.LLJob2),
                LLJob3 = v(R.id.LLJob3), LLJob4 = v(R.id.LLJob4), LLJob5 = v(R.id.LLJob5);
        public final AnyTextView ATVJob0 = v(R.id.ATVJob0), ATVJob1 = v(R.id.ATVJob1),
                ATVJob2 = v(R.id.ATVJob2), ATVJob3 = v(R.id.ATVJob3), ATVJob4 = v(R.id.ATVJob4),
                ATVJob5 = v(R.id.ATVJob5), ATVJob0Cnt = v(R.id.ATVJob0Cnt), ATVJob1Cnt = v(R.id.ATVJob1Cnt),
                ATVJob2Cnt = v(R.id.ATVJob2Cnt), ATVJob3Cnt = v(R.id.ATVJob3Cnt),
                ATVJob4Cnt = v(R.id.ATVJob4Cnt), ATVJob5Cnt = v(R.id.ATVJob5Cnt);

        JobRow(View root) {
            super(root);
        }
    }

    /**
     * Six options, indexed 0 to 5, bound under LLCategoryAnnualIncomeRow; the Salary ids belong to
     * the AnnualIncome category.
     */
    public static final class SalaryRow extends BindingBase {
        public final LinearLayout LLSalary0 = v(R.id.LLSalary0), LLSalary1 = v(R.id.LLSalary1),
                LLSalary2 = v(R.id.LLSalary2), LLSalary3 = v(R.id.LLSalary3), LLSalary4 = v(R.id.LLSalary4),
                LLSalary5 = v(R.id.LLSalary5);
        public final AnyTextView ATVSalary0 = v(R.id.ATVSalary0), ATVSalary1 = v(R.id.ATVSalary1),
                ATVSalary2 = v(R.id.ATVSalary2), ATVSalary3 = v(R.id.ATVSalary3),
                ATVSalary4 = v(R.id.ATVSalary4), ATVSalary5 = v(R.id.ATVSalary5),
                ATVSalary0Cnt = v(R.id.ATVSalary0Cnt), ATVSalary1Cnt = v(R.id.ATVSalary1Cnt),
                ATVSalary2Cnt = v(R.id.ATVSalary2Cnt), ATVSalary3Cnt = v(R.id.ATVSalary3Cnt),
                ATVSalary4Cnt = v(R.id.ATVSalary4Cnt), ATVSalary5Cnt = v(R.id.ATVSalary5Cnt);

        SalaryRow(View root) {
            super(root);
        }
    }

    /**
     * Five religion options, indexed 0 to 4, laid out like the other option rows.
     */
    public static final class ReligionRow extends BindingBase {
        public final LinearLayout LLReligion0 = v(R.id.LLReligion0), LLReligion1 = v(R.id.LLReligion1),
                LLReligion2 = v(R.id.LLReligion2), LLReligion3 = v(R.id.LLReligion3),
                LLReligion4 = v(R.id.LLReligion4);
        public final AnyTextView ATVReligion0 = v(R.id.ATVReligion0), ATVReligion1 = v(R.id.ATVReligion1),
                ATVReligion2 = v(R.id.ATVReligion2), ATVReligion3 = v(R.id.ATVReligion3),
                ATVReligion4 = v(R.id.ATVReligion4), ATVReligion0Cnt = v(R.id.ATVReligion0Cnt),
                ATVReligion1Cnt = v(R.id.ATVReligion1Cnt), ATVReligion2Cnt = v(R.id.ATVReligion2Cnt),
                ATVReligion3Cnt = v(R.id.ATVReligion3Cnt), ATVReligion4Cnt = v(R.id.ATVReligion4Cnt);

        ReligionRow(View root) {
            super(root);
        }
    }

    /**
     * Two options, 0 and 1, bound under LLCategoryProfileOpenedRow; the Checked ids belong to the
     * ProfileOpened category.
     */
    public static final class CheckedRow extends BindingBase {
        public final LinearLayout LLChecked0 = v(R.id.LLChecked0), LLChecked1 = v(R.id.LLChecked1);
        public final AnyTextView ATVChecked0 = v(R.id.ATVChecked0), ATVChecked1 = v(R.id.ATVChecked1),
                ATVChecked0Cnt = v(R.id.ATVChecked0Cnt), ATVChecked1Cnt = v(R.id.ATVChecked1Cnt);

        CheckedRow(View root) {
            super(root);
        }
    }
}
