/*
 * Lists notifications either for one property, passed as a serialized argument, or for all
 * properties when no property is given, fetched once per fragment in onCreate. onAttach casts the
 * host to three interfaces: one queues the request, one handles errors and one receives tapped
 * notifications. The request callback replaces the notifications list and notifies the adapter; an
 * empty result swaps the list for a "no notifications" view. A tapped row is wrapped in a
 * PTNotification and passed to the host.
 */
package au.com.alleno.propertytracker.fragments;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import au.com.alleno.propertytracker.PropertyTrackerConfig;
import au.com.alleno.propertytracker.R;
import au.com.alleno.propertytracker.controllers.PropertyTrackerGenericController;
import au.com.alleno.propertytracker.models.PTModel;
import au.com.alleno.propertytracker.models.PTNotification;
import au.com.alleno.propertytracker.models.Property;
import au.com.alleno.propertytracker.utils.PropertyTrackerSharedPrefs;
import au.com.prirerex.utils.DateUtils;
import au.com.prirerex.utils.VolleyHttpUtils;

import com.android.volley.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Activities that contain this fragment must implement the
 * {@link NotificationsFragment.NotificationClicked} interface
 * to handle interaction events.
 * Use the {@link NotificationsFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class NotificationsFragment extends BaseFragment {
    private static final String ARG_PROPERTY = "property";
    private static final String TAG = "NotificationsFragment";

    /**
     * Null when the fragment is created without arguments, which selects the unfiltered
     * notification URL in onCreate.
     */
    Property property;
    private NotificationClicked mNotificationClicked;

    ArrayAdapter arrayAdapter;
    private VolleyHttpUtils.AddToRequestQueueListener mAddToRequestQueueListener;
    private PropertyTrackerGenericController.ErrorCallback mErrorCallback;
    /**
     * Backing list of arrayAdapter, replaced as a whole on each response.
     */
    List<JSONObject> notifications = new ArrayList<JSONObject>();


    /**
     * The Property is stored in the arguments bundle as a Serializable and read back in onCreate.
     */
    public static NotificationsFragment newInstance(Property property) {
        NotificationsFragment fragment = new NotificationsFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_PROPERTY, property);
        fragment.setArguments(args);
        return fragment;
    }

    public static NotificationsFragment newInstance() {
        NotificationsFragment fragment = new NotificationsFragment();
        return fragment;
    }
    public NotificationsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // Each cast fails with a ClassCastException naming the missing interface, so the host
            // must implement all three.
            mAddToRequestQueueListener = (VolleyHttpUtils.AddToRequestQueueListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement AddToRequestQueueListener");
        }
        try {
            mErrorCallback = (PropertyTrackerGenericController.ErrorCallback) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement PropertyTrackerGenericController.ErrorCallback");
        }
        try {
            mNotificationClicked  = (NotificationClicked) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement NotificationClicked");
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            property = (Property) getArguments().getSerializable(ARG_PROPERTY);
        }

        String url;

        // With a property, its PropertyEID is appended as a query parameter to limit the list to
        // that property.
        if (property != null) {
            url = PropertyTrackerConfig.API_URL + "/" + PropertyTrackerSharedPrefs.getSessionId(getActivity()) + PropertyTrackerConfig.NOTIFICATION_LIST_URL + "?PropertyEID=" + property.get("PropertyEID");
        } else {
            url = PropertyTrackerConfig.API_URL + "/" + PropertyTrackerSharedPrefs.getSessionId(getActivity()) +  PropertyTrackerConfig.NOTIFICATION_LIST_URL;

        }
        // An empty JSON object is sent as the filter for the list request.
        JSONObject filterJson = new JSONObject(new HashMap());
        Request request = PropertyTrackerGenericController.getJSONObjectListRequest(url, PropertyTrackerConfig.NOTIFICATION_LIST_NAME, filterJson,new PropertyTrackerGenericController.JSONObjectListCallback() {
            @Override
            public void gotJSONObjectList(List<JSONObject> response) {
                Log.d(TAG, "" + response);
                // Clearing before addAll means each response replaces the list rather than
                // extending it.
                notifications.clear();
                notifications.addAll(response);
                // Only an empty result changes visibility: the list is hidden and the empty-state
                // view and footer are shown; otherwise the layout's default visibility stays.
                if (notifications.size() == 0) {
                    getView().findViewById(R.id.notificationsList).setVisibility(View.INVISIBLE);
                    getView().findViewById(R.id.noNotifications).setVisibility(View.VISIBLE);
                    getView().findViewById(R.id.footer).setVisibility(View.VISIBLE);
                }

                arrayAdapter.notifyDataSetChanged();

            }

        }, mErrorCallback);



        // The request is queued before the adapter is assigned on the next line; the response
        // callback uses arrayAdapter.
        mAddToRequestQueueListener.AddToRequestQueue(request, "Notifications", true);
        arrayAdapter = getArrayAdapter();

    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_notifications, container, false);

        ListView notificationsList = (ListView) view.findViewById(R.id.notificationsList);
        notificationsList.setAdapter(arrayAdapter);

        notificationsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // the footer sits after the last notification
                if (position >= notifications.size()) {
                    return;
                }
                JSONObject notification = notifications.get(position);
                PTNotification notificationObj = new PTNotification(notification);
                mNotificationClicked.handleNotification(notificationObj);


            }
        });

        // Inflated against the container and then given fixed AbsListView layout parameters, a
        // full-width row of the powered-by dimension height. It is added as selectable, so taps on
        // it reach the listener with position equal to notifications.size(), which returns early.
        View footerView = inflater.inflate(R.layout.powered_by_alleno,container, false);


        AbsListView.LayoutParams absParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, Math.round(getResources().getDimension(R.dimen.powered_by_footer_size)));
        footerView.setLayoutParams(absParams);
        notificationsList.addFooterView(footerView);





        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        trackerLog("NotificationsFragment");
    }

    /**
     * Binds each notification JSON object, wrapped in a PTModel, to a notifications_cell row,
     * reusing views through a ViewHolder stored in the view tag.
     */
    private ArrayAdapter getArrayAdapter() {
        return new ArrayAdapter<JSONObject>(getActivity().getApplicationContext(),
                R.layout.renthistory_cell, notifications) {

            class ViewHolder {
                View divider;
                TextView NotificationContent ;
                TextView NotificationDate ;
                TextView Notificationlabel ;
            }

            ViewHolder holder;

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                LayoutInflater inflater = (LayoutInflater) getActivity().getApplicationContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                final PTModel notification = new PTModel(getItem(position));
                boolean last = false;
                // Marks the final notification so its divider is hidden; for example, with 3
                // notifications only position 2 is last.
                if(position == notifications.size() - 1){
                    last = true;
                }

                if(convertView == null) {
                    convertView = inflater.inflate(R.layout.notifications_cell, null);
                    holder = new ViewHolder();
                    holder.Notificationlabel = (TextView) convertView.findViewById(R.id.Notificationlabel);
                    holder.NotificationContent = (TextView) convertView.findViewById(R.id.NotificationContent);
                    holder.NotificationDate = (TextView) convertView.findViewById(R.id.NotificationDate);
                    holder.divider = convertView.findViewById(R.id.divider);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }

                holder.Notificationlabel.setText(notification.get("Category" ));
                // The trimmed property name, when non-empty, goes on its own line above the
                // message detail; an empty name leaves only the detail.
                String content = notification.get("PropertyName" ) ;
                content = content.trim();
                if(content.length() > 0) {
                    content = content + "\n";
                }
                content  = content + notification.get("MessageDetail" );
                holder.NotificationContent.setText(content);
                // CreateDate is parsed with the fixed timestamp pattern and then formatted with
                // the app's configured date-time format.
                holder.NotificationDate.setText(DateUtils.format(  notification.getDate("CreateDate","yyyy-MM-dd'T'HH:mm:ss.SS"), PropertyTrackerConfig.DATE_TIME_FORMAT));
                if(last){
                    holder.divider.setVisibility(View.INVISIBLE);
                } else {
                    holder.divider.setVisibility(View.VISIBLE);
                }
                return convertView;

            }
        };
    }

    /**
     * Implemented by the host; receives the PTNotification built from the tapped row.
     */
    public interface NotificationClicked {
        public void handleNotification(PTNotification notificationObj);

    }

}
