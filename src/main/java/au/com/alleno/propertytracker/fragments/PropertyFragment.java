/*
 * Shows one property's tenancy details (tenant names, lease dates, rent, paid-to date, part
 * payment and status) above an image gallery with dot indicators. newInstance packs the ids and a
 * Property into the fragment arguments, and onCreate unpacks them. onCreateView renders that
 * Property while the main block stays hidden, and wires the pager dots and three links to the host
 * activity. onResume requests fresh property data through the host's request queue; the response
 * replaces the property, reveals the block and re-renders. Each render also requests the image
 * list, whose callback rebuilds the pager adapter and its dots, and onPause cancels every queued
 * request through MainActivity.
 */
package au.com.alleno.propertytracker.fragments;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import au.com.alleno.propertytracker.MainActivity;
import au.com.alleno.propertytracker.PropertyTrackerConfig;
import au.com.alleno.propertytracker.PropertyTrackerUtils;
import au.com.alleno.propertytracker.R;
import au.com.alleno.propertytracker.controllers.PropertyController;
import au.com.alleno.propertytracker.controllers.PropertyTrackerGenericController;
import au.com.alleno.propertytracker.models.Property;
import au.com.alleno.propertytracker.utils.PropertyTrackerSharedPrefs;
import au.com.prirerex.utils.ConnectivityUtils;
import au.com.prirerex.utils.DateUtils;
import au.com.prirerex.utils.ImageAsyncTask;
import au.com.prirerex.utils.VolleyHttpUtils;

import com.android.volley.Request;

