/*
 * Shows one property's details screen and its rent history. The property arrives serialized in the
 * fragment arguments. onCreate queues a rent-history request through the host activity and, for
 * owned properties, builds the list adapter. onCreateView then binds that adapter and a footer of
 * web-app links to the list. The rents list is shared: the request callback replaces its contents
 * and the adapter reads it to draw rows. Owner-only parts (the rent history header, the section
 * heading and the financials link) are hidden when the property is not owned.
 */
package au.com.alleno.propertytracker.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import au.com.alleno.propertytracker.PropertyTrackerConfig;
import au.com.alleno.propertytracker.R;
import au.com.alleno.propertytracker.controllers.PropertyTrackerGenericController;
import au.com.alleno.propertytracker.models.PTModel;
import au.com.alleno.propertytracker.models.PTUrls;
import au.com.alleno.propertytracker.models.Property;
import au.com.alleno.propertytracker.utils.PropertyTrackerSharedPrefs;
import au.com.prirerex.utils.DateUtils;
import au.com.prirerex.utils.VolleyHttpUtils;

import com.android.volley.Request;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class DetailsFragment extends BaseFragment {
    // the fragment initialization parameters
    private static final String ARG_PROPERTY = "property";
    private static final String TAG = "DetailsFragment";
    /**
     * These three host callbacks are assigned in onAttach, so they are set before onCreate queues
     * its request and before any link click.
     */
    private PropertyTrackerGenericController.ErrorCallback mErrorCallback;
    private OnExternalLinkClicked mOnExternalLinkClicked;
    private VolleyHttpUtils.AddToRequestQueueListener mAddToRequestQueueListener;

    /**
     * Read from the arguments in onCreate; onCreate, onCreateView and every link handler
     * dereference it.
     */
    Property property;

    /**
     * Backing list handed by reference to the ArrayAdapter, so clearing and refilling it and then
     * calling notifyDataSetChanged updates the rows without building a new adapter.
     */
    List<JSONObject> rents = new ArrayList<JSONObject>();

    /**
     * Created in onCreate only for owned properties and null otherwise; onCreateView passes
     * whichever value it holds to setAdapter.
     */
    ArrayAdapter arrayAdapter;




    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param property Parameter 1.
     * @return A new instance of fragment DetailsFragment.
     */
    public static DetailsFragment newInstance(Property property) {
        DetailsFragment fragment = new DetailsFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_PROPERTY,property);
        fragment.setArguments(args);
        return fragment;
    }

    public DetailsFragment() {
        // Required empty public constructor
    }

    /**
     * Each cast to a required interface is checked separately, so a host missing one fails at
     * attach time with a message naming that interface.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            mAddToRequestQueueListener = (VolleyHttpUtils.AddToRequestQueueListener) context;
        }
        catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement AddToRequestQueueListener");
        }
        try {
            mOnExternalLinkClicked = (OnExternalLinkClicked) context;
        }
        catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnExternalLinkClicked");
        }
        try {
            mErrorCallback = (PropertyTrackerGenericController.ErrorCallback) context;
        }
        catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement PropertyTrackerGenericController.ErrorCallback");
        }

    }

    /**
     * The PropertyEID is sent twice: in the query string after the session id and endpoint path,
     * and in the JSON body together with the LimitList cap.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            property = (Property)getArguments().getSerializable(ARG_PROPERTY);
        }


        //get the rent history

        String url = PropertyTrackerConfig.API_URL + "/" + PropertyTrackerSharedPrefs.getSessionId(getActivity())
                + PropertyTrackerConfig.PROPERTY_OWNER_RENT_HISTORY + "?PropertyEID=" + this.property.get("PropertyEID");
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("PropertyEID", this.property.get("PropertyEID"));
        params.put("LimitList", PropertyTrackerConfig.RENT_HISTORY_LIMIT_LIST);

        JSONObject object = new JSONObject(params);


        // The callback replaces the shared list's contents and refreshes the adapter only when one
        // exists, which is only for owned properties. An empty result hides the rent history
        // header and heading.
        Request req = PropertyTrackerGenericController.getJSONObjectListRequest(url, PropertyTrackerConfig.RENT_HISTORY_NAME, object, new PropertyTrackerGenericController.JSONObjectListCallback() {
            @Override
            public void gotJSONObjectList(List<JSONObject> items) {
                rents.clear();
                rents.addAll(items);
                if (property.isOwned())
                    arrayAdapter.notifyDataSetChanged();
                //if there's no rent history then hide the rent history elements of the page
                if (items.size() == 0) {
                    getView().findViewById(R.id.RentHistoryHeader).setVisibility(View.GONE);
                    getView().findViewById(R.id.sectionHeading).setVisibility(View.GONE);
                }
            }
        }, mErrorCallback);
        mAddToRequestQueueListener.AddToRequestQueue(req,"PropertyImages",true);
        // The adapter is created here, and onCreate runs before onCreateView, so the adapter
        // already exists when setAdapter is called at the end of onCreateView.
        if (property.isOwned())
            arrayAdapter = getRentHistoryArrayAdapter();

    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_details, container, false);

        ListView rentHistoryView = (ListView) view.findViewById(R.id.rentHistoryList);
        View header = view.findViewById(R.id.RentHistoryHeader);
        View footerView =  ((LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.details_footer, null, false);
        // The footer is added before setAdapter is called below, the order older ListView versions
        // require.
        rentHistoryView.addFooterView(footerView);
        View sectionHeader = view.findViewById(R.id.sectionHeadingHolder);
        // This hides the header and the sectionHeadingHolder; the rent callback separately hides
        // the sectionHeading inside it when the history comes back empty.
        if (!property.isOwned()) { //if it's not owned dont' display owner aspects
            header.setVisibility(View.GONE);
            sectionHeader.setVisibility(View.GONE);
        }
        View financialsLink = footerView.findViewById(R.id.FinancialsLink);
        if (!property.isOwned())
            financialsLink.setVisibility(View.GONE);

        //set the on click listeners
        financialsLink.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
            mOnExternalLinkClicked.externalBrowserIntent(PTUrls.getFinancialsUrl(getActivity(),property));
            }
        });
        // The inspections, documents, maintenance and services links show for every property. Each
        // asks Property for its web-app URL and opens it through the host's external browser
        // callback.
        View InspectionsLink = footerView.findViewById(R.id.InspectionsLink);

        InspectionsLink.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {

                mOnExternalLinkClicked.externalBrowserIntent(property.getWebAppInspectionsLink(getActivity()));
            }
        });

        View DocumentsLink = footerView.findViewById(R.id.DocumentsLink);
        DocumentsLink.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                mOnExternalLinkClicked.externalBrowserIntent(property.getWebAppDocumentsLink(getActivity()));
            }
        });

        View MaintenanceLink = footerView.findViewById(R.id.MaintenanceLink);
        MaintenanceLink.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                mOnExternalLinkClicked.externalBrowserIntent(property.getWebAppMaintenanceLink(getActivity()));
            }
        });
        View ServicesLink = footerView.findViewById(R.id.ServicesLink);
        ServicesLink.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                mOnExternalLinkClicked.externalBrowserIntent(property.getWebAppServicesLink(getActivity()));
            }
        });
        rentHistoryView.setAdapter(arrayAdapter);


        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        trackerLog("DetailsFragment");
    }

    /**
     * Builds an ArrayAdapter over the shared rents list, using the ViewHolder pattern so recycled
     * rows skip their findViewById lookups.
     */
    private ArrayAdapter getRentHistoryArrayAdapter() {
        return new ArrayAdapter<JSONObject>(getActivity().getApplicationContext(), R.layout.renthistory_cell, rents) {
            class ViewHolder {
                TextView WeeklyRentView;
                TextView DateFromView;
                TextView ChangeView;
                View divider;
            }

            // A single holder field is shared by all rows, but getView reassigns it before each
            // use, so it only carries the current row's views.
            ViewHolder holder;


            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                LayoutInflater inflater = (LayoutInflater) getActivity().getApplicationContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                // Wraps the row's JSON in PTModel to read typed doubles and dates by key.
                PTModel rent = new PTModel(getItem(position));

                boolean last  = false;
                // Marks the final row so its divider can be hidden below.
                if (position == (rents.size() -1))
                    last =true;
                // A fresh row is inflated and its views are cached in the tag; a recycled row
                // reuses the cached holder.
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.renthistory_cell, null);
                    holder = new ViewHolder();
                    holder.WeeklyRentView = (TextView) convertView.findViewById(R.id.WeeklyRent);
                    holder.DateFromView = (TextView) convertView.findViewById(R.id.DateFrom);
                    holder.ChangeView = (TextView) convertView.findViewById(R.id.Change);
                    holder.divider = convertView.findViewById(R.id.divider);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }

                // Formats with the default locale's currency, e.g. 450.0 becomes "$450.00 PW" in
                // an Australian locale.
                holder.WeeklyRentView.setText(NumberFormat.getCurrencyInstance().format(rent.getDouble("WeeklyRent")) + " PW");
                holder.DateFromView.setText(DateUtils.formatOrdinal(rent.getDate("DateFrom"),PropertyTrackerConfig.LONG_DATE_FORMAT));
                // Either part of the change text may be absent. Percent 5.0 with annual 1040.0
                // gives "5.0% ($1,040.00 PA)". Only the annual value gives " ($1,040.00 PA)",
                // which the trim below turns into "($1,040.00 PA)". Neither gives an empty string.
                String Change = "";
                Double ChangePercent = rent.getDouble("ChangePercent");
                Double ChangeAmmountAnnual = rent.getDouble("ChangeAmmountAnnual");
                if (ChangePercent != null) {
                    Change = ChangePercent.toString() + "%";
                }
                if (ChangeAmmountAnnual != null) {
                    Change +=  " (" + NumberFormat.getCurrencyInstance().format(ChangeAmmountAnnual) + " PA)";
                }
                // only the last row hides its divider; recycled rows need it shown again
                if (last)
                    holder.divider.setVisibility(View.INVISIBLE);
                else
                    holder.divider.setVisibility(View.VISIBLE);
                holder.ChangeView.setText(Change.trim());

                return convertView;
            }
        };
    }
}
