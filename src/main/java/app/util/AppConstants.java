/*
 * Keeps the signed-in user's data and ideal-type settings in public static fields, so every class
 * reads and writes one process-wide copy with no locking. clear, and reset which forwards to it,
 * drop the identity fields, region codes, life texts and owned items. All other fields keep their
 * values. hasItem and its three aliases scan ownItems for a valid entry with a given sku. The
 * isValid checks compare a partner's value against the ideal-type fields, where a zero setting or
 * a set box 0 means no preference.
 */
package app.util;

import app.model.ItemInfo;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The signed-in user's data (the log texts call it UserInfoBox): filled by the login and the
 * sign-up screens, read everywhere.
 */
public class AppConstants {
    public static int academicAbilityIndex;
    public static int ALERT_MODE;
    public static int annualIncomeIndex;
    public static String approvalDay;
    public static int appType;
    /**
     * Two codes, zeroed in place by clear.
     */
    public static int[] areaCode = new int[2];
    public static int BANNER_TYPE;
    public static List<String> bannerRegions;
    public static int beforeJoinState;
    public static String birthDate;
    public static String birthday;
    public static int bloodType;
    public static int bodyType;
    public static boolean[] bodyTypeFlags = new boolean[3];
    public static boolean[] bodyTypes;
    public static String bodyTypeText;
    public static int[] brotherhoodCounts = {0, 0, 0};
    public static int charmRateCount;
    public static int clickCount;
    public static int COMPANY_NO;
    public static String companyName;
    public static String contactFields;
    public static String contactKey;
    public static String contactKeywords;
    public static String contactLabels;
    public static int contactMode;
    public static String contactPattern;
    public static CharSequence contactTitle;
    public static int coupleRankFlag;
    // The customer center number is not known here: no phone matches it.
    public static String CUSTOMER_CENTER_PHONE = "";
    public static int DEFAULT_CODE;
    public static int drinkingAmount;
    public static int drinkingCount;
    public static String email;
    public static String eventDays;
    public static int eventMode;
    public static String eventStartDate;
    public static int extraEnabled;
    public static int gender;
    public static int heartCount;
    public static String height;
    public static String holdingCount;
    public static String holdingDate;
    public static String holdingDuration;
    public static int holdingStatus;
    /**
     * The ideal-type flag lists are read by fits, which treats box 0 as no preference and a
     * partner's code as the index to test. Each array's length therefore bounds the codes that can
     * match.
     */
    public static boolean[] idealTypeAcademicAbility = new boolean[6];
    public static boolean[] idealTypeAge = new boolean[3];
    public static int idealTypeAnnualIncome;
    public static boolean[] idealTypeBlood = new boolean[5];
    public static boolean[] idealTypeBody = new boolean[9];
    public static boolean[] idealTypeChanged = new boolean[11];
    public static boolean[] idealTypeDrinkingAmount = new boolean[6];
    public static boolean[] idealTypeDrinkingCount = new boolean[6];
    public static boolean[] idealTypeJob = new boolean[7];
    public static int idealTypeMarriage;
    public static int[] idealTypeMaxAge = new int[2];
    public static int idealTypeMaxHeight;
    public static int idealTypeMaxWeight;
    public static int[] idealTypeMinAge = new int[2];
    public static int idealTypeMinHeight;
    public static int idealTypeMinWeight;
    public static boolean[] idealTypeReligion = new boolean[6];
    public static int idealTypeSmoke;
    public static boolean interestFlag1;
    public static boolean interestFlag2;
    public static boolean interestFlag3;
    public static boolean isAcademicCert;
    public static boolean isAgePublic;
    public static boolean isHeightPublic;
    public static boolean isJobCert;
    public static boolean isLoveStylesVote;
    public static boolean isOlderCheck;
    public static boolean isPhotoPublic;
    public static boolean isSameAgeCheck;
    public static boolean isSingleCert;
    public static boolean isSurveyVote;
    public static boolean isWeightPublic;
    public static boolean isYoungerCheck;
    public static String jobDescription;
    public static int jobIndex;
    /**
     * Read through getUserState. ProfileStandbyFragment sets it to 2 when the server reports an
     * active account, and clear puts it back to 0.
     */
    public static int joinState;
    public static long lastItemsLoadTime;
    public static long lastLoadTime;
    public static long lastRateRequestTime;
    public static long lastRequestTime;
    public static long lastUpdateTime;
    public static int layoutType;
    public static int[][] lifeLevels = new int[5][9];
    public static int[][] lifeStates = new int[5][9];
    /**
     * A list of string maps, emptied in place by clear.
     */
    public static List<Map<String, String>> lifeTexts = new ArrayList<>();
    public static boolean lockOn;
    public static String lockPassword;
    public static int loginType;
    public static int marriage1;
    public static int marriageIndex;
    public static int memberStatus;
    public static int memberType;
    public static String nickname;
    public static boolean notificationOn;
    public static boolean option1Checked;
    public static boolean option2Checked;
    public static boolean option3Checked;
    public static int optionCode;
    /**
     * Scanned by hasItem and emptied in place by clear.
     */
    public static List<ItemInfo> ownItems = new ArrayList<>();
    public static String phoneNumber;
    public static String[] photoUrls = {"", "", "", "", "", ""};
    public static boolean physicalInputDone;
    public static String postponeReason;
    public static int prefsName;
    public static boolean publicStatusArea11;
    public static boolean publicStatusArea12;
    public static int rateCount;
    public static String recomCode;
    public static String recommenderCode;
    public static int REDIRECT_API;
    public static int redirectAction;
    public static int redirectSource;
    public static int religionIndex;
    public static List<Object> reviewItems = new ArrayList<>();
    public static String schoolName;
    public static int signupStatus;
    public static int smoke;
    public static int steps;
    public static boolean subArea1Public;
    public static boolean subArea2Public;
    public static int[] subAreaCode = new int[2];
    public static int suspendType;
    public static int[] tiers = new int[1];
    public static String userCode;
    public static int userLevel;
    public static String userName;
    public static int userNo;
    public static int[] userRegion = new int[2];
    public static String weight;

