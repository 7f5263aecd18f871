package app.profile;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import app.image.ImageLoadCallback;
import app.image.Loader;
import app.util.AppConfig;
import app.util.AppConstants;
import app.util.AppPrefs;
import app.util.DisplayUtil;
import app.util.Logger;
import app.util.StringUtil;
import app.util.TextUtil;
import com.peldavio.someday.R;
import com.peldavio.someday.activity.RenviLinContainer;
import com.peldavio.someday.activity.MainActivity;
import com.peldavio.someday.widget.AnyButton;
import com.peldavio.someday.widget.AnyTextView;
import com.squareup.picasso.Picasso;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * Fragment showing the match card list. It also serves as click listener and item action listener.
 */
public class ScheduleFragment extends BaseFragment implements View.OnClickListener, DisplayUtil.ItemActionListener {

    /**
     * Indexed by Calendar.DAY_OF_WEEK - 1. Calendar numbers SUNDAY as 1 through SATURDAY as 7, so
     * the array must start with Sunday. For example, Wednesday (4) maps to index 3.
     */
    final String[] weekdayNames = { "일", "월", "화", "수", "목", "금", "토" };
    private int clickCount = 0;
    private boolean isFirstLoad = true;

    private LinearLayout container3;

    private Loader adapterHolder;
    private AnyTextView bannerTextView;
    private int selectedPosition;
    private AnyTextView subTextView;
    private StringBuilder dateTextBuilder = null;
    private int pageIndex = 1;
    private String alertText = "";
    private String nickTitle = "";
    private ArrayList cachedItems;
    private boolean dataChanged = false;

    /**
     * Adapter for the match cards. Rows read their data from the fragment's user list by position.
     */
    public class CardAdapter extends ArrayAdapter {

        /**
         * Caches one row's views and handles that row's clicks. It is recycled across positions,
         * so bind must set every state it relies on.
         */
        private class ViewHolder implements View.OnClickListener {
            private int position;

            private ConstraintLayout bannerLayout;
            private AnyTextView tagView1;
            private AnyTextView tagView2;
            private AnyTextView tagView3;
            private View tagsSpacer;
            private View footerDivider;

            private View cardBackground;
            private TextView titleLeft;
            private TextView titleRight;
            private TextView subtitle;
            private TextView dateText;
            private ImageView thumbnail;
            private AnyTextView detailText;
            private TextView summaryText;
            private AnyTextView dDayBadge;
            private TextView startText;
            private TextView endText;
            private TextView statusText;
            private ImageView statusIcon;
            private ConstraintLayout actionLayout;
            private ImageButton moreButton;

            private ConstraintLayout bottomLayout;
            private ConstraintLayout marriageLayout;

            private AnyTextView priceText1;
            private AnyTextView priceText2;

            private ImageButton prevButton;
            private ImageButton nextButton;
            private AnyButton reviewButton;
            private ImageView reviewIcon;
            private LinearLayout extraLayout;

