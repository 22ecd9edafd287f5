/*
 * Shows the user's property portfolio as a list with a logo header, an "add property" link row and
 * a branding footer, and reloads its data and branding from the server on each resume. onAttach
 * casts the host to six listener interfaces, which carry requests to the shared queue, property
 * clicks, external links, branding and errors. getProperties fetches the owner portfolio first,
 * replaces portfolioList with it, and only then queues the tenant portfolio request, whose entries
 * are appended after the owner entries. Both callbacks notify the adapter that onCreate builds
 * over portfolioList, and getBranding passes branding to the host when both title colours are
 * non-zero.
 */
package au.com.alleno.propertytracker.fragments;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import au.com.alleno.propertytracker.MainActivity;
import au.com.alleno.propertytracker.PropertyTrackerConfig;
import au.com.alleno.propertytracker.PropertyTrackerUtils;
import au.com.alleno.propertytracker.R;
import au.com.alleno.propertytracker.controllers.OwnerPortfolioController;
import au.com.alleno.propertytracker.controllers.PropertyTrackerGenericController;
import au.com.alleno.propertytracker.models.Branding;
import au.com.alleno.propertytracker.models.Property;
import au.com.alleno.propertytracker.utils.PropertyTrackerSharedPrefs;
import au.com.prirerex.utils.ConnectivityUtils;
import au.com.prirerex.utils.ImageAsyncTask;
import au.com.prirerex.utils.VolleyHttpUtils;

