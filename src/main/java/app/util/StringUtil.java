/*
 * Static text helpers for input screens. They cover emptiness and character-class checks, regex
 * checks for contact details and lazy patterns in free text, word-list filters that return a
 * ValidationResult, e-mail typo hints, and small formatters. They also cover date checks in the
 * Asia/Seoul zone, messages stored through AppPrefs, span and link builders built on TextUtil and
 * Linkify, and requestLogin, which resumes a pending save on the screen its request code names.
 * Most public methods are one-line aliases, so the behaviour lives in the core method each one
 * calls.
 */
package app.util;

import android.content.Context;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.util.Linkify;
import android.util.Patterns;
import android.widget.EditText;
import app.validation.ValidationResult;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;
import org.json.JSONArray;

/** String checks, the word filters for what users write, and link / span helpers. */
public class StringUtil {
    /**
     * The hour and day checks use this fixed zone, so a device set to another zone still counts
     * hours and days by it.
     */
    private static final TimeZone SEOUL = TimeZone.getTimeZone("Asia/Seoul");

    // Word filters: careless answers (step 1), rude words (step 2) and adult words.
    private static final List<String> INSINCERE = Arrays.asList("ㅋㅋㅋ", "ㅎㅎㅎ", "ㅠㅠ", "ㅜㅜ", "asdf", "몰라", "모름", "없음", "아무거나");
    /**
     * The lists are matched as substrings of lowercased text, so an entry containing an uppercase
     * letter could never match. Hangul has no case and is unaffected.
     */
    private static final List<String> RUDE = Arrays.asList("씨발", "시발", "병신", "개새끼", "지랄", "좆");
    private static final List<String> ADULT = Arrays.asList("섹스", "sex", "야동", "조건만남", "원나잇");

    // Emptiness.

    public static boolean isEmpty(String s) {
        // Whitespace counts as content here, whereas isBlank treats it as empty.
        return s == null || s.isEmpty();
    }

    public static boolean isEmptyString(String s) {
        return isEmpty(s);
    }