            ViewHolder(View root, int index) {
                bannerLayout = root.findViewById(R.id.container_banner);

                // These views are looked up only for layout type 2, and stay null otherwise. bind
                // touches tagsSpacer and the tag views only under the same check.
                if(AppConstants.layoutType == 2) {
                    tagView1 = root.findViewById(R.id.tv_category_1);
                    tagView2 = root.findViewById(R.id.tv_category_2);
                    tagView3 = root.findViewById(R.id.tv_category_3);
                    tagsSpacer = root.findViewById(R.id.tags_spacer);
                    footerDivider = root.findViewById(R.id.footer_top_divider);
                }

                cardBackground = root.findViewById(R.id.ivBg);

                titleLeft = root.findViewById(R.id.tv_request_title_left);
                titleRight = root.findViewById(R.id.tvRight);
                subtitle = root.findViewById(R.id.tvCategory);
                dateText = root.findViewById(R.id.tv3);
                thumbnail = root.findViewById(R.id.iv_main_img);
                detailText = root.findViewById(R.id.tv4);
                summaryText = root.findViewById(R.id.tv5);
                dDayBadge = root.findViewById(R.id.tvDday_a);
                startText = root.findViewById(R.id.tvConsultingFeeTitle);
                endText = root.findViewById(R.id.tvConsultingFee);
                statusText = root.findViewById(R.id.tvStatus);
                statusIcon = root.findViewById(R.id.iv_status);
                actionLayout = root.findViewById(R.id.next_action_container);
                moreButton = root.findViewById(R.id.button2);
                bottomLayout = root.findViewById(R.id.bottom_btn_container);

                // Views are looked up only when marriageMode is positive. For an int, > 0 and the
                // >= 1 checks below select the same modes, so marriageLayout, reviewButton and
                // reviewIcon are non-null together.
                if(AppConfig.marriageMode > 0) {
                    marriageLayout = root.findViewById(R.id.container3);
                    priceText1 = root.findViewById(R.id.addtion_message);
                    priceText2 = root.findViewById(R.id.addtion_message2);

                    // The highlight spans are built once per holder from the text already in the
                    // layout, not on every bind.
                    String priceStr = priceText1.getText().toString();
                    SpannableStringBuilder spanBuilder = new SpannableStringBuilder(priceStr);
                    TextUtil.highlightText(activity, spanBuilder, priceStr, "결혼", TextUtil.highlightColor);
                    TextUtil.highlightText(activity, spanBuilder, priceStr, "수백 쌍", TextUtil.highlightColor);
                    priceText1.setText(spanBuilder);

                    priceStr = priceText2.getText().toString();
                    SpannableStringBuilder spanBuilder2 = new SpannableStringBuilder(priceStr);
                    TextUtil.highlightText(activity, spanBuilder2, priceStr, "축의금 100만원", TextUtil.highlightColor);
                    priceText2.setText(spanBuilder2);
                }

                prevButton = root.findViewById(R.id.button_prev);
                nextButton = root.findViewById(R.id.button_next);

                if(AppConfig.marriageMode >= 1) {
                    reviewButton = root.findViewById(R.id.btn_review_check);
                    reviewIcon = root.findViewById(R.id.iv_service_couple);
                }

                // One holder listens on several views. It tells them apart by id in onClick and
                // uses the position stored by the latest bind.
                root.findViewById(R.id.nextAction).setOnClickListener(this);
                moreButton.setOnClickListener(this);
                root.findViewById(R.id.next).setOnClickListener(this);

                // extraLayout exists only when hasItemsOf was true at creation. bind checks both
                // that and null before using it.
                if(hasItemsOf(ScheduleFragment.this)) {
                    extraLayout = root.findViewById(R.id.item_container);
                }
            }