import com.android.volley.Request;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MainFragment extends BaseFragment {
	private static final String ARG_PARAM1 = "param1";
	private static final String ARG_PARAM2 = "param2";
	private static final String TAG = "MainFragment";
	/**
	 * Set from the host in onAttach and nulled in onDetach, like the other listener fields below.
	 */
	private VolleyHttpUtils.AddToRequestQueueListener mAddToRequestQueueListener;
	private PropertyTrackerGenericController.ErrorCallback mErrorCallback;
	private BrandingListener mBrandingListener;

	/**
	 * Implemented by the host; getBranding calls it only when both title colours of the parsed
	 * Branding are non-zero.
	 */
	public interface BrandingListener{
		public void setBranding(Branding branding);
	}

	private String mParam1;
	private String mParam2;

	private OnMainFragmentInteractionListener mListener;
	private BaseFragment.OnExternalLinkClicked mOnExternalLinkClicked;
	private OnPropertySelectedListener mPropertySelectedListener;
	/**
	 * Built once in onCreate over portfolioList and set to null in onDetach.
	 */
	ArrayAdapter arrayAdapter;
	/**
	 * Backing list of arrayAdapter; the header takes list position 0, so a property at index i
	 * appears at position i + 1.
	 */
	List<JSONObject> portfolioList = new ArrayList<JSONObject>();
	ListView portfolioListView;
	/**
	 * Static, so it counts onCreate calls across every instance of the fragment; it is only
	 * logged.
	 */
	public static int called = 0;

	private List<WeakReference<ImageAsyncTask>> weaksRefs;

	/**
	 * Leaves the arguments unset, so onCreate skips reading mParam1 and mParam2 and they stay
	 * null.
	 */
	public static MainFragment newInstance() {
		MainFragment fragment = new MainFragment();
		return fragment;
	}

	/**
	 * Use this factory method to create a new instance of
	 * this fragment using the provided parameters.
	 *
	 * @param param1 Parameter 1.
	 * @param param2 Parameter 2.
	 * @return A new instance of fragment MainFragment.
	 */
	public static MainFragment newInstance(String param1, String param2) {
		MainFragment fragment = new MainFragment();
		Bundle args = new Bundle();
		args.putString(ARG_PARAM1, param1);
		args.putString(ARG_PARAM2, param2);
		fragment.setArguments(args);
		return fragment;
	}

	public MainFragment() {
		// Required empty public constructor
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "Main Fragment On Create " + called);
		called++;
		super.onCreate(savedInstanceState);

		if (getArguments() != null) {
			mParam1 = getArguments().getString(ARG_PARAM1);
			mParam2 = getArguments().getString(ARG_PARAM2);
		}
		weaksRefs = new ArrayList<WeakReference<ImageAsyncTask>>();
		// The adapter needs getActivity(), which is available here because onCreate runs after
		// onAttach in the fragment lifecycle.
		arrayAdapter = getOwnerPortfolioArrayAdapter();
		Log.d(TAG, "onCreate portfolioList"+portfolioList.size());
	}



	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Each cast fails fast with a ClassCastException that names the missing interface, so the
		// host must implement all six.
		try {
			mListener = (OnMainFragmentInteractionListener) context;
		} catch (ClassCastException e) {
			throw new ClassCastException(context.toString()
					+ " must implement OnMainFragmentInteractionListener");
		}
		try {
			mAddToRequestQueueListener = (VolleyHttpUtils.AddToRequestQueueListener) context;
		} catch (ClassCastException e) {
			throw new ClassCastException(context.toString()
					+ " must implement AddToRequestQueueListener");
		}
		try {
			mPropertySelectedListener = (OnPropertySelectedListener) context;
		} catch (ClassCastException e) {
			throw new ClassCastException(context.toString()
					+ " must implement OnPropertySelectedListener");
		}
		try {
			mBrandingListener = (BrandingListener) context;
		} catch (ClassCastException e) {
			throw new ClassCastException(context.toString()
					+ " must implement BrandingListener");
		}
		try {
			mErrorCallback = (PropertyTrackerGenericController.ErrorCallback) context;
		} catch (ClassCastException e) {
			throw new ClassCastException(context.toString()
					+ " must implement PropertyTrackerGenericController.ErrorCallback");
		}
		try {
			mOnExternalLinkClicked = (BaseFragment.OnExternalLinkClicked) context;
		} catch (ClassCastException e) {
			throw new ClassCastException(context.toString()
					+ " must implement OnExternalLinkClicke");
		}
		Log.i(TAG, "onAttach");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		Log.d(TAG, "onCreateView "+MainFragment.called );

		View view = inflater.inflate(R.layout.fragment_main, container, false);

		portfolioListView = (ListView)view.findViewById(R.id.ownerPortfolioList);

		LayoutInflater inflat = (LayoutInflater) getActivity().getSystemService( Context.LAYOUT_INFLATER_SERVICE);

		View headerView = inflat.inflate(R.layout.portfolio_logo_header, null, false);

		// The header is added as not selectable, so taps on it do not produce item clicks.
		portfolioListView.addHeaderView(headerView, null, false);

		inflat = (LayoutInflater) getActivity().getSystemService( Context.LAYOUT_INFLATER_SERVICE);

		View add_nm_propertyView = inflat.inflate(R.layout.add_nm_property, null, false);

		// Added with the default selectable setting, so taps on this row reach the item listener
		// at position portfolioList.size() + 1.
		portfolioListView.addFooterView(add_nm_propertyView);
		inflat = (LayoutInflater) getActivity().getSystemService( Context.LAYOUT_INFLATER_SERVICE);
		View footerView = inflat.inflate(R.layout.powered_by_alleno, null, false);

		// Gives the powered-by footer a fixed height from a dimension resource and full width; it
		// is added as not selectable.
		footerView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, Math.round(getResources().getDimension(R.dimen.powered_by_footer_size))));
		portfolioListView.addFooterView(footerView,null,false);

		portfolioListView.setAdapter(arrayAdapter);

		// For example, with 3 properties: position 0 is the header, positions 1–3 map to
		// portfolioList indexes 0–2, and position 4 gives 4 − 3 = 1, which matches case 1 and
		// opens the add-property link.
		portfolioListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Log.d(TAG, "" + position);
				String url;
				int numberProperties =portfolioList.size();
				// position 0 is the header; properties follow, then the "add property" footer
				if(position >= 1 && position < numberProperties+1) {
					Property property =  new Property(portfolioList.get(position - 1 ));
					// The host receives the PropertyEID and OccupancyEID strings read from the
					// property JSON, along with the wrapped Property.
					mPropertySelectedListener.OnPropertySelected(PropertyTrackerUtils.getString(property.getObject(), "PropertyEID"),
							PropertyTrackerUtils.getString(property.getObject(), "OccupancyEID"), property);


				} else     {
					switch(position - numberProperties) {

						case 1:
							// Builds the link from the branding portal URL plus the add-property
							// path, with the stored session ID as a query parameter, and hands it
							// to the host to open externally.
							url = ((MainActivity) getActivity()).getBranding().getPortalURL() + PropertyTrackerConfig.WEBAPP_ADD_NM_PROPERTY_URL + "?SessionID=" + PropertyTrackerSharedPrefs.getSessionId(getActivity());
							mOnExternalLinkClicked.externalBrowserIntent(url);
							break;
					}



				}

			}
		});

		return view;
	}

	public void getProperties() {
		Log.d(TAG, "isRefreshData: "+((MainActivity)getActivity()).isRefreshData() + " isOnline:" + ConnectivityUtils.isOnline(getActivity()));
		// Runs only when the host's refresh flag is set, and clears the flag first, so later
		// resumes skip the fetch until the host sets it again.
		if (((MainActivity)getActivity()).isRefreshData()) {
			((MainActivity) getActivity()).setRefreshData(false);
			// The list stays hidden behind the progress view until the tenant callback makes it
			// visible again.
			getView().findViewById(R.id.ownerPortfolioList).setVisibility(View.INVISIBLE);
			getView().findViewById(R.id.progress).setVisibility(View.VISIBLE);
			String url = PropertyTrackerConfig.API_URL + "/" + PropertyTrackerSharedPrefs.getSessionId(getActivity()) + PropertyTrackerConfig.TENANT_PORTFOLIO_PATH;

			// This request is built here but queued only from the owner callback below, so tenant
			// entries always land after owner entries; the insert index starts at the current
			// size, which appends them.
			final Request tenantRequest = PropertyTrackerGenericController.getJSONObjectListRequest(url, "Properties", new PropertyTrackerGenericController.JSONObjectListCallback() {
				@Override
				public void gotJSONObjectList(List<JSONObject> properties) {
					int i = portfolioList.size();
					for (JSONObject property : properties) {
						portfolioList.add(i, property);
						i++;
					}
					arrayAdapter.notifyDataSetChanged();
					getView().findViewById(R.id.ownerPortfolioList).setVisibility(View.VISIBLE);
					getView().findViewById(R.id.progress).setVisibility(View.GONE);

				}

			}, mErrorCallback);


			Log.d(TAG, "onCreateView AddToRequestQueuetenantPortfolio");
			// the tenant portfolio is queued once the owner portfolio has loaded
			Request request = OwnerPortfolioController.getOwnerPortfolio(PropertyTrackerSharedPrefs.getSessionId(getActivity()),
					new OwnerPortfolioController.FragmentCallback() {
						@Override
						public void gotOwnerPortfolio(List<JSONObject> properties) {
							// Clearing first means the owner response replaces any earlier
							// contents instead of adding to them.
							portfolioList.clear();
							int i = 0;
							for (JSONObject property : properties) {
								portfolioList.add(i, property);
								i++;
							}
							arrayAdapter.notifyDataSetChanged();
							// Chains the tenant fetch after the owner data has arrived.
							mAddToRequestQueueListener.AddToRequestQueue(tenantRequest, "tenantPortfolio", true);
						}



					}, mErrorCallback);

			Log.d(TAG, "onCreateView AddToRequestQueueownerPortfolio");
			mAddToRequestQueueListener.AddToRequestQueue(request, "ownerPortfolio", true);
		}

	}
	/**
	 * Unlike getProperties, this runs on every resume regardless of the refresh flag.
	 */
	public void getBranding() {
		String url = PropertyTrackerConfig.API_URL + "/" + PropertyTrackerSharedPrefs.getSessionId(getActivity()) + PropertyTrackerConfig.BRANDING_API_URL;
		Request brandingRequest =
				PropertyTrackerGenericController.getJSONObjectRequest(url, "", new JSONObject(), new PropertyTrackerGenericController.JSONObjectCallback(){

					@Override
					public void gotJSONObject(JSONObject response) {
						// Parsed from the response, with the theme's primary colour passed in
						// alongside it.
						Branding branding = new Branding(response, getResources().getColor(R.color.colorPrimary));
						Log.d(TAG, "" + response);
						if (branding.TitleBackColour != 0 && branding.TitleForeColour != 0) {
							mBrandingListener.setBranding(branding);
						}
						// Redraws the cells, because each notification badge reads its colours
						// from the host's branding at bind time.
						arrayAdapter.notifyDataSetChanged();
					}
							   }, mErrorCallback

				);
		mAddToRequestQueueListener.AddToRequestQueue( brandingRequest, "Branding", true );

	}

	@Override
	public void onResume() {
		Log.d(TAG, "Main Fragment onResume yyyy");
		super.onResume();
		trackerLog("MainFragment");
		// Properties are requested before branding; both requests go through the host's queue.
		getProperties();
		getBranding();
		arrayAdapter.notifyDataSetChanged();

	}

	/**
	 * Binds each portfolio JSON object, wrapped in a Property, to a portfolio_cell row, reusing
	 * views through a ViewHolder kept in the view tag.
	 */
	private ArrayAdapter getOwnerPortfolioArrayAdapter() {
		return new ArrayAdapter<JSONObject>(getActivity().getApplicationContext(),
				R.layout.portfolio_cell, portfolioList) {
			class ViewHolder {
				TextView addressStreetLineView;
				TextView addressSuburbLineView;
				TextView ownedRentedView;
				TextView numberNotificationsView;
				ImageView propertyImageView;
			}

			// Held as an adapter field and reassigned on every getView call, from either a new
			// inflation or the recycled view's tag.
			ViewHolder holder;

			@Override
			public View getView(int position, View convertView, ViewGroup parent)
			{
				LayoutInflater inflater = (LayoutInflater) getActivity().getApplicationContext()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

				final int mPosition = position;
				final Property property = new Property(getItem(mPosition));
				// A recycled view already carries its ViewHolder in its tag, so inflation and
				// lookups happen only for new rows.
				if (convertView == null) {
					convertView = inflater.inflate(R.layout.portfolio_cell, null);
					holder = new ViewHolder();
					holder.addressStreetLineView = (TextView) convertView.findViewById(R.id.addressStreetLine);
					holder.addressSuburbLineView = (TextView) convertView.findViewById(R.id.addressSuburbLine);
					holder.ownedRentedView = (TextView) convertView.findViewById(R.id.ownedRented);
					holder.numberNotificationsView = (TextView) convertView.findViewById(R.id.numberNotifications);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				try {
					holder.addressStreetLineView.setText(property.getAddressStreetLine());
					holder.addressSuburbLineView.setText(property.getAddressSuburbLine());

					holder.ownedRentedView.setText(property.getOwnedRented());
					int Interactions= property.getInt("Interactions");
					// A count above zero shows the badge text, so 2 interactions show "2" on a
					// background filled with the branding title colours; zero or less hides the
					// badge but keeps its space.
					if (Interactions > 0) {
						holder.numberNotificationsView.setVisibility(View.VISIBLE);
						GradientDrawable drawable = (GradientDrawable)getActivity().getResources().getDrawable(R.drawable.notifications_bg);
						drawable.setColor(((MainActivity)getActivity()).getBranding().TitleBackColour);

						holder.numberNotificationsView.setBackground(drawable);
						holder.numberNotificationsView.setTextColor(((MainActivity)getActivity()).getBranding().TitleForeColour);
						holder.numberNotificationsView.setText("" +Interactions);
					} else {
						holder.numberNotificationsView.setVisibility(View.INVISIBLE);
					}

					// set propertyImageView
					holder.propertyImageView = (ImageView) convertView.findViewById(R.id.propertyImage);

					if(property.hasImage()) {
						Log.d(TAG, "online " + ConnectivityUtils.isOnline(getActivity()));
						Log.d(TAG, "activity class " + getActivity().getClass());
						// When online, Picasso may use the network; when offline,
						// NetworkPolicy.OFFLINE limits it to cached copies. In both cases fit()
						// scales the image to the ImageView's size.
						if(ConnectivityUtils.isOnline(MainFragment.this.getActivity())) {
							Picasso.with(MainFragment.this.getActivity())
									.load(property.getImageUrl(PropertyTrackerSharedPrefs.getSessionId(MainFragment.this.getActivity())))
									.fit()
									.into(holder.propertyImageView);
						} else {
							Picasso.with(MainFragment.this.getActivity())
									.load(property.getImageUrl(PropertyTrackerSharedPrefs.getSessionId(MainFragment.this.getActivity())))
									.networkPolicy(NetworkPolicy.OFFLINE)
									.fit()
									.into(holder.propertyImageView);

						}

					} else {
						// Properties without an image show the bundled placeholder instead.
						holder.propertyImageView.setImageDrawable(MainFragment.this.getActivity().getResources().getDrawable(R.drawable.placeholder_image));

					}
				} catch (Exception e) {
					// An exception while binding is only printed, and the row is returned with
					// whatever fields were set before the failure.
					e.printStackTrace();

				}

				return convertView;
			}
		};
	}

	@Override
	public void onDetach() {
		Log.d(TAG, "onDetach   x");
		super.onDetach();
		((MainActivity)getActivity()).requestQueueCancelAll();
		arrayAdapter=null;
		mListener = null;
		mOnExternalLinkClicked = null;
		mAddToRequestQueueListener=null;
		mPropertySelectedListener=null;
		mBrandingListener = null;
		mErrorCallback = null;
		portfolioListView = null;

	}

	@Override
	public void onDestroy() {
		Log.d(TAG, "OnDestroy");
		super.onDestroy();
		// Asks the runtime to run garbage collection after the fragment is destroyed.
		Runtime.getRuntime().gc();
	}

	/**
	 * This interface must be implemented by activities that contain this
	 * fragment.
	 */
	public interface OnMainFragmentInteractionListener {
		void OnMainFragmentInteractionListener(String s);
	}
	public interface OnPropertySelectedListener {
		/**
		 * Receives the PropertyEID and OccupancyEID read from the tapped row's JSON, along with
		 * the wrapped Property.
		 */
		void OnPropertySelected(String propertyEID, String occupancyEID, Property property);
	}
}
