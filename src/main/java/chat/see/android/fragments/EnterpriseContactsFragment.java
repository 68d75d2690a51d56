/*
 * Searches enterprise contacts by the activity's search text and location, and shows them as a
 * paged list with placeholder rows. A text change waits one second before searching, a location
 * broadcast or a new term starts again from page 1, and scrolling toward the end asks for the next
 * page. Every one of these paths goes through searchEnterprise, which cancels any running request
 * and builds the query from the term, the page number and the current coordinates. Its callbacks
 * edit the shared contactsList in place and then notify the adapter. mRequestInProgress,
 * mMoreDataAvailable and mPageNumber tie the scroll check to those callbacks, so only one page is
 * requested at a time.
 */
package chat.see.android.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import chat.see.android.R;
import chat.see.android.activities.EnterpriseContactsActivity;
import chat.see.android.adapters.EnterpriseContactsAdapter;
import chat.see.android.application.Constants;
import chat.see.android.application.SeeChat;
import chat.see.android.callbacks.SearchTextChangeCallBack;
import chat.see.xmppengine.SeeChatEngine;
import chat.see.xmppengine.http.Endpoints;
import chat.see.xmppengine.http.MyHttp;
import chat.see.xmppengine.http.MyHttpCallback;
import chat.see.xmppengine.pojo.User.EnterpriseSearchResponse;
import chat.see.xmppengine.pojo.User.XmppUser;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class EnterpriseContactsFragment extends Fragment {

    private static final String TAG = "contactsfragment";

    private View rootView;
    private InputMethodManager imm;
    /**
     * Holds the last search text acted on. It starts empty, so the first search sends no term.
     */
    private String mCurrentSearchTerm = "";
    /**
     * Debounce timer, replaced on every accepted text change so that only the newest delayed
     * search is pending.
     */
    private Timer searchTimer;

    private RecyclerView mContactsListView;
    private LinearLayoutManager mContactListLayoutManager;
    private ArrayList<XmppUser> contactsList;
    private EnterpriseContactsAdapter mEnterpriseContactsAdapter;
    private MyHttp myHttp;
    private View mLocationFab;

    /**
     * Placeholder rows that wrap only an adapter view type. They are added to and removed from
     * contactsList by reference, so these same instances must be reused.
     */
    private XmppUser loadingViewType = new XmppUser(EnterpriseContactsAdapter.VIEW_TYPE_LIST_LOADING_VIEW);
    private XmppUser endOfListViewType = new XmppUser(EnterpriseContactsAdapter.VIEW_TYPE_LIST_END_VIEW);
    private XmppUser noResultsViewType = new XmppUser(EnterpriseContactsAdapter.VIEW_TYPE_NO_RESULT);

    /**
     * Pixels of scrolling toward the list end that must add up before the keyboard is hidden and
     * the end-of-list check runs.
     */
    private static final int SCROLL_UP_THRESHOLD = 10;

    private boolean mRequestInProgress = false;
    /**
     * Next page to request, starting at 1. A full page moves it on, and each new search or
     * location fix sets it back to 1.
     */
    private int mPageNumber = 1;
    private int PAGE_SIZE = 30;
    private boolean mMoreDataAvailable = true;

    private BroadcastReceiver contactsUpdateBroadcastReceiver;
    /**
     * A found location reruns the search from page 1 with real coordinates. An enabled location
     * hides the button only once the activity actually holds a location, and a disabled location
     * shows the button so the user can ask again.
     */
    private BroadcastReceiver mLocationChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Constants.CURRENT_LOCATION_FOUND)) {
                mPageNumber = 1;
                mLocationFab.setVisibility(View.GONE);
                searchEnterprise();
            } else if (intent.getAction().equals(Constants.LOCATION_ENABLED)) {
                if (((EnterpriseContactsActivity) getActivity()).curLocation != null) {
                    mLocationFab.setVisibility(View.GONE);
                }
            } else if (intent.getAction().equals(Constants.LOCATION_DISABLED)) {
                mLocationFab.setVisibility(View.VISIBLE);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_contacts, container, false);
        imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // initialiseView must run first, because bindEvents uses the list view and location button
        // it finds, and searchEnterprise fills the list and adapter it creates.
        initialiseView();
        bindEvents();
        searchEnterprise();
        return rootView;
    }

    private void bindEvents() {

        // Only afterTextChanged acts, and the other callbacks are left empty.
        EnterpriseContactsActivity.setSearchTextChangeListener(new SearchTextChangeCallBack() {
            @Override
            public void beforeTextChanged() {

            }

            @Override
            public void onTextChanged(CharSequence charSequence) {

            }

            @Override
            public void afterTextChanged(String enteredText) {
                // Text that differs only in case from the last term starts no new search.
                if (!mCurrentSearchTerm.equalsIgnoreCase(enteredText)) {
                    mCurrentSearchTerm = enteredText;

                    // Cancelling the previous timer restarts the one-second wait, so typing "abc"
                    // quickly runs one search for "abc" rather than three.
                    if (searchTimer != null)
                        searchTimer.cancel();

                    searchTimer = new Timer();
                    TimerTask searchTask = new TimerTask() {
                        @Override
                        public void run() {

                            // The TimerTask runs on the timer's own thread, so the page reset and
                            // the request are posted to the UI thread, where the list and adapter
                            // are touched.
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mPageNumber = 1;
                                    searchEnterprise();
                                }
                            });
                        }
                    };
                    searchTimer.schedule(searchTask, 1000);
                }
            }

            @Override
            public void searchBarClosed() {
            }

            @Override
            public void searchBarOpened() {

            }

        });

        mContactsListView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            public int totalUpDistance = 0;
            public int totalDownDistance = 0;

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Only positive dy, movement toward the list end, is summed, and the total is
                // never reset. Once it passes 10 pixels, every later step in that direction hides
                // the keyboard and checks for the end.
                if (dy > 0) {
                    totalUpDistance += dy;
                    if (totalUpDistance > SCROLL_UP_THRESHOLD) {
                        //hide keyboard if it's open
                        hideKeyboard();
                        checkForEndOfList();
                    }
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });

        mLocationFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks the activity to start finding a location and records the tap. Any exception
                // from either call is caught and dropped.
                try {
                    ((EnterpriseContactsActivity) getActivity()).bindLocation();
                    SeeChat.getInstance().trackEvent(getResources().getString(R.string.track_contacts_activity), getResources().getString(R.string.track_tap_enablelocation_event), getResources().getString(R.string.track_tap_enablelocation_event));
                } catch (Exception e) {

                }
            }
        });

    }

    // Check for end of list
    private void checkForEndOfList() {
        // The last row is on screen when the visible count plus the first visible position reaches
        // the total. For example, 10 visible rows from position 25 out of 35 items gives 35 >= 35,
        // so the next page is requested.
        int visibleItemCount = mContactListLayoutManager.getChildCount();
        int totalItemCount = mContactListLayoutManager.getItemCount();
        int firstVisibleItemPos = mContactListLayoutManager.findFirstVisibleItemPosition();

        // No request is made while one is running, after the last page or without a connection.
        // The trailing loading row counts in the total, so the check fires as that row scrolls
        // into view.
        if (!mRequestInProgress && mMoreDataAvailable && ((visibleItemCount + firstVisibleItemPos) >= totalItemCount) && SeeChatEngine.isConnectedToInternet) {
            Log.i("End of list reached ", "fetching data");
            searchEnterprise();
        }
    }

    // Hide soft keyboard if open
    private void hideKeyboard() {
        imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
    }

    private void searchEnterprise() {
        // A newer search replaces any running one. Clearing the flag before cancelling keeps the
        // cancelled request's failure callback silent.
        if (myHttp != null)
        {
            mRequestInProgress = false;
            myHttp.cancelRequest(true);
        }

        // Without a known location both coordinates are sent as the string "true". Otherwise they
        // are the activity's current latitude and longitude as text.
        String latitude = "true";
        String longitude = "true";
        EnterpriseContactsActivity enterpriseContactsActivity = ((EnterpriseContactsActivity) getActivity());
        if (enterpriseContactsActivity.curLocation != null) {
            latitude = enterpriseContactsActivity.curLocation.getLatitude() + "";
            longitude = enterpriseContactsActivity.curLocation.getLongitude() + "";
        }

        final String url = Endpoints.searchEnterprise(mCurrentSearchTerm, mPageNumber, latitude, longitude);

        myHttp = MyHttp.getInstance(getActivity(), url, "GET", EnterpriseSearchResponse.class);

        myHttp.setDefaultHeaders().send(new MyHttpCallback<EnterpriseSearchResponse>() {

            @Override
            public void success(EnterpriseSearchResponse data) {
                // The loading row is removed first on every page, so it never sits between two
                // pages of results.
                contactsList.remove(loadingViewType);
                if (mPageNumber == 1) {

                    // An empty first page leaves only the no-results row and returns early,
                    // keeping mPageNumber at 1 and leaving mMoreDataAvailable unchanged.
                    if (data.xmppUsers.size() < 1) {
                        contactsList.add(noResultsViewType);
                        mEnterpriseContactsAdapter.notifyDataSetChanged();
                        return;
                    }

                    // Clears anything still in the list before the first page's users go in.
                    contactsList.clear();
                }

                contactsList.addAll(data.xmppUsers);


                // A short page ends paging with the end row, while a full page appends the loading
                // row again and advances the page. For example, 30 users on page 1 make page 2
                // next, and 7 users on page 3 end the list.
                if (data.xmppUsers.size() < PAGE_SIZE) {
                    //all enterprise loaded
                    mMoreDataAvailable = false;
                    contactsList.add(endOfListViewType);
                } else {
                    //more enterprise to load
                    mMoreDataAvailable = true;
                    contactsList.add(loadingViewType);
                    mPageNumber++;
                }

                mEnterpriseContactsAdapter.notifyDataSetChanged();
            }

            @Override
            public void failure(String msg) {
                // A failed first page drops its loading row and says so. A cancelled request, whose
                // flag searchEnterprise or onDestroy cleared first, shows nothing, and a later page
                // keeps its loading row for the next scroll to retry.
                if (mRequestInProgress && mPageNumber == 1) {
                    contactsList.remove(loadingViewType);
                    mEnterpriseContactsAdapter.notifyDataSetChanged();
                    Toast.makeText(getActivity(), R.string.common_network_failure, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onBefore() {
                // Only a first page wipes the list and shows a single loading row. Later pages
                // append below the rows already shown, whose trailing loading row success removes.
                if (mPageNumber == 1) {
                    contactsList.clear();
                    contactsList.add(loadingViewType);
                    mEnterpriseContactsAdapter.notifyDataSetChanged();
                }
                // Set as the request starts, so scrolling during it does not start another page.
                mRequestInProgress = true;
            }

            @Override
            public void onFinish() {
                mRequestInProgress = false;
                // Dropping the reference leaves the next searchEnterprise nothing to cancel.
                myHttp = null;

                // Only a search with a non-empty term is tracked, with the term placed in the
                // event text.
                if (!mCurrentSearchTerm.equals("")) {
                    SeeChat.getInstance().trackEvent(getResources().getString(R.string.track_contacts_activity),getResources().getString(R.string.track_contacts_search_text_event, mCurrentSearchTerm) , getResources().getString(R.string.track_contacts_search_text_event, mCurrentSearchTerm));
                }

            }
        });
    }

    private void initialiseView() {
        mContactsListView = (RecyclerView) rootView.findViewById(R.id.contact_list_view);
        mContactsListView.setHasFixedSize(true);

        mContactListLayoutManager = new LinearLayoutManager(getActivity());
        mContactsListView.setLayoutManager(mContactListLayoutManager);

        // contactsList is shared with the adapter. Every callback edits this same list and then
        // notifies the adapter, so it must not be replaced.
        contactsList = new ArrayList<>();
        mEnterpriseContactsAdapter = new EnterpriseContactsAdapter(getActivity(), contactsList);
        mContactsListView.setAdapter(mEnterpriseContactsAdapter);

        mLocationFab = rootView.findViewById(R.id.location_search_btn);
        // The location button is made visible here only when the activity has no location yet. The
        // receiver and the click handler change it later.
        if (((EnterpriseContactsActivity) getActivity()).curLocation == null) {
            mLocationFab.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {

        // Registered in onResume, released here. The receiver stays registered across pause and
        // resume. A pending search and a request still running end with the screen.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mLocationChangeReceiver);
        // Cancelling the timer stops a debounced search from running after the fragment is
        // destroyed.
        if (searchTimer != null)
            searchTimer.cancel();
        if (myHttp != null) {
            mRequestInProgress = false;
            myHttp.cancelRequest(true);
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

        //Register for location update receiver
        if (EnterpriseContactsActivity.googlePlayServiceAvailable) {
            // One receiver covers all three actions, and onReceive branches on the action string.
            // Released first, so each resume leaves it registered once.
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mLocationChangeReceiver);
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mLocationChangeReceiver, new IntentFilter(Constants.CURRENT_LOCATION_FOUND));
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mLocationChangeReceiver, new IntentFilter(Constants.LOCATION_ENABLED));
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mLocationChangeReceiver, new IntentFilter(Constants.LOCATION_DISABLED));

            //Check for location enabled
            try {
                ((EnterpriseContactsActivity) getActivity()).checkLocationEnabled();
            } catch (Exception ex) {
                Log.e(TAG, "onResume checkLocationEnabled: error" + ex.getMessage());
            }
        }
    }
}
