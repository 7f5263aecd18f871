/*
 * Shows a friend-invite screen: an invite text carrying the user's referral code and heart count,
 * a title built from a heart message held by MainActivity, buttons to open another invite page,
 * share through the Kakao share SDK or open the store page, and an optional support banner driven
 * by AppConfig.csConfig. onViewBound wires the views, renders what is already loaded and fires
 * requestInviteMessage. Its response stores a server template and message type in fields that
 * updateHeartViews and buildInviteText read. buildInviteText writes inviteMessage, which
 * sendKakaoTemplate sends, so the text must be built before sharing.
 */
package app.profile;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.peldavio.someday.R;
import com.peldavio.someday.activity.MainActivity;
import com.peldavio.someday.widget.AnyTextView;
import com.kakao.sdk.share.model.SharingResult;
import com.kakao.sdk.template.model.Link;
import com.kakao.sdk.template.model.TextTemplate;

import org.json.JSONArray;
import org.json.JSONObject;

import app.api.ApiCallback;
import app.api.ApiClient;
import app.api.ApiService;
import kotlin.Unit;
import retrofit2.Call;
import com.kakao.sdk.share.ShareClient;
import app.util.AppConfig;
import app.util.AppConstants;
import app.util.DisplayUtil;
import app.util.JsonUtil;
import app.util.Logger;
import app.util.StringUtil;
import app.util.TextUtil;
import com.google.gson.JsonObject;

public class InviteFragment extends BaseFragment implements View.OnClickListener {

    TextView messageView, titleView, storeLinkView;
    /**
     * Copy of MainActivity.heartMessages[6]; null until the activity has loaded it, and while null
     * updateHeartViews leaves every view untouched.
     */
    String heartMessage;
    /**
     * Last text produced by buildInviteText; empty until then, and this is what the share template
     * sends.
     */
    String inviteMessage = "";
    /**
     * Server template from getInviteMessage; when non-blank it overrides every other invite text.
     */
    private String designatedMessage = "";
    /**
     * Server message type; -1 until the response arrives, and only the value 3 changes the title
     * layout.
     */
    private int messageType = -1;

    private void requestInviteMessage() {

        // Loads the server's invite template and message type for the current user; the loading
        // indicator is shown just before the call is queued.
        Call<JsonObject> call = ApiClient.getInstance().create(ApiService.class)
                .callAction("getInviteMessage", AppConstants.userNo);

        this.showLoading();

        call.enqueue(new ApiCallback(this.app, "getInviteMessage") {
            @Override
            public void onSuccess(JSONObject result) {
                super.onSuccess(result);
                restartDismissTimer();

                // Both fields are set before updateHeartViews so the redraw uses the server
                // template and type.
                messageType = JsonUtil.getInt(result, "invite_message_type");
                designatedMessage = JsonUtil.getString(result, "invite_message");

                updateHeartViews();

                // Auto-share waits until this point so the shared text already carries the server
                // template. inviteMessage is built here directly, because updateHeartViews
                // calls buildInviteText only when heartMessage is non-null.
                if (getArguments() != null && getArguments().getBoolean("press_kakao", false)) {
                    buildInviteText();
                    shareViaKakao();
                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                super.onFailure(call, t);
                restartDismissTimer();
            }
        });
    }

    /**
     * screenIndex is set on the instance, while the bundle becomes the fragment arguments that
     * buildInviteText and the success callback read (designated_message, press_kakao).
     */
    public static InviteFragment newInstance(int pageIndex, Bundle bundle) {
        InviteFragment frag = new InviteFragment();
        frag.setArguments(bundle);
        frag.screenIndex = pageIndex;

        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.invite_view2, container, false);
        super.bindViews(v, inflater, container);

        // When AppConfig.needsPadding is set, the content gets 50 dp of bottom padding, converted
        // to pixels for this screen's density.
        if (AppConfig.needsPadding) {
            View containerView = v.findViewById(R.id.contentLayout);
            containerView.setPadding(0, 0, 0, DisplayUtil.dpToPx(activity, 50.0f));
        }

        // The banner container is shown or hidden from AppConfig.csConfig once per view creation.
        bindCsBanner((LinearLayout) v.findViewById(R.id.linear_cs_banner));

        return v;
    }