    public static boolean isEmptyText(String s) {
        return isEmpty(s);
    }

    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }

    /**
     * Trims before testing, so "  " is blank but not empty.
     */
    public static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }

    // Character classes.

    public static boolean isKorean(String s) {
        // Only complete syllables from the Hangul syllable block match, so spaces, single jamo and
        // the empty string all fail.
        return s != null && s.matches("[가-힣]+");
    }

    public static boolean isEnglish(String s) {
        // Spaces are allowed, so a two-word name passes, while digits and accented letters fail.
        return s != null && s.matches("[a-zA-Z ]+");
    }

    public static boolean isNumeric(String s) {
        // Java's \d here means the ASCII digits only, so a sign or a decimal point fails.
        return s != null && s.matches("\\d+");
    }

    public static boolean isAlphabetOnly(String s) {
        return s != null && s.matches("[a-zA-Z]+");
    }

    public static boolean hasSpecialChar(String s) {
        // True when any character lies outside Hangul syllables, ASCII letters, digits and
        // whitespace, so punctuation, single jamo and emoji all count.
        return s != null && s.matches(".*[^가-힣a-zA-Z0-9\\s].*");
    }

    /** A recommender code: digits and letters only. */
    public static boolean isValidCode(String s) {
        return s != null && s.matches("[a-zA-Z0-9]+");
    }

    /** Emoji (characters outside the basic plane) and markup characters. */
    public static boolean hasForbiddenChars(String s) {
        // Needs a non-null string, because it compares s with its stripped copy.
        return !s.equals(removeForbiddenChars(s));
    }

    public static String removeForbiddenChars(String s) {
        // Removes code points U+10000 and above, such as emoji, along with angle brackets and
        // backslashes. The \x{...} range works on whole code points, so both halves of a surrogate
        // pair go together.
        return s.replaceAll("[\\x{10000}-\\x{10FFFF}<>\\\\]", "");
    }

    public static boolean containsInvalidChars(String s) {
        return hasForbiddenChars(s);
    }

    // Patterns in free text.

    public static boolean hasPhoneNumber(String s) {
        // Needs a digit, then at least six digits, dashes, dots or spaces, then another digit.
        // "010-1234-5678" matches, and so does any run of eight digits such as "12345678". (?s)
        // lets the match cross line breaks.
        return s.matches("(?s).*\\d[\\d\\-. ]{6,}\\d.*");
    }

    public static boolean hasPhonePattern(String s) {
        return hasPhoneNumber(s);
    }

    public static boolean hasAccountNumber(String s) {
        // Matches three dash-joined digit groups of 2 to 6, 2 to 6 and 2 to 7 digits, such as
        // "110-123-456789".
        return s.matches("(?s).*\\d{2,6}-\\d{2,6}-\\d{2,7}.*");
    }

    public static boolean hasEmailAddress(String s) {
        // find() looks for an address anywhere in the text rather than requiring the whole string
        // to match.
        return Patterns.EMAIL_ADDRESS.matcher(s).find();
    }

    public static boolean hasEmailPattern(String s) {
        return hasEmailAddress(s);
    }

    public static boolean hasUrl(String s) {
        return Patterns.WEB_URL.matcher(s).find();
    }

    public static boolean hasUrlPattern(String s) {
        return hasUrl(s);
    }

    /** One character four times in a row, as in "ㅋㅋㅋㅋ". */
    public static boolean hasRepeatedChars(String s) {
        // The captured character plus at least three back-references needs four equal characters
        // in a row, so "aaab" is false and "aaaa" is true.
        return s.matches("(?s).*(.)\\1{3,}.*");
    }

    public static boolean hasRepeatPattern(String s) {
        return hasRepeatedChars(s);
    }

    /** Four characters counting up or down, as in "1234" or "dcba". */
    public static boolean hasSequencePattern(String s) {
        // Works on UTF-16 char values. "1234" steps by 1 and "dcba" by -1, while "1357" steps by 2
        // and fails. Strings shorter than four characters return false.
        for (int i = 0; i + 3 < s.length(); i++) {
            int d = s.charAt(i + 1) - s.charAt(i);
            if ((d == 1 || d == -1) && s.charAt(i + 2) - s.charAt(i + 1) == d && s.charAt(i + 3) - s.charAt(i + 2) == d)
                return true;
        }
        return false;
    }

    public static boolean hasConsecutiveDigits(String s) {
        // Matches three rising digits or one digit three times, such as "x456" or "777". "890"
        // also counts, while a falling run such as "321" does not.
        return s.matches(".*(012|123|234|345|456|567|678|789|890|(\\d)\\2\\2).*");
    }

    public static boolean hasConsecutiveLetters(String s) {
        String lower = s.toLowerCase();
        for (int i = 0; i + 2 < lower.length(); i++) {
            char a = lower.charAt(i), b = lower.charAt(i + 1), c = lower.charAt(i + 2);
            // Case-insensitive, so "ABc" and "zzz" both hit. Only the first character is tested as
            // a letter, and falling runs such as "cba" do not count.
            if (Character.isLetter(a) && ((b == a + 1 && c == b + 1) || (a == b && b == c))) return true;
        }
        return false;
    }

    /** Only digits or only single jamo: no real answer. */
    public static boolean isShortNumber(String s) {
        // Allows only digits, whitespace and the compatibility jamo from ㄱ to ㅣ. The + makes an
        // empty string fail.
        return s.matches("[\\d\\sㄱ-ㅣ]+");
    }

    public static boolean isSimplePattern(String s) {
        return isShortNumber(s);
    }

    // Word filters.

    private static ValidationResult check(List<String> texts, List<String> words) {
        // Each word is reported once, in the order it is first found across the texts.
        List<String> found = new ArrayList<>();
        for (String text : texts) {
            String lower = text.toLowerCase();
            for (String word : words) {
                if (lower.contains(word) && !found.contains(word)) found.add(word);
            }
        }
        // The result is valid only when nothing was found. The message lists the hits joined by ",
        // ", so two hits give "a, b".
        return new ValidationResult(found.isEmpty(), android.text.TextUtils.join(", ", found));
    }

    /** Step 1: careless phrases in the answers. */
    public static ValidationResult validateStep1(Context context, String category, List<String> texts) {
        // Neither step uses its context or category argument.
        return check(texts, INSINCERE);
    }

    /** Step 2: rude or adult words in the answers. */
    public static ValidationResult validateStep2(Context context, String category, List<String> texts) {
        // RUDE is copied before ADULT is added, because the list from Arrays.asList has a fixed
        // size and would reject addAll.
        List<String> words = new ArrayList<>(RUDE);
        words.addAll(ADULT);
        return check(texts, words);
    }

    public static ValidationResult checkInsincerity(Context context, String category, List<String> texts) {
        return validateStep1(context, category, texts);
    }

    public static ValidationResult validateStepOne(Context context, String category, List<String> texts) {
        return validateStep1(context, category, texts);
    }

    public static ValidationResult validateFirstStep(Context context, String category, List<String> texts) {
        return validateStep1(context, category, texts);
    }

    public static ValidationResult validateEntry(Context context, String category, String text) {
        return validateStep1(context, category, Arrays.asList(text));
    }

    public static ValidationResult validateInput(Context context, String category, String text) {
        return validateStep1(context, category, Arrays.asList(text));
    }

    public static ValidationResult checkSoundness(Context context, String category, List<String> texts) {
        return validateStep2(context, category, texts);
    }

    public static ValidationResult validateStepTwo(Context context, String category, List<String> texts) {
        return validateStep2(context, category, texts);
    }

    public static ValidationResult validateSecondStep(Context context, String category, List<String> texts) {
        return validateStep2(context, category, texts);
    }

    public static ValidationResult validateEntryFallback(Context context, String category, String text) {
        return validateStep2(context, category, Arrays.asList(text));
    }

    public static ValidationResult validateRemoved(Context context, String category, String text) {
        return validateStep2(context, category, Arrays.asList(text));
    }

    /** Rude words in a nickname. */
    public static ValidationResult validateWord(Context context, String category, String text) {
        // Rude and adult words are checked separately here, so each kind gives its own result.
        return check(Arrays.asList(text), RUDE);
    }

    public static ValidationResult checkNonValidWord(Context context, String category, String text) {
        return validateWord(context, category, text);
    }

    /** Adult words in a nickname. */
    public static ValidationResult validateAdultWord(Context context, String category, String text) {
        return check(Arrays.asList(text), ADULT);
    }

    public static ValidationResult checkNonValidWordAdult(Context context, String category, String text) {
        return validateAdultWord(context, category, text);
    }

    /**
     * Checks one input field: empty when it passes, else the failed check (0 careless, 1 rude,
     * 2 contact details), the flagged phrase and the field's text.
     */
    public static ArrayList<String> parseEntry(Context context, EditText field) {
        // The text is trimmed first, so a field holding only spaces counts as empty and passes.
        String text = field.getText().toString().trim();
        ArrayList<String> result = new ArrayList<>();
        if (text.isEmpty()) return result;
        // All three checks run before any result is chosen. The order of the if chain below sets
        // the priority: careless phrases, then rude words, then contact details.
        ValidationResult step1 = validateStep1(context, "B", Arrays.asList(text));
        ValidationResult step2 = validateStep2(context, "B", Arrays.asList(text));
        // The cast and unboxing below need "isContact" to be present as a Boolean, and "contact"
        // to be a String.
        HashMap<String, Object> contact = TextUtil.checkContact(context, "B", text, null, null, false);
        if (!step1.valid) result.addAll(Arrays.asList("0", step1.word, text));
        else if (!step2.valid) result.addAll(Arrays.asList("1", step2.word, text));
        else if ((Boolean) contact.get("isContact")) result.addAll(Arrays.asList("2", (String) contact.get("contact"), text));
        return result;
    }

    /** Common e-mail domain typos: invalid with the typo and the likely domain as suggestion. */
    public static ValidationResult checkEmailDomain(String email) {
        String[][] typos = {{"gmail.co", "gmail.com"}, {"gamil.com", "gmail.com"}, {"gmial.com", "gmail.com"},
                {"naver.co", "naver.com"}, {"navre.com", "naver.com"}, {"nate.co", "nate.com"},
                {"hanmail.co", "hanmail.net"}, {"hanmail.com", "hanmail.net"}, {"daum.com", "daum.net"}};
        // Everything after the first @ is the domain. With no @, indexOf gives -1, so the whole
        // address is checked.
        String domain = email.substring(email.indexOf('@') + 1).toLowerCase();
        for (String[] typo : typos) {
            // Only exact matches count, so "gmail.co" is caught but "mail.gmail.co" is not.
            if (domain.equals(typo[0])) {
                ValidationResult result = new ValidationResult(false, typo[0]);
                result.typo = typo[0];
                result.suggestion = typo[1];
                return result;
            }
        }
        return new ValidationResult(true, "");
    }

    // Formatting.

    /** Two digits: 3 gives "03". */
    public static String formatNo(int no) {
        // Numbers with two or more digits stay as they are, so 12 gives "12" and 123 gives "123".
        // The sign counts toward the width, so -3 gives "-3".
        return String.format("%02d", no);
    }

    public static String questionCode(int no) {
        return formatNo(no);
    }

    /** "01012345678" gives "010-1234-5678". */
    public static String formatPhone(String phone) {
        String digits = phone.replaceAll("\\D", "");
        // With fewer than ten digits, the input comes back untouched, separators included.
        if (digits.length() < 10) return phone;
        // The last four digits form the final group, and the middle group is whatever lies between
        // the first three and those four. For example, "0212345678" gives "021-234-5678".
        int mid = digits.length() - 4;
        return digits.substring(0, 3) + "-" + digits.substring(3, mid) + "-" + digits.substring(mid);
    }

    /** The sku as a name part: anything but letters, digits and _ becomes _. */
    public static String normalizeSku(String sku) {
        // For example, "com.x.item-1" gives "com_x_item_1".
        return sku.replaceAll("[^A-Za-z0-9_]", "_");
    }

    /** The device's country code, e.g. "KR". */
    public static String getRegion() {
        // Can be empty when the default locale has no country.
        return java.util.Locale.getDefault().getCountry();
    }

    public static int getCurrentHour() {
        return Calendar.getInstance(SEOUL).get(Calendar.HOUR_OF_DAY);
    }

    private static int dayNumber(Date date) {
        Calendar c = Calendar.getInstance(SEOUL);
        c.setTime(date);
        // A day of year never exceeds 366, so year times 1000 plus day of year gives one
        // increasing number per calendar day. The second day of a year becomes year*1000+2.
        return c.get(Calendar.YEAR) * 1000 + c.get(Calendar.DAY_OF_YEAR);
    }

    public static boolean isToday(Date date) {
        return date != null && dayNumber(date) == dayNumber(new Date());
    }

    /** Dated before today. */
    public static boolean isOld(Date date) {
        // Compares calendar days, not times, so a moment earlier today is not old. A null date is
        // neither today nor old.
        return date != null && dayNumber(date) < dayNumber(new Date());
    }

    public static boolean isOldDate(Date date) {
        return isOld(date);
    }

    // Stored messages.

    public static void saveString(Context context, String key, String value) {
        AppPrefs.prefs(context).edit().putString(key, value).apply();
    }

    /** The server's message for a failed connection (stored by the intro screen). */
    public static String getIssueReportText(Context context, boolean phoneError) {
        // phoneError selects the general connection message, and otherwise the no-internet message
        // is used. Each falls back to its built-in text when nothing was stored under its key.
        return phoneError
                ? AppPrefs.prefs(context).getString("error_etc_msg", "앱 접속이 원활하지 않습니다. 잠시 후 다시 시도해 주세요.")
                : AppPrefs.prefs(context).getString("no_internet_connection_msg", "인터넷 연결을 확인해 주세요.");
    }

    // Spans and links.

    public static void applyColorSpan(SpannableStringBuilder builder, String text, String word, String colorHex) {
        TextUtil.setColorSpan(builder, text, word, colorHex);
    }

    /** Each word of the list in the colour. */
    public static SpannableStringBuilder applyColorSpans(SpannableStringBuilder builder, JSONArray words, String text, String colorHex) {
        // A null list is skipped, and an entry that is not a string still reads as text through
        // optString.
        for (int i = 0; words != null && i < words.length(); i++)
            TextUtil.setColorSpan(builder, text, words.optString(i), colorHex);
        return builder;
    }

    /** Each word of the list in bold. */
    public static SpannableStringBuilder applyBoldSpans(Context context, SpannableStringBuilder builder, JSONArray words, String text) {
        for (int i = 0; words != null && i < words.length(); i++)
            TextUtil.applyFont(context, builder, text, words.optString(i), TextUtil.BOLD_STYLE);
        return builder;
    }

    public static void applyNumberSpan(Context context, SpannableStringBuilder builder, String text, String word) {
        TextUtil.applyFont(context, builder, text, word, TextUtil.BOLD_STYLE);
    }

    /** Web addresses, mail addresses and phone numbers in the text made links; null when none. */
    public static SpannableString makeLinkable(Context context, String text, SpannableString spannable) {
        SpannableString target = spannable != null ? spannable : new SpannableString(text);
        // addLinks reports whether it found anything. Either way, any spans are added in place to
        // target, which may be the caller's own spannable.
        return Linkify.addLinks(target, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS) ? target : null;
    }

    public static SpannableString applyEventLinks(Context context, String text, SpannableString spannable) {
        return makeLinkable(context, text, spannable);
    }

    /** The text with its links, also when it has none. */
    public static SpannableString buildLinkText(Context context, String text, SpannableString spannable) {
        SpannableString linked = makeLinkable(context, text, spannable);
        // When no link was found, falls back to the caller's spannable, or to a new plain one
        // built from text.
        return linked != null ? linked : spannable != null ? spannable : new SpannableString(text);
    }

    public static SpannableString toLinkedText(Context context, String text, SpannableString spannable) {
        return buildLinkText(context, text, spannable);
    }

    public static SpannableString toLinkSpannable(Context context, String text, SpannableString spannable) {
        return buildLinkText(context, text, spannable);
    }

    /**
     * Before a save: takes the stored user number back if the process lost it, then lets the
     * screen that asked, named by its request code, carry on with the save.
     */
    public static void requestLogin(Object app, android.app.Activity activity, Object fragment, int requestCode) {
        // A user number of 0 is taken as lost. It is reloaded through the activity, or through app
        // cast to Context when activity is null.
        if (AppConstants.userNo == 0) AppConstants.userNo = AppPrefs.getUserNo(activity != null ? activity : (Context) app);
        // Each code names one screen type and its save method. Codes 1 to 3 cast the fragment and
        // 4, 5 and 8 cast the activity, so the object passed must be of that type or the cast
        // throws. Any other code does nothing.
        switch (requestCode) {
            case 1: ((app.profile.MainInfoModifyFragment) fragment).saveMainInfo(); break;
            case 2: ((app.profile.InterviewAnswerModifyFragment) fragment).submitAnswers(); break;
            case 3: ((app.profile.LifeModifyFragment) fragment).submitLife(); break;
            case 4: ((com.peldavio.someday.activity.SignupInterviewAnswerActivity) activity).submitAnswers(); break;
            case 5: ((com.peldavio.someday.activity.SignupMainInfoInputActivity) activity).submitSignupInfo(); break;
            case 8: ((com.peldavio.someday.activity.SignupPersonalDetailsInputActivity) activity).checkLoginBeforeSubmit(); break;
        }
    }

    public static void startLoginForResult(Object target, android.app.Activity activity, Object fragment, int requestCode) {
        // Passes null for app, so the activity is the only source for reloading the user number.
        requestLogin(null, activity, fragment, requestCode);
    }

    public static void startAuth(Object app, android.app.Activity activity, Object fragment, int requestCode) {
        requestLogin(app, activity, fragment, requestCode);
    }

    public static void requestLoginInfo(Object app, android.app.Activity activity, Object fragment, int requestCode) {
        requestLogin(app, activity, fragment, requestCode);
    }

    public static void loadServerInfo(Object app, android.app.Activity activity, Object fragment, int requestCode) {
        requestLogin(app, activity, fragment, requestCode);
    }

    public static void requestPermission(Object app, android.app.Activity activity, Object fragment, int requestCode) {
        requestLogin(app, activity, fragment, requestCode);
    }
}
