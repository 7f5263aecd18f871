/*
 * Builds a store screen that lists heart packs in a ListView with one header and two footers. The
 * first footer promotes free hearts and the second holds customer-service text and a strip of
 * CoupleReviewItemView rows fetched from the server. Type 1 entries of app.storeItems are copied
 * into BuyItem rows held by BuyAdapter. Each row holder passes its buy-button click to openItem,
 * which hands the product id to MainActivity.launchPurchaseFlow. onViewBound creates the list,
 * adapter and footers, and onCreateView then fills the list and requests the reviews, which read
 * those fields. Footer texts come from string resources and the shared AppConfig JSON, and the two
 * click-driven requests call showLoading and end in restartDismissTimer on either outcome.
 */
package app.dorteza;

import app.util.AppConfig;
import app.util.AppConstants;
import app.util.CaptureManager;
import app.util.JsonUtil;
import app.util.Logger;
import app.util.StringUtil;
import app.util.TextUtil;

import retrofit2.Call;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.peldavio.someday.R;
import com.peldavio.someday.activity.RenviLinContainer;
import com.peldavio.someday.activity.MainActivity;
import com.peldavio.someday.widget.AnyTextView;

import java.util.ArrayList;
import java.util.List;

import app.profile.BaseFragment;

import org.json.JSONArray;
import org.json.JSONObject;

import app.view.CoupleReviewItemView;
import app.model.ItemCategory;
import app.api.ApiCallback;
import app.api.ApiClient;
import app.api.ApiService;
import com.google.gson.JsonObject;