            /**
             * Fills the row for list index `index` and stores it for click handling. Shared
             * builders on the fragment are cleared before each reuse.
             */
            public void bind(int index) {
                position = index;
                MatchUser match = (MatchUser) getUserList(ScheduleFragment.this).get(index);

                if(AppConstants.layoutType == 2) {
                    // The params objects are changed in place and then set back, so that the new
                    // heights are applied.
                    ViewGroup.LayoutParams cardParams = cardBackground.getLayoutParams();
                    ViewGroup.LayoutParams spacerParams = tagsSpacer.getLayoutParams();

                    if(MatchUser.getItems(match) == null) {
                        if(bannerLayout.getVisibility() != View.GONE) {
                            bannerLayout.setVisibility(View.GONE);
                        }

                        cardParams.height = getTabIndex(ScheduleFragment.this);
                        spacerParams.height = getTabIndex(ScheduleFragment.this);

                        cardBackground.setLayoutParams(cardParams);
                        tagsSpacer.setLayoutParams(spacerParams);
                    } else {
                        if(bannerLayout.getVisibility() != View.VISIBLE) {
                            bannerLayout.setVisibility(View.VISIBLE);
                        }

                        cardParams.height = getOffset(ScheduleFragment.this);
                        spacerParams.height = getOffset(ScheduleFragment.this);

                        cardBackground.setLayoutParams(cardParams);
                        tagsSpacer.setLayoutParams(spacerParams);
                    }

                    int visibleCount = 0;
                    if(MatchUser.getItems(match) != null) {
                        int totalLength = 0;
                        // The running total of label lengths is checked after each label is added.
                        // When isLoading is true, the label that takes the total past 12 is not
                        // shown, and neither is any later label. For example, lengths 5, 5 and 4
                        // give totals 5, 10 and 14, so two tags show. When isLoading is false,
                        // every label is counted, but only the first three get views.
                        for(int j = 0; j < MatchUser.getItems(match).length(); j++) {
                            String itemLabel = MatchUser.getItems(match).optString(j);
                            totalLength += itemLabel.length();

                            if(totalLength > 12 && isLoading(ScheduleFragment.this)) {
                                break;
                            }

                            visibleCount++;
                            if(j == 0) {
                                tagView1.setText(itemLabel);
                                tagView1.setVisibility(View.VISIBLE);
                                tagView1.setTextColor(getLastPosition(ScheduleFragment.this));
                            } else if(j == 1) {
                                tagView2.setText(itemLabel);
                                tagView2.setVisibility(View.VISIBLE);
                                tagView2.setTextColor(getLastPosition(ScheduleFragment.this));
                            } else if(j == 2) {
                                tagView3.setText(itemLabel);
                                tagView3.setVisibility(View.VISIBLE);
                                tagView3.setTextColor(getLastPosition(ScheduleFragment.this));
                            }
                        }
                    }

                    // Rows are recycled, so tag views left visible by an earlier bind are hidden
                    // here. A count above 3 matches no branch and leaves all three visible.
                    if(visibleCount == 2) {
                        tagView3.setVisibility(View.GONE);
                    } else if(visibleCount == 1) {
                        tagView2.setVisibility(View.GONE);
                        tagView3.setVisibility(View.GONE);
                    } else if(visibleCount == 0) {
                        tagView1.setVisibility(View.GONE);
                        tagView2.setVisibility(View.GONE);
                        tagView3.setVisibility(View.GONE);
                    }
                }

                if(!MatchUser.getActive(match) || AppConfig.dateMode != 0) {
                    dateText.setVisibility(View.GONE);
                } else {
                    dateText.setVisibility(View.VISIBLE);
                    // The month, day and weekday are read in Asia/Seoul, whatever the device zone
                    // is. MONTH is zero-based, hence the + 1. A due date of March 5 prints as
                    // "3/5(" plus that day's name and ")".
                    Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("Asia/Seoul"));
                    cal.setTime(MatchUser.getDueDate(match));
                    dateText.setText(String.format("%d/%d(%s)",
                            cal.get(Calendar.MONTH) + 1,
                            cal.get(Calendar.DAY_OF_MONTH),
                            weekdayNames[cal.get(Calendar.DAY_OF_WEEK) - 1]));
                }

                // A pinned match below duration 1 always gets the locked picture. Otherwise no
                // image is requested while Logger.skipImages is set.
                if(MatchUser.getPinned(match) && MatchUser.getDuration(match) < 1) {
                    thumbnail.setImageResource(R.drawable.locked_pic);
                } else if(!Logger.skipImages) {
                    if(MatchUser.getTag2(match) != null) {
                        String url = MatchUser.getTag2(match);
                        // A blank URL is passed on as null, the same as having no URL.
                        if(StringUtil.isBlank(url)) {
                            url = null;
                        }

                        if(MatchUser.getCancelled(match)) {
                            Picasso.h()
                                    .m(url)
                                    .m(getController(ScheduleFragment.this))
                                    .k(R.drawable.loading_grey)
                                    .g(thumbnail);
                        } else {
                            Picasso.h()
                                    .m(url)
                                    .d()
                                    .k(R.drawable.loading_grey)
                                    .h(thumbnail, new ImageLoadCallback() {
                                        @Override
                                        public void onSuccess() {
                                        }

                                        @Override
                                        public void onError(Exception e) {
                                            Logger.logException(e);
                                            tracker.log("error", "picasso load error : " + e.toString());
                                            e.printStackTrace();
                                        }
                                    });
                        }
                    } else {
                        Picasso.h()
                                .j(R.drawable.loading_grey)
                                .d()
                                .g(thumbnail);
                    }
                }

