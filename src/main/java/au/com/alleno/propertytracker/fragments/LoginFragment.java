/*
 * Shows the login form and submits credentials. The login button checks connectivity and that both
 * trimmed fields are non-empty. It then posts UserName, Password and AppIdentifier as JSON through
 * the host's request queue. A response Status of "0" stores the returned SessionID and notifies
 * the host. Any connectivity or input problem ends in one error toast instead of a request. The
 * host must implement the login, request-queue and external-link interfaces, and the
 * forgot-password text uses the external-link one.
 */
package au.com.alleno.propertytracker.fragments;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import au.com.alleno.propertytracker.BuildConfig;
import au.com.alleno.propertytracker.PropertyTrackerConfig;
import au.com.alleno.propertytracker.R;
import au.com.alleno.propertytracker.controllers.PropertyTrackerController;
import au.com.prirerex.utils.ConnectivityUtils;
import au.com.prirerex.utils.ToastUtils;
import au.com.prirerex.utils.VolleyHttpUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;

import java.util.HashMap;

import org.json.JSONObject;

public class LoginFragment extends BaseFragment {

    private static final String TAG = "LoginFragment";

    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Filled only when the fragment was made with newInstance(String, String); newInstance() sets
     * no arguments, so both stay null.
     */
    private String mParam1;
    private String mParam2;

    private OnLoggedInListener mLoggedInListener;
    private OnExternalLinkClicked mOnExternalLinkClicked;
    private VolleyHttpUtils.AddToRequestQueueListener mAddToRequestQueueListener;
    private OnFragmentInteractionListener mListener;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment LoginFragment.
     */
    public static LoginFragment newInstance(String param1, String param2) {
        LoginFragment fragment = new LoginFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * No Bundle is set, so getArguments() returns null in onCreate and the parameter fields are
     * skipped.
     */
    public static LoginFragment newInstance() {
        LoginFragment fragment = new LoginFragment();
        return fragment;
    }

    public LoginFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG,"On Create");
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    /**
     * Casts the host activity to each required callback, and rethrows with a message naming
     * whichever interface it lacks.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // This makes sure that the host activity has implemented
        // the callback interface. If not, it throws an exception.
        try {
            mLoggedInListener = (OnLoggedInListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnLoggedInListener");
        }
        try {
            mAddToRequestQueueListener = (VolleyHttpUtils.AddToRequestQueueListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement AddToRequestQueueListener");
        }
        try {
            mOnExternalLinkClicked = (OnExternalLinkClicked) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnExternalLinkClicked");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        Log.d(TAG,"OnCreateView");
        View view = inflater.inflate(R.layout.fragment_login, container, false);

        final Button loginButton = (Button) view.findViewById(R.id.loginButton);
        // The handler collects errors in order. Because the connectivity check runs first and the
        // catch only writes a message when none is set, the no-internet message wins. For example,
        // offline with an empty password shows no_internet, not login_error.
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String username = "";
                String password = "";

                boolean errors = false;
                String errorMessage = "";
                boolean isOnline = ConnectivityUtils.isOnline(getActivity());
                if (!isOnline) {
                    errors = true;
                    errorMessage = getString(R.string.no_internet);
                }
                // An empty field is turned into a thrown Exception so it shares the catch path.
                // Any failure in this block, such as a missing view, also ends in the login_error
                // toast. The keyboard is hidden before the emptiness test, so it closes even when
                // validation fails.
                try {
                    TextView usernameView = (TextView) getView().findViewById(R.id.username_text);
                    username = usernameView.getText().toString().trim();
                    TextView passwordView = (TextView) getView().findViewById(R.id.password_text);
                    password = passwordView.getText().toString().trim();
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(usernameView.getWindowToken(), 0);
                    if (username.length() == 0 || password.length() == 0)
                        throw (new Exception());

                } catch (Exception e) {    //if theres a problem reading in the username or password
                    e.printStackTrace();
                    if (!errors) { //if it's not some other error set the errors flag
                        errors = true;
                        errorMessage = getString(R.string.login_error);
                    }
                }
                if (errors) {
                    ToastUtils.displayToast(getActivity(), ToastUtils.TOAST_BAD, errorMessage);

                } else { //no errors
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("UserName", username);
                    params.put("Password", password);
                    params.put("AppIdentifier", BuildConfig.APP_IDENTIFIER);

                    HashMap<String, String> headers = new HashMap<String, String>();
                    headers.put("Content-Type", "application/json; charset=utf-8");
                    headers.put("Accept", "*/*");
                    headers.put("Accept-Encoding", "gzip, deflate");

                    // A Status of "0" means success: the SessionID under Data is handed to the
                    // controller before the host is told, so the session exists when OnLoggedIn
                    // runs. Any other status shows the server's MessageToDisplay. A malformed
                    // response is only printed.
                    Response.Listener<JSONObject> response = new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                String status = response.getString("Status");
                                Log.d(TAG, "status " + status);
                                if (status.equals("0")) {
                                    String SessionID = response.getJSONObject("Data").getString("SessionID");
                                    PropertyTrackerController.login(getActivity(), SessionID);
                                    mLoggedInListener.OnLoggedIn();

                                }
                                else {
                                    String MessageToDisplay = response.getString("MessageToDisplay");
                                    ToastUtils.displayToast(getActivity(),ToastUtils.TOAST_BAD,MessageToDisplay);

                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    };
                    // Checks connectivity again and shows the no-internet toast when offline; the
                    // request below is built and queued whatever the result.
                    isOnline();
                    // Network failures are printed and their HTTP status code logged, and no toast
                    // is shown to the user.
                    Response.ErrorListener error = new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            error.printStackTrace();
                            if (error.networkResponse != null) {
                                VolleyLog.e("response.data: %s", error.networkResponse.statusCode);
                            }
                        }
                    };
                    // The login URL is the API base plus the login path with no session segment,
                    // since no session exists yet. The request is queued under the "login" tag.
                    Request req = VolleyHttpUtils.postCall(PropertyTrackerConfig.API_URL + PropertyTrackerConfig.LOGIN_API_URL, new JSONObject(params), headers, response, error);
                    mAddToRequestQueueListener.AddToRequestQueue(req, "login", false);
                }
            }
        });
        TextView forgotPasswordText = (TextView) view.findViewById(R.id.forgotPasswordText);
        forgotPasswordText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Opens the web app's forgot-password page in the external browser through the
                // host.
                mOnExternalLinkClicked.externalBrowserIntent(PropertyTrackerConfig.WEBAPP_URL + PropertyTrackerConfig.WEBAPP_FORGOT_PASSWORD_URL);
            }

        });
        return view;
    }

    @Override
    public void onDetach() {
        Log.d(TAG, "onDetach");
        super.onDetach();
        mListener = null;
    }


    @Override
    public void onResume() {
        Log.d(TAG, "onResume");
        super.onResume();
        trackerLog("LoginFragment");
    }

    @Override
    public void onPause() {
        Log.d(TAG, " onPause()");
        super.onPause();
    }

    /**
     * Implemented by the host and called only after a successful login has been stored.
     */
    public interface OnLoggedInListener {
        void OnLoggedIn();
    }

    /**
     * Returns the current connectivity and shows the no-internet toast as a side effect when
     * offline.
     */
    public boolean isOnline() {
        boolean isOnline = ConnectivityUtils.isOnline(getActivity());
        if (!isOnline) {
            ToastUtils.displayToast(getActivity(),ToastUtils.TOAST_BAD,getString(R.string.no_internet));
        }
        return isOnline;
    }

    public interface OnFragmentInteractionListener {
        public void onFragmentInteraction(Uri uri);
    }

}
