package image;

import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

// Picasso transformation: shows the picture as coarse blocks (a mosaic), for photos that are not open yet.
public class MosaicTransform implements Transformation {
    @Override
    public Bitmap transform(Bitmap source) {
        Bitmap small = Bitmap.createScaledBitmap(source, Math.max(1, source.getWidth() / 16), Math.max(1, source.getHeight() / 16), false);
        Bitmap result = Bitmap.createScaledBitmap(small, source.getWidth(), source.getHeight(), false);
        if (small != source && small != result) small.recycle();
        if (result != source) source.recycle();
        return result;
    }

    @Override
    public String key() {
        return "mosaic";
    }
}
