/*
 * A plain data holder for one store item as the server lists it, with no behaviour of its own. It
 * has ints for counts, price, discount and a coloured span's bounds, strings for texts, tags and
 * colour, and booleans for display switches.
 */
package app.model;

import org.json.JSONArray;

// A store item (heart pack, pass, option) as listed by the server; SomeDayApp fills it.
public class ItemCategory {
    public int no;
    public int type;
    public int categoryType;
    public String categoryName;
    public String sku;
    public String name;
    public String function;
    public String functionShort;
    public String description;
    public String message;
    public String itemTag;
    public String itemTagColor;
    public String discountTag;
    public String btn1Title;
    public String btn2Title;
    public String descriptionAnotherColorValue;
    public int bonusHeartCnt;
    public int dorteZaCnt;
    public int price;
    public int pricePerHeart;
    public int discountRate;
    public int descriptionAnotherColorBeginIndex;
    public int descriptionAnotherColorEndIndex;
    public boolean owned;
    public boolean visible;
    public boolean showPrice;
    public boolean showCsView;
    public boolean showDiscountRate;
    public boolean showPricePerHeart;
    public boolean showAmountUnit;
    public boolean descriptionHasAnotherColor;
    /**
     * These three arrays are kept as raw server JSON, unparsed, so their shape is left to whatever
     * reads them.
     */
    public JSONArray boldArr;
    public JSONArray descriptionBoldArr;
    public JSONArray descriptionColoringPart;
}
