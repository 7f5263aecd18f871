/*
 * Shows a swipeable guide of five pages, each inflated from its own layout resource, with a row of
 * five dot images that marks the current page. onCreateView inflates the frame and sets up the
 * title bar through the base class, and onViewBound then wires the page listener, looks up the
 * dots, fills the adapter with one item per layout id and attaches it. The dot array and the
 * layout id array both hold five entries, and the page listener uses the selected position
 * directly as a dot index.
 */
package app.profile;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.peldavio.someday.R;
import com.peldavio.someday.custom.LoopViewPager;

import java.util.ArrayList;
import java.util.List;
import androidx.viewpager.widget.PagerAdapter;

public class GuideFragment extends BaseFragment
{
	private LoopViewPager viewPager;
	/**
	 * Despite the field name, these are layout resources; instantiateItem inflates each one as a
	 * whole page.
	 */
	private final int[] guideImageIds = { R.layout.guide_1, R.layout.guide_2, R.layout.guide_3, R.layout.guide_4, R.layout.guide_5 };
	/**
	 * Filled in onViewBound; its length matches guideImageIds so that every page has one dot.
	 */
	private ImageView[] dotViews = new ImageView[5];
	
	/**
	 * The argument bundle and screenIndex are set on the new fragment before it is returned, so
	 * both are in place before any lifecycle method runs.
	 */
	public static GuideFragment newInstance(int screenIndex, Bundle args)
	{
		GuideFragment fragment = new GuideFragment();
		fragment.setArguments(args);
		fragment.screenIndex = screenIndex;
		return fragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.guide_layout, container, false);
		
		super.bindViews(view, inflater, container);
		
		super.setTitle(getString(R.string.guide_title));
		super.setLeftButton(true, R.drawable.back_btn_normal);
		super.setOverlayVisible(false);
		
		screenName = "SomeDayGuideFragment";
		
		return view;
	}
	
	@Override
	public void onViewBound(View view)
	{
		viewPager = (LoopViewPager) view.findViewById(R.id.vpageGuide);
		
		GuidePagerAdapter pagerAdapter = new GuidePagerAdapter(app, new ArrayList());
		// The listener reads dotViews only when a page is selected, not at registration, so the
		// dot lookups can follow it.
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
			{
				@Override
				public void onPageScrolled(int i1, float fl, int i2)
				{
				}
				
				@Override
				public void onPageScrollStateChanged(int i)
				{
				}
				
				@Override
				public void onPageSelected(int i)
				{
					// highlight the dot of the selected page
					for (int nIdx = 0; nIdx < dotViews.length; ++nIdx)
					{
						// Example: selecting page 2 sets dot2 on dotViews[2] and dot on the other
						// four.
						if (nIdx == i)
						{
							dotViews[nIdx].setImageResource(R.drawable.dot2);
						}
						else
						{
							dotViews[nIdx].setImageResource(R.drawable.dot);
						}
					}
				}
			});
		
		dotViews[0] = (ImageView) view.findViewById(R.id.ivDot0);
		dotViews[1] = (ImageView) view.findViewById(R.id.ivDot1);
		dotViews[2] = (ImageView) view.findViewById(R.id.ivDot2);
		dotViews[3] = (ImageView) view.findViewById(R.id.ivDot3);
		dotViews[4] = (ImageView) view.findViewById(R.id.ivDot4);
		
		for (int nIdx = 0; nIdx < guideImageIds.length; ++nIdx)
		{
			GuideItem item = new GuideItem();
			item.imageResId = guideImageIds[nIdx];
			
			pagerAdapter.addItem(item);
		}
		
		// The adapter is attached only after all five items are added, so the pager sees a count
		// of five from the start.
		viewPager.setAdapter(pagerAdapter);
		
	}
	
	/**
	 * Each page is a fresh inflation of its item's layout, added to the pager and returned as the
	 * page key, which is why isViewFromObject compares the view with the key itself. Destroyed
	 * pages are removed from the pager and no view is reused.
	 */
	private class GuidePagerAdapter extends PagerAdapter
	{
		private Context context;
		private LayoutInflater inflater;
		private List items;
		
		public GuidePagerAdapter(Context context, List list)
		{
			this.context = context;
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			items = list;
		}
		
		@Override
		public void destroyItem(ViewGroup viewGroup, int nIdx, Object object)
		{
			ViewPager vpager = (ViewPager) viewGroup;
			View view = (View) object;
			vpager.removeView(view);
		}
		
		@Override
		public int getCount()
		{
			return items.size();
		}
		
		public void addItem(GuideItem item)
		{
			items.add(item);
		}
		
		public GuideItem getItem(int position)
		{
			return (GuideItem) items.get(position);
		}
		
		@Override
		public Object instantiateItem(ViewGroup viewGroup, int nIdx)
		{
			GuideItem item = getItem(nIdx);
			
			View view = inflater.inflate(item.imageResId, viewGroup, false);
			
			ViewPager vpager = (ViewPager) viewGroup;
			// Inserted as child 0; the pager tracks pages by the returned key, not by child order.
			vpager.addView(view, 0);
			
			return view;
		}
		
		@Override
		public boolean isViewFromObject(View view, Object object)
		{
			return view.equals(object);
		}
		
		@Override
		public void restoreState(Parcelable parcelable, ClassLoader classLoader)
		{
		}
		
		/**
		 * No adapter state is saved, so restoreState has nothing to read back.
		 */
		@Override
		public Parcelable saveState()
		{
			return null;
		}
	}
	
	private class GuideItem
	{
		public int imageResId;
	};
}
