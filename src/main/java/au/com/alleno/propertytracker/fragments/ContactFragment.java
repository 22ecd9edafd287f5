/*
 * Shows one contact's details. The contact passed to newInstance travels through the argument
 * bundle and is read back in onCreate, and onCreateView fills the name, role, phones, email and
 * address from its string fields. Taps on the phone, mobile and email rows are not handled here
 * but forwarded to the host activity, which onAttach requires to implement both listener
 * interfaces. The photo is loaded with Picasso, cropped to a circle over the shared round
 * placeholder, and onResume records a screen view under this fragment's tag.
 */
package au.com.alleno.propertytracker.fragments;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import au.com.alleno.propertytracker.R;
import au.com.alleno.propertytracker.models.Contact;
import au.com.alleno.propertytracker.utils.PropertyTrackerSharedPrefs;
import au.com.prirerex.utils.ConnectivityUtils;

import com.example.picassodemo.CircleTransform;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

/**
 * A simple Fragment subclass showing the details of a single contact.
 * Use the {@link ContactFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ContactFragment extends ContactsParentFragment {
    private static final String TAG = "ContactFragment";

    /**
     * Bundle key under which newInstance stores the serialized contact and onCreate reads it back.
     */
    private static final String ARG_CONTACT = "contact";

    private String mParam1;
    private String mParam2;

    /**
     * Set only from the arguments in onCreate; onCreateView and the row click handlers read it
     * afterwards.
     */
    private Contact contact;

    /**
     * Both are the host activity, cast in onAttach; the row click handlers call them, so they are
     * set before any tap can happen.
     */
    ContactPhoneListener mContactPhoneListener;
    ContactEmailListener mContactEmailListener;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment ContactFragment.
     */
    public static ContactFragment newInstance(Contact contact) {
        ContactFragment fragment = new ContactFragment();
        Bundle args = new Bundle();
        // Keeping the contact in the arguments rather than only a field lets the framework
        // recreate the fragment through the empty constructor with the same contact.
        args.putSerializable(ARG_CONTACT, contact);
        fragment.setArguments(args);
        return fragment;
    }

    public ContactFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Each cast fails at attach time with a message naming the host and the missing interface,
        // rather than failing later on the first tap.
        try {
            mContactPhoneListener = (ContactPhoneListener) context;
        } catch (ClassCastException e){
            throw new ClassCastException(context.toString() + " must implement ContactPhoneListener");
        }
        try {
            mContactEmailListener = (ContactEmailListener) context;
        } catch (ClassCastException e){
            throw new ClassCastException(context.toString() + " must implement ContactEmailListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // onCreate runs after onAttach and before onCreateView, so the contact is in place by
            // the time the view is filled.
            contact = (Contact) getArguments().getSerializable(ARG_CONTACT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_contact, container, false);

        ((TextView)view.findViewById(R.id.Name)).setText(contact.get("FirstName") + " " + contact.get("Surname"));
        ((TextView)view.findViewById(R.id.PositionTitle)).setText(contact.get("PositionTitle"));
        ((TextView)view.findViewById(R.id.BHPhone)).setText(contact.get("BHPhone"));
        // An empty mobile number hides the whole mobile row, including its click target; otherwise
        // the row is shown and filled.
        if (contact.get("MobilePhone").length() == 0)
            view.findViewById(R.id.MobileHolder).setVisibility(View.GONE);
        else{
            view.findViewById(R.id.MobileHolder).setVisibility(View.VISIBLE);
            ((TextView)view.findViewById(R.id.MobilePhone)).setText(contact.get("MobilePhone"));
        }
        ((TextView)view.findViewById(R.id.EMailAddress)).setText(contact.get("EMailAddress"));
        ((TextView)view.findViewById(R.id.OfficeName)).setText(contact.get("OfficeName"));
        ((TextView)view.findViewById(R.id.Address1)).setText(contact.get("AddressLine1") + " " + contact.get("AddressLine2"));
        ((TextView)view.findViewById(R.id.Address2)).setText(contact.get("Suburb") + " " + contact.get("City") + " " + contact.get("PostCode"));


        ImageView imageView = (ImageView)view.findViewById(R.id.User);
        // Offline, NetworkPolicy.OFFLINE makes Picasso skip the network and use only its cache, so
        // a photo fetched earlier still shows and a missing one leaves the placeholder.
        if (ConnectivityUtils.isOnline(getActivity()))
            Picasso.with(getActivity()).load(contact.getContactImageUrl(PropertyTrackerSharedPrefs.getSessionId(getActivity()))).fit().transform(new CircleTransform()).placeholder(getPlaceholder()).into(imageView);
        else
            Picasso.with(getActivity()).load(contact.getContactImageUrl(PropertyTrackerSharedPrefs.getSessionId(getActivity()))).fit().transform(new CircleTransform()).placeholder(getPlaceholder()).networkPolicy(NetworkPolicy.OFFLINE).into(imageView);

        View PhoneHolder = view.findViewById(R.id.PhoneHolder);
        PhoneHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "clicked");
                // The business-hours number is passed as stored to the host, which decides what to
                // do with it.
                mContactPhoneListener.ContactPhoneClicked(contact.get("BHPhone"));
            }
        });
        View MobileHolder = view.findViewById(R.id.MobileHolder);
        MobileHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "clicked MobileHolder");
                mContactPhoneListener.ContactPhoneClicked(contact.get("MobilePhone"));
            }
        });

        View EmailHolder = view.findViewById(R.id.EmailHolder);
        EmailHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "clicked EmailHolder");
                mContactEmailListener.ContactEmailClicked(contact.get("EMailAddress"));
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // BaseFragment.onCreate has already fetched the tracker, so this sends a screen view named
        // after TAG each time the fragment resumes.
        trackerLog(TAG);
    }


    /**
     * Implemented by the host activity to act on a tapped phone number.
     */
    public interface ContactPhoneListener{
        void ContactPhoneClicked(String phoneNumber);
    }

    public interface ContactEmailListener{
        void ContactEmailClicked(String ContactEmail);
    }

}