import java.lang.ref.WeakReference;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * A simple {@link android.support.v4.app.Fragment} subclass.
 * Use the {@link PropertyFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class PropertyFragment extends BaseFragment {

    /**
     * Used as the log tag and passed to trackerLog in onResume.
     */
    private static final String TAG = "PropertyFragment";

    // the fragment initialization parameters
    private static final String ARG_PROPERTY = "property";
    /**
     * Argument keys for the two ids; the ids are sent with both the property request and the image
     * list request.
     */
    private static final String ARG_PropertyEID = "PropertyEID";
    private static final String ARG_OccupancyEID = "OccupancyEID";

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Argument key for the gallery page to show on resume; Bundle.getInt yields 0 when the key is
     * absent, so the first page is the fallback.
     */
    public static final String ARG_POSITION = "position";

    /**
     * Supplied by the host activity in onAttach; both network requests made here are handed to it
     * rather than to a queue held by this fragment.
     */
    private VolleyHttpUtils.AddToRequestQueueListener mAddToRequestQueueListener;
    private OnLocationClickedListener mOnLocationClickedListener;
    private OnMoreDetailsClickedListener mOnMoreDetailsClickedListener;
    private OnNotificationsClickedListener mOnNotificationsClickedListener;
    private OnExternalLinkClicked mOnExternalLinkClicked;
    /**
     * Passed as the failure handler to both the property request and the image list request.
     */
    private PropertyTrackerGenericController.ErrorCallback mErrorCallback;

    /**
     * The host activity must implement these; each link click passes the property field as it is
     * at click time, so after a response arrives the loaded data is sent.
     */
    public interface OnLocationClickedListener {
        public void showLocationFragment(Property property);
    }
    public interface OnMoreDetailsClickedListener {
        public void showMoreDetailsFragment(Property property);
    }
    public interface OnNotificationsClickedListener {
        public void showNotificationsFragment(Property property);
    }

    /**
     * Replaced with a new adapter every time an image list arrives.
     */
    ImagePagerAdapter pagerAdapter;

    String PropertyEID = null;
    String OccupancyEID = null;
    /**
     * Starts as the argument Property, is replaced by the network response, and is swapped for an
     * empty Property when resuming offline.
     */
    Property property = null;
    private WeakReference<ImageAsyncTask> asyncTaskWeakRef;
    private ViewPager pager;
    /**
     * A single list instance that is also handed to the adapter, so clearing and refilling it in
     * the image callback changes what the adapter sees.
     */
    private List<String> propertyImages = new ArrayList<String>();
    private PagerAdapter mPagerAdapter;
    /**
     * Set by the adapter constructor; stays 0 until the first image list arrives, which keeps
     * onPageScrolled from touching the dot array before it exists.
     */
    private int mDotsCount;
    /**
     * One bold "." TextView per image; the one for the current page is white and the rest are
     * gray.
     */
    TextView[] mDotsText;
    private LinearLayout mDotsLayout;
    private String mParam1;
    private String mParam2;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param PropertyEID id of Property
     * @param OccupancyEID id of Occupancy
     * @param property Property
     * @return A new instance of fragment PropertyFragment.
     */
    public static PropertyFragment newInstance(String PropertyEID, String OccupancyEID, Property property) {
        // For example, newInstance("P1", "O1", p) stores "P1" under "PropertyEID", "O1" under
        // "OccupancyEID" and p under "property", and onCreate reads them back from the same keys.
        PropertyFragment fragment = new PropertyFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PropertyEID, PropertyEID);
        args.putString(ARG_OccupancyEID, OccupancyEID);
        args.putSerializable(ARG_PROPERTY, property);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The framework recreates fragments through this constructor and restores the arguments
     * bundle, which is why the values go through setArguments rather than constructor parameters.
     */
    public PropertyFragment() {
        // Required empty public constructor
    }

    /**
     * Casts the host to each of the six required interfaces in turn, so a host lacking one fails
     * at attach with a message naming that interface instead of failing later on a click or a
     * request.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mAddToRequestQueueListener = (VolleyHttpUtils.AddToRequestQueueListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement AddToRequestQueueListener");
        }
        try {
            mOnLocationClickedListener = (OnLocationClickedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnLocationClickedListener");
        }
        try {
            mOnMoreDetailsClickedListener = (OnMoreDetailsClickedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnMoreDetailsClickedListener");
        }
        try {
            mOnNotificationsClickedListener = (OnNotificationsClickedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnNotificationsClickedListener");
        }

        try {
            mErrorCallback = (PropertyTrackerGenericController.ErrorCallback) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement PropertyTrackerGenericController.ErrorCallback");
        }

        try {
            mOnExternalLinkClicked = (OnExternalLinkClicked) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnExternalLinkClicked");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments both ids and the property stay null.
        if (getArguments() != null) {

            PropertyEID = getArguments().getString(ARG_PropertyEID);
            OccupancyEID = getArguments().getString(ARG_OccupancyEID);
            property = (Property) getArguments().getSerializable(ARG_PROPERTY);

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_property, container, false);

        // Hidden until the property has been loaded
        view.findViewById(R.id.PropertyFragment).setVisibility(View.GONE);

        // Renders whatever Property came in the arguments before any network data exists; this
        // call also queues the first image list request.
        updateView(view);

        pager = (ViewPager) view.findViewById(R.id.pager);
        // Keeps up to ten pages on each side of the current one alive, so already loaded image
        // pages are not torn down and refetched while swiping.
        pager.setOffscreenPageLimit(10);
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
            }

            // Called repeatedly while scrolling; all dots are repainted gray and then the dot at
            // position is made white, so with three images on page 1 the dots read gray, white,
            // gray.
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Change the paging dots, one of which should be white
                if(mDotsCount > 0) {
                    for(int i = 0; i < mDotsCount; i++) {
                        mDotsText[i].setTextColor(Color.GRAY);
                    }
                    // Safe to index because the adapter's page count and mDotsCount both come from
                    // the same image list.
                    mDotsText[position].setTextColor(Color.WHITE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });



        // The three links below only forward the current property to the matching host callback;
        // navigation is done by the host.
        View locationLink = view.findViewById(R.id.LocationLink);
        locationLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mOnLocationClickedListener.showLocationFragment(property);
            }
        });

        View moreDetailsLink = view.findViewById(R.id.MoreDetailsLink);
        moreDetailsLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mOnMoreDetailsClickedListener.showMoreDetailsFragment(property);
            }
        });

        View notificationsLink = view.findViewById(R.id.NotificationsLink);
        notificationsLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mOnNotificationsClickedListener.showNotificationsFragment(property);
            }
        });
        return view;
    }

    @Override
    public void onResume() {

        // If offline, show an empty property
        if(!ConnectivityUtils.isOnline(getActivity())) {
            // Built from an empty JSONObject, so each optional field below resolves to null and
            // its holder is hidden; getView is non-null here because onResume runs after
            // onCreateView.
            property = new Property(new JSONObject());
            updateView(getView());
        }

        Log.d(TAG, "onResume");
        super.onResume();

        trackerLog(TAG);

        // Jumps the gallery to the requested page, or page 0 when the fragment has no arguments.
        Bundle args = getArguments();
        if (args != null) {
            flipTo(args.getInt(ARG_POSITION));
        } else {
            flipTo(0);
        }

        // Fetches the property using the stored session id and the two ids; the FragmentCallback
        // below runs when the response arrives.
        Request request = PropertyController.getProperty(
                PropertyTrackerSharedPrefs.getSessionId(getActivity()),
                PropertyEID,
                OccupancyEID,
                new PropertyController.FragmentCallback() {
                    @Override
                    public void gotProperty(JSONObject thisProperty) {
                        Log.d(TAG, "gotProperty");
                        property = new Property(thisProperty);
                        Log.d(TAG, "thisProperty " + thisProperty);

                        // Replaces the action bar title with the street line only when the
                        // activity is still attached and already has a title set.
                        if(getActivity() != null &&
                                ((MainActivity) getActivity()).mTitle != null &&
                                property != null) {
                            ((MainActivity) getActivity()).mTitle = property.getAddressStreetLine();
                            ((MainActivity) getActivity()).restoreActionBar();
                        }

                        // Reveals the block that onCreateView hid, so the details are shown once
                        // loaded data has arrived.
                        getView().findViewById(R.id.PropertyFragment).setVisibility(View.VISIBLE);
                        updateView(getView());
                    }
                },
                mErrorCallback);
        // Tagged "Property" so it can be told apart from the "PropertyImages" request in the same
        // queue.
        mAddToRequestQueueListener.AddToRequestQueue(request, "Property", true);
    }

    @Override
    public void onPause() {
        // Cancelling every queued request stops Volley from delivering property or image responses
        // while the fragment is paused.
        super.onPause();
        ((MainActivity) getActivity()).requestQueueCancelAll();
    }

    /**
     * Each optional field follows the same pattern: when its value is non-null the holder row is
     * shown and filled, otherwise the whole row is hidden. Because it calls getImages first, every
     * render also starts a new image list request.
     */
    public void updateView(View view) {
        Log.d(TAG, "updateView");

        getImages();

        ((TextView) view.findViewById(R.id.tenantNames)).setText(property.getTenantNames());

        // Calendars:
        Date OriginalLeaseFrom = property.getOriginalLeaseFrom();
        if(OriginalLeaseFrom != null) {
            view.findViewById(R.id.Tenancy_StartedHolder).setVisibility(View.VISIBLE);
            ((TextView) view.findViewById(R.id.TenancyStarted)).setText(DateUtils.formatOrdinal(OriginalLeaseFrom, PropertyTrackerConfig.LONG_DATE_FORMAT));
        }
        else {
            view.findViewById(R.id.Tenancy_StartedHolder).setVisibility(View.GONE);
        }


        Date LeaseTo = property.getLeaseTo();
        if(LeaseTo != null) {
            view.findViewById(R.id.LeaseExpiryHolder).setVisibility(View.VISIBLE);
            ((TextView) view.findViewById(R.id.LeaseExpiry)).setText(DateUtils.formatOrdinal(LeaseTo, PropertyTrackerConfig.LONG_DATE_FORMAT));
        }
        else {
            view.findViewById(R.id.LeaseExpiryHolder).setVisibility(View.GONE);
        }

        // Formatted with the device locale's currency, so a Rent of 450.0 with Per "Week" shows as
        // "$450.00 per Week" in a dollar locale.
        Double Rent = property.getDouble("Rent");
        if(Rent != null) {
            view.findViewById(R.id.RentHolder).setVisibility(View.VISIBLE);
            ((TextView) view.findViewById(R.id.Rent)).setText(NumberFormat.getCurrencyInstance().format(Rent) + " per " + property.get("Per"));
        }
        else {
            view.findViewById(R.id.RentHolder).setVisibility(View.GONE);
        }

        Date Paid_To = property.getPaidTo();
        if(Paid_To != null) {
            view.findViewById(R.id.PaidToHolder).setVisibility(View.VISIBLE);
            ((TextView) view.findViewById(R.id.PaidTo)).setText(DateUtils.formatOrdinal(Paid_To, PropertyTrackerConfig.LONG_DATE_FORMAT));
        }
        else {
            view.findViewById(R.id.PaidToHolder).setVisibility(View.GONE);
        }

        Double On_Account = property.getDouble("OnAccount");
        if(On_Account != null) {
            view.findViewById(R.id.PartPaymentHolder).setVisibility(View.VISIBLE);
            ((TextView) view.findViewById(R.id.PartPayment)).setText(NumberFormat.getCurrencyInstance().format(On_Account));
        }
        else {
            view.findViewById(R.id.PartPaymentHolder).setVisibility(View.GONE);
        }

        // When a vacating date exists it is appended to the status text after a space, using the
        // same long date format as the other dates.
        String Status = property.get("Status");
        Date Vacating_Date = property.getDate("Vacating_Date");
        if(Vacating_Date != null) {
            Status += " " + DateUtils.formatOrdinal(Vacating_Date, PropertyTrackerConfig.LONG_DATE_FORMAT);
        }

        ((TextView) view.findViewById(R.id.Status)).setText(Status);

        ((MainActivity) getActivity()).getSupportActionBar().setTitle(property.getAddressStreetLine());
    }

    /**
     * Requests the image list for PropertyEID, sending the id both as a query parameter and in the
     * JSON body. The callback turns each entry into a sized image-stream URL and installs a fresh
     * pager adapter over them.
     */
    public void getImages() {

        String url =
                PropertyTrackerConfig.API_URL + "/" +
                        PropertyTrackerSharedPrefs.getSessionId(getActivity()) +
                        PropertyTrackerConfig.PROPERTY_IMAGES_PATH + "?PropertyEID=" + PropertyEID;

        HashMap<String, String> params = new HashMap<>();
        params.put("PropertyEID", PropertyEID);
        JSONObject object = new JSONObject(params);

        Log.d(TAG, "" + object);

        // Make the network request
        Request request = PropertyTrackerGenericController.getJSONObjectListRequest(
                url,
                PropertyTrackerConfig.PROPERTY_IMAGES_NAME,
                object,
                new PropertyTrackerGenericController.JSONObjectListCallback() {
                    @Override
                    public void gotJSONObjectList(List<JSONObject> images) {
                        Log.d(TAG, "createGallery");

                        // Cleared before refilling so repeated responses do not pile up duplicate
                        // pages.
                        propertyImages.clear();

                        for(JSONObject image : images) {

                            String DocumentEID = PropertyTrackerUtils.getString(image, "DocumentEID");

                            // Entries whose DocumentEID is empty get no page.
                            if(DocumentEID.length() > 0) {

                                // With DocumentEID "D9" the URL ends in
                                // "?documentEID=D9&width=W&height=H", where W and H are the
                                // gallery_image_width and gallery_image_height resource integers.
                                String imageString = PropertyTrackerConfig.API_URL + "/" +
                                        PropertyTrackerSharedPrefs.getSessionId(getActivity()) +
                                        PropertyTrackerConfig.IMAGE_STREAM_SIZE_PATH + "?documentEID=" + DocumentEID +
                                        "&width=" + getResources().getInteger(R.integer.gallery_image_width) +
                                        "&height=" + getResources().getInteger(R.integer.gallery_image_height);

                                if (ConnectivityUtils.isOnline(getActivity())) {
                                }

                                propertyImages.add(imageString);
                            }
                        }

                        // The child fragment manager is used because the image pages are fragments
                        // nested inside this one.
                        FragmentManager fm = getChildFragmentManager();
                        // Creating the adapter also rebuilds the dot indicators to match the new
                        // list size.
                        pagerAdapter = new ImagePagerAdapter(fm, propertyImages);

                        pager.setAdapter(pagerAdapter);
                        pagerAdapter.notifyDataSetChanged();

                        // The whole gallery area is hidden when no image has a DocumentEID.
                        if(propertyImages.size() == 0) {
                            getView().findViewById(R.id.pagerHolder).setVisibility(View.GONE);
                        } else {
                            getView().findViewById(R.id.pagerHolder).setVisibility(View.VISIBLE);
                        }
                    }
                },
                mErrorCallback);

        mAddToRequestQueueListener.AddToRequestQueue(request, "PropertyImages", true);
    }

    /**
     * Looks the pager up from the fragment's view, so it must only be called after onCreateView
     * has returned a view.
     */
    private void flipTo(int position) {
        ViewPager pager = (ViewPager) getView().findViewById(R.id.pager);
        pager.setCurrentItem(position);
    }

    /**
     * Creates an ImageFragment for each page on demand; the constructor also clears and rebuilds
     * the dot indicators in the activity's layout.
     */
    private class ImagePagerAdapter extends FragmentStatePagerAdapter {
        List<String> images;

        public ImagePagerAdapter(FragmentManager fm, List<String> images) {
            super(fm);
            this.images = images;

            // Found through the activity's view hierarchy rather than this fragment's view; any
            // dots left by an earlier adapter are removed first.
            mDotsLayout = (LinearLayout) getActivity().findViewById(R.id.image_count);
            if(mDotsLayout != null) {
                mDotsLayout.removeAllViewsInLayout();
            }
            // The dot count is fixed here from the list size at construction time.
            mDotsCount = getCount();
            Log.d(TAG, "mDotsCount " + mDotsCount);
            mDotsText = new TextView[mDotsCount];

            // Set up the paging dots
            for(int i = 0; i < mDotsCount; i++) {
                mDotsText[i] = new TextView(getActivity());
                mDotsText[i].setText(".");
                mDotsText[i].setTextSize(getActivity().getResources().getInteger(R.integer.gallery_indicator_dots_size));
                mDotsText[i].setTypeface(null, Typeface.BOLD);
                // The first dot starts white because a new pager shows page 0.
                if(i==0) {
                    mDotsText[0].setTextColor(Color.WHITE);
                }
                else {
                    mDotsText[i].setTextColor(Color.GRAY);
                }

                mDotsLayout.addView(mDotsText[i]);
            }
        }

        public static final String ARG_POSITION = "position";

        @Override
        public Fragment getItem(int position) {
            // The page's image URL is stored under both "current_image" and "image", along with
            // its index under "current_image_no".
            ImageFragment myFragment = new ImageFragment();
            Bundle data = new Bundle();
            data.putInt("current_image_no", position);
            data.putString("current_image", images.get(position));
            data.putString("image", images.get(position));
            myFragment.setArguments(data);
            return myFragment;
        }

        @Override
        public int getCount() {
            // Reads the size of the shared list, so it always matches the number of dots built in
            // the constructor as long as the list is not changed afterwards.
            return images.size();
        }
    }

}
