/*
 * Screen fragment where the user writes a question of up to 800 characters, picks one of two tabs,
 * attaches up to five photos and submits them as one multipart request. After binding views in
 * onViewBound it loads an FAQ quick list from the server and, only when that succeeds, a list of
 * couple review items. Photos arrive through the PhotoPicker callback onImageReady, which appends
 * to four parallel arrays (files, bitmaps, image views, frames) indexed 0 to photoCount-1;
 * removePhoto shifts later entries down so those slots stay packed. Submitting validates the
 * input, asks for confirmation, recompresses each photo file in place and uploads, then resets all
 * state and opens another page through openProposalTab.
 */
package app.profile;

import app.util.AppConfig;
import app.util.AppConstants;
import app.util.ClickableColorSpan;
import app.util.DialogHelper;
import app.util.DisplayUtil;
import app.util.JsonUtil;
import app.util.LinkMovementHandler;
import app.util.Logger;
import app.util.PhotoPicker;
import app.util.ResponseParser;
import app.util.StringUtil;
import app.util.TextUtil;

import app.callback.DialogClickListener;

import retrofit2.Call;

import app.text.TypefaceSpan;

import com.afollestad.materialdialogs.MaterialDialog;

import app.api.ApiCallback;
import app.api.ApiClient;
import app.api.ApiService;

import app.view.CoupleReviewItemView;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.peldavio.someday.R;
import com.peldavio.someday.activity.RenviLinContainer;
import com.peldavio.someday.activity.MainActivity;
import com.peldavio.someday.widget.AnyTextView;

import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 궁금한 점 입력 및 수신함
 */
public class AskProposalFragment extends BaseFragment implements View.OnClickListener, PhotoPicker.ImagePickerCallback {
    /**
     * Two option tabs whose selected state decides the type flag sent with the question: 0 when
     * the first tab is selected, 1 otherwise.
     */
    private TextView tabFirst, tabSecond, notificationText;

    private EditText contentEditText;
    private ScrollView scrollView;
    /**
     * Containers filled at runtime: quickListContainer receives FAQ rows and renviLinContainer
     * receives review item views; faqContainer starts hidden and becomes visible only when the FAQ
     * list is non-empty.
     */
    private LinearLayout faqContainer = null, quickListContainer = null, renviLinContainer;
    private LinearLayout optionContainer = null;
    private TextView renviLinText;
    private ImageButton renviLinButton;

    /**
     * Parallel per-slot photo state, sized 5 in the constructor; slots 0 to photoCount-1 hold the
     * chosen photos in pick order and later slots are null.
     */
    private File[] photoFiles;
    private ImageView[] photoViews;
    private View[] photoFrames;

    private Bitmap[] photoBitmaps;
    /**
     * Number of filled photo slots, from 0 to 5; the next picked image goes into slot photoCount.
     */
    private int photoCount = 0;

    /**
     * Slot to delete, written by confirmRemovePhoto just before it calls removePhoto, which reads
     * it.
     */
    private int removeIndex = 0;

    /**
     * Thumbnail view ids, paired with the frame ids below; index i in both arrays matches slot i
     * of the photo arrays.
     */
    private int[] photoViewIds = new int[]{
            R.id.iv_photo01, R.id.iv_photo02, R.id.iv_photo03, R.id.iv_photo04, R.id.iv_photo05
    };

    private int[] photoFrameIds = new int[]{
            R.id.ll_photo_01, R.id.ll_photo_02, R.id.ll_photo_03, R.id.ll_photo_04, R.id.ll_photo_05
    };

    /**
     * Allocates the five-slot arrays only; the view slots are filled in onViewBound.
     */
    public AskProposalFragment() {
        photoViews = new ImageView[5];
        photoFrames = new View[5];
        photoBitmaps = new Bitmap[5];
        photoFiles = new File[5];
    }

    /**
     * Stores the caller's arguments and records fromId as screenIndex, which is passed on as
     * "from" whenever this screen opens another page.
     */
    public static AskProposalFragment newInstance(int fromId, Bundle params) {
        AskProposalFragment fragment = new AskProposalFragment();
        fragment.setArguments(params);
        fragment.screenIndex = fromId;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.screenName = "AskProposalFrag";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container
            , Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_ask_proposal, container, false);
        super.bindViews(view, inflater, container);