                // Every "--" in the category is shown as "+".
                subtitle.setText(MatchUser.getCategory(match).replace("--", "+"));

                detailText.setText(MatchUser.getLocation(match));
                // This builder belongs to the fragment and is shared by every row. It must be
                // emptied before each use, or text from the previous row would carry over.
                getMessageBuilder(ScheduleFragment.this).delete(0, getMessageBuilder(ScheduleFragment.this).length());

                // Slot 0 of getBounds pairs with slot 0 of getRange, and likewise for slot 1. A
                // value of 0 or less skips that region. The district is added only under its own
                // flag. One possible result is "CityA DistrictA, CityB".
                if(MatchUser.getBounds(match)[0] > 0) {
                    getMessageBuilder(ScheduleFragment.this).append(app.getCity(MatchUser.getBounds(match)[0]).name);
                    if(MatchUser.getEnabled(match)) {
                        getMessageBuilder(ScheduleFragment.this).append(" ");
                        getMessageBuilder(ScheduleFragment.this).append(app.getDistrict(MatchUser.getBounds(match)[0], MatchUser.getRange(match)[0]).name);
                    }
                }

                if(MatchUser.getBounds(match)[1] > 0) {
                    getMessageBuilder(ScheduleFragment.this).append(", ");
                    getMessageBuilder(ScheduleFragment.this).append(app.getCity(MatchUser.getBounds(match)[1]).name);
                    if(MatchUser.getHidden(match)) {
                        getMessageBuilder(ScheduleFragment.this).append(" ");
                        getMessageBuilder(ScheduleFragment.this).append(app.getDistrict(MatchUser.getBounds(match)[1], MatchUser.getRange(match)[1]).name);
                    }
                }

                getLogBuilder(ScheduleFragment.this).delete(0, getLogBuilder(ScheduleFragment.this).length());
                // The locked form is shown only when getLocked is true and the duration is below
                // 1. Otherwise the text is getProgress followed by "세・", so 29 gives "29세・", and
                // then the region text.
                if(MatchUser.getLocked(match) && MatchUser.getDuration(match) < 1) {
                    getLogBuilder(ScheduleFragment.this).append(m0(R.string.intro_locked));
                    getLogBuilder(ScheduleFragment.this).append("(");
                    getLogBuilder(ScheduleFragment.this).append(m0(R.string.intro_cancel_info4));
                    getLogBuilder(ScheduleFragment.this).append(")・");
                    getLogBuilder(ScheduleFragment.this).append(getMessageBuilder(ScheduleFragment.this));
                } else {
                    getLogBuilder(ScheduleFragment.this).append(MatchUser.getProgress(match));
                    getLogBuilder(ScheduleFragment.this).append("세");
                    getLogBuilder(ScheduleFragment.this).append("・");
                    getLogBuilder(ScheduleFragment.this).append(getMessageBuilder(ScheduleFragment.this));
                }
                summaryText.setText(getLogBuilder(ScheduleFragment.this).toString());

