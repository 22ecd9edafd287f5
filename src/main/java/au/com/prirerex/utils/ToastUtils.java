/*
 * Shows a short custom toast with a coloured background, keeping at most one on screen by
 * cancelling the toast last stored on MainActivity.toast and storing the new one there.
 */
package au.com.prirerex.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import au.com.alleno.propertytracker.MainActivity;

import com.b2cloud.rma.R;

public class ToastUtils {

    public static int TOAST_GOOD = 1;
    public static int TOAST_BAD = 0;

    public static void displayToast(Context context, int toastType, String message) {

        int colour;
        // Any toastType other than TOAST_GOOD, not only TOAST_BAD, gets the bad background colour.
        if (toastType == TOAST_GOOD)
            colour = context.getResources().getColor(R.color.alert_background_good);
        else
            colour  = context.getResources().getColor(R.color.alert_background_bad);
        displayToastCustom(context, colour, message);
    }

    public static void displayToastCustom(Context context, int colour, String message) {
        // context must be a MainActivity; any other Context throws ClassCastException here.
        Toast previousToast = ((MainActivity)context).toast;
        if (previousToast !=null)
        {
            previousToast.cancel();
        }

        Toast toast = new Toast(context);
        toast.setDuration(Toast.LENGTH_SHORT);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null parent, so the inflater applies no layout params from the root of
        // R.layout.toast.
        View layout = inflater.inflate(R.layout.toast, null);
        layout.setBackgroundColor(colour);
        TextView textView = (TextView)layout.findViewById(R.id.textView);
        textView.setText(message);
        toast.setView(layout);

        // show the toast just below the action bar, spanning the full width
        int offset = context.getResources().getDimensionPixelSize(R.dimen.abc_action_bar_default_height_material);
        toast.setGravity(Gravity.TOP |Gravity.FILL_HORIZONTAL, 0,offset);

        toast.show();
        ((MainActivity)context).toast = toast;


    }
}
