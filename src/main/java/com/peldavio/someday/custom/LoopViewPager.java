/*
 * Setting an adapter wraps it in the inner Pages adapter and keeps the caller's adapter in tabs,
 * which every count and delegate call reads. Tab numbers and pager positions are converted by
 * adding 1 on the way in and through toRealPosition on the way out. The idle-state listener added
 * at construction jumps off a boundary page without animation, so the user never rests on a copy.
 */
package com.peldavio.someday.custom;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

// A pager that runs round its tabs: the adapter is shown with one extra page before the first tab
// (a copy of the last) and one after the last (a copy of the first). A fragment adapter is asked
// for these pager positions and maps them back to a tab with toRealPosition (position 1 is tab 0);
// a plain adapter is asked for tabs. getCurrentItem, setCurrentItem and the listener set with
// setOnPageChangeListener work in tabs; listeners added with addOnPageChangeListener get pager
// positions. Settling on a copy jumps to the tab it copies.
public class LoopViewPager extends ViewPager {
    private PagerAdapter tabs;
    private DataSetObserver tabsObserver;

    public LoopViewPager(Context context) {
        super(context);
        init();
    }

    public LoopViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Maps a pager position to a tab. Position 0 gives count - 1; any other position gives
     * (position - 1) % count. With 3 tabs, positions 1 to 3 give 0 to 2, position 4 gives 0, and
     * position 0 gives 2.
     */
    public static int toRealPosition(int position, int count) {
        return position - 1 < 0 ? count + position - 1 : (position - 1) % count;
    }

    private void init() {
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                // Reads the pager position through super, because this class's own getCurrentItem
                // returns a tab. When the pager goes idle on position 0 it jumps to position
                // count, the real last tab. On count + 1 it jumps to position 1, tab 0. With 3
                // tabs, 0 goes to 3 and 4 goes to 1, unanimated.
                int page = LoopViewPager.super.getCurrentItem();
                if (state != SCROLL_STATE_IDLE || tabs == null || tabs.getCount() == 0) return;
                if (page == 0) LoopViewPager.super.setCurrentItem(tabs.getCount(), false);
                else if (page == tabs.getCount() + 1) LoopViewPager.super.setCurrentItem(1, false);
            }
        });
    }

    @Override
    public void setOnPageChangeListener(final OnPageChangeListener listener) {
        // Installs a wrapper that turns pager positions into tabs before passing scroll and
        // selection events on; null clears the listener. The wrapper reads tabs at each event, so
        // it follows a later setAdapter.
        super.setOnPageChangeListener(listener == null ? null : new OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float offset, int offsetPixels) {
                listener.onPageScrolled(toRealPosition(position, tabs.getCount()), offset, offsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                listener.onPageSelected(toRealPosition(position, tabs.getCount()));
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                listener.onPageScrollStateChanged(state);
            }
        });
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        // Unhooks the observer from the previous tabs adapter before taking the new one. The new
        // observer is registered when Pages is built, which needs tabs to be set already.
        if (tabs != null && tabsObserver != null) tabs.unregisterDataSetObserver(tabsObserver);
        tabs = adapter;
        super.setAdapter(adapter == null ? null : new Pages());
        // Starts on position 1, the first real tab, rather than on the copy at 0.
        if (adapter != null) super.setCurrentItem(1, false);
    }

    @Override
    public int getCurrentItem() {
        // Returns 0 when there is no adapter or no tab, so toRealPosition is never reached with a
        // zero count.
        return tabs == null || tabs.getCount() == 0 ? 0 : toRealPosition(super.getCurrentItem(), tabs.getCount());
    }

    @Override
    public void setCurrentItem(int item) {
        // Tab n is pager position n + 1, because position 0 holds the copy of the last tab.
        super.setCurrentItem(item + 1);
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        super.setCurrentItem(item + 1, smoothScroll);
    }

    /** The tabs' adapter with the two boundary pages. */
    private class Pages extends PagerAdapter {
        /**
         * Passes each change of the tabs adapter on to this one, so the pager recounts the tabs
         * plus the two copies. The observer is kept in tabsObserver so setAdapter can unregister
         * it.
         */
        Pages() {
            tabs.registerDataSetObserver(tabsObserver = new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getCount() {
            return tabs.getCount() + 2;
        }

        @Override
        public void startUpdate(ViewGroup container) {
            tabs.startUpdate(container);
        }

        /**
         * Example with 3 tabs: pager position 4 is passed to a fragment adapter as 4, but to a
         * plain adapter as tab 0.
         */
        private int position(int position) {
            boolean fragments = tabs instanceof FragmentPagerAdapter || tabs instanceof FragmentStatePagerAdapter;
            return fragments ? position : toRealPosition(position, tabs.getCount());
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return tabs.instantiateItem(container, position(position));
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            tabs.destroyItem(container, position(position), object);
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            tabs.setPrimaryItem(container, position(position), object);
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            tabs.finishUpdate(container);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return tabs.isViewFromObject(view, object);
        }

        @Override
        public int getItemPosition(Object object) {
            return tabs.getItemPosition(object);
        }

        @Override
        public Parcelable saveState() {
            return tabs.saveState();
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
            tabs.restoreState(state, loader);
        }
    }
}
