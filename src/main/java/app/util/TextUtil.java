/*
 * Gathers static helpers that screens call directly: pixel conversions from DisplayMetrics,
 * SpannableStringBuilder text with style, colour, size and font spans, input checks and a
 * contact-detail scanner, a region-distance grade, number formatting and a SHA-1 hex digest,
 * package and carrier queries, keyboard and toast calls, and moves between screens. The class
 * keeps no mutable state of its own; the shared data it reads are AppConfig.subareaDistances and
 * the compiled CONTACT pattern. Most public methods are one-line aliases that forward to one
 * implementation, such as styledText, setColorSpan, applyFont, checkContact or showToast, so
 * changing that implementation changes every alias with it. Font ids flow from the constants
 * through getTypeface into TypefaceSpan.
 */
package app.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;
import app.model.SelectOption;
import app.text.TypefaceSpan;
import com.peldavio.someday.activity.IntroActivity;
import com.peldavio.someday.activity.MainActivity;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Text styling, sizes, messages, hashing and small app-wide actions. */
public class TextUtil {
    // Font ids for getTypeface and the font span helpers.
    public static final int NORMAL_STYLE = 0;
    /**
     * BOLD_STYLE, MEDIUM_STYLE and LIGHT_STYLE each select a branch of getTypeface; any other int,
     * NORMAL_STYLE included, falls through to Typeface.DEFAULT.
     */
    public static final int BOLD_STYLE = 1;
    public static final int MEDIUM_STYLE = 2;
    public static final int LIGHT_STYLE = 3;
    /**
     * Every constant from here down to spanColor holds 1, the BOLD_STYLE id, whatever its name
     * says. Passing any of them as a font therefore picks Typeface.DEFAULT_BOLD, and the
     * colour-like names are font ids, not ARGB colours.
     */
    public static final int boldFont = BOLD_STYLE;
    public static final int BOLD_FONT = BOLD_STYLE;
    public static final int FONT_BOLD = BOLD_STYLE;
    public static final int FONT_TITLE = BOLD_STYLE;
    public static final int FONT_FILE = BOLD_STYLE;
    public static final int boldStyle = BOLD_STYLE;
    public static final int boldColor = BOLD_STYLE;
    public static final int defaultBoldColor = BOLD_STYLE;
    public static final int defaultStyle = BOLD_STYLE;
    public static final int highlightColor = BOLD_STYLE;
    public static final int highlightSpan = BOLD_STYLE;
    public static final int spanColor = BOLD_STYLE;
    /**
     * FONT_MEDIUM holds 2, so getTypeface maps it to the sans-serif-medium family.
     */
    public static final int FONT_MEDIUM = MEDIUM_STYLE;

    // Sizes.

    public static int dpToPx(Resources res, int dp) {
        // applyDimension scales dp by the display density, and Math.round then gives the nearest
        // pixel. At density 2.625, 16 dp gives 42.0, so 42 px; 1 dp gives 2.625, which rounds to
        // 3.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, res.getDisplayMetrics()));
    }

    /**
     * Context overload. The conversions below are aliases for dpToPx or spToPx.
     */
    public static int dpToPx(Context context, int dp) {
        return dpToPx(context.getResources(), dp);
    }

    public static int dp(Resources res, int dp) {
        return dpToPx(res, dp);
    }

    public static int spToPx(Resources res, int sp) {
        // SP units follow the user's font-size setting as well as the density, so the result can
        // change when that setting changes. At density 2.0 with no extra font scaling, 14 sp gives
        // 28 px.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, res.getDisplayMetrics()));
    }

    public static int spToPx(Context context, int sp) {
        return spToPx(context.getResources(), sp);
    }

    /**
     * toSp, toPixelSize and scaledSize all return pixels, not sp values, because they forward to
     * spToPx.
     */
    public static int toSp(Resources res, int sp) {
        return spToPx(res, sp);
    }

    public static int toPixelSize(Resources res, int sp) {
        return spToPx(res, sp);
    }

    public static int scaledSize(Resources res, int sp) {
        return spToPx(res, sp);
    }

    public static int textSizePx(Context context, int sp) {
        return spToPx(context, sp);
    }

    public static Point getScreenSize(Context context) {
        // The sizes come from the Resources' DisplayMetrics rather than from a window, so they are
        // whatever those metrics report for the current configuration.
        DisplayMetrics m = context.getResources().getDisplayMetrics();
        return new Point(m.widthPixels, m.heightPixels);
    }

