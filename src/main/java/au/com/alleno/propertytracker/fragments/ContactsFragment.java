/*
 * Lists the contacts of the owner and tenant teams under postcode headings, and hands a tapped
 * contact to the host activity. onAttach takes three callbacks from the host: one to queue Volley
 * requests, one for contact selection and one for errors. onCreate builds the adapter over the
 * contacts list. Each onCreateView empties that list and queues two requests whose shared callback
 * merges, de-duplicates and sorts the results into it before telling the adapter to redraw. Rows
 * reuse a view holder, show a heading when the postcode changes from the row above, and load
 * circular photos through Picasso with the shared placeholder.
 */
package au.com.alleno.propertytracker.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import au.com.alleno.propertytracker.PropertyTrackerConfig;
import au.com.alleno.propertytracker.R;
import au.com.alleno.propertytracker.controllers.PropertyTrackerGenericController;
import au.com.alleno.propertytracker.models.Contact;
import au.com.alleno.propertytracker.models.PTModel;
import au.com.alleno.propertytracker.utils.PropertyTrackerSharedPrefs;
import au.com.prirerex.utils.ConnectivityUtils;
import au.com.prirerex.utils.VolleyHttpUtils;

import com.android.volley.Request;
import com.example.picassodemo.CircleTransform;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Use the {@link ContactsFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ContactsFragment extends ContactsParentFragment {
    private static final String TAG = "ContactsFragment";

    /**
     * Created once in onCreate and wrapped around contacts, so it reads the same list object the
     * request callback fills.
     */
    ArrayAdapter arrayAdapter;

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    /**
     * Backing list for the adapter; it is cleared and refilled in place and never replaced,
     * because the adapter keeps this reference.
     */
    private List<Contact> contacts = new ArrayList<>();

    private VolleyHttpUtils.AddToRequestQueueListener mAddToRequestQueueListener;
    private OnContactSelectedListener mContactSelectedListener;
    private PropertyTrackerGenericController.ErrorCallback mErrorCallback;


    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment ContactsFragment.
     */
    public static ContactsFragment newInstance(String param1, String param2) {
        ContactsFragment fragment = new ContactsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    public ContactsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Each cast fails at attach time with a message naming the missing interface, so a host
        // lacking any of the three never reaches onCreateView.
        try {
            mAddToRequestQueueListener = (VolleyHttpUtils.AddToRequestQueueListener) context;
        } catch (ClassCastException e){
            throw new ClassCastException(context.toString() + " must implement AddToRequestQueueListener");
        }

        try {
            mContactSelectedListener = (OnContactSelectedListener) context;
        } catch (ClassCastException e){
            throw new ClassCastException(context.toString() + " must implement OnContactSelectedListener");
        }

        try {
            mErrorCallback = (PropertyTrackerGenericController.ErrorCallback) context;
        } catch (ClassCastException e){
            throw new ClassCastException(context.toString() + " must implement PropertyTrackerGenericController.ErrorCallback");
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }

        // getActivity is usable here because onAttach has already run.
        arrayAdapter = getArrayAdapter();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_contacts, container, false);

        //Menu list
        ListView listView = (ListView)view.findViewById(R.id.contactsList);

        //Give adapter to ListView
        listView.setAdapter(arrayAdapter);

        ///
        //load footer view
        ///
        View footerView = inflater.inflate(R.layout.powered_by_alleno, container, false);
        // getDimension returns a float, so the footer height is rounded to whole pixels; the width
        // fills the list.
        AbsListView.LayoutParams absParams = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.FILL_PARENT, Math.round(getResources().getDimension(R.dimen.powered_by_footer_size)));

        footerView.setLayoutParams(absParams);
        //add footer to bottom of list view
        listView.addFooterView(footerView);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //the footer has no contact behind it
                if (position >= contacts.size())
                    return;
                // Positions below the footer check map straight onto contacts because the list has
                // no header views.
                Contact contact = contacts.get(position);
                mContactSelectedListener.showContactFragment(contact);
            }
        });

        // A recreated view, such as on return from the back stack, would otherwise keep the old
        // contacts and merge the refetched ones into them.
        contacts.clear();

        // Endpoint is the API base, then the session id as a path segment, then the owner-team
        // path.
        String url = PropertyTrackerConfig.API_URL + "/" + PropertyTrackerSharedPrefs.getSessionId(getActivity()) + PropertyTrackerConfig.PROPERTY_OWNER_TEAM;

        HashMap<String, String> params = new HashMap<String, String>();
        // The same one-key body with PropertyEID is built again for the tenant request below.
        params.put("PropertyEID", null);

        JSONObject object = new JSONObject(params);

        // One callback serves both requests, which may answer in either order; each reply is
        // merged into contacts, so the list shows one team after the first reply and both after
        // the second.
        PropertyTrackerGenericController.JSONObjectListCallback contactsCallback = new PropertyTrackerGenericController.JSONObjectListCallback() {
            @Override
            public void gotJSONObjectList(List<JSONObject> contactsResponse) {
                for (JSONObject object : contactsResponse){
                    Contact contact = new Contact(object);
                    // contains relies on Contact.equals, so a person returned by both teams is
                    // kept once; two owner rows plus one tenant row equal to an owner leave two
                    // contacts.
                    if (!contacts.contains(contact)){
                        contacts.add(new Contact(object));
                    }
                }

                // Sorting uses Contact's natural order and is redone after each reply so the
                // merged list stays ordered; a postcode gets a single heading only if that order
                // keeps equal postcodes together.
                Collections.sort(contacts);
                arrayAdapter.notifyDataSetChanged();
                view.invalidate();
            }
        };

        Request request = PropertyTrackerGenericController.getJSONObjectListRequest(url, PropertyTrackerConfig.TEAM_NAME, object, contactsCallback, mErrorCallback);
        // Queued through the host activity under the OwnerTeam tag; failures go to the
        // mErrorCallback passed when building the request.
        mAddToRequestQueueListener.AddToRequestQueue(request, "OwnerTeam", true);


        String tenantUrl = PropertyTrackerConfig.API_URL + "/" + PropertyTrackerSharedPrefs.getSessionId(getActivity()) + PropertyTrackerConfig.PROPERTY_TENANT_TEAM;
        HashMap<String, String> params1 = new HashMap<String, String>();
        params1.put("PropertyEID", null);

        JSONObject object1 = new JSONObject(params1);

        // Built like the owner request but against the tenant-team path, and feeding the same
        // callback and list.
        Request tenantRequest = PropertyTrackerGenericController.getJSONObjectListRequest(tenantUrl, PropertyTrackerConfig.TEAM_NAME, object1, contactsCallback, mErrorCallback);
        mAddToRequestQueueListener.AddToRequestQueue(tenantRequest, "TenantTeam", true);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        trackerLog(TAG);
    }

    /**
     * Creates the ArrayAdapter for the contacts list
     * @return ArrayAdapter
     */
    private ArrayAdapter getArrayAdapter() {
        // Uses the application context and the contacts field itself, so changes to contacts
        // appear after notifyDataSetChanged.
        return new ArrayAdapter<Contact>(getActivity().getApplicationContext(), R.layout.contacts_list_cell, contacts){

            class ViewHolder {
                TextView label;
                TextView sectionHeading;
                TextView PositionTitle;
                ImageView image;
                View divider;
            }

            // Holder of the row currently being built; getView assigns it before each use.
            ViewHolder holder;

            @Override
            public View getView(int position, View v, ViewGroup parent) {
                LayoutInflater inflater = (LayoutInflater) getActivity().getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                //get item for particular position
                PTModel item = getItem(position);

                //item on previous position
                PTModel previousItem = null;
                // Position 0 has no previous item, so the first row always starts a section.
                if (position > 0)
                    previousItem = getItem(position - 1);

                boolean section = false;
                // A row opens a section when its postcode differs from the row above; with
                // postcodes 3000, 3000, 3121 the headings fall on positions 0 and 2.
                if (previousItem == null || !previousItem.get("PostCode").equals(item.get("PostCode")))
                    section = true;

                boolean last = false;
                // The last contact is judged against the list size, not the footer, so the row
                // just above the footer loses its divider.
                if (position == contacts.size() - 1)
                    last = true;

                // A recycled row already carries its holder in its tag, which saves repeating the
                // findViewById lookups.
                if (v == null) {
                    v = inflater.inflate(R.layout.contacts_list_cell, null);
                    holder = new ViewHolder();
                    holder.label = (TextView)v.findViewById(R.id.label);
                    holder.sectionHeading = (TextView)v.findViewById(R.id.sectionHeading);
                    holder.PositionTitle = (TextView)v.findViewById(R.id.PositionTitle);
                    holder.image = (ImageView)v.findViewById(R.id.image);
                    holder.divider = v.findViewById(R.id.divider);
                    //store holder to the view (row)
                    v.setTag(holder);
                } else {
                    holder = (ViewHolder) v.getTag();
                }

                // Reset first because a recycled row may have been the last one, with its divider
                // hidden.
                holder.divider.setVisibility(View.VISIBLE);

                if (section) {
                    RelativeLayout.LayoutParams llp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    llp.setMargins(getResources().getDimensionPixelSize(R.dimen.contacts_padding), 0, 0, 0); // llp.setMargins(left, top, right, bottom);
                    holder.sectionHeading.setLayoutParams(llp);
                    holder.sectionHeading.setText(item.get("PostCode") + " " + item.get("Suburb"));
                } else {
                    // Non-section rows collapse the heading to zero height and clear its text,
                    // undoing whatever a recycled section row left behind.
                    RelativeLayout.LayoutParams llp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 0);
                    llp.setMargins(getResources().getDimensionPixelSize(R.dimen.contacts_padding), 0, 0, 0); // llp.setMargins(left, top, right, bottom);
                    holder.sectionHeading.setLayoutParams(llp);
                    holder.sectionHeading.setText("");
                }

                if (last){
                    holder.divider.setVisibility(View.INVISIBLE);
                }

                // The name label sits to the right of the photo with no margins.
                RelativeLayout.LayoutParams llp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                llp.setMargins(0, 0, 0, 0); // llp.setMargins(left, top, right, bottom);
                llp.addRule(RelativeLayout.RIGHT_OF, R.id.image);
                holder.label.setLayoutParams(llp);
                holder.label.setText(item.get("FirstName")
                                 + " " + item.get("Surname"));

                holder.PositionTitle.setText(item.get("PositionTitle"));

                // Offline, Picasso uses only its cache, so photos fetched earlier still appear and
                // the rest keep the placeholder.
                if (ConnectivityUtils.isOnline(getActivity())){
                    Picasso.with(getActivity()).load(item.getImageUrl(PropertyTrackerSharedPrefs.getSessionId(getActivity()), item.get("PhotoDocumentEID"))).fit().transform(new CircleTransform()).placeholder(getPlaceholder()).into(holder.image);
                }
                else{
                    Picasso.with(getActivity()).load(item.getImageUrl(PropertyTrackerSharedPrefs.getSessionId(getActivity()), item.get("PhotoDocumentEID"))).fit().transform(new CircleTransform()).placeholder(getPlaceholder()).networkPolicy(NetworkPolicy.OFFLINE).into(holder.image);
                }

                return v;

            }
        };
    }


    /**
     * Implemented by the host activity to open the detail view for a tapped contact.
     */
    public interface OnContactSelectedListener{
        void showContactFragment(Contact contact);
    }

}
