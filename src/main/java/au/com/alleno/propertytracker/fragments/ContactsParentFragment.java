/*
 * Builds a round placeholder for contact photos the first time it is asked for and reuses it for
 * later calls on the same fragment.
 */
package au.com.alleno.propertytracker.fragments;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;

import au.com.alleno.propertytracker.R;

/**
 * Provides a rounded placeholder image for contact photos
 */
public class ContactsParentFragment extends BaseFragment {
    /**
     * Cached placeholder, null until the first getPlaceholder call.
     */
    protected RoundedBitmapDrawable dr = null;

    public RoundedBitmapDrawable getPlaceholder() {
        if (dr == null) {
            Bitmap src = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.placeholder_contact_icon);
            int size = getResources().getDimensionPixelSize(R.dimen.contact_photo_size);

            Bitmap srcResize = Bitmap.createScaledBitmap(src, size, size, false);
            dr = RoundedBitmapDrawableFactory.create(getActivity().getResources(), srcResize);
            // Half the larger side turns the square bitmap into a circle, so a 96-pixel size gives
            // a radius of 48.
            dr.setCornerRadius(Math.max(srcResize.getWidth(), srcResize.getHeight()) / 2.0f);
        }

        return dr;
    }

}
