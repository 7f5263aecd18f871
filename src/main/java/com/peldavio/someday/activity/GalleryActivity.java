/*
 * Shows a gallery of photos that the user can swipe between and zoom. The photo paths arrive in
 * the launching intent, the gallery opens at a chosen index, and an "n of total" caption follows
 * the current page. initViews copies the path list into an array and hands it to the inner pager
 * adapter. It also installs a page listener that rewrites the caption. initViews looks up views,
 * so the layout set in onCreate must already be in place. The adapter inflates each page when it
 * is needed and loads the image into it with Picasso.
 */
package com.peldavio.someday.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.peldavio.someday.R;
import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import androidx.viewpager.widget.PagerAdapter;
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

public class GalleryActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Array copy of the intent's path list. The adapter receives this same array, so both index
     * the same paths by page position.
     */
    private String[] photoPaths;
    /**
     * Total shown in the caption, taken from the "photo_count" extra (0 if absent) rather than
     * from the number of paths.
     */
    private int photoCount;
    private ImageViewTouch imageView;
    private int screenWidth;
    private Bitmap scaledBitmap;
    private TextView pageCountView;
    /**
     * Zero-based index of the selected page, updated by the page listener.
     */
    private int currentPosition;
    @Override
   public void initViews() {
        super.initViews();
        // The "photo_paths" extra is required here, since its size is read directly below.
        photoPathList = getIntent().getStringArrayListExtra("photo_paths");
        int photoSelect = getIntent().getIntExtra("photo_select", 0);
        photoCount = getIntent().getIntExtra("photo_count", 0);

        // Each entry is cast to String while copying, so the list must hold only strings.
        photoPaths = new String[photoPathList.size()];
        Log.i("SomeDay", "list.size() = " + photoPathList.size());
        int i = 0;
        for (Object o : photoPathList) {
            photoPaths[i] = (String) o;
            ++i;
        }

        pageCountView = findViewById(R.id.viewen_bottom_title);
        // Caption numbers are one-based: opening at index 2 of 5 photos formats the string with 3
        // and 5.
        pageCountView.setText(String.format(getString(R.string.viewen_photo), photoSelect + 1, photoCount));

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPager.setAdapter(new PhotoPagerAdapter(photoPaths));
        // Set after the adapter so the index refers to existing pages. The listener is added
        // afterwards, so the opening caption comes from the text set just above.
        viewPager.setCurrentItem(photoSelect);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override public void onPageScrolled(int i, float v, int i1) {}
            @Override public void onPageScrollStateChanged(int i) {}
            // Called when a page becomes the selected one
            @Override public void onPageSelected(int i) {
                currentPosition = i;
                // Swiping to index 4 of a 6-photo set fills the caption with 5 and 6.
                pageCountView.setText(String.format(getString(R.string.viewen_photo), currentPosition + 1, photoCount));
            }

        });
        // The back button routes through onClick, which behaves like the system back key.
        findViewById(R.id.imgvew_back_btn).setOnClickListener(this);
    }
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_viewen);
    }
    @Override
    public void onClick(View view) {
        onBackPressed();
    }
    private class PhotoPagerAdapter extends PagerAdapter {
        private String[] photoPaths;
        private LayoutInflater inflater;
        PhotoPagerAdapter(String[] photoPaths) {
            this.photoPaths = photoPaths;
            // The inflater is fetched once here and reused for every page.
            inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        // Creates and attaches the page view for the given position
        @Override
        public Object instantiateItem(ViewGroup view, int position) {
            // Inflated without attaching, because the page is added to the container explicitly
            // before being returned.
            View imageLayout = inflater.inflate(R.layout.viewen_photoview, view, false);
            // Each new page overwrites the shared imageView field, so the field holds the most
            // recently built page's view, which may not be the visible one.
            imageView = imageLayout.findViewById(R.id.imgvew_pohto);
            imageView.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);

            BitmapFactory.Options bitOpt = new BitmapFactory.Options();
            bitOpt.inJustDecodeBounds = true;

            DisplayMetrics dm = getApplicationContext().getResources().getDisplayMetrics();
            screenWidth = dm.widthPixels;
            Log.i("SomeDay", "width = " + screenWidth);
            // Decodes the whole file and, if decoding succeeds, scales it to a square with the
            // screen width on each side. For example, a 1080-pixel-wide screen gives a 1080 by
            // 1080 bitmap, kept in scaledBitmap.
            Bitmap originalBitmap = BitmapFactory.decodeFile(GalleryActivity.this.photoPaths[position]);
            if (originalBitmap != null) {
                scaledBitmap = Bitmap.createScaledBitmap(originalBitmap, screenWidth, screenWidth, true);
            }

            // Paths that exist on disk are loaded as files. Anything else is passed to Picasso as
            // a string, such as a URL.
            if (new File(photoPaths[position]).exists()) {
                if (screenWidth > imageThreshold) {
                    Picasso.get().load(new File(photoPaths[position])).into(imageView);
                    Log.e("SomeDay", "bounds.outWidth1 = " + bitOpt.outWidth);
                    Log.e("SomeDay", "bounds.outHeight1 = " + bitOpt.outHeight);
                }
                else {
                    Picasso.get().load(new File(photoPaths[position])).into(imageView);
                    Log.e("SomeDay", "bounds.outWidth2 = " + bitOpt.outWidth);
                    Log.e("SomeDay", "bounds.outHeight2 = " + bitOpt.outHeight);
                }
            }
            else {
                Picasso.get().load(photoPaths[position]).into(imageView);
            }
            // The returned layout doubles as the page key, which isViewFromObject compares against
            // and destroyItem removes.
            view.addView(imageLayout, 0);
            return imageLayout;

        }

        // Number of pages
        @Override
        public int getCount() {
            return photoPaths.length;
        }



        // -2 marks every page as changed so it is recreated
        @Override
        public int getItemPosition(Object object) {
            return -2;
        }

        // Whether the page view belongs to the given object
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view.equals(object);
        }

        // Removes the page view from the container
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        // No adapter state is saved
        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }
    }
    private ViewPager viewPager = null;
    /**
     * Replaced in initViews by the list carried in the intent.
     */
    private List photoPathList = new ArrayList();
    private double zoomStartScale = 1;
    private double zoomEndScale = 1;
    private int imageThreshold;
}