                if(AppConfig.showRegionBadge) {
                    int[] userRegion = AppConstants.userRegion;
                    int dDayType = TextUtil.compareRegions(userRegion[0], userRegion[1], MatchUser.getRange(match)[0], MatchUser.getRange(match)[1]);
                    // compareRegions returning -1 hides the badge, and 0 shows the today style.
                    // 10, 20, 30 and 40 pick the late texts. Any other value shows the hour
                    // background and keeps whatever text the view already holds.
                    if(dDayType == -1) {
                        dDayBadge.setVisibility(View.GONE);
                    } else {
                        dDayBadge.setVisibility(View.VISIBLE);
                        if(dDayType == 0) {
                            dDayBadge.setBackgroundResource(R.drawable.round_bg_today);
                            dDayBadge.setTextColor(getTodayColor(ScheduleFragment.this));
                            dDayBadge.setText(R.string.today);
                        } else {
                            dDayBadge.setBackgroundResource(R.drawable.round_bg_hour);
                            dDayBadge.setTextColor(getTotalCount(ScheduleFragment.this));

                            if(dDayType == 10) {
                                dDayBadge.setText(R.string.late_2h);
                            } else if(dDayType == 20) {
                                dDayBadge.setText(R.string.late_24h);
                            } else if(dDayType == 30) {
                                dDayBadge.setText(R.string.late_14D);
                            } else if(dDayType == 40) {
                                dDayBadge.setText(R.string.late_30D);
                            }
                        }
                    }
                } else {
                    dDayBadge.setVisibility(View.GONE);
                }

                getSpanText(ScheduleFragment.this).delete(0, getSpanText(ScheduleFragment.this).length());
                getSpanText(ScheduleFragment.this).append(MatchUser.getLabel(match));
                // Only the first character of the label is colorized, so the label must be
                // non-empty, or substring(0, 1) throws. The span builder is shared and is cleared
                // before each use.
                TextUtil.colorizeText(getSpanText(ScheduleFragment.this), MatchUser.getLabel(match), MatchUser.getLabel(match).substring(0, 1), getFirstVisible(ScheduleFragment.this));
                startText.setText(getSpanText(ScheduleFragment.this));

                // Duration 1 hides the end text. Any other duration fills it the same way as the
                // start text.
                if(MatchUser.getDuration(match) == 1) {
                    if(endText.getVisibility() != View.GONE) {
                        endText.setVisibility(View.GONE);
                    }
                } else {
                    getSpanText(ScheduleFragment.this).delete(0, getSpanText(ScheduleFragment.this).length());
                    getSpanText(ScheduleFragment.this).append(MatchUser.getUrl(match));
                    TextUtil.colorizeText(getSpanText(ScheduleFragment.this), MatchUser.getUrl(match), MatchUser.getUrl(match).substring(0, 1), getFirstVisible(ScheduleFragment.this));
                    endText.setText(getSpanText(ScheduleFragment.this));

                    if(endText.getVisibility() != View.VISIBLE) {
                        endText.setVisibility(View.VISIBLE);
                    }
                }

                // Duration -1 hides both status views. Duration 0 shows only the send icon, whose
                // variant depends on sort order and selection. Duration 1 shows the heart and the
                // contact text. Any other value leaves both views as they were.
                if(MatchUser.getDuration(match) == -1) {
                    statusText.setVisibility(View.GONE);
                    statusIcon.setVisibility(View.GONE);
                } else if(MatchUser.getDuration(match) == 0) {
                    statusText.setVisibility(View.GONE);
                    statusIcon.setVisibility(View.VISIBLE);

                    if(MatchUser.getSortOrder(match) == AppConstants.mySortOrder) {
                        statusIcon.setImageResource(R.drawable.send1_g);
                    } else if(MatchUser.getSelected(match)) {
                        statusIcon.setImageResource(R.drawable.send2);
                    } else {
                        statusIcon.setImageResource(R.drawable.send2_g);
                    }
                } else if(MatchUser.getDuration(match) == 1) {
                    statusIcon.setVisibility(View.VISIBLE);
                    statusIcon.setImageResource(R.drawable.ic_heart_pick);
                    statusText.setVisibility(View.VISIBLE);

                    // Author "1" shows the summary formatted as a phone number with the phone
                    // icon, and "2" shows it as is with the SMS icon. Other values leave the text
                    // and icon unchanged.
                    if(MatchUser.getAuthor(match).equals("1")) {
                        statusText.setText(formatPhoneNumber(MatchUser.getSummary(match)));
                        statusText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_tel_sm, 0, 0, 0);
                    } else if(MatchUser.getAuthor(match).equals("2")) {
                        statusText.setText(MatchUser.getSummary(match));
                        statusText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_sms_sm, 0, 0, 0);
                    }
                }