        super.setTitle(getString(R.string.title_ask_proposal));
        super.setLeftButton(true, R.drawable.btn_back);
        super.setOverlayVisible(true);

        // Pan mode keeps the keyboard from resizing the layout; onFragmentResumed sets it again
        // because the mode belongs to the whole window.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        // When the config flag is on, adds 50dp of bottom padding to the bottom area, converted to
        // pixels for the current screen density.
        if( AppConfig.useBottomPadding ) {
            View rest = view.findViewById(R.id.rl_ask_bottom);
            rest.setPadding(0, 0, 0, DisplayUtil.dpToPx(activity, 50));
        }

        return view;
    }

    // << override methods
    @Override
    public void onViewBound(View view) {
        // Turns the FAQ phrase inside the guide message into a link: a clickable colour span plus
        // a bold typeface span over the same range, with a movement method so the span receives
        // taps.
        TextView profileSettingText = (TextView) view.findViewById(R.id.tv_faq_guide);
        profileSettingText.setMovementMethod(new LinkMovementHandler());

        ClickableColorSpan spanClick = new ClickableColorSpan(0xFFC20049, 0xFFC20049, 0xFFC20049) {
            @Override
            public void onClick(View widget) {
                Bundle params = new Bundle();
                params.putInt("from", screenIndex);
                ((MainActivity) getActivity()).openPage(38, params);
            }
        };

        String tmp = getString(R.string.msg_faq_guide);
        SpannableStringBuilder builder = new SpannableStringBuilder(tmp);
        // start and end locate the first occurrence of the phrase in the resource text; indexOf
        // returns -1 when it is absent, which makes setSpan throw, so the resource must contain
        // the phrase. Example: if the phrase starts at index 10, the 8-character phrase is spanned
        // from 10 to 18.
        int start = tmp.indexOf("자주 묻는 질문");
        int end = tmp.indexOf("자주 묻는 질문") + "자주 묻는 질문".length();
        builder.setSpan(spanClick, start, end, 0);

        // Loaded once here and reused for the notification text spans below.
        Typeface effectTypeface = Typeface.createFromAsset(activity.getAssets(), "font/NotoSansKR-Bold-Hestia.otf");
        builder.setSpan(new TypefaceSpan("", effectTypeface)
                , tmp.indexOf("자주 묻는 질문")
                , tmp.indexOf("자주 묻는 질문") + "자주 묻는 질문".length()
                , Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        profileSettingText.setText(builder);

        // The more link opens the same page as the span tap, with the same from value.
        view.findViewById(R.id.tv_more_faq).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle params = new Bundle();
                params.putInt("from", screenIndex);
                ((MainActivity) getActivity()).openPage(38, params);
            }
        });


        scrollView = (ScrollView) view.findViewById(R.id.sv_scroll);
        faqContainer = (LinearLayout) view.findViewById(R.id.ll_faq);
        quickListContainer = (LinearLayout) view.findViewById(R.id.ll_qlist);
        optionContainer = (LinearLayout) view.findViewById(R.id.ll_options);

        tabFirst = (TextView) view.findViewById(R.id.tv_option01);
        tabSecond = (TextView) view.findViewById(R.id.tv_option02);
        notificationText = (TextView) view.findViewById(R.id.tv_notification);


        // The review summary section stays hidden; only the review list container below is filled.
        LinearLayout couplesReviewSummary = (LinearLayout) view.findViewById(R.id.ll_couple_review_summary);
        couplesReviewSummary.setVisibility(View.GONE);

        renviLinContainer = (LinearLayout) view.findViewById(R.id.ll_couple_review_container);
        renviLinText = (TextView) view.findViewById(R.id.tv_couple_review_text);
        renviLinButton = (ImageButton) view.findViewById(R.id.ibtn_couple_review);

        // fromHtml renders the bold wrapper and the red font colour in the fixed headline.
        renviLinText.setText(Html.fromHtml("<b>현재 썸데이에서 <font color='#ff1d1c'>많은 커플이 잘 연결</font>되고 있습니다!</b>"));
        // Opens a separate activity for the reviews rather than a page inside MainActivity.
        renviLinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, RenviLinContainer.class);
                startActivity(intent);
            }
        });


        // Styles the notification message: the answer-time phrase in red, and the
        // notification-list phrase bold, underlined and dark red; tapping anywhere on the text
        // goes through onClick to openProposalTab.
        String tmp2 = getString(R.string.msg_get_proposal);
        SpannableStringBuilder builder2 = new SpannableStringBuilder(tmp2);
        TextUtil.setTextColorSpan(builder2, tmp2, "24시간 내 답변", "#FF1E1D");
        builder2.setSpan(new TypefaceSpan("", effectTypeface)
                , tmp2.indexOf("알림 리스트")
                , tmp2.indexOf("알림 리스트") + "알림 리스트".length()
                , Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        builder2.setSpan(new UnderlineSpan()
                , tmp2.indexOf("알림 리스트")
                , tmp2.indexOf("알림 리스트") + "알림 리스트".length()
                , Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        TextUtil.setTextColorSpan(builder2, tmp2, "알림 리스트", "#c20049");


        notificationText.setText(builder2);

        // Binds each slot's image view and frame; frames start hidden and tapping one asks whether
        // to remove that slot's photo.
        for (int i = 0; i < photoViewIds.length; i++) {
            photoViews[i] = (ImageView) view.findViewById(photoViewIds[i]);
            photoFrames[i] = view.findViewById(photoFrameIds[i]);
            photoFrames[i].setOnClickListener(this);
            photoFrames[i].setVisibility(View.GONE);
        }

        contentEditText = (EditText) view.findViewById(R.id.et_content);
        // On gaining focus, scrolls the page to 314dp from the top, converted to pixels.
        contentEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                Logger.debug("m_etContent, hasFocus : " + hasFocus);
                if (hasFocus) {
                    scrollView.scrollTo(0
                            , DisplayUtil.dpToPx(activity, 314) * 1);
                }
            }
        });

        // Keeps the 800-character limit by restoring the text captured before each edit.
        contentEditText.addTextChangedListener(new TextWatcher() {
            String previousText;

            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
                // Snapshot taken before every change, so it holds the last text that passed the
                // limit.
                previousText = s.toString();
            }

            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
            }

            @Override
            public void afterTextChanged(final Editable s) {
                // Setting the old text fires this watcher again, but that text is within the
                // limit, so it does not loop. Example: pasting into a 790-character text to reach
                // 805 restores the 790 characters and shows the dialog.
                if (s.length() > 800) {
                    contentEditText.setText(previousText);
                    try {
                        // Puts the cursor one before the end; for an empty previous text this is
                        // -1, and the catch absorbs the resulting exception.
                        contentEditText.setSelection(previousText.length() - 1);
                    } catch (IndexOutOfBoundsException e) {
                    }

                    new AlertDialog.Builder(getActivity()).setCancelable(false)
                            .setMessage(R.string.not_more_800_text_msg)
                            .setPositiveButton(R.string.resend_ok_btn, null).show();
                }
            }
        });

        // Tabs, photo add, submit and the five add-photo cells all route through onClick below.
        view.findViewById(R.id.ll_proposal_second).setOnClickListener(this);
        view.findViewById(R.id.ll_proposal_first).setOnClickListener(this);

        view.findViewById(R.id.btn_photo_plus).setOnClickListener(this);
        view.findViewById(R.id.btn_submit).setOnClickListener(this);

        view.findViewById(R.id.ll_add_photo_03).setOnClickListener(this);
        view.findViewById(R.id.ll_add_photo_05).setOnClickListener(this);
        view.findViewById(R.id.ll_add_photo_02).setOnClickListener(this);
        view.findViewById(R.id.ll_add_photo_01).setOnClickListener(this);
        view.findViewById(R.id.ll_add_photo_04).setOnClickListener(this);

        notificationText.setOnClickListener(this);


        // FAQ & Quick list 비활성화
        faqContainer.setVisibility(View.GONE);

        // FAQ quick list load
        loadFaqQuickList();
    }
    // >>

    // << custom methods
    private void loadFaqQuickList() {
        // Requests the FAQ quick list for the current user with a loading indicator; both outcomes
        // call restartDismissTimer, and only success goes on to loadCoupleReviews, so a failed
        // request leaves the review list empty.
        ApiService api = ApiClient.getInstance().create(ApiService.class);
        Call<JsonObject> call = api.getFaqQuickList(
                        "getFaqQuickList", AppConstants.userNo);

        showLoading();
        call.enqueue(new ApiCallback(app, "getFaqQuickList") {
            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                super.onFailure(call, t);

                restartDismissTimer();
            }

            @Override
            public void onSuccess(JSONObject data) {
                super.onSuccess(data);

                restartDismissTimer();

                // Each item becomes a tappable bullet row; an empty or absent list keeps the FAQ
                // section hidden.
                JSONArray listDatas = JsonUtil.getArray(data, "list_datas");
                if (listDatas != null && listDatas.length() > 0) {
                    faqContainer.setVisibility(View.VISIBLE);

                    for (int i = 0; i < listDatas.length(); i++) {
                        JSONObject item = JsonUtil.getObject(listDatas, i);
                        int no = JsonUtil.getInt(item, "no");
                        // Optional per-item colour string; an empty value falls back to dark grey.
                        String titleColor = JsonUtil.getStringOrDefault(item, "title_color_01", "");

                        AnyTextView tv = new AnyTextView(getContext());
                        tv.setText("· " + JsonUtil.getString(item, "title"));

                        // Every row except the last gets 60px of bottom spacing. Example: with 3
                        // items, rows 0 and 1 are padded and row 2 is not.
                        if (i < listDatas.length() - 1) {
                            int px = 60;
                            tv.setPadding(0, 0, 0, px);
                        }

                        if (StringUtil.isEmpty(titleColor)) {
                            tv.setTextColor(Color.parseColor("#3d3d3d"));
                        } else {
                            // Color.parseColor throws IllegalArgumentException for a string it
                            // cannot parse, so a server value here must be a valid colour.
                            tv.setTextColor(Color.parseColor(titleColor));
                        }
                        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                        tv.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "font/NotoSansKR-Regular-Hestia.otf"));

                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, -2);
                        tv.setLayoutParams(lp);

                        tv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Bundle params = new Bundle();
                                params.putInt("from", screenIndex);
                                // The item's no goes along under id_need_to_open together with the
                                // from value.
                                params.putInt("id_need_to_open", no);

                                ((MainActivity) getActivity()).openPage(38, params);
                            }
                        });

                        quickListContainer.addView(tv);
                    }
                }

                loadCoupleReviews();
            }
        });
    }

    /**
     * Requests review items only while the container has no children, so calling it again after
     * items were added sends no request.
     */
    private void loadCoupleReviews() {
        if (renviLinContainer != null) {
            if (renviLinContainer.getChildCount() <= 0) {
                ApiService api = ApiClient.getInstance().create(ApiService.class);
                api.getRenviLin("getRenviLin",
                                AppConstants.userNo, "Y", 0, 0, 0)
                        .enqueue(new ApiCallback(app, "getRenviLin") {
                            @Override
                            public void onSuccess(JSONObject data) {
                                super.onSuccess(data);

                                // Checked again because the response arrives asynchronously, after
                                // the view fields may have changed.
                                if (renviLinContainer == null) {
                                    return;
                                }

                                JSONArray list = JsonUtil.getArray(data, "list");
                                // Each item is bound into its own CoupleReviewItemView and
                                // appended in server order.
                                for (int i = 0; i < list.length(); i++) {
                                    JSONObject item = JsonUtil.getObject(list, i);

                                    CoupleReviewItemView view = new CoupleReviewItemView(getContext());
                                    view.bind(app, item);
                                    renviLinContainer.addView(view);
                                }
                            }
                        });
            }
        }
    }

    /**
     * Gives the first tab the filled style and the second the outline style, then clears the
     * input; it returns early when already selected, so a repeated tap does not wipe the text.
     */
    private void selectFirstTab() {
        if (tabFirst.isSelected()) return;

        tabFirst.setSelected(true);
        tabFirst.setBackgroundColor(Color.parseColor("#41beff"));
        tabFirst.setTextColor(Color.WHITE);
        tabSecond.setSelected(false);
        tabSecond.setBackgroundResource(R.drawable.selector_btn_white_line);
        tabSecond.setTextColor(Color.parseColor("#41beff"));

        contentEditText.setText("");
    }

    /**
     * Mirror of selectFirstTab for the second tab, also clearing the input.
     */
    private void selectSecondTab() {
        if (tabSecond.isSelected()) return;

        tabFirst.setSelected(false);
        tabFirst.setBackgroundResource(R.drawable.selector_btn_white_line);
        tabFirst.setTextColor(Color.parseColor("#41beff"));

        tabSecond.setSelected(true);
        tabSecond.setBackgroundColor(Color.parseColor("#41beff"));
        tabSecond.setTextColor(Color.WHITE);

        contentEditText.setText("");
    }

    /**
     * Blocks a sixth photo with a dialog when the photo area is visible and five slots are filled;
     * otherwise opens the shared PhotoPicker, whose result returns through onActivityResult and
     * then onImageReady.
     */
    private void addPhoto() {

        View photoArea = rootView.findViewById(R.id.ll_photo_00);
        if( photoArea.getVisibility() == View.VISIBLE && photoCount == 5) {
            new AlertDialog.Builder(getActivity()).setCancelable(false)
                    .setMessage(R.string.msg_add_photo_cnt_5)
                    .setPositiveButton(R.string.resend_ok_btn, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                        }
                    })
                    .show();
            return;
        }

        PhotoPicker picker = PhotoPicker.getInstance();
        picker.attach(this, activity);
        picker.showPicker(false, 0);
    }

    /**
     * Checks run in order: forbidden characters first, where the dialog's listener puts a stripped
     * copy into the input without submitting; then a minimum length of 3 after trimming; then a
     * confirmation dialog whose OK uploads the activity log and submits.
     */
    private void validateAndSubmit() {
        final String input = contentEditText.getText().toString().trim();

        if (StringUtil.hasForbiddenChars(input)) {
            DialogHelper helper = new DialogHelper();
            helper.setButtonListener(new DialogClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    String re_content = StringUtil.removeForbiddenChars(input);

                    Log.i("SomeDay", "re_content : " + re_content);

                    contentEditText.setText(re_content);
                }
            });
            helper.showAlert(getContext(), getString(R.string.msg_invalid_input));
            return;
        }

        // condition
        if (input.length() <= 2) {
            // Input of 2 or fewer characters after trimming, such as "hi", shows this toast and
            // stops; "abc" passes.
            TextUtil.showToast(getActivity(), R.string.none_ask_text_msg);
            return;
        }

        android.app.AlertDialog.Builder dialog = new android.app.AlertDialog.Builder(getActivity());
        dialog.setMessage(R.string.save_proposal_content_msg);

        // When Logger.isDebug is set, an extra button uploads the activity log without submitting.
        if (Logger.isDebug) {
            dialog.setNeutralButton("upload log only", (dialog1, which) -> uploadLogOnly(dialog1, which));
        }

        dialog.setPositiveButton(R.string.resend_ok_btn, (dialog1, which1) -> sendLogAndSubmit(dialog1, which1))
                .setNegativeButton(R.string.cancel_btn, null)
                .setCancelable(false)
                .create();

        // show() builds and displays the dialog itself; the earlier create() result is not kept.
        dialog.show();
    }

    /**
     * A failed log upload, including a failed cast to MainActivity, is printed and ignored, so
     * submission still goes ahead.
     */
    private void sendLogAndSubmit(DialogInterface dialog1, int which1) {
        try {
            ((MainActivity) activity).uploadUserActivity();
        } catch (Exception e) {
            e.printStackTrace();
        }

        submitProposal();
    }

    /**
     * Same log upload as sendLogAndSubmit, without submitting.
     */
    private void uploadLogOnly(DialogInterface dialog1, int which1) {
        try {
            ((MainActivity) activity).uploadUserActivity();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens another page with tab set to 1 and this screen's from value; used by the notification
     * text and after a successful submit.
     */
    private void openProposalTab() {
        Bundle params = new Bundle();
        params.putInt("from", screenIndex);
        params.putInt("tab", 1);

        ((MainActivity) getActivity()).openPage(41, params);
    }

    /**
     * Asks only when the slot holds a file that exists, so tapping an empty slot does nothing. On
     * OK it stores the index for removePhoto and hides the whole photo area once no photos remain.
     */
    private void confirmRemovePhoto(final int index) {
        File file = photoFiles[index];
        if (file == null || !file.exists())
            return;

        new AlertDialog.Builder(getActivity()).setCancelable(false)
                .setMessage(R.string.confirm_remove_photo_msg)
                .setPositiveButton(R.string.resend_ok_btn, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        removeIndex = index;
                        removePhoto();

                        View photoArea = rootView.findViewById(R.id.ll_photo_00);
                        if( photoCount == 0) {
                            photoArea.setVisibility(View.GONE);
                        }
                    }
                })
                .setNegativeButton(R.string.cancel_btn, null)
                .show();
    }

    /**
     * Clears slot removeIndex and recycles its bitmap, shifts each later slot down by one, then
     * hides the last visible frame. Example: with photoCount 3 and removeIndex 0, slot 1 moves to
     * 0, slot 2 moves to 1, frame 2 is hidden and photoCount becomes 2.
     */
    public void removePhoto() {
        photoViews[removeIndex].setImageBitmap(null);
        photoFiles[removeIndex] = null;

        if (photoBitmaps[removeIndex] != null) {
            photoBitmaps[removeIndex].recycle();
        }
        photoBitmaps[removeIndex] = null;

        for (int i = removeIndex; i < photoCount; i++) {
            // Stops at the last filled slot because it has no successor to copy from.
            if (i == photoCount - 1)
                break;

            photoFiles[i] = photoFiles[i + 1];
            photoBitmaps[i] = photoBitmaps[i + 1];

            // The source slot is emptied right after copying, so after the loop the old last slot
            // holds nothing.
            photoFiles[i + 1] = null;
            photoBitmaps[i + 1] = null;

            photoViews[i + 1].setImageBitmap(null);

            photoViews[i].setImageBitmap(photoBitmaps[i]);
        }

        photoFrames[photoCount - 1].setVisibility(View.GONE);
        photoCount -= 1;
    }

    /**
     * For an empty slot it opens the picker; for a slot holding a non-empty file it gathers the
     * paths of all filled slots and opens another page with them, the tapped index and a fixed
     * from value of 39.
     */
    private void openPhotoEditor(int index) {
        File photo_file = photoFiles[index];
        if (photo_file == null || !photo_file.exists()) {
            addPhoto();
        }

        Log.i("SomeDay", "m_uploadImageFile.length = " + photoFiles.length);
        if( photoFiles[index] != null ) {
            if( photoFiles[index].length() > 0 ) {
                // open photo editor
                ArrayList<String> paths = new ArrayList();
                // Walks only slots 0 to photoCount-1, which hold files under the packing rule kept
                // by onImageReady and removePhoto.
                for( int i = 0; i < photoCount; i++ ) {
                    if( !TextUtils.isEmpty(photoFiles[i].getPath()) ) {
                        paths.add(photoFiles[i].getPath());
                        Log.i("SomeDay", "m_uploadImageFile[" + i + "].getPath()" + photoFiles[i].getPath());
                    }
                }

                Bundle params = new Bundle();
                params.putInt("from", 39);
                params.putString("is_can_charm", "N");
                params.putStringArrayList("photo_paths", paths);
                params.putInt("index", index);
                ((MainActivity) getActivity()).openPage(42, params);
            }
        }
    }

    /**
     * Chooses a decode sample size from the file size: the target is AppConfig.imageTargetSize but
     * at least 200,000 bytes, and the sample size is the ceiling of sqrt(fileSize / target), since
     * sampling by n cuts the pixel count by about n squared. Example: 1,800,000 bytes against
     * 200,000 gives sqrt(9) = 3; a file at or under the target keeps 1. BitmapFactory may round
     * the value down to a power of two.
     */
    private BitmapFactory.Options computeSampleOptions(long fileSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;

        int target_size = AppConfig.imageTargetSize;
        if (target_size < 200 * 1000)
            target_size = 200 * 1000;

        if (fileSize > target_size) {
            double width_sqrt = Math.sqrt(fileSize * 1.0 / target_size);
            options.inSampleSize = (int) (Math.ceil(width_sqrt));
        }
        Logger.verbose("size, target_size " + fileSize + ", " + target_size + ", options.inSampleSize :" + options.inSampleSize);
        return options;
    }

    /**
     * Builds up to five multipart parts from the filled slots, stopping at the first missing file,
     * then posts the trimmed text, the tab flag and a fixed "N" field.
     */
    private void submitProposal() {
        final String content = contentEditText.getText().toString().trim();

        MultipartBody.Part[] photoParts = {null, null, null, null, null};
        for (int i = 0; i < photoCount; i++) {
            if( photoFiles[i] == null || !photoFiles[i].exists()) {
                break;
            }

            {
                try {
                    // Each file is decoded with the sample size and written back to the same path
                    // as JPEG at quality 100, so the upload sends the downscaled image and the
                    // file's earlier content is replaced.
                    BitmapFactory.Options opt = computeSampleOptions(photoFiles[i].length());
                    Bitmap image = BitmapFactory.decodeFile(photoFiles[i].getAbsolutePath(), opt);
                    try (FileOutputStream fos = new FileOutputStream(photoFiles[i].getAbsolutePath())) {
                        image.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    }

                } catch (FileNotFoundException e) {
                    DebugLog.log("exception", "job cert photo file not found");
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // Part names are 1-based: slot 0 is sent as photo1.
            photoParts[i] = MultipartBody.Part.createFormData("photo" + (i + 1)
                    , photoFiles[i].getName()
                    , RequestBody.create(MediaType.parse("multipart/form-data"), photoFiles[i]));
        }

        ApiService api = ApiClient.getInstance().create(ApiService.class);
        // The type flag is 0 only when the first tab is selected, so with neither tab selected it
        // is 1; unfilled slots are passed as null parts.
        Call<JsonObject> call = api.askProposal(AppConstants.userNo
                , !tabFirst.isSelected() ? 1 : 0
                , RequestBody.create(MediaType.parse("text/plain"), content)
                , photoParts[0], photoParts[1], photoParts[2], photoParts[3], photoParts[4]
                , RequestBody.create(MediaType.parse("text/plain"), "N"));

        showLoading();
        call.enqueue(new ApiCallback(activity, "askProposal") {
            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                super.onFailure(call, t);

                restartDismissTimer();
            }

            @Override
            public void onSuccess(JSONObject data) {
                super.onSuccess(data);
                restartDismissTimer();
                // The dialog shows result_msg from the parsed response data; if reading it throws,
                // the message stays empty.
                ResponseParser.LifeResult lifeResult = ResponseParser.parse(data);

                String message = "";
                try {
                    message = lifeResult.data.getString("result_msg");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                new android.app.AlertDialog.Builder(getActivity())
                        .setMessage(message)
                        .setCancelable(false)
                        .setPositiveButton(R.string.resend_ok_btn, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // On OK the screen returns to its starting state: first tab
                                // selected, text cleared, all five slots emptied with bitmaps
                                // recycled, photo area hidden, then openProposalTab opens the next
                                // page.
                                tabSecond.setSelected(false);
                                tabSecond.setBackgroundResource(R.drawable.selector_btn_white_line);
                                tabSecond.setTextColor(Color.parseColor("#41beff"));
                                tabFirst.setSelected(true);
                                tabFirst.setBackgroundColor(Color.parseColor("#41beff"));
                                tabFirst.setTextColor(Color.WHITE);
                                contentEditText.setText("");

                                for( int n = 0; n < 5; n++ ) {
                                    photoViews[n] = (ImageView) rootView.findViewById(photoViewIds[n]);
                                    photoFrames[n] = rootView.findViewById(photoFrameIds[n]);

                                    // clear selected photos
                                    photoViews[n].setImageBitmap(null);
                                    photoFiles[n] = null;

                                    if (photoBitmaps[n] != null) {
                                        photoBitmaps[n].recycle();
                                    }
                                    photoBitmaps[n] = null;

                                    photoFrames[n].setVisibility(View.GONE);
                                }

                                photoCount = 0;

                                View photoArea = rootView.findViewById(R.id.ll_photo_00);
                                photoArea.setVisibility(View.GONE);

                                openProposalTab();
                            }
                        })
                        .show();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful results are handled. Request code 2 without a data URI shows an error
        // dialog, yet is still passed on to the picker like code 69.
        if (resultCode == Activity.RESULT_OK) {
            // gallery result without image data
            if (requestCode == 2 && data.getData() == null) {
                MaterialDialog.Builder dialogBuilder = new MaterialDialog.Builder(activity);
                dialogBuilder.contentColor(ContextCompat.getColor(activity, R.color.black))
                        .content("사진을 가져오는 동안 오류가 발생하였습니다. 앱을 재시작 후에 다시 시도해주세요.")
                        .positiveText(R.string.resend_ok_btn).show();
            }

            if (requestCode == 69
                    || requestCode == 2) {
                PhotoPicker picker = PhotoPicker.getInstance();
                picker.attach(this, activity);
                picker.setHandlingResult(true);
                picker.handleActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onImageReady(Bitmap bitmap, File photoFile) {
        // A null bitmap or file clears slot photoCount without advancing the count; otherwise the
        // image fills that slot, shows its frame and the photo area, and photoCount grows by one.
        if( bitmap == null || photoFile == null ) {
            photoViews[photoCount].setImageBitmap(null);
            photoFiles[photoCount] = null;

            if (photoBitmaps[photoCount] != null) {
                photoBitmaps[photoCount].recycle();
            }
            photoBitmaps[photoCount] = null;

            photoFrames[photoCount].setVisibility(View.GONE);
        }
        else {
            View photoArea = rootView.findViewById(R.id.ll_photo_00);
            photoArea.setVisibility(View.VISIBLE);

            photoViews[photoCount].setImageBitmap(bitmap);
            photoFiles[photoCount] = photoFile;

            // Recycles any bitmap still held in the slot before replacing it.
            if (photoBitmaps[photoCount] != null) {
                photoBitmaps[photoCount].recycle();
            }
            photoBitmaps[photoCount] = bitmap;

            photoFrames[photoCount].setVisibility(View.VISIBLE);

            photoCount += 1;
        }
    }

    @Override
    public void onImageError(int index) {
    }

    /**
     * Restores the title, back button, overlay and pan mode each time the fragment resumes; the
     * null checks skip the activity calls when no activity is set.
     */
    @Override
    public void onFragmentResumed() {
        super.onFragmentResumed();

        if( activity != null ) {
            super.setTitle(activity.getString(R.string.title_ask_proposal));
        }
        super.setLeftButton(true, R.drawable.btn_back);
        super.setOverlayVisible(true);

        if( activity != null ) {
            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }
    }

    /**
     * Routes taps: photo frames (ll_photo_*) ask to remove slots 0 to 4, add-photo cells
     * (ll_add_photo_*) open the page or picker for slots 0 to 4, and the rest handle tabs, submit,
     * photo add and the notification text.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_proposal_first:
                selectFirstTab();
                break;
            case R.id.ll_proposal_second:
                selectSecondTab();
                break;
            case R.id.tv_notification:
                openProposalTab();
                break;
            case R.id.btn_photo_plus:
                addPhoto();
                break;
            case R.id.btn_submit:
                validateAndSubmit();
                break;


            case R.id.ll_photo_01:
                confirmRemovePhoto(0);
                break;
            case R.id.ll_photo_02:
                confirmRemovePhoto(1);
                break;
            case R.id.ll_photo_03:
                confirmRemovePhoto(2);
                break;
            case R.id.ll_photo_04:
                confirmRemovePhoto(3);
                break;

            case R.id.ll_photo_05:
                confirmRemovePhoto(4);
                break;

            case R.id.ll_add_photo_01:
                openPhotoEditor(0);
                break;
            case R.id.ll_add_photo_02:
                openPhotoEditor(1);
                break;
            case R.id.ll_add_photo_03:
                openPhotoEditor(2);
                break;
            case R.id.ll_add_photo_04:
                openPhotoEditor(3);
                break;
            case R.id.ll_add_photo_05:
                openPhotoEditor(4);
                break;
        }
    }
}
