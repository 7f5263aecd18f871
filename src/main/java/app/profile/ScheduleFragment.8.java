package app.profile;

import app.loader.Loader;
import app.util.AppConfig;
import app.util.AppConstants;
import app.util.DisplayUtil;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager.widget.PagerAdapter;
import com.peldavio.someday.R;
import com.peldavio.someday.widget.AnyTextView;
import com.squareup.picasso.Picasso;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class ScheduleFragment extends BaseFragment implements
		View.OnClickListener, DisplayUtil.ItemActionListener {

	private ArrayList matchList;
	private Loader adapterHolder;
	private SpannableStringBuilder pendingSpan = null;
	private int pendingCount;
	private AnyTextView titleText;
	private AnyTextView subtitleText;
	private AnyTextView countText;
	private Handler handler;
	private Handler delayHandler;
	private LinearLayout filterLayout;
	private ImageButton prevButton;
	private ImageButton nextButton;


	private int firstVisible = 0;
	private int lastVisible = 0;
	private int clickCount = 0;
	private int gravity = Gravity.CENTER;
	private boolean firstLoad = true;
	private StringBuilder queryBuilder = null;
	private StringBuilder filterBuilder = null;
	private int currentDateKey;
	private int dayOffset = 0;
	private int pageIndex = 1;
	private int cardHeight, headerHeight, accentColor;
	private int columnCount;
	private int selectedIndex;
	private String keyword = "";
	private String filterKey = "";
	private String sortKey = "";
	private String dateKey = "";
	private static int ITEMS_PER_PAGE;
	private boolean isLoaded2 = false;

	public class CardAdapter extends ArrayAdapter {

		public CardAdapter(Context context, int resource) {
			super(context, resource);
		}

	} // CardAdapter.


	private class ToggleClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Selection is flipped before the colors are updated, so updateFilterColorsFrom sees
			// the new state.
			boolean on = !v.isSelected();
			v.setSelected(on);
			updateFilterColorsFrom(ScheduleFragment.this, v);
			// one flag per filter layout, "1" when selected
			String temp = ""+"0";
			temp = temp + (getBottomLayout(ScheduleFragment.this).isSelected() ? "1" : "0");
			temp = temp + (getRightLayout(ScheduleFragment.this).isSelected() ? "1" : "0");
			temp = temp + (getLeftLayout(ScheduleFragment.this).isSelected() ? "1" : "0");
			AppConfig.filterFlags = temp;
			AppConfig.footerFilter = getFooterLayout(ScheduleFragment.this).isSelected();

			if(hasAvatarsOf(ScheduleFragment.this)){
				setPendingPosition(ScheduleFragment.this,1);
				refreshPhotos(ScheduleFragment.this);
			} else {
				applyCountUpdate(ScheduleFragment.this);
			}
		}
	}

	private class BannerPagerAdapter extends PagerAdapter implements View.OnClickListener {

		@Override
		public int getCount() {
			return getUserPhotoSlots(ScheduleFragment.this).size();
		}

		@Override
		public boolean isViewFromObject(View v, Object o) {
			// Pages are keyed by the view itself, since instantiateItem returns the inflated view.
			return v == o;
		}


		@Override
		public Object instantiateItem(ViewGroup collection, final int position) {
			View view = (ViewGroup)LayoutInflater.from(activity).inflate(R.layout.list_item_banner, collection, false);
			// Slots, page items, item views and mosaic items are all indexed by the same position,
			// so each must hold at least getCount entries.
			JSONObject bannerItem = (JSONObject) getUserPhotoSlots(ScheduleFragment.this).get(position);
			ConstraintLayout gradientLayout = (ConstraintLayout)view.findViewById(R.id.hbanner_layout);

			// The tag carries the adapter position, which onClick reads back to find the same
			// photo slot.
			gradientLayout.setTag(position);
			gradientLayout.setOnClickListener(this);

			TextView bannerTextView = (TextView) view.findViewById(R.id.hbanner_text);
			TextView bannerTextView2 = (TextView) view.findViewById(R.id.hbanner_text2);
			bannerTextView.setText((CharSequence) getPageItems(ScheduleFragment.this).get(position));
			bannerTextView2.setText((CharSequence) getItemViews(ScheduleFragment.this).get(position));
			TextView uBannerLink = (TextView)view.findViewById(R.id.hbanner_calltoaction);
			uBannerLink.setText(bannerItem.optString("btn_title"));
			// Color.parseColor throws IllegalArgumentException when btn_color is absent (optString
			// then gives an empty string) or is not a valid color.
			uBannerLink.setBackgroundColor(Color.
					parseColor(bannerItem.optString("btn_color")));
			ImageView imageView = (ImageView)view.findViewById(R.id.hbanner_image);
			Picasso.get().
					load(bannerItem.optString("img_path"))
					.k(R.drawable.ic_update)
					.into(imageView);

			// The adapter adds the page to the container itself, and the pager only receives the
			// returned view.
			collection.addView(view);

			getMosaicItems(ScheduleFragment.this).set(position,view);

			return view;
		}

		// removes the page view once the pager drops it
		@Override
		public void a(ViewGroup container, int position, Object object) {
			container.removeView((View) object);

		}

		@Override
		public void onClick(View clickedView) {

			if (clickedView.getId() == R.id.hbanner_layout) {

				int movedPos = (Integer)clickedView.getTag();
				JSONObject bannerItem = (JSONObject) getUserPhotoSlots(ScheduleFragment.this).get(movedPos);
				int itemNo = bannerItem.optInt("no");
				updateIndex(ScheduleFragment.this, itemNo);
				DisplayUtil.openBanner(activity, screenIndex, (JSONObject) getUserPhotoSlots(ScheduleFragment.this).get(movedPos), AppConstants.BANNER_TYPE,ScheduleFragment.this);

			}

		}
	}




	private class MatchUser {
		private String label;
		private String subtitle;
		private int step;
		private int progress;
		private String author;
		private String summary;
		private int rank;
		private double rating;
		private String category;
		private String remark;
		private Date dueDate;
		private boolean locked;
		private double price;
		private String color;
		private boolean reminded;
		private boolean notify;
		private int duration;
		private String title;
		private JSONArray items;
		private boolean archived;
		private boolean checked;
		private boolean hidden;
		private boolean enabled;
		private boolean favorite;
		private boolean selected;
		private boolean visible;
		private boolean shared;
		private boolean repeating;
		private int colorIndex;
		private String owner;
		private boolean deleted;
		private boolean active;
		private int sortOrder;
		private String location;
		private int priority;
		private int[] bounds = {0,0};
		private int[] range = {0,0};
		private Boolean cancelled;
		private Boolean approved;
		private String url;
		private String note;
		private long timestamp;
		private boolean pinned;

	}
	class ItemComparator implements Comparator {

		private int sortField;

		public ItemComparator(int sortType) {

			this.sortField = sortType;
		}

		/**
		 * Field 1 sorts owner in reverse string order. Any other field value returns 1 for every
		 * pair.
		 */
		public int compareField(MatchUser item1, MatchUser item2) {

			if(sortField == 0) {

				// The newest due date comes first. dueDate must be non-null here, and owner must
				// be non-null for field 1, or compareTo throws NullPointerException.
				return item2.dueDate.compareTo(item1.dueDate);
			} else if(sortField == 1) {

				return item2.owner.compareTo(item1.owner);
			} else if(sortField == 2) {

				if(item2.price == item1.price) {
					return 0;
				} else {
					// Prices sort ascending. For prices 5 and 3, item2 - item1 is -2, so 1 is
					// returned and the 5 sorts after the 3.
					return ((item2.price - item1.price) < 0) ? 1:-1;
				}
			} else if(sortField == 3) {

				if(item2.rating == item1.rating) {
					return 0;
				} else {
					// Ratings sort descending, using the opposite sign rule from price.
					return ((item2.rating - item1.rating) > 0) ? 1:-1;
				}
			} else if(sortField == 4) {

				if(item2.rank == item1.rank) {
					return 0;
				} else {
					// Ranks sort descending. A larger item2 rank gives a positive result and moves
					// item1 later.
					return (item2.rank - item1.rank);
				}
			} else {
				return 1;
			}
		}

		@Override
		public int compare(Object obj1, Object obj2) {
			MatchUser item1 = (MatchUser) obj1;
			MatchUser item2 = (MatchUser) obj2;

			return compareField(item1, item2);
		}
	}

}
