/*
 * Inflates an ImageView and has Picasso load the arguments' image URL into it, showing a
 * placeholder drawable until the load finishes.
 */
package au.com.alleno.propertytracker.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import au.com.alleno.propertytracker.R;

import com.squareup.picasso.Picasso;

/**
 * One page of the property's gallery: the image whose URL the arguments hold under "image".
 */
public class ImageFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ImageView imageView = (ImageView) inflater.inflate(R.layout.fragment_image, container, false);
        // Picasso fetches in the background and fills the view later, so onCreateView returns at
        // once.
        Picasso.with(getActivity()).load(getArguments().getString("image")).placeholder(R.drawable.placeholder_image).into(imageView);
        return imageView;
    }
}
