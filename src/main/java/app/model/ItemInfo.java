package app.model;

import java.util.Date;

// An item the user owns (bought or given), filled from the server's item list.
public class ItemInfo {
    public String sku;
    public int faq;
    public String freeText;
    public String managerName;
    public Date buyDate;
    public Date expirationDate;
    public boolean isValid;
    public boolean isFree;
    public boolean starBenefit;
    public boolean male20sEvent;
    public boolean noMissReward;
}
