package app.widget;

import android.content.Context;

import app.view.CoupleReviewItemView;

// A couple review in the store's review list (same card as CoupleReviewItemView).
public class RenviLinItemView extends CoupleReviewItemView {
    public RenviLinItemView(Context context) {
        super(context);
    }
}