                // The action row is visible only for a deleted match that is not cancelled.
                // onClick reads this visibility to choose a branch.
                if(MatchUser.getDeleted(match)) {
                    if(MatchUser.getCancelled(match)) {
                        actionLayout.setVisibility(View.GONE);
                    } else {
                        actionLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    actionLayout.setVisibility(View.GONE);
                }

                // The prev and next listeners are attached only for visible matches, so on other
                // rows those buttons stay silent unless an earlier bind attached them.
                if(MatchUser.getVisible(match)) {
                    prevButton.setOnClickListener(this);
                    nextButton.setOnClickListener(this);

                    // Member statuses 3 and 4 never see the bottom buttons, even on a visible
                    // match.
                    if(AppConstants.memberStatus != 3 && AppConstants.memberStatus != 4) {
                        bottomLayout.setVisibility(View.VISIBLE);
                    } else {
                        bottomLayout.setVisibility(View.GONE);
                    }

                    if(AppConfig.marriageMode >= 1) {
                        if(marriageLayout != null) {
                            marriageLayout.setVisibility(View.VISIBLE);
                        }

                        if(reviewButton != null) {
                            reviewButton.setOnClickListener(this);
                            reviewIcon.setOnClickListener(this);
                        }
                    }
                } else {
                    bottomLayout.setVisibility(View.GONE);

                    if(marriageLayout != null) {
                        marriageLayout.setVisibility(View.GONE);
                    }
                }

                // marriageLayout's visibility is written several times below, and the last write
                // that applies wins. With layoutType 2, the getRepeating block at the end
                // overrides everything before it. Reordering these blocks changes which flag
                // decides.
                if(AppConstants.layoutType == 2 && marriageLayout != null) {
                    marriageLayout.setVisibility(View.VISIBLE);
                }

                if(hasItemsOf(ScheduleFragment.this) && extraLayout != null) {
                    if(MatchUser.getChecked(match)) {
                        bindConsultBannerOf(ScheduleFragment.this, extraLayout);
                        extraLayout.setVisibility(View.VISIBLE);
                    } else {
                        extraLayout.setVisibility(View.GONE);
                        if(marriageLayout != null) {
                            marriageLayout.setVisibility(View.GONE);
                        }
                    }
                }

                if(AppConstants.layoutType == 2) {
                    if(MatchUser.getRepeating(match)) {
                        if(marriageLayout != null) {
                            marriageLayout.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if(marriageLayout != null) {
                            marriageLayout.setVisibility(View.GONE);
                        }
                    }
                }

                // The line spacing is reset on every bind because case 5 below replaces it.
                // Without the reset, a recycled view would keep the case 5 spacing.
                titleLeft.setLineSpacing(getLikeCountValue(ScheduleFragment.this), 1.0F);
                titleRight.setLineSpacing(getLikeCountValue(ScheduleFragment.this), 1.0F);
                int colorIndex = MatchUser.getColorIndex(match);
                // Index 9 gets the plain matched style. Values 1 to 6 each set their own style.
                // Any other value changes nothing, so the view keeps the styling from its previous
                // bind.
                if(colorIndex != 9) {
                    switch(colorIndex) {
                        default:
                            break;

                        case 1:
                            cardBackground.setBackgroundResource(R.drawable.bg_card_matched);
                            titleLeft.setTextColor(Color.parseColor("#2b2b2b"));
                            titleLeft.setText(R.string.list_title_complete);
                            titleRight.setTextColor(Color.parseColor("#2b2b2b"));
                            titleRight.setText(R.string.list_subtitle_complete);
                            titleRight.setVisibility(View.VISIBLE);
                            if(footerDivider != null) {
                                footerDivider.setVisibility(View.GONE);
                            }
                            break;

                        case 2:
                            cardBackground.setBackgroundResource(R.drawable.bg_card_matched);
                            titleLeft.setTextColor(Color.parseColor("#2b2b2b"));
                            titleLeft.setText(R.string.list_title_eliminated);
                            titleRight.setTextColor(Color.parseColor("#2b2b2b"));
                            titleRight.setText(R.string.list_subtitle_complete);
                            titleRight.setVisibility(View.VISIBLE);
                            if(footerDivider != null) {
                                footerDivider.setVisibility(View.GONE);
                            }
                            break;

                        case 3:
                            cardBackground.setBackgroundColor(Color.parseColor("#5ad3d4"));
                            titleLeft.setTextColor(Color.parseColor("#ffffff"));
                            titleLeft.setText(R.string.list_title_pending2);
                            titleRight.setTextColor(Color.parseColor("#ffffff"));
                            titleRight.setText(R.string.list_subtitle_wait_completed);
                            titleRight.setVisibility(View.VISIBLE);
                            if(footerDivider != null) {
                                footerDivider.setVisibility(View.GONE);
                            }
                            break;

                        case 4:
                            cardBackground.setBackgroundColor(Color.parseColor("#41beff"));
                            titleLeft.setTextColor(Color.parseColor("#ffffff"));
                            titleLeft.setText(R.string.list_title_pending3);
                            titleRight.setTextColor(Color.parseColor("#ffffff"));
                            titleRight.setText(R.string.list_subtitle_opening_in_progress);
                            titleRight.setVisibility(View.VISIBLE);
                            if(footerDivider != null) {
                                footerDivider.setVisibility(View.GONE);
                            }
                            break;

                        case 5:
                            titleLeft.setLineSpacing(getViewCountValue(ScheduleFragment.this), 1.0F);
                            titleRight.setLineSpacing(getViewCountValue(ScheduleFragment.this), 1.0F);
                            cardBackground.setBackgroundColor(Color.parseColor("#ff9900"));
                            titleLeft.setTextColor(Color.parseColor("#ffffff"));
                            titleLeft.setText(R.string.list_title_cancelled);
                            titleRight.setTextColor(Color.parseColor("#ffffff"));
                            titleRight.setText(R.string.list_subtitle_cancelled);
                            titleRight.setVisibility(View.VISIBLE);
                            if(footerDivider != null) {
                                footerDivider.setVisibility(View.GONE);
                            }
                            break;

                        case 6:
                            cardBackground.setBackgroundColor(ContextCompat.getColor(activity, R.color.colorFreeze));
                            titleLeft.setTextColor(ContextCompat.getColor(activity, R.color.secondary_black2));
                            titleLeft.setText(R.string.list_title_stopped);
                            titleRight.setTextColor(ContextCompat.getColor(activity, R.color.secondary_black2));
                            titleRight.setText(R.string.list_subtitle_stopped);
                            titleRight.setVisibility(View.VISIBLE);
                            if(footerDivider != null) {
                                footerDivider.setVisibility(View.VISIBLE);
                            }
                            break;
                    }
                } else {
                    cardBackground.setBackgroundResource(R.drawable.bg_card_matched);
                    titleLeft.setTextColor(Color.parseColor("#2b2b2b"));
                    titleLeft.setText(R.string.list_title_matched);
                    titleRight.setVisibility(View.GONE);
                    if(footerDivider != null) {
                        footerDivider.setVisibility(View.GONE);
                    }
                }
            }

                @Override
                public void onClick(final View v) {
                    // position is the value from the last bind. If the list has since shrunk below
                    // it, get() would throw, so the adapter is refreshed and the click is dropped.
                    if(getUserList(ScheduleFragment.this).size() <= position) {
                        getCardAdapter(ScheduleFragment.this).notifyDataSetChanged();
                        return;
                    }

                    MatchUser match = (MatchUser) getUserList(ScheduleFragment.this).get(position);
                    switch(v.getId()) {
                        case R.id.btn_review_check:
                            Intent intent = new Intent(activity, RenviLinContainer.class);
                            // The marriage flag is added only in marriage modes, the only modes in
                            // which this button is looked up.
                            if(AppConfig.marriageMode >= 1) {
                                intent.putExtra("marriage", true);
                            }

                            d2(intent);
                            break;

                        case R.id.iv_service_couple:
                            Bundle bundle = new Bundle();
                            bundle.putInt("from", screenIndex);
                            bundle.putInt("id_need_to_open", 83);
                            ((MainActivity) activity).openPage(37, bundle);
                            break;

                        // Fall-through is deliberate. A nextAction click on a match that is not
                        // cancelled goes on to the next/button2 handling below, so only cancelled
                        // matches take the direct toggle with false.
                        case R.id.nextAction:
                            if(MatchUser.getCancelled(match)) {
                                toggleProfileVisibility(ScheduleFragment.this, position, v, false);
                                break;
                            }
                        case R.id.next:
                        case R.id.button2:
                            // The branches are tried in order. First, when the action row is
                            // hidden and the match is not cancelled, applySlotView runs. Next
                            // comes the getDone confirmation, then the notice dialog, and
                            // toggleProfileVisibility with true runs only when none of those
                            // apply. actionLayout's visibility is the value bind set from
                            // getDeleted and getCancelled.
                            if(actionLayout.getVisibility() != View.VISIBLE && !MatchUser.getCancelled(match)) {
                                applySlotView(ScheduleFragment.this, position, v);
                            } else if(MatchUser.getDone(match)) {
                                new AlertDialog.Builder(D()).setMessage(MatchUser.getSubtitle(match))
                                        .setCancelable(false)
                                        .setPositiveButton(R.string.Confirm, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int id) {
                                                toggleProfileVisibility(getOwnerCardAdapter().getOwnerFragment(),
                                                        position, v, true);
                                            }
                                        }).show();
                            } else if(AppPrefs.getNoticeCount(activity) < 2 && !app.noticeShown && MatchUser.getCancelled(match)) {
                                final AlertDialog.Builder builder = new AlertDialog.Builder(D());
                                // Both texts must be non-null and the subline non-empty. If not,
                                // this click does nothing at all, and neither the flag nor the
                                // count changes.
                                if(getSubline(ScheduleFragment.this) != null && getHeadline(ScheduleFragment.this) != null &&
                                        !getSubline(ScheduleFragment.this).equals("")) {
                                    builder.setTitle(getSubline(ScheduleFragment.this));
                                    builder.setMessage(getHeadline(ScheduleFragment.this)).setPositiveButton(R.string.Confirm, null).show();
                                    app.noticeShown = true;
                                    AppPrefs.addNoticeCount(activity);
                                }
                            } else {
                                toggleProfileVisibility(ScheduleFragment.this, position, v, true);
                            }
                            break;

                        // Slot 1 uses the "today_some" key, and button_next uses slot 2 with
                        // "charm_point_top".
                        case R.id.button_prev:
                            applySlotText(ScheduleFragment.this, 1, "today_some");
                            break;

                        case R.id.button_next:
                            applySlotText(ScheduleFragment.this, 2, "charm_point_top");
                            break;

                        default:
                            break;
                    }
                }

                final CardAdapter getOwnerCardAdapter() {
                    return CardAdapter.this;
                }
            }
        }
}