    public static Point getDisplaySize(Context context) {
        return getScreenSize(context);
    }

    // Styled text.

    /** The text in the given style (Typeface.NORMAL / BOLD ...), colour and size in px. */
    public static SpannableStringBuilder styledText(String text, int style, int color, int sizePx) {
        // Each of the three spans covers the whole text, from 0 to its length.
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted later at either end of the builder from
        // taking on the styling.
        SpannableStringBuilder sb = new SpannableStringBuilder(text);
        int end = sb.length();
        // style takes the Typeface style constants (NORMAL 0, BOLD 1, ITALIC 2, BOLD_ITALIC 3),
        // not the class's font ids.
        sb.setSpan(new StyleSpan(style), 0, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        sb.setSpan(new ForegroundColorSpan(color), 0, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // With one argument, AbsoluteSizeSpan reads sizePx as pixels, so callers convert sp first,
        // for example with spToPx.
        sb.setSpan(new AbsoluteSizeSpan(sizePx), 0, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return sb;
    }

    /**
     * This and each styledText-like name down to createSpannable take the same arguments and
     * return the same result.
     */
    public static SpannableStringBuilder styled(String text, int style, int color, int sizePx) {
        return styledText(text, style, color, sizePx);
    }

    public static SpannableStringBuilder styleText(String text, int style, int color, int sizePx) {
        return styledText(text, style, color, sizePx);
    }

    public static SpannableStringBuilder getStyledText(String text, int style, int color, int sizePx) {
        return styledText(text, style, color, sizePx);
    }

    public static SpannableStringBuilder createStyledText(String text, int style, int color, int sizePx) {
        return styledText(text, style, color, sizePx);
    }

    public static SpannableStringBuilder buildStyledText(String text, int style, int color, int sizePx) {
        return styledText(text, style, color, sizePx);
    }

    public static SpannableStringBuilder makeStyledText(String text, int style, int color, int sizePx) {
        return styledText(text, style, color, sizePx);
    }

    public static SpannableStringBuilder makeTextSpan(String text, int style, int color, int sizePx) {
        return styledText(text, style, color, sizePx);
    }

    /**
     * Despite its name, makeColoredText also applies the style and the size, exactly as styledText
     * does.
     */
    public static SpannableStringBuilder makeColoredText(String text, int style, int color, int sizePx) {
        return styledText(text, style, color, sizePx);
    }

    public static SpannableStringBuilder coloredText(String text, int style, int color, int sizePx) {
        return styledText(text, style, color, sizePx);
    }

    public static SpannableStringBuilder createSpannable(String text, int style, int color, int sizePx) {
        return styledText(text, style, color, sizePx);
    }

    /** The pieces one after another, each in its style ("bold" / "light") and colour. */
    public static void setStyledText(Context context, List<SelectOption> options, TextView view) {
        // Pieces are appended in list order. start records where each piece begins, so that its
        // spans cover only that piece.
        SpannableStringBuilder sb = new SpannableStringBuilder();
        for (SelectOption option : options) {
            int start = sb.length();
            sb.append(option.text);
            // The style string is matched exactly and case-sensitively. "bold" maps to BOLD_STYLE,
            // "light" maps to LIGHT_STYLE, and anything else, null included, maps to NORMAL_STYLE.
            int font = "bold".equals(option.style) ? BOLD_STYLE : "light".equals(option.style) ? LIGHT_STYLE : NORMAL_STYLE;
            // The span is app.text.TypefaceSpan, given the Typeface that getTypeface chose for the
            // piece.
            sb.setSpan(new TypefaceSpan("", getTypeface(context, font)), start, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Colour is optional: null or empty leaves the piece in the view's own text colour.
            // Otherwise Color.parseColor needs a form like "#RRGGBB" or "#AARRGGBB". It throws
            // IllegalArgumentException on anything it can't parse, which stops the whole call
            // before setText.
            if (option.color != null && !option.color.isEmpty())
                sb.setSpan(new ForegroundColorSpan(Color.parseColor(option.color)), start, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // The view receives the text only once every piece is built.
        view.setText(sb);
    }

    /**
     * applyStyledText and setTextWithSpans forward unchanged to setStyledText.
     */
    public static void applyStyledText(Context context, List<SelectOption> options, TextView view) {
        setStyledText(context, options, view);
    }

    public static void setTextWithSpans(Context context, List<SelectOption> options, TextView view) {
        setStyledText(context, options, view);
    }

    // Spans on a word of a text that the builder holds.

    /** Sets the span on the first place of word in text, text standing in the builder. */
    private static void spanWord(SpannableStringBuilder builder, String text, String word, Object span) {
        // The word is looked up inside text, and text is looked up inside the builder. A null text
        // or word, or an empty word, adds nothing.
        if (text == null || word == null || word.isEmpty()) return;
        // Only the first occurrence gets the span, so a word that appears twice is styled just at
        // its first place.
        int at = text.indexOf(word);
        if (at < 0) return;
        // start is text's position in the builder plus the word's offset within text. If text
        // isn't in the builder, Math.max makes that position 0, so the offset counts from the
        // builder's start. Example: builder "Hi, Kim here", text "Kim here", word "here". text
        // sits at 4 and the word at 4 within it, so the span runs from 8 to 12.
        int start = Math.max(0, builder.toString().indexOf(text)) + at;
        // Stops setSpan from throwing IndexOutOfBoundsException when the computed range would run
        // past the builder's end. This can happen when text isn't in the builder.
        if (start + word.length() > builder.length()) return;
        builder.setSpan(span, start, start + word.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    public static void setColorSpan(SpannableStringBuilder builder, String text, String word, int color) {
        // Every colour-span name in this section ends here. The String overloads parse the hex
        // first, so an unparseable string throws before spanWord runs.
        spanWord(builder, text, word, new ForegroundColorSpan(color));
    }

    public static void setColorSpan(SpannableStringBuilder builder, String text, String word, String colorHex) {
        setColorSpan(builder, text, word, Color.parseColor(colorHex));
    }

    /**
     * Each name from applyColor to colorizeText is an alias of one of the two setColorSpan
     * overloads; which one depends on whether the colour is an int or a hex string.
     */
    public static void applyColor(SpannableStringBuilder builder, String text, String word, int color) {
        setColorSpan(builder, text, word, color);
    }

    public static void applyColor(SpannableStringBuilder builder, String text, String word, String colorHex) {
        setColorSpan(builder, text, word, colorHex);
    }

    public static void applySecondColor(SpannableStringBuilder builder, String text, String word, String colorHex) {
        setColorSpan(builder, text, word, colorHex);
    }

    public static void applyColorHex(SpannableStringBuilder builder, String text, String word, String colorHex) {
        setColorSpan(builder, text, word, colorHex);
    }

    public static void applyColorSpan(SpannableStringBuilder builder, String text, String word, String colorHex) {
        setColorSpan(builder, text, word, colorHex);
    }

    public static void colorSpan(SpannableStringBuilder builder, String text, String word, String colorHex) {
        setColorSpan(builder, text, word, colorHex);
    }

    public static void highlight(SpannableStringBuilder builder, String text, String word, String colorHex) {
        setColorSpan(builder, text, word, colorHex);
    }

    public static void highlightText(SpannableStringBuilder builder, String text, String word, String colorHex) {
        setColorSpan(builder, text, word, colorHex);
    }

    public static void highlightKeyword(SpannableStringBuilder builder, String text, String word, String colorHex) {
        setColorSpan(builder, text, word, colorHex);
    }

    public static void setTextColorSpan(SpannableStringBuilder builder, String text, String word, String colorHex) {
        setColorSpan(builder, text, word, colorHex);
    }

    public static void setTextColorSpan(SpannableStringBuilder builder, String text, String word, int color) {
        setColorSpan(builder, text, word, color);
    }

    public static void colorizeText(SpannableStringBuilder builder, String text, String word, int color) {
        setColorSpan(builder, text, word, color);
    }

    /**
     * Despite its name, highlightFirstChar colours the first occurrence of the whole word, not a
     * single character.
     */
    public static void highlightFirstChar(SpannableStringBuilder builder, String text, String word, int color) {
        setColorSpan(builder, text, word, color);
    }

    /** The word in the colour and bold. */
    public static void applyBoldColor(SpannableStringBuilder builder, String text, String word, String colorHex) {
        // Two separate spans, a ForegroundColorSpan and a bold StyleSpan, land on the same range,
        // because spanWord finds the same first occurrence both times.
        setColorSpan(builder, text, word, colorHex);
        spanWord(builder, text, word, new StyleSpan(Typeface.BOLD));
    }

    /** The word in one of the app's fonts (BOLD_STYLE ...). */
    public static void applyFont(Context context, SpannableStringBuilder builder, String text, String word, int font) {
        // The font id goes through getTypeface, so an id other than 1, 2 or 3 gives the default
        // typeface.
        spanWord(builder, text, word, new TypefaceSpan("", getTypeface(context, font)));
    }

    /**
     * This and the following Context-taking names, the applyColorSpan and highlightText overloads
     * included, only set a font; none of them adds colour.
     */
    public static void applyBold(Context context, SpannableStringBuilder builder, String text, String word, int font) {
        applyFont(context, builder, text, word, font);
    }

    public static void applyBoldFont(Context context, SpannableStringBuilder builder, String text, String word, int font) {
        applyFont(context, builder, text, word, font);
    }

    public static void applyBoldSpan(Context context, SpannableStringBuilder builder, String text, String word, int font) {
        applyFont(context, builder, text, word, font);
    }

    public static void applyColorSpan(Context context, SpannableStringBuilder builder, String text, String word, int font) {
        applyFont(context, builder, text, word, font);
    }

    public static void applyHighlight(Context context, SpannableStringBuilder builder, String text, String word, int font) {
        applyFont(context, builder, text, word, font);
    }

    public static void applySpan(Context context, SpannableStringBuilder builder, String text, String word, int font) {
        applyFont(context, builder, text, word, font);
    }

    public static void appendStyled(Context context, SpannableStringBuilder builder, String text, String word, int font) {
        applyFont(context, builder, text, word, font);
    }

    public static void highlightText(Context context, SpannableStringBuilder builder, String text, String word, int font) {
        applyFont(context, builder, text, word, font);
    }

    public static void setBoldSpan(Context context, SpannableStringBuilder builder, String text, String word, int font) {
        applyFont(context, builder, text, word, font);
    }

    public static void setFontSpan(Context context, SpannableStringBuilder builder, String text, String word, int font) {
        applyFont(context, builder, text, word, font);
    }

    public static Typeface getTypeface(Context context, int font) {
        // MEDIUM_STYLE and LIGHT_STYLE ask the system for named sans-serif families. This method
        // keeps no cache of its own and requests a Typeface on each call.
        switch (font) {
            case BOLD_STYLE:
                return Typeface.DEFAULT_BOLD;
            case MEDIUM_STYLE:
                return Typeface.create("sans-serif-medium", Typeface.NORMAL);
            case LIGHT_STYLE:
                return Typeface.create("sans-serif-light", Typeface.NORMAL);
            default:
                return Typeface.DEFAULT;
        }
    }

    public static Typeface loadTypeface(Context context, int font) {
        return getTypeface(context, font);
    }

    // Checks.

    public static boolean isEmpty(String s) {
        // Whitespace counts as content here; isBlank trims first.
        return s == null || s.isEmpty();
    }

    public static boolean isBlank(String s) {
        // trim removes characters up to U+0020, so "  " and "\t" count as blank, but a full-width
        // space does not.
        return s == null || s.trim().isEmpty();
    }

    public static boolean isValidEmail(String email) {
        // Uses the platform's EMAIL_ADDRESS pattern. matches() requires the whole string to be the
        // address, so surrounding spaces make it fail.
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /** A Korean mobile number, with or without dashes. */
    public static boolean isValidPhone(String phone) {
        // Dashes are dropped first. The whole string must then be 01, one of 0, 1, 6, 7, 8 or 9,
        // and 7 or 8 more digits. "010-1234-5678" becomes "01012345678", 11 digits, and passes.
        // Spaces are not removed, so "010 1234 5678" fails.
        return phone != null && phone.replace("-", "").matches("01[016789]\\d{7,8}");
    }

    /**
     * Three alternatives, tried at each position: a mobile number with optional dash, dot or space
     * separators; an e-mail with at least one dotted domain part; or nine or more digits, each
     * optionally followed by one separator, which catches other long numbers.
     */
    private static final Pattern CONTACT = Pattern.compile(
            "01[016789][-. ]?\\d{3,4}[-. ]?\\d{4}|[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+|(\\d[-. ]?){8,}\\d");

    /**
     * Looks for contact details in the text: a phone number, an e-mail address, or one of the
     * user's own values given (a text of 4 or more characters). The map holds "isContact",
     * "contact" (what was found) and "content" (the text without it).
     */
    public static HashMap<String, Object> checkContact(Context context, String category, String text, Object own1, Object own2, Boolean flag) {
        String found = null;
        // find() takes the leftmost match in the text, and at that position the alternatives are
        // tried in order. Only the first contact is reported, even when several appear.
        Matcher m = CONTACT.matcher(text);
        if (m.find()) found = m.group();
        // The user's own values are checked only when the pattern found nothing, own1 before own2.
        // Non-strings and strings shorter than 4 characters are passed over, so a 3-letter
        // nickname in the text is never reported.
        for (Object own : new Object[]{own1, own2}) {
            if (found == null && own instanceof String && ((String) own).length() >= 4 && text.contains((String) own))
                found = (String) own;
        }
        HashMap<String, Object> result = new HashMap<>();
        // The map values are a Boolean and two Strings. Callers cast get("isContact") to Boolean,
        // as the list overload does.
        result.put("isContact", found != null);
        result.put("contact", found == null ? "" : found);
        // replace removes every occurrence of the found string, not just the first. For example,
        // "call 01012345678 or 01012345678" becomes "call  or ".
        result.put("content", found == null ? text : text.replace(found, ""));
        return result;
    }

    /** The first of the texts that holds contact details, as checkContact tells it. */
    public static HashMap<String, Object> checkContact(Context context, String category, List<String> texts, Object own1, Object own2) {
        // The fallback comes from scanning an empty text, which finds nothing. So with no hits, or
        // an empty list, the caller gets isContact false.
        HashMap<String, Object> result = checkContact(context, category, "", own1, own2, false);
        // Texts are scanned in list order and the scan stops at the first hit. A null text in the
        // list makes CONTACT.matcher throw NullPointerException.
        for (String text : texts) {
            HashMap<String, Object> one = checkContact(context, category, text, own1, own2, false);
            if ((Boolean) one.get("isContact")) return one;
        }
        return result;
    }

    /**
     * checkContactInfo, checkContactQuiet and parseContactFlag forward every argument unchanged;
     * validateContact and parseContact do the same for the list form.
     */
    public static HashMap<String, Object> checkContactInfo(Context context, String category, String text, Object own1, Object own2, Boolean flag) {
        return checkContact(context, category, text, own1, own2, flag);
    }

    public static HashMap<String, Object> checkContactQuiet(Context context, String category, String text, Object own1, Object own2, Boolean flag) {
        return checkContact(context, category, text, own1, own2, flag);
    }

    public static HashMap<String, Object> parseContactFlag(Context context, String category, String text, Object own1, Object own2, Boolean flag) {
        return checkContact(context, category, text, own1, own2, flag);
    }

    public static HashMap<String, Object> validateContact(Context context, String category, List<String> texts, Object own1, Object own2) {
        return checkContact(context, category, texts, own1, own2);
    }

    public static HashMap<String, Object> parseContact(Context context, String category, List<String> texts, Object own1, Object own2) {
        return checkContact(context, category, texts, own1, own2);
    }

    /**
     * How far the other region is, from the area / sub-area codes and AppConfig.subareaDistances
     * (km): -1 unknown, 0 same sub-area, 10 under 10 km (or same area), 20 under 30 km, 30 under
     * 100 km, 40 farther.
     */
    public static int compareRegions(int area, int subArea, int otherArea, int otherSubArea) {
        // A non-positive area code on either side means unknown, so the result is -1 before
        // sub-areas are compared.
        if (area <= 0 || otherArea <= 0) return -1;
        // Equal sub-area codes give 0 even when the area codes differ.
        if (subArea == otherSubArea) return 0;
        // Distances are keyed as "subArea-otherSubArea" in that order, so sub-areas 5 and 12 use
        // "5-12". A map holding only "12-5" gives no distance for this call.
        Integer km = AppConfig.subareaDistances == null ? null : AppConfig.subareaDistances.get(subArea + "-" + otherSubArea);
        // Without a known distance, the same area counts as 10 and a different area as 40.
        if (km == null) return area == otherArea ? 10 : 40;
        // The bounds are strict: 9 km gives 10, 10 gives 20, 29 gives 20, 30 gives 30, 99 gives
        // 30, and 100 or more gives 40.
        return km < 10 ? 10 : km < 30 ? 20 : km < 100 ? 30 : 40;
    }

    // Numbers and hashes.

    /** "1234567" gives "1,234,567". */
    public static String formatNumber(String number) {
        // Long.parseLong throws NumberFormatException for decimals, inner commas or empty input,
        // and null fails at trim. A leading minus works: "-1234" gives "-1,234". The grouping
        // separator comes from the default locale's DecimalFormatSymbols.
        return new DecimalFormat("#,###").format(Long.parseLong(number.trim()));
    }

    public static String withComma(String number) {
        return formatNumber(number);
    }

    /** The SHA-1 of the password as 40 lowercase hex digits, the form the server keeps. */
    public static String hashPassword(String password) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        // The bytes are taken as UTF-8, so Hangul passwords give the same digest on every device.
        // The checked exceptions from getInstance and getBytes pass on to callers.
        byte[] digest = MessageDigest.getInstance("SHA-1").digest(password.getBytes("UTF-8"));
        StringBuilder sb = new StringBuilder();
        // %02x pads each byte to two digits and prints negative bytes as unsigned: byte -1 gives
        // "ff" and 10 gives "0a". The 20 digest bytes therefore give exactly 40 characters.
        for (byte b : digest) sb.append(String.format("%02x", b));
        return sb.toString();
    }

    /**
     * hash and encrypt are aliases; both return the same one-way digest.
     */
    public static String hash(String password) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        return hashPassword(password);
    }

    public static String encrypt(String password) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        return hashPassword(password);
    }

    // Device and apps.

    public static String getAppVersion(Context context) {
        try {
            // versionName can be null when the manifest sets none. Both that case and a missing
            // package give "0".
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "0" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "0";
        }
    }

    /** 1 SKT, 2 KT, 3 LG U+, 0 unknown. */
    public static int getCarrierCode(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // A missing TelephonyManager or operator name gives an empty name, and so code 0.
        // Upper-casing makes the checks below case-insensitive.
        String name = tm == null || tm.getNetworkOperatorName() == null ? "" : tm.getNetworkOperatorName().toUpperCase();
        // Checks run in order on substrings, so the first hit wins: a name holding both "SK" and
        // "KT" gives 1.
        if (name.contains("SK")) return 1;
        if (name.contains("KT") || name.contains("OLLEH")) return 2;
        if (name.contains("LG")) return 3;
        return 0;
    }

    public static int getCarrierType(Context context) {
        return getCarrierCode(context);
    }

    private static boolean isInstalled(Context context, String packageName) {
        try {
            // Only the presence of the package is tested, and NameNotFoundException is the
            // not-installed signal. On newer Android versions, package visibility rules can also
            // hide packages the manifest doesn't query, giving false.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Whether one of the carriers' PASS apps is there. */
    public static boolean isPassAppInstalled(Context context) {
        // True as soon as any one of the three packages is found; the remaining checks are
        // skipped.
        return isInstalled(context, "com.sktelecom.tauth") || isInstalled(context, "com.kt.ktauth")
                || isInstalled(context, "com.lguplus.smartotp");
    }

    public static boolean isNaverAppInstalled(Context context) {
        return isInstalled(context, "com.nhn.android.search");
    }

    /** The Facebook app's link to the page when the app is there, else the web address. */
    public static String buildFacebookLink(Context context, String url, String pageId) {
        // Gives an app link built from the page id when that package is present, else the url
        // unchanged. Only a string is returned; callers open it themselves.
        return isInstalled(context, "com.facebook.katana") ? "fb://page/" + pageId : url;
    }

    public static String buildFacebookUrl(Context context, String url, String pageId) {
        return buildFacebookLink(context, url, pageId);
    }

    public static String getFacebookPageUrl(Context context, String url, String pageId) {
        return buildFacebookLink(context, url, pageId);
    }

    /** The size of the image without loading it (outWidth / outHeight; 0 when it can't be read). */
    public static BitmapFactory.Options readImageOptions(Context context, Uri uri) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // inJustDecodeBounds makes decodeStream fill outWidth, outHeight and outMimeType without
        // allocating pixels.
        options.inJustDecodeBounds = true;
        try {
            // Any exception, including a null stream from openInputStream, is swallowed. The
            // options are returned either way, so callers look at outWidth and outHeight instead
            // of catching errors.
            InputStream in = context.getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, options);
            in.close();
        } catch (Exception ignored) {
        }
        return options;
    }

    public static BitmapFactory.Options readImageBounds(Context context, Uri uri) {
        return readImageOptions(context, uri);
    }

    // Keyboard.

    public static void showKeyboard(View view, boolean forced) {
        // The service is looked up from the view's own context. showSoftInput acts on the view as
        // the input target, so the view normally has to hold focus when called.
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // forced picks SHOW_FORCED, which keeps the keyboard open until it is hidden explicitly;
        // otherwise SHOW_IMPLICIT is used.
        imm.showSoftInput(view, forced ? InputMethodManager.SHOW_FORCED : InputMethodManager.SHOW_IMPLICIT);
    }

    public static void showKeyboard(Context context, View view) {
        // This overload always asks implicitly, never forced.
        showKeyboard(view, false);
    }

    public static void hideKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hiding uses the view's window token. A view not attached to a window has a null token,
        // and then nothing is hidden.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    // Messages.

    public static void showToast(Context context, String msg) {
        // Every message helper uses LENGTH_SHORT. show must run on a thread with a Looper,
        // normally the main thread.
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, int resId) {
        // getString throws Resources.NotFoundException for an id that isn't a string resource.
        showToast(context, context.getString(resId));
    }

    /**
     * The showToast and showMessage names below all forward here or to the String overload.
     */
    public static void showToastRes(Context context, int resId) {
        showToast(context, resId);
    }

    public static void showToastText(Context context, String msg) {
        showToast(context, msg);
    }

    public static void showMessage(Context context, String msg) {
        showToast(context, msg);
    }

    public static void showMessage(Context context, int resId) {
        showToast(context, resId);
    }

    public static void showMessageRes(Context context, int resId) {
        showToast(context, resId);
    }

    public static void showMessageText(Context context, String msg) {
        showToast(context, msg);
    }

    // App-wide moves.

    private static void openMainPage(Activity activity, int page) {
        // Acts only when the activity is a MainActivity; from any other activity these moves do
        // nothing. Each call passes a new empty Bundle to openPage.
        if (activity instanceof MainActivity) ((MainActivity) activity).openPage(page, new Bundle());
    }

    /** The main page (today's matches). */
    public static void moveToHome(Activity activity) {
        // The page number is passed as-is to MainActivity.openPage.
        openMainPage(activity, 2);
    }

    public static void goHome(Activity activity) {
        moveToHome(activity);
    }

    public static void moveToFaq(Activity activity) {
        openMainPage(activity, 38);
    }

    /** The app's page in the store, to update it. */
    public static void openStore(Context context) {
        // The market scheme asks for a store app first. FLAG_ACTIVITY_NEW_TASK is needed when
        // starting from a non-Activity context, such as the application context.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // With no app for market links, the same intent is retried as a web address. If that
            // also fails, ActivityNotFoundException reaches the caller.
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName()));
            context.startActivity(intent);
        }
    }

    public static void showUpdatePrompt(Context context) {
        // The context has to be an Activity for the dialog window to show. The positive button
        // opens the store; the negative one only closes the dialog.
        new AlertDialog.Builder(context)
                .setMessage("새 버전이 나왔습니다. 업데이트할까요?")
                .setPositiveButton("업데이트", (dialog, which) -> openStore(context))
                .setNegativeButton("나중에", null)
                .show();
    }

    public static void finishApp(Activity activity) {
        // finishAffinity closes this activity and the activities below it in the task that share
        // its affinity. The process itself is not killed.
        activity.finishAffinity();
    }

    public static void exitApp(Activity activity) {
        finishApp(activity);
    }

    /**
     * showExitPrompt shows no prompt; it finishes at once, like finishApp.
     */
    public static void showExitPrompt(Activity activity) {
        finishApp(activity);
    }

    /** Starts the app over from the intro screen. */
    public static void resetAppState(Context context) {
        Intent intent = new Intent(context, IntroActivity.class);
        // NEW_TASK with CLEAR_TASK drops every activity in the task before IntroActivity starts,
        // so Back can't return to earlier screens. NEW_TASK also lets a non-Activity context start
        // it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }
}