    /** Drops the sign-up / signed-in user's values. */
    public static void clear() {
        userNo = 0;
        email = null;
        userName = null;
        nickname = null;
        phoneNumber = null;
        birthday = null;
        birthDate = null;
        gender = 0;
        joinState = 0;
        recommenderCode = null;
        // The arrays are zeroed in place rather than replaced, so any reference to them held
        // elsewhere sees the reset values too.
        areaCode[0] = areaCode[1] = 0;
        subAreaCode[0] = subAreaCode[1] = 0;
        // The lists are cleared in place as well. The ideal-type settings, counters, flags and
        // photo URLs are not touched here.
        lifeTexts.clear();
        ownItems.clear();
    }

    public static void reset() {
        clear();
    }

    public static int getUserState() {
        return joinState;
    }

    /** Whether the user holds a valid item with this sku. */
    public static boolean hasItem(String sku) {
        // A linear scan. An invalid item with the right sku is passed over and the scan goes on,
        // so a later valid entry with the same sku still returns true.
        for (ItemInfo item : ownItems) {
            if (item.isValid && sku.equals(item.sku)) return true;
        }
        return false;
    }

    public static boolean hasFlag(String sku) {
        return hasItem(sku);
    }

    public static boolean isFeatureOn(String sku) {
        return hasItem(sku);
    }

    public static boolean isFlagOn(String sku) {
        return hasItem(sku);
    }

    // The isValid* checks tell whether a partner's value fits the user's ideal type. In the flag
    // lists box 0 is "no preference"; a 0 range or code means no preference.
    private static boolean fits(boolean[] flags, int code) {
        // Example: with flags {false, false, true}, code 2 fits and code 1 does not. Codes 5 and
        // -1 fail the bounds check. Once flags[0] is set, every code fits, even one out of range.
        return flags[0] || (code >= 0 && code < flags.length && flags[code]);
    }

    public static boolean isValidHeight(Integer height) {
        // A max of 0 switches the range off. Otherwise both bounds are inclusive: min 160 and max
        // 175 accept 160 and 175 but reject 176. The Integer argument is unboxed for the
        // comparison.
        return idealTypeMaxHeight == 0 || (height >= idealTypeMinHeight && height <= idealTypeMaxHeight);
    }

    public static boolean isValidWeight(Integer weight) {
        // Same rule as height: a max of 0 accepts any weight; otherwise min and max are both
        // inclusive.
        return idealTypeMaxWeight == 0 || (weight >= idealTypeMinWeight && weight <= idealTypeMaxWeight);
    }

    public static boolean isValidBodyType(int code) {
        return fits(idealTypeBody, code);
    }

    public static boolean isValidBloodType(int code) {
        return fits(idealTypeBlood, code);
    }

    public static boolean isValidDrinkingCount(int code) {
        return fits(idealTypeDrinkingCount, code);
    }

    public static boolean isValidDrinkingAmount(int code) {
        return fits(idealTypeDrinkingAmount, code);
    }

    public static boolean isValidReligion(int code) {
        return fits(idealTypeReligion, code);
    }

    public static boolean isValidSmoke(int code) {
        // The setting is one above the partner's code: 0 means no preference, and a setting of 2
        // accepts only code 1.
        return idealTypeSmoke == 0 || idealTypeSmoke - 1 == code;
    }

    public static boolean isValidIncome(int code, int age) {
        // A setting of 0 accepts any code. Otherwise codes from setting − 1 upward pass, so a
        // setting of 3 accepts codes 2 and above.
        return idealTypeAnnualIncome == 0 || code >= idealTypeAnnualIncome - 1;
    }
}