    @Override
    public void onStart() {
        super.onStart();

        // The same header setup is repeated in onFragmentResumed, which also makes the overlay
        // visible.
        super.setTitle(getString(R.string.header_friend_invite));
        super.setLeftButton(true, R.drawable.ic_back_btn);
        super.setHeader(false, 0, false, "");
    }

    /**
     * Builds the text in three tiers, each later one replacing the earlier: a fixed default with
     * the heart count and referral code, then a designated_message argument with _heart_ and
     * _code_ filled in, then the server template with [CODE] and [HEART_COUNT] filled in. A
     * missing referral code becomes a fixed placeholder in every tier. E.g. server template "Code
     * [CODE], [HEART_COUNT] hearts" with code AB12 and heartCounts[6] "5" gives "Code AB12, 5
     * hearts". The result is also stored in inviteMessage for sharing.
     */
    private String buildInviteText() {
        String text = "소개팅해주고 싶은데, 주변에 해줄 사람은 없고.. 그런데 여기에 괜찮은 사람들이 진짜 많아!" +
                " 가입하면 우리 둘다 하트 " + ((MainActivity) activity).heartCounts[6] +
                "개씩 받을 수 있어! @추천인 코드(가입시 입력) : ";

        if (TextUtils.isEmpty(AppConstants.recomCode)) {
            text += "추천인코드_정보없음";
        } else {
            text += AppConstants.recomCode;
        }

        if (getArguments() != null && !StringUtil.isBlank(getArguments().getString("designated_message"))) {
            // A designated argument message hides the store link for the life of this view.
            storeLinkView.setVisibility(View.GONE);
            text = getArguments().getString("designated_message");

            if (text != null) {
                // replaceAll reads its first argument as a regular expression; these placeholders
                // contain no special characters, so they match literally.
                text = text.replaceAll("_heart_", ((MainActivity) activity).heartCounts[6]);
                text = text.replaceAll("_code_", TextUtils.isEmpty(AppConstants.recomCode)
                        ? "추천인코드_정보없음" : AppConstants.recomCode);
            }
        }

        // a message template from the server takes precedence
        if (!StringUtil.isBlank(designatedMessage)) {
            // replace is literal, so the square brackets in the placeholders need no escaping.
            text = designatedMessage.replace("[CODE]", TextUtils.isEmpty(AppConstants.recomCode)
                    ? "추천인코드_정보없음" : AppConstants.recomCode)
                    .replace("[HEART_COUNT]", ((MainActivity) activity).heartCounts[6]);
        }

        inviteMessage = text;

        return text;
    }

    /**
     * Callback for shareDefault: on success it launches the intent the SDK returns; on an error or
     * a null result it does nothing. It returns null to satisfy the Kotlin Unit result type the
     * callback signature requires.
     */
    private Unit handleShareResult(SharingResult linkResult, Throwable error) {
        if (error == null && linkResult != null) {
            activity.startActivity(linkResult.getIntent());
        }

        return null;
    }

    private void openStorePage() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (Logger.isPlayStore) {
            intent.setData(Uri.parse("market://details?id=com.peldavio.someday"));
        } else {
            intent.setData(Uri.parse("onestore://common/product/0000758760"));
        }

