/*
 * Shows the three certificate options (single, job, academic) with a badge for each one the user
 * already holds. loadCertStatus fetches the status, writes the three flags into AppConstants and
 * toggles the badges. The click handlers later read those same globals, together with schoolName,
 * companyName, academicAbilityIndex and the gate object. From these they choose between an info
 * dialog, a prompt that leads to page 15, or the page for that certificate. Two EventHub channels
 * fill certInfo and notAllowedCert, and certInfo is rendered into descriptionView as styled text.
 */
package app.profile;

import retrofit2.Call;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.api.ApiCallback;
import app.api.ApiClient;
import app.api.ApiService;
import app.api.ApiResponse;
import app.text.TypefaceSpan;
import app.util.AppConstants;

import com.peldavio.someday.R;
import com.peldavio.someday.activity.MainActivity;
import com.peldavio.someday.widget.AnyTextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.google.gson.JsonObject;

public class CertificateFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Indexed 0 single, 1 job, 2 academic. The slots stay null until onViewBound fills them, and
     * the status callback writes to all three.
     */
    private TextView[] certBadges = new TextView[3];
    private AnyTextView descriptionView;
    /**
     * Last payload from channel 31. renderInfoText reads it and is only called right after it is
     * set.
     */
    private JSONObject certInfo;
    /**
     * Stays null until channel 70 delivers an object under the high-school key. optJSONObject also
     * yields null when that key is absent, which sends the academic click down the schoolName-only
     * path.
     */
    private JSONObject notAllowedCert;

    private void onNotAllowedCertLoaded(ApiResponse event) {
        // A null event is ignored, and a payload that fails to parse leaves the previous gate
        // object in place.
        if (event!= null) {
            try {
                JSONObject json = new JSONObject(event.getData());
                notAllowedCert = json.optJSONObject("not_allowed_highschool_certificate");
            } catch (JSONException e2) {
                e2.printStackTrace();
            }
        }
    }

    private void onCertInfoLoaded(ApiResponse event) {
        if (event != null) {
            try {
                // certInfo is replaced only after parsing succeeds, so a bad payload neither
                // clears nor re-renders the current description.
                JSONObject json = new JSONObject(event.getData());
                certInfo = json;
                renderInfoText();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public static CertificateFragment newInstance(int screenIndex, Bundle args) {
        CertificateFragment fragment = new CertificateFragment();
        fragment.setArguments(args);
        // screenIndex is set on the new instance directly, not through the arguments Bundle.
        fragment.screenIndex = screenIndex;
        return fragment;
    }

    /**
     * Checks run in order: already certified shows an info dialog. Otherwise, if academicAbility is
     * non-zero or no gate object exists, only schoolName is checked. Only when academicAbility is
     * 0 and a gate object exists does its "available" flag apply first. notAllowedCert is
     * dereferenced only on that path, so it is never null there.
     */
    private void onAcademicCertClick() {
        if (AppConstants.isAcademicCert) {
            new AlertDialog.Builder(getActivity()).setMessage(R.string.label_academic_cert).setPositiveButton(R.string.ok, null).setCancelable(false).show();
        } else if (AppConstants.academicAbilityIndex != 0 || notAllowedCert == null) {
            if (AppConstants.schoolName == null || AppConstants.schoolName.length() == 0) {
                // OK opens page 15 with from=19 and selected_tab=2. Cancel only closes the prompt.
                new AlertDialog.Builder(getActivity()).setMessage(R.string.popup_before_cert).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int which) {
                        Bundle args = new Bundle();
                        args.putInt("from", 19);
                        args.putInt("selected_tab", 2);
                        ((MainActivity) getActivity()).openPage(15, args);
                    }
                }).setNegativeButton(R.string.cancel, null).setCancelable(false).show();
            } else {
                ((MainActivity) activity).openPage(22, null);
            }
        } else if (notAllowedCert.optInt("available", 0) == 1) {
            // An "available" value of 1 stops here with the server's text. Any other value,
            // including a missing key, falls through to the schoolName check.
            new AlertDialog.Builder(getActivity()).setMessage(notAllowedCert.optString("text")).setPositiveButton(R.string.ok, null).setCancelable(false).show();
        } else if (AppConstants.schoolName == null || AppConstants.schoolName.length() == 0) {
            new AlertDialog.Builder(getActivity()).setMessage(R.string.popup_before_cert).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int which) {
                    Bundle args = new Bundle();
                    args.putInt("from", 19);
                    args.putInt("selected_tab", 2);
                    ((MainActivity) getActivity()).openPage(15, args);
                }
            }).setNegativeButton(R.string.cancel, null).setCancelable(false).show();
        } else {
            ((MainActivity) activity).openPage(22, null);
        }
    }

    /**
     * Same pattern as the academic button, but keyed on companyName and opening page 21.
     */
    private void onJobCertClick() {
        if (AppConstants.isJobCert) {
            new AlertDialog.Builder(getActivity()).setMessage(R.string.label_job_cert).setPositiveButton(R.string.ok, null).setCancelable(false).show();
        } else if (AppConstants.companyName == null || AppConstants.companyName.length() == 0) {
            // The job prompt uses its own message, popup_before_cert_high, but its OK action
            // carries the same from=19 and selected_tab=2 arguments to page 15.
            new AlertDialog.Builder(getActivity()).setMessage(R.string.popup_before_cert_high).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int which) {
                    Bundle args = new Bundle();
                    args.putInt("from", 19);
                    args.putInt("selected_tab", 2);
                    ((MainActivity) getActivity()).openPage(15, args);
                }
            }).setNegativeButton(R.string.cancel, null).setCancelable(false).show();
        } else {
            ((MainActivity) getActivity()).openPage(21, null);
        }
    }

    /**
     * Unlike the other two buttons, no profile field is checked: a user without the flag goes
     * straight to page 20.
     */
    private void onSingleCertClick() {
        if (AppConstants.isSingleCert) {
            new AlertDialog.Builder(getActivity()).setMessage(R.string.label_single_cert).setPositiveButton(R.string.ok, null).setCancelable(false).show();
        } else {
            ((MainActivity) getActivity()).openPage(20, null);
        }
    }

    /**
     * Builds the description from certInfo. The whole text is set at text_size, each bold_arr
     * string gets the bundled bold font, and each color_1_arr string is tinted with color_1.
     */
    private void renderInfoText() {
        String infoString = certInfo.optString("text");
        int i;
        // optString returns an empty string for a missing key as well, so absent or empty text
        // hides the view and skips all styling.
        if (infoString.equals("")) {
            descriptionView.setVisibility(View.GONE);
            return;
        }
        descriptionView.setVisibility(View.VISIBLE);
        Typeface medium = Typeface.createFromAsset(activity.getAssets(), "font/NotoSansKR-Bold-Hestia.otf");
        // Unit 1 is TypedValue.COMPLEX_UNIT_DIP, so the size is in dp, defaulting to 14.
        descriptionView.setTextSize(1, (float) certInfo.optInt("text_size", 14));
        SpannableStringBuilder spannable = new SpannableStringBuilder(infoString);
        JSONArray arr = certInfo.optJSONArray("bold_arr");
        // Each entry marks only the first occurrence found by indexOf. For text "Get verified now"
        // and entry "verified", the span runs from 4 to 12.
        for (i = 0; i < arr.length(); i++) {
            String s = arr.optString(i);
            // Flag 33 is SPAN_EXCLUSIVE_EXCLUSIVE, so text inserted at either edge is not bolded.
            spannable.setSpan(new TypefaceSpan("", medium), infoString.indexOf(s), infoString.indexOf(s) + s.length(), 33);
        }
        // Used when the server sends no color_1. The string is parsed by Color.parseColor once per
        // entry.
        String color_1 = certInfo.optString("color_1", "#c20049");
        arr = certInfo.optJSONArray("color_1_arr");
        for (i = 0; i < arr.length(); i++) {
            String s = arr.optString(i);
            // Flag 34 is SPAN_EXCLUSIVE_INCLUSIVE, so the color would extend over text inserted at
            // the span's end.
            spannable.setSpan(new ForegroundColorSpan(Color.parseColor(color_1)), infoString.indexOf(s), infoString.indexOf(s) + s.length(), 34);
        }
        descriptionView.setText(spannable);
    }

    public void loadCertStatus() {
        // AppConstants.userNo is passed for both user arguments.
        Call<JsonObject> call = ApiClient.getInstance().create(ApiService.class).getMyProfileCert("getMyProfile_Cert", AppConstants.userNo, AppConstants.userNo);
        showLoading();
        // Both outcomes call restartDismissTimer after the superclass handler, so the timer
        // restarts whether or not the request succeeds.
        call.enqueue(new ApiCallback(activity, "getMyProfile_Cert") {
            @Override
            public void onFailure(Call call, Throwable t) {
                super.onFailure(call, t);
                CertificateFragment.this.restartDismissTimer();
            }

            @Override
            public void onSuccess(JSONObject response) {
                super.onSuccess(response);
                CertificateFragment.this.restartDismissTimer();
                try {
                    // getBoolean throws when a key is missing or not boolean, which aborts the
                    // rest of the block. For example, if is_job_cert is absent, isSingleCert is
                    // already updated, but isJobCert, isAcademicCert and all three badges keep
                    // their previous state.
                    AppConstants.isSingleCert = response.getBoolean("is_single_cert");
                    AppConstants.isJobCert = response.getBoolean("is_job_cert");
                    AppConstants.isAcademicCert = response.getBoolean("is_academic_cert");
                    // GONE rather than INVISIBLE, so a badge that is not earned takes no layout
                    // space.
                    if (AppConstants.isSingleCert) {
                        certBadges[0].setVisibility(View.VISIBLE);
                    } else {
                        certBadges[0].setVisibility(View.GONE);
                    }
                    if (AppConstants.isJobCert) {
                        certBadges[1].setVisibility(View.VISIBLE);
                    } else {
                        certBadges[1].setVisibility(View.GONE);
                    }
                    if (AppConstants.isAcademicCert) {
                        certBadges[2].setVisibility(View.VISIBLE);
                    } else {
                        certBadges[2].setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        // Inflated without attaching, because the container adds the returned view itself.
        View res = inflater.inflate(R.layout.fragment_certificate, container, false);
        super.bindViews(res, inflater, container);
        super.setTitle(getString(R.string.profile_cert_button));
        super.setLeftButton(true, R.drawable.nav_back);
        // Channel 31 feeds the description and channel 70 the high-school gate. Both are observed
        // with the owner from getViewLifecycleOwner().
        EventHub.channel(31).observe(getViewLifecycleOwner(), result -> CertificateFragment.this.onCertInfoLoaded(result));
        EventHub.channel(70).observe(getViewLifecycleOwner(), result -> CertificateFragment.this.onNotAllowedCertLoaded(result));
        return res;
    }

    @Override
    public void onViewBound(View v) {
        this.certBadges[0] = (TextView) v.findViewById(R.id.certificate_badge_single);
        this.certBadges[1] = (TextView) v.findViewById(R.id.certificate_badge_job);
        this.certBadges[2] = (TextView) v.findViewById(R.id.certificate_badge_academic);
        // Started only after the three badges are looked up, since the success callback writes to
        // each of them.
        loadCertStatus();
        v.findViewById(R.id.btn_single_certificate).setOnClickListener(this);
        v.findViewById(R.id.btn_job_certificate).setOnClickListener(this);
        v.findViewById(R.id.btn_academic_certificate).setOnClickListener(this);
        // renderInfoText writes to this view, so it must be set before a channel 31 payload is
        // rendered.
        this.descriptionView = (AnyTextView) v.findViewById(R.id.cert_desc_text);
    }

    @Override
    public void onClick(View v) {
        // Any id other than the three buttons is ignored.
        switch (v.getId()) {
            case R.id.btn_academic_certificate /*R.id.btn_academic_certificate*/:
                onAcademicCertClick();
                return;
            case R.id.btn_job_certificate /*R.id.btn_job_certificate*/:
                onJobCertClick();
                return;
            case R.id.btn_single_certificate /*R.id.btn_single_certificate*/:
                onSingleCertClick();
                return;
            default:
                return;
        }
    }

    @Override
    public void onFragmentResumed() {
        super.onFragmentResumed();
        // Re-applies the title on every resume, not only when the view is created.
        super.setTitle(getString(R.string.profile_cert_button));
    }
}