public class DorteZaFragment extends BaseFragment implements AbsListView.OnScrollListener {
	/**
	 * Assigned in onViewBound; the fragment is also its scroll listener, so scrolling clears any
	 * focused child.
	 */
	private ListView listView;
	/**
	 * Created empty in onViewBound and filled once by populateItems; rows map to adapter
	 * positions, not list positions, so the header row is not counted.
	 */
	private BuyAdapter adapter;
	/**
	 * Container inside the customer-service footer that receives the review views; null if
	 * buildCsFooter returned before inflating, and loadCoupleReviews checks for that.
	 */
	private LinearLayout renviLinLayout;
	/**
	 * Customer-service footer built by buildCsFooter; buildPromoFooter uses a local variable of
	 * the same name for the other footer, which does not touch this field.
	 */
	private View footerView;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// populateItems needs the adapter and loadCoupleReviews needs renviLinLayout, both
		// assigned in onViewBound, so these calls must run after it.
		View view = inflater.inflate(R.layout.fragment_buy_heart, container, false);
		super.bindViews(view,inflater,container);
		screenName="DorteZaFrag";
		Logger.info("OnCreate dorteZaFragment");
		populateItems();
		loadCoupleReviews();
		return view;
	}

	@Override
	public void onPause() {
		super.onPause();
		CaptureManager.stop(activity);
	}

	@Override
	public void onViewBound(@NonNull View view) {
		super.onViewBound(view);
		listView = (ListView) view.findViewById(R.id.list_view);
		listView.setOnScrollListener(this);

		View headerView = View.inflate(activity, R.layout.item_buy_heart_header, null);
		listView.addHeaderView(headerView);


		// This assigns footerView and renviLinLayout, so it must run before footerView is
		// added as a footer below.
		buildCsFooter();

		adapter = new BuyAdapter(activity, new ArrayList<>());
		listView.setAdapter(adapter);
		// The promo footer is added first, so it appears above the customer-service footer.
		listView.addFooterView(buildPromoFooter());
		listView.addFooterView(footerView);
	}

	private void loadCoupleReviews() {
		// Skips the request when there is no container or it already holds review views, so the
		// rows are not added a second time to the same layout.
		if (renviLinLayout == null || renviLinLayout.getChildCount() > 0) return;
		ApiClient.getInstance().create(ApiService.class)
				.getRenviLin("getRenviLin", AppConstants.userNo,"Y",0,0,0)
				.enqueue(new ApiCallback(app, "getRenviLin") {
					@Override
					public void onSuccess(JSONObject pct) {
						super.onSuccess(pct);
						// The response can arrive after the fragment has left its context or
						// before the footer exists; views need a Context, so the callback stops
						// there.
						if (renviLinLayout == null || DorteZaFragment.this.getContext() == null) return;
						JSONArray list = JsonUtil.getArray(pct, "list");
						for (int i = 0; i < list.length(); i++) {
							JSONObject obj = JsonUtil.getObject(list, i);
							// One view per entry of "list", added in server order; an empty list
							// leaves the strip empty.
							CoupleReviewItemView iv = new CoupleReviewItemView(DorteZaFragment.this.getContext());
							iv.bind(app, obj);
							renviLinLayout.addView(iv);
						}
					}
				});
	}

	@Override
	public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

	}

	@Override
	public void onScrollStateChanged(AbsListView absListView, int scrollState) {
		// Clears focus on any change of scroll state, so a focused child in a header or footer
		// loses focus once the list starts or stops scrolling.
		if (absListView.hasFocus()) {
			absListView.clearFocus();
		}
	}

	/**
	 * Builds and returns the promotional footer. If app.showFooter is false it returns early with
	 * the banner hidden, so none of the count texts or click listeners below are set.
	 */
	private View buildPromoFooter() {
		MainActivity mainActivity = (MainActivity) getActivity();
		View footerView = View.inflate(getActivity(), R.layout.layout_sale, null);
		LinearLayout saleBanner = (LinearLayout) footerView.findViewById(R.id.layout_event_holder);
		TextView saleText03 = (TextView) footerView.findViewById(R.id.tv_1);
		// The notice is sliced at offsets 7, 14 and 57, so the resource string must be at least 57
		// characters long or substring throws StringIndexOutOfBoundsException.
		if (app.vatTextVisible) {
			saleText03.setVisibility(View.VISIBLE);
			String saleText03String = getString(R.string.buy_heart_sale_text_02);
			// The notice is coloured in segments at fixed character offsets
			saleText03.setText(TextUtil.getStyledText(saleText03String.substring(0, 7), 0, ContextCompat.getColor(activity, R.color.color_black), TextUtil.dpToPx(getResources(), 12)));
			saleText03.append(TextUtil.getStyledText(saleText03String.substring(7, 14), 0, ContextCompat.getColor(activity, R.color.color_red_01), TextUtil.dpToPx(getResources(), 12)));
			saleText03.append(TextUtil.getStyledText(saleText03String.substring(14, 57), 0, ContextCompat.getColor(activity, R.color.color_black), TextUtil.dpToPx(getResources(), 12)));
			saleText03.append(TextUtil.getStyledText(saleText03String.substring(57, saleText03String.length()), 0, ContextCompat.getColor(activity, R.color.color_red_01), TextUtil.dpToPx(getResources(), 12)));
		} else {
			saleText03.setVisibility(View.GONE);
		}

		if (!app.showFooter) {
			saleBanner.setVisibility(View.GONE);
			return footerView;
		} else {
			saleBanner.setVisibility(View.VISIBLE);
		}

		TextView salesText01 = footerView.findViewById(R.id.tv_5);
		ImageView questionIcon = footerView.findViewById(R.id.iv_1);
		ImageView payIcon = footerView.findViewById(R.id.iv_3);
		TextView salesText05 = footerView.findViewById(R.id.textView19);
		TextView freeHeart01 = footerView.findViewById(R.id.tv_2);
		TextView salesText04 = footerView.findViewById(R.id.tv_3);
		TextView salesText06 = footerView.findViewById(R.id.tv_4);

		// Without a MainActivity the two price labels and the free-heart title keep their layout
		// defaults.
		if (mainActivity != null ) {
			// Entries of heartCounts are used only as display strings; the index switches from 15
			// to 20 when AppConstants.gender is 2, and index 6 fills the second label.
			String heartCount = mainActivity.heartCounts[15];
            if (AppConstants.gender == 2) {
                heartCount = mainActivity.heartCounts[20];
				freeHeart01.setText("사진 평가 (50장당)");
            } else {
				freeHeart01.setText("썸데이 페이스북 좋아요! 하기");
			}


            String likeCount = mainActivity.heartCounts[6];
            // The large style-1 number is followed by a smaller grey unit suffix; salesText06
            // reuses salesText04's text colour.
            salesText04.setText(TextUtil.getStyledText("" + heartCount, 1, salesText04.getCurrentTextColor(), TextUtil.dpToPx(getResources(), 35)));
            salesText04.append(TextUtil.getStyledText(" " + getString(R.string.won_plural), 0, Color.parseColor("#888888"), TextUtil.dpToPx(getResources(), 13)));
            salesText06.setText(TextUtil.getStyledText("" + likeCount, 1, salesText04.getCurrentTextColor(), TextUtil.dpToPx(getResources(), 35)));
            salesText06.append(TextUtil.getStyledText(" " + getString(R.string.won_plural), 0, Color.parseColor("#888888"), TextUtil.dpToPx(getResources(), 13)));
        }

		TextView salesText02 = footerView.findViewById(R.id.tv_2_1);
		String infoText = getString(R.string.free_heart_ratio);
		String infoText2 = "";

		// An empty object is stored in the shared AppConfig when none was set, so the lookups
		// below never run on null and every value falls back to its default.
		if(AppConfig.freeHeartConfig==null){
			AppConfig.freeHeartConfig= new JSONObject();
		}
		JSONObject configData = AppConfig.freeHeartConfig.optJSONObject("0");
		if(configData==null){
			configData = new JSONObject();
		}

		// With no config, heart_cnt "2" times multiplier 3 gives 6. heart_cnt must parse as an
		// integer or parseInt throws NumberFormatException.
		String baseHeartCntStr = configData.optString("heart_cnt", "2");
		int ratio = configData.optInt("multiplier", 3);

		int freeHeartCommand = Integer.parseInt(baseHeartCntStr) * ratio;
		infoText2 = String.valueOf(freeHeartCommand);

		// A multiplier of 0 turns the count into a range: with the default min 3 and max 6 and a
		// base of 2, infoText2 becomes "4개 ~ 12".
		if(ratio == 0){
			int min = configData.optInt("multiplier_min", 3);
			int max = configData.optInt("multiplier_max", 6);
			infoText2 = (Integer.parseInt(baseHeartCntStr) * min) + "개 ~ " + (Integer.parseInt(baseHeartCntStr) * max);
		}

		infoText = infoText.replace("[COUNT_01]", baseHeartCntStr);
		infoText = infoText.replace("[COUNT_02]", infoText2);
		// Built separately only to measure the length of the daily-count part. With infoText2 "6"
		// it is 6 characters long, so the bold part is infoText.substring(28, 34). With the range
		// "4개 ~ 12" it is 12, giving substring(28, 40).
		String infoText3 = "하루에 [COUNT_02]개";

		infoText3 = infoText3.replace("[COUNT_02]", infoText2);
		// Bold segments follow the fixed layout of the ratio text; the daily count part has a variable length
		salesText02.setText(TextUtil.getStyledText(infoText.substring(0, 9), 0, ContextCompat.getColor(activity, R.color.color_black), TextUtil.dpToPx(getResources(), 12)));
		salesText02.append(TextUtil.getStyledText(infoText.substring(9, 16), 1, ContextCompat.getColor(activity, R.color.color_black), TextUtil.dpToPx(getResources(), 12)));
		salesText02.append(TextUtil.getStyledText(infoText.substring(16, 28), 0, ContextCompat.getColor(activity, R.color.color_black), TextUtil.dpToPx(getResources(), 12)));
		// These offsets assume the filled ratio text holds the daily-count phrase starting at
		// index 28; a shorter resource throws StringIndexOutOfBoundsException.
		salesText02.append(TextUtil.getStyledText(infoText.substring(28, 28 + infoText3.length()), 1, ContextCompat.getColor(activity, R.color.color_black), TextUtil.dpToPx(getResources(), 12)));
		salesText02.append(TextUtil.getStyledText(infoText.substring(28 + infoText3.length(), infoText.length()), 0, ContextCompat.getColor(activity, R.color.color_black), TextUtil.dpToPx(getResources(), 12)));
		salesText01.setText("무료 하트를 모을 수 있어요!");
		salesText01.setGravity(Gravity.CENTER);


		questionIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// For gender 1 a dialog explains the reward, and confirming it sends the update
				// and opens a page. Any other gender requests the next photo target.
				if (AppConstants.gender == 1) {
					new AlertDialog.Builder(getActivity())
							.setMessage("하트는 좋아요! 하시면 운영자가 48시간 내 확인 후 바로 지급해드려요.")
							.setPositiveButton(R.string.action_ok, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									// The update request is only enqueued; the page below opens
									// without waiting for its result.
									sendHeartCountUpdate(16);
									try {
										Intent intent = new Intent(Intent.ACTION_VIEW);
										// ACTION_VIEW with the URL built by TextUtil; a launch
										// failure, such as ActivityNotFoundException when nothing
										// can handle it, is caught and only printed.
										intent.setData(Uri.parse(TextUtil.getFacebookPageUrl(getContext(), "https://m.facebook.com/sample.page", "YOUR_FACEBOOK_PAGE_ID")));
										startActivity(intent);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							})
							.show();
				} else {
					fetchNextPhotoTarget();
				}
			}
		});

		// Opens MainActivity page 24 with "from" set to 5.
		payIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Bundle extras = new Bundle();
				extras.putInt("from", 5);
				((MainActivity) getActivity()).openPage(24, extras);
			}
		});

		salesText05.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Switches to tab 1 only when this fragment sits inside a HeartTabFragment;
				// elsewhere the click does nothing.
				if (getParentFragment() instanceof HeartTabFragment) {
					((HeartTabFragment) getParentFragment()).selectTab(1);
				}
			}
		});
		return footerView;
	}

	/**
	 * Asks the server for the next photo target and opens page 42 with its photos. The loading
	 * state starts before the request, and both callbacks call restartDismissTimer.
	 */
	private void fetchNextPhotoTarget() {
		Call<JsonObject> apiCall = ApiClient.getInstance().create(ApiService.class)
				.getNextPhotoCharmTarget("getNextPhotoCharmTarget_v2", AppConstants.userNo);
		showLoading();
		apiCall.enqueue(new ApiCallback(activity, "getNextPhotoCharmTarget_v2") {
			@Override
			public void onFailure(Call apiCall, Throwable th) {
				super.onFailure(apiCall, th);
				restartDismissTimer();
			}

			@Override
			public void onSuccess(JSONObject pct) {
				super.onSuccess(pct);
				restartDismissTimer();
				String photo = JsonUtil.getString(pct, "photo");
				int targetNo = JsonUtil.getInt(pct, "target_user_no");
				JSONArray arr = JsonUtil.getArray(pct, "photo_list");
				ArrayList<String> paths = new ArrayList();
				ArrayList<String> pathsNo = new ArrayList();
				// Only non-empty URLs from photo_list are kept, so paths can be shorter than
				// pathsNo.
				for (int i = 0; i < arr.length(); i++) {
					JSONObject obj = JsonUtil.getObject(arr, i);
					String url = JsonUtil.getString(obj, "url");
					if (!StringUtil.isEmpty(url)) {
						paths.add(url);
					}
				}
				// Splits the comma-separated "photo" value; "11,12" gives ["11","12"], and an
				// empty string gives one empty entry.
				String[] tmp = photo.split(",");
				for(String item : tmp) {
					pathsNo.add(item);
				}
				Bundle extras = new Bundle();
				extras.putInt("from", screenIndex);
				extras.putInt("user_no", targetNo);
				extras.putString("is_more_alert_yn", "N");
				extras.putStringArrayList("photo_paths", paths);
				extras.putStringArrayList("photo_paths_no", pathsNo);
				// The activity may be gone when the response arrives, in which case nothing opens.
				MainActivity mainActivity = (MainActivity) DorteZaFragment.this.getActivity();
				if (mainActivity != null) {
					mainActivity.openPage(42, extras);
				}
			}
		});
	}


	/**
	 * Builds the customer-service footer into the footerView and renviLinLayout fields. If no
	 * inflater is available it returns early, leaving both fields null.
	 */
	private void buildCsFooter() {
		LayoutInflater mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if (mInflater == null) {
			return;
		}
		footerView = mInflater.inflate(R.layout.layout_price_footer, null, false);
		View csLine = footerView.findViewById(R.id.cs_line);
		LinearLayout.LayoutParams lineLp = (LinearLayout.LayoutParams) csLine.getLayoutParams();
		// Layout-param margins are raw pixels, so 36 is not scaled by screen density.
		lineLp.topMargin = 36;
		csLine.setLayoutParams(lineLp);
		renviLinLayout = footerView.findViewById(R.id.cs_layout_couple_review);
		TextView tvCsTitle = footerView.findViewById(R.id.tv_couple_title);
		Spanned message = Html.fromHtml("<b>현재 썸데이에서 <font color='#ff1d1c'>많은 커플이 잘 연결</font>되고 있습니다!</b>");
		tvCsTitle.setText(message);

		LinearLayout csInfoLayout = footerView.findViewById(R.id.cs_field_layout);
		AnyTextView customerServiceText01 = footerView.findViewById(R.id.textView5);
		AnyTextView customerServiceText02 = footerView.findViewById(R.id.textView6);
		AnyTextView customerServiceTextButton = footerView.findViewById(R.id.textView3);
		View btnSeeMore = footerView.findViewById(R.id.btn_see_more);
		// Opens RenviLinContainer as a separate activity.
		btnSeeMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(activity, RenviLinContainer.class);
				startActivity(intent);
			}
		});
		// Without csInfo the info block is hidden and the go-to-CS click is never attached.
		if (AppConfig.csInfo != null) {
			JSONObject data = AppConfig.csInfo;
			String cs_text1 = data.optString("text_cs1");
			String cs_text2 = data.optString("text_cs2");
			String cs_btn_title = data.optString("cs_btn_title");
			String textBoldColor = data.optString("text_cs1_bold_color");
			JSONArray cs_text1s = data.optJSONArray("text_cs1_bold_arr");
			JSONArray cs_text2s = data.optJSONArray("text_cs2_bold_arr");
			// JSONObject.optString gives "" for missing keys, so the builders never receive null
			// text.
			SpannableStringBuilder spannableStringBuilderCs01 = new SpannableStringBuilder(cs_text1);

			if (cs_text1s != null) {
				for (int i = 0; i < cs_text1s.length(); i++) {
					String tmp = cs_text1s.optString(i);
					// Each entry of text_cs1_bold_arr is passed with the full text to TextUtil for
					// a bold font span and a colour span from text_cs1_bold_color; the second text
					// gets only the font span.
					TextUtil.setFontSpan(activity, spannableStringBuilderCs01, cs_text1, tmp, TextUtil.boldFont);
					TextUtil.setColorSpan(spannableStringBuilderCs01, cs_text1, tmp, textBoldColor);
				}
			}
			customerServiceText01.setText(spannableStringBuilderCs01);
			SpannableStringBuilder spannableStringBuilderCs02 = new SpannableStringBuilder(cs_text2);

			if (cs_text2s != null) {
				for (int i = 0; i < cs_text2s.length(); i++) {
					String tmp = cs_text2s.optString(i);
					TextUtil.setFontSpan(activity, spannableStringBuilderCs02, cs_text2, tmp, TextUtil.boldFont);

				}
			}
			customerServiceText02.setText(spannableStringBuilderCs02);
			customerServiceTextButton.setText(cs_btn_title);
			footerView.findViewById(R.id.tv_goto_cs).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Bundle extras = new Bundle();
					// Opens MainActivity page 39, passing this screen's index as "from".
					extras.putInt("from", screenIndex);
					((MainActivity) activity).openPage(39, extras);
				}
			});
		} else {
			csInfoLayout.setVisibility(View.GONE);
		}
	}

	private void populateItems() {
		// Fills only an empty adapter, so a second call adds nothing. Only the heart packs (type 1)
		// are listed.
		if (adapter.getCount() == 0) {
			for (int i = 0; i < app.storeItems.size(); i++) {
				ItemCategory item = (ItemCategory) app.storeItems.get(i);
				if (item.type == 1) {
					// A type 1 store item with sku "s1", price 1200 and dorteZaCnt 10 becomes a
					// row with productId "s1", price 1200 and heartCount 10. Its bonusHeartCnt
					// goes into badge, and the tag, colour, unit price and flags go into the
					// private fields.
					BuyItem product = new BuyItem();
					// View type 0 is the only type ItemHolder binds.
					product.viewType = 0;
					product.productId = item.sku;
					product.price = item.price;
					product.badge = item.bonusHeartCnt;
					product.heartCount = item.dorteZaCnt;
					BuyItem.setLabel(product,item.itemTag);
					BuyItem.setLabelColor(product,item.itemTagColor);
					BuyItem.setUnitPrice(product,item.pricePerHeart);
					BuyItem.setDiscounted(product,item.showDiscountRate);
					BuyItem.setDiscountRate(product,item.discountRate);
					BuyItem.setOptionLabelShown(product,item.showPricePerHeart);
					BuyItem.setShowUnit(product,item.showAmountUnit);
					BuyItem.setDiscountLabel(product,item.discountTag);
					adapter.add(product);
				}
			}
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Sends the heart-count update for the given action code with the loading state shown; the
	 * response is left to ApiCallback's base handling apart from restarting the dismiss timer.
	 */
	private void sendHeartCountUpdate(int action) {
		Call<JsonObject> apiCall = ApiClient.getInstance().create(ApiService.class)
				.updateUserHeartCnt("updateUserHeartCnt", AppConstants.userNo, action, 0);
		showLoading();
		apiCall.enqueue(new ApiCallback(activity, "updateUserHeartCnt") {
			@Override
			public void onFailure(Call apiCall, Throwable th) {
				super.onFailure(apiCall, th);
				restartDismissTimer();
			}

			@Override
			public void onSuccess(JSONObject pct) {
				super.onSuccess(pct);
				restartDismissTimer();
			}
		});
	}

	private void openItem(int position) {
		// The position is the adapter position stored by the row holder at bind time, so it names
		// the row now shown even after recycling.
		BuyItem item = (BuyItem) adapter.getItem(position);
		if (item == null) {
			return;
		}

		((MainActivity) activity).launchPurchaseFlow(item.productId);
	}

	/**
	 * One purchasable row. The public fields are set directly, while display options are read and
	 * written only through the static accessors below.
	 */
	public class BuyItem {
		public int viewType;
		public String productId;
		public int price;
		public int badge;
		public int heartCount;

		private String label;
		private String labelColor;
		private int unitPrice;
		private boolean showUnit;
		private boolean hasDiscount;
		private int discountRate;
		private String discountLabel;
		private boolean hasOptionLabel;

		static void setLabel(BuyItem item, String value) {
			item.label = value;
		}
		static void setLabelColor(BuyItem item, String value) {
			item.labelColor = value;
		}
		static void setUnitPrice(BuyItem item, int value) {
			item.unitPrice = value;
		}
		static void setShowUnit(BuyItem item, boolean value) {
			item.showUnit = value;
		}
		static void setDiscounted(BuyItem item, boolean value) {
			item.hasDiscount = value;
		}
		static void setDiscountRate(BuyItem item, int value) {
			item.discountRate = value;
		}
		static void setDiscountLabel(BuyItem item, String value) {
			item.discountLabel = value;
		}
		static void setOptionLabelShown(BuyItem item, boolean value) {
			item.hasOptionLabel = value;
		}

		static String getLabel(BuyItem item) {
			return item.label;
		}
		static String getLabelColor(BuyItem item) {
			return item.labelColor;
		}
		static int getUnitPrice(BuyItem item) {
			return item.unitPrice;
		}
		static boolean isShowUnit(BuyItem item) {
			return item.showUnit;
		}
		static boolean isDiscounted(BuyItem item) {
			return item.hasDiscount;
		}
		static int getDiscountRate(BuyItem item) {
			return item.discountRate;
		}
		static String getDiscountLabel(BuyItem item) {
			return item.discountLabel;
		}
		static boolean isOptionLabelShown(BuyItem item) {
			return item.hasOptionLabel;
		}
	}

	/**
	 * Passes layout resource 0 to the ArrayAdapter constructor; getView inflates item_buy_heart
	 * itself.
	 */
	public class BuyAdapter extends ArrayAdapter {
		public BuyAdapter(Context context,List bufferItems) {
			super(context, 0, bufferItems);
		}

		@Override
		public int getItemViewType(int position) {
			BuyItem item = (BuyItem) getItem(position);
			// The row's viewType drives view recycling, so it must lie between 0 and
			// getViewTypeCount() - 1, that is 0 to 3.
			return item.viewType;
		}

		@Override
		public int getViewTypeCount() {
			return 4;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Logger.debug("BuyAdapter getView, position : " + position);
			ItemHolder itemHolder = null;
			if (convertView == null) {
				// Uses the fragment's inflater; a new row gets its holder stored as the tag so
				// recycled rows can reuse it.
				View holder = inflater.inflate(R.layout.item_buy_heart, parent, false);
				itemHolder = new ItemHolder(holder, position);
				holder.setTag(itemHolder);
				convertView = holder;
			} else {
				int viewType = getItemViewType(position);
				// A recycled row reuses its holder only for view type 0; other types get no holder
				// and are returned unbound.
				if (viewType == 0) {
					itemHolder = (ItemHolder) convertView.getTag();
				}
			}

			if (itemHolder != null) {
				itemHolder.bind(position);
			}
			return convertView;
		}

		private class ItemHolder implements View.OnClickListener {
			private ImageView iconView;
			private TextView labelView;
			private TextView priceView;
			private TextView heartCountView;
			private TextView unitPriceView;
			private TextView extraView;

			private LinearLayout discountLayout;
			private TextView discountRateView;
			private TextView discountLabelView;

			private int position;

			/**
			 * The buy button is the only click target, and its clicks go to this holder.
			 */
			public ItemHolder(View itemView, int position) {
				iconView = itemView.findViewById(R.id.iv_icon);
				labelView = itemView.findViewById(R.id.tv_label);

				priceView = itemView.findViewById(R.id.tv_price);
				heartCountView = itemView.findViewById(R.id.tv_heart_count);
				unitPriceView = itemView.findViewById(R.id.tv_unit_price);
				extraView = itemView.findViewById(R.id.tv_2);

				discountLayout = itemView.findViewById(R.id.ll_discount_layout);
				discountRateView = itemView.findViewById(R.id.tv_discount);
				discountLabelView = itemView.findViewById(R.id.tv_discount_label);

				itemView.findViewById(R.id.btn_buy).setOnClickListener(this);
			}

			public void bind(int position) {
				// Stored so onClick opens the item this recycled view now shows.
				this.position = position;
				BuyItem item = (BuyItem) getItem(position);

				if (item.viewType == 0) {
					iconView.setImageResource(R.drawable.ic_heart);
					// The colour is set first because getStyledText reads it through
					// getCurrentTextColor.
					priceView.setTextColor(Color.parseColor("#008aff"));
					priceView.setText(TextUtil.getStyledText("" + item.price, 1, priceView.getCurrentTextColor(), TextUtil.dpToPx(getResources(), 35)));
					if (BuyItem.isShowUnit(item)) {
						priceView.append(TextUtil.getStyledText(" " + getString(R.string.won_plural), 0, Color.parseColor("#999999"), TextUtil.dpToPx(getResources(), 13)));
					}
					if (BuyItem.getLabel(item).equals("")) {
						labelView.setVisibility(View.GONE);
					} else {
						labelView.setVisibility(View.VISIBLE);
						labelView.setText(BuyItem.getLabel(item));
						// The stored colour is hex without '#', such as "ff1d1c"; any value
						// Color.parseColor rejects throws IllegalArgumentException.
						labelView.setTextColor(Color.parseColor("#" + BuyItem.getLabelColor(item)));
					}
					// The discount block shows only when the rate is positive and the flag is set;
					// a rate of 20 shows "20%".
					if (BuyItem.getDiscountRate(item) > 0) {
						if (BuyItem.isDiscounted(item)) {
							discountLayout.setVisibility(View.VISIBLE);
							discountRateView.setText(BuyItem.getDiscountRate(item) + "%");
							if (!BuyItem.getDiscountLabel(item).equals("")) {
								discountLabelView.setText(BuyItem.getDiscountLabel(item));
							}
						} else {
							discountLayout.setVisibility(View.GONE);
						}
					} else {
						discountLayout.setVisibility(View.GONE);
					}

					String PlusValue = String.valueOf(item.heartCount);
					heartCountView.setText(BaseFragment.formatNumber(PlusValue) + getString(R.string.unit_of_heart));
					// With the option on, a unit price of 120 shows "(개당 120원)".
					if (BuyItem.isOptionLabelShown(item)) {
						unitPriceView.setVisibility(View.VISIBLE);
						unitPriceView.setText("(개당 " + BuyItem.getUnitPrice(item) + "원)");
					} else {
						unitPriceView.setVisibility(View.GONE);
					}
				}


			}

			@Override
			public void onClick(View view) {
				openItem(position);
			}
		}
	}
}