        startActivity(intent);
    }

    /**
     * Shares only when the SDK reports sharing as available on this device; otherwise a short
     * toast reports that the messenger app is missing.
     */
    private void shareViaKakao() {
        if (ShareClient.getInstance().isKakaoTalkSharingAvailable(activity)) {
            sendKakaoTemplate();
        } else {
            Toast.makeText(this.getContext(), "카카오톡이 설치되어 있지 않습니다.", Toast.LENGTH_SHORT).show();
        }
    }

    private void openInviteScreen() {
        Bundle bundle = new Bundle();
        ((MainActivity) activity).openPage(45, bundle);
    }

    /**
     * Sends inviteMessage as it stands, so before any buildInviteText call it sends the empty
     * initial value. The Play build links to the web store page, other builds to the same URI
     * openStorePage uses, and one URL serves as both the web and mobile-web link.
     */
    private void sendKakaoTemplate() {
        String storeUrl;
        if (Logger.isPlayStore) {
            storeUrl = "https://play.google.com/store/apps/details?id=com.peldavio.someday";
        } else {
            storeUrl = "onestore://common/product/0000758760";
        }

        TextTemplate textTemplate = new TextTemplate(inviteMessage,
                new Link(storeUrl, storeUrl), null, "앱으로 이동");

        ShareClient.getInstance().shareDefault(activity, textTemplate, null,
                (linkResult, error) -> {
                    return handleShareResult(linkResult, error);
                }
        );
    }

    /**
     * Fills the banner from AppConfig.csConfig: optString yields an empty string for absent keys,
     * and the optional bold arrays list substrings to emphasise. When csConfig is null the
     * container is hidden instead, and a null container is tolerated only on that branch.
     */
    private void bindCsBanner(View containerView) {
        JSONObject csConfig = AppConfig.csConfig;
        if (csConfig != null) {
            String text1 = csConfig.optString("text_cs1");
            String text2 = csConfig.optString("text_cs2");
            String btnTitle = csConfig.optString("cs_btn_title");
            String boldColor = csConfig.optString("text_cs1_bold_color");
            JSONArray boldArray1 = csConfig.optJSONArray("text_cs1_bold_arr");
            JSONArray boldArray2 = csConfig.optJSONArray("text_cs2_bold_arr");

            // Every listed substring in the first text gets a bold span plus the configured bold
            // color; the second text gets bold only, without that color.
            SpannableStringBuilder spannable = new SpannableStringBuilder(text1);
            if (boldArray1 != null) {
                for (int i = 0; i < boldArray1.length(); i++) {
                    String substr = boldArray1.optString(i);
                    TextUtil.applyBoldSpan(activity, spannable, text1, substr, TextUtil.defaultBoldColor);
                    TextUtil.applyBoldColor(spannable, text1, substr, boldColor);
                }
            }

            TextView textCsView1 = (AnyTextView) containerView.findViewById(R.id.text_cs_1);
            TextView textCsView2 = (AnyTextView) containerView.findViewById(R.id.text_cs_2);
            TextView btnTitleView = (AnyTextView) containerView.findViewById(R.id.text_btn);
            RelativeLayout csLayout = (RelativeLayout) containerView.findViewById(R.id.banner_cs_layout);

            textCsView1.setText(spannable);

            SpannableStringBuilder spannable2 = new SpannableStringBuilder(text2);
            if (boldArray2 != null) {
                for (int i = 0; i < boldArray2.length(); i++) {
                    String substr = boldArray2.optString(i);
                    TextUtil.applyBoldSpan(activity, spannable2, text2, substr, TextUtil.defaultBoldColor);
                }
            }

            textCsView2.setText(spannable2);
            btnTitleView.setText(btnTitle);

            // The click opens MainActivity page 39 with from=24 and does nothing when the host
            // activity is of another type.
            csLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("from", 24);
                    if(activity instanceof MainActivity) {
                        ((MainActivity) activity).openPage(39, bundle);
                    }
                }
            });

            containerView.setVisibility(View.VISIBLE);
        } else if (containerView != null) {
            containerView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onViewBound(View v) {
        // Returns before any binding if the fragment is no longer attached, so nothing below runs
        // on a detached fragment.
        if (!this.isAdded()) return;

        messageView = v.findViewById(R.id.invite_msg);
        titleView = v.findViewById(R.id.titleView);
        storeLinkView = v.findViewById(R.id.storeLinkView);
        storeLinkView.setOnClickListener(this);

        v.findViewById(R.id.invite_btn).setOnClickListener(this);
        v.findViewById(R.id.kakaobtn).setOnClickListener(this);

        heartMessage = ((MainActivity) getContext()).heartMessages[6];
        // Only one retry is scheduled, 3 seconds later on the main looper; if the message is still
        // null then, the views stay as they are until the server response calls updateHeartViews
        // again.
        if (heartMessage == null) {
            // heart message not loaded yet; retry later
            final Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateHeartViews();
                }
            }, 3000);
        } else {
            updateHeartViews();
        }

        // Runs on every bind whether or not heartMessage is loaded, so the server template can
        // arrive before or after the retry.
        requestInviteMessage();

        // The popup check runs when the count is 0 or a multiple of 3, and those branches leave
        // the count unchanged; other values are incremented, e.g. 4 becomes 5 and 5 becomes 6, and
        // the next bind at 6 triggers the check.
        if (AppConfig.inviteViewCount == 0) {
            app.checkAvailablePopup("myinfo_invite", screenIndex, false, 0, 0, 0);
        } else if (AppConfig.inviteViewCount % 3 == 0) {
            app.checkAvailablePopup("myinfo_invite", screenIndex, false, 0, 0, 0);
        } else {
            AppConfig.inviteViewCount += 1;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.invite_btn) {
            openInviteScreen();
        } else if (id == R.id.kakaobtn) {
            shareViaKakao();
        } else if (id == R.id.storeLinkView) {
            openStorePage();
        }
    }

    private void updateHeartViews() {
        // Re-reads the heart message from the activity on each call, so the delayed retry and the
        // server callback pick up a value loaded after the view was bound.
        MainActivity main = (MainActivity) getContext();
        if (main != null) {
            heartMessage = main.heartMessages[6];
        }

        if (heartMessage != null) {
            // The message is cut at fixed positions: type 3 keeps the first 18 characters and adds
            // a fixed red line; other types show characters 0-18 in the default color, 18-34 in
            // red and the rest in the view's current color. The message must be at least 34
            // characters long or substring throws.
            if (messageType == 3) {
                titleView.setText(heartMessage.substring(0, 18));
                titleView.append(TextUtil.styledText(
                        "\n" + "두 분에게 모두 하트를 드려요!",
                        Typeface.NORMAL, Color.parseColor("#ff1e1d"),
                        (int) titleView.getTextSize()));
            } else {
                titleView.setText(heartMessage.substring(0, 18));
                titleView.append(TextUtil.styledText(
                        heartMessage.substring(18, 34),
                        Typeface.NORMAL, Color.parseColor("#ff1e1d"),
                        (int) titleView.getTextSize()));
                titleView.append(TextUtil.styledText(
                        heartMessage.substring(34, heartMessage.length()),
                        Typeface.NORMAL, titleView.getCurrentTextColor(),
                        (int) titleView.getTextSize()));
            }

            // The whole store link text is rewritten with an underline span on each call.
            final String storeText = storeLinkView.getText().toString();
            SpannableStringBuilder builder = TextUtil.styledText(
                    storeText.substring(0, storeText.length()),
                    Typeface.NORMAL, storeLinkView.getCurrentTextColor(),
                    (int) storeLinkView.getTextSize());
            builder.setSpan(new UnderlineSpan(), 0, storeText.length(), 0);
            storeLinkView.setText(builder);

            messageView.setText(buildInviteText());
        }
    }

    @Override
    public void onFragmentResumed() {
        super.onFragmentResumed();
        super.setTitle(getString(R.string.header_friend_invite));
        super.setLeftButton(true, R.drawable.ic_back_btn);
        super.setHeader(false, 0, false, "");
        super.setOverlayVisible(true);
    }
}
