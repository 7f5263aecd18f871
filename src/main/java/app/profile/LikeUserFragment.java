/*
 * Builds a screen fragment whose content comes from BaseFragment.onCreateView; it sets its header
 * and screen name there. Once the view exists it watches global layout changes to detect when the
 * soft keyboard opens or closes, logging each change. The listener is added in onViewCreated and
 * removed in onDestroyView, so each view instance gets its own.
 */
package app.profile;

import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.peldavio.someday.R;

import app.util.Logger;

public class LikeUserFragment extends BaseFragment {

    public boolean keyboardFlag = false;
    private boolean pendingFlag = false;
    /**
     * Last known keyboard state; a log line is written only when a layout pass flips it.
     */
    private boolean keyboardShown = false;
    private int unusedCount = 0;
    /**
     * Kept so onDestroyView can remove the exact listener that was added.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    public static LikeUserFragment newInstance(int resId, Bundle data) {
        LikeUserFragment frag = new LikeUserFragment();
        frag.setArguments(data);
        frag.screenIndex = resId;

        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
        super.setTitle(getString(R.string.header_like_user));
        super.setLeftButton(true, R.drawable.ic_back_btn);
        super.setHeader(false, 0, false, "");
        super.setOverlayVisible(false);
        super.screenName = "LikeUserFrag";

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final View activityRootView = view;
        layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                activityRootView.getWindowVisibleDisplayFrame(r);
                int screenHeight = activityRootView.getRootView().getHeight();

                // r.bottom is the position above soft keypad or device button.
                // if keypad is shown, the r.bottom is smaller than that before.
                int keypadHeight = screenHeight - r.bottom;

                Log.d("SomeDay", "keypadHeight = " + keypadHeight);

                // E.g. a root height of 2000 px and a visible bottom of 1200 px give 800 px, above
                // the 300 px threshold, so the keyboard counts as open; a 150 px gap left by
                // system buttons stays below it.
                if (keypadHeight > screenHeight * 0.15) { // 0.15 ratio is perhaps enough
                    // to determine keypad height.
                    // keyboard is opened
                    if (!keyboardShown) {
                        keyboardShown = true;
                        logKeyboardVisibility(true);
                    }
                } else {
                    // keyboard is closed
                    if (keyboardShown) {
                        keyboardShown = false;
                        logKeyboardVisibility(false);
                    }
                }
            }
        };
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    @Override
    public void onDestroyView() {
        // The listener is removed before the view is torn down so it stops firing for a destroyed
        // view; the field is cleared so a later view registers a fresh one.
        View root = getView();
        if (root != null && layoutListener != null) {
            root.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        }
        layoutListener = null;
        super.onDestroyView();
    }

    private void logKeyboardVisibility( boolean visibility)
    {
        Logger.log("onKeyboardVisibilityChanged : " + visibility);
    }

    @Override
    public void onViewBound(View v) {

    }

    @Override
    public void onFragmentResumed() {
        super.onFragmentResumed();

    }
}
