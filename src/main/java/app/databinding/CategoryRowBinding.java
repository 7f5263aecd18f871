/*
 * Holds the category row's widgets as final fields built with the binding; the later fields are
 * aliases that point at the same view objects, so each widget is one object reached by several
 * names.
 */
package app.databinding;

import android.view.View;
import android.widget.LinearLayout;

import com.peldavio.someday.R;
import com.peldavio.someday.widget.AnyTextView;

// View binding of layout category_row: five distance options, each a clickable box with its label
// and its count. The fragment reaches the same views under several names.
public final class CategoryRowBinding extends BindingBase {
    public final LinearLayout distanceOption1Area = v(R.id.distanceOption1Area),
            distanceOption2Area = v(R.id.distanceOption2Area),
            distanceOption3Area = v(R.id.distanceOption3Area),
            distanceOption4Area = v(R.id.distanceOption4Area),
            distanceOption5Area = v(R.id.distanceOption5Area);
    public final AnyTextView option1TV = v(R.id.option1TV), option2TV = v(R.id.option2TV),
            option3TV = v(R.id.option3TV), option4TV = v(R.id.option4TV), option5TV = v(R.id.option5TV),
            option1CntTV = v(R.id.option1CntTV), option2CntTV = v(R.id.option2CntTV),
            option3CntTV = v(R.id.option3CntTV), option4CntTV = v(R.id.option4CntTV),
            option5CntTV = v(R.id.option5CntTV);
    /**
     * Aliases copy fields declared above them, which Java has already set by this point; declared
     * above their source, they would hold null. Option0 here is the first box.
     */
    public final LinearLayout LLArea1Option0 = distanceOption1Area, LLArea1Option1 = distanceOption2Area,
            LLArea1Option2 = distanceOption3Area, LLArea1Option3 = distanceOption4Area,
            LLArea1Option4 = distanceOption5Area;
    /**
     * The Area2 names point at the same five boxes as Area1, so a listener or state set through
     * either set applies to both.
     */
    public final LinearLayout LLArea2Option0 = distanceOption1Area, LLArea2Option1 = distanceOption2Area,
            LLArea2Option2 = distanceOption3Area, LLArea2Option3 = distanceOption4Area,
            LLArea2Option4 = distanceOption5Area;
    public final AnyTextView ATVDistanceOption1 = option1TV, ATVDistanceOption2 = option2TV,
            ATVDistanceOption3 = option3TV, ATVDistanceOption4 = option4TV, ATVDistanceOption5 = option5TV;
    /**
     * The title and ATVDistanceOption names share one label view, so text set through one shows
     * under the other.
     */
    public final AnyTextView title1 = option1TV, title2 = option2TV, title3 = option3TV, title4 = option4TV,
            title5 = option5TV;
    public final AnyTextView value1 = option1CntTV, value2 = option2CntTV, value3 = option3CntTV,
            value4 = option4CntTV, value5 = option5CntTV;

    /**
     * Field initializers run after super(root) returns, in declaration order.
     */
    CategoryRowBinding(View root) {
        super(root);
    }
}
