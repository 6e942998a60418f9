/*
 * Shows the account's events in a list with a first-load spinner, pull-to-refresh, and empty or
 * failure messages. onCreateView binds the views, builds the adapter around the host's click
 * listener and shows the spinner, but sends no request; the request starts only when getData is
 * called. getData sends one events request, and its callback reports a status code to
 * onLoadingFinished, which sets the visibility of the list and the messages. Integer type codes (1
 * first start, 2 refresh, 3 pick 1 or 2 by whether any response has arrived) decide which loading
 * indicator is cleared. The host activity must implement IEventClickListener.
 */
package com.aldevio.android.fragments;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.aldevio.android.R;
import com.aldevio.android.adapters.AllEventsAdapter;
import com.aldevio.android.api.API;
import com.aldevio.android.api.responses.GetEventsResult;
import com.aldevio.android.models.Event;
import com.aldevio.android.utils.Lang;
import com.aldevio.android.utils.MainApplication;
import com.aldevio.android.utils.MyPreferenceManager;

import hugo.weaving.DebugLog;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AllEventsFragment extends Fragment {
    public static final String TAG = AllEventsFragment.class.getSimpleName();

    /**
     * Becomes true after the first finished load of any outcome, errors included; handleType reads
     * it to turn type 3 into 1 or 2.
     */
    public boolean isDataDownloaded() {
        return mIsDataDownloaded;
    }

    /**
     * Callback the host activity must implement; it is handed to the adapter so that list rows can
     * report the tapped event.
     */
    public interface IEventClickListener {
        void onEventClick(Event event);
    }

    private AllEventsAdapter mAdapter;
    private IEventClickListener mCallback;
    /**
     * Reassigned to the server's list on each successful load; the adapter is refilled through
     * clear and addAll, not through this reassignment.
     */
    private ArrayList<Event> mList;
    private MyPreferenceManager prefs;

    @BindView(R.id.progressBar)
    ProgressBar pbLoading;

    @BindView(R.id.swipeRefreshLayout_container)
    SwipeRefreshLayout srlContainer;

    @BindView(R.id.recyclerView)
    RecyclerView rvList;

    @BindView(R.id.textView_no_data)
    TextView tvNoData;

    @BindView(R.id.textView_failed_to_download_data)
    TextView tvFailedToDownloadData;

    private boolean mIsDataDownloaded=false;

    public AllEventsFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast fails for any host that does not implement the interface, and the rethrown
        // exception names that activity in its message.
        try {
            mCallback = (IEventClickListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement IEventClickListener");
        }
    }

    @DebugLog
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // prefs must be set here, before any getData call reads the API key from it.
        prefs = MainApplication.get().getPrefManager();
    }

    @DebugLog
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.all_events_fragment_layout, container, false);
        ButterKnife.bind(this, view);
        // The indicators and the list are set up before onLoadingStarted(1), which changes the
        // visibility of the views bound above.
        setupLoadingIndicators();
        setupRecyclerView();
        onLoadingStarted(1);
        return view;
    }

    @DebugLog
    private void setupLoadingIndicators() {
        // Below API 21 the spinner's indeterminate drawable is tinted by hand with the primary
        // color.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            pbLoading.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(
                    getContext(), R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
        }

        // A swipe always requests type 2, so the full-screen spinner stays hidden and only the
        // swipe indicator is cleared when loading ends.
        srlContainer.setOnRefreshListener(() -> getData(2));
        srlContainer.setColorSchemeResources(R.color.colorPrimary);
    }

    @DebugLog
    private void setupRecyclerView() {
        mList = new ArrayList<>();
        // mCallback is set in onAttach, which the framework runs before onCreateView, so the
        // adapter gets the host's listener.
        mAdapter = new AllEventsAdapter(mList, mCallback);
        rvList.setAdapter(mAdapter);
        rvList.setLayoutManager(new LinearLayoutManager(getContext()));
        rvList.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));

    }

    //type: 1=first_start, 2=refresh, 3=mixed
    @DebugLog
    private void onLoadingStarted(int type) {
        // Type 1 hides everything except the spinner; type 2 only hides the spinner, because the
        // swipe layout shows its own indicator; any other value changes nothing.
        switch (type) {
            case 1: {
                pbLoading.setVisibility(View.VISIBLE);
                tvNoData.setVisibility(View.GONE);
                tvFailedToDownloadData.setVisibility(View.GONE);
                rvList.setVisibility(View.GONE);
                break;
            }
            case 2: {
                pbLoading.setVisibility(View.GONE);
                break;
            }
        }
    }

    //type: 1=first_start, 2=refresh, 3=mixed
    //status: 1=successful, 2=server_error, 3=network_error, 4=list_empty
    @DebugLog
    private void onLoadingFinished(int status, int type) {
        // An answer that comes after the fragment has left its activity changes nothing.
        if (!isAdded()) return;
        // This is set for every status, so after a failed first load a later type 3 still resolves
        // to refresh.
        mIsDataDownloaded=true;
        if (type == 1) {
            pbLoading.setVisibility(View.GONE);
        }

        if (type == 2) {
            srlContainer.setRefreshing(false);
        }

        // Each known status shows exactly one of the list, the no-data text or the failure text,
        // and statuses 2 and 3 also show a toast; any other value leaves visibility as it is.
        switch (status) {
            case 1: {
                tvFailedToDownloadData.setVisibility(View.GONE);
                tvNoData.setVisibility(View.GONE);
                rvList.setVisibility(View.VISIBLE);
                break;
            }
            case 2: {
                tvNoData.setVisibility(View.GONE);
                tvFailedToDownloadData.setVisibility(View.VISIBLE);
                rvList.setVisibility(View.GONE);
                Toast.makeText(getContext(), getString(R.string.errorHappened), Toast.LENGTH_SHORT).show();
                break;
            }
            case 3: {
                tvFailedToDownloadData.setVisibility(View.VISIBLE);
                tvNoData.setVisibility(View.GONE);
                rvList.setVisibility(View.GONE);
                Toast.makeText(getContext(), getString(R.string.check_network_connection), Toast.LENGTH_SHORT).show();
                break;
            }
            case 4: {
                tvFailedToDownloadData.setVisibility(View.GONE);
                tvNoData.setVisibility(View.VISIBLE);
                rvList.setVisibility(View.GONE);
                break;
            }
        }
    }

    //type: 1=first_start, 2=refresh, 3=mixed
    @DebugLog
    public void getData(int type) {
        // Type 3 is resolved first, so the start and finish handlers only see 1 or 2; other values
        // pass through unchanged.
        type = handleType(type);
        onLoadingStarted(type);

        Call<GetEventsResult> call = API.get(getContext()).getEvents(prefs.getAPIKey(), Lang.getCurrentLanguage(), 0);


        // The parameter is copied into an effectively final local because it was reassigned above
        // and the anonymous callback can only capture effectively final variables.
        int finalType = type;
        call.enqueue(new Callback<GetEventsResult>() {
            @Override
            public void onResponse(Call<GetEventsResult> call, Response<GetEventsResult> response) {
                Log.d(TAG, "onResponse: ");
                if (response.isSuccessful()) {

                    GetEventsResult result = response.body();
                    // A successful HTTP reply with a missing body, items or data is treated like a
                    // server error (status 2).
                    if (result != null && result.items != null && result.items.data != null) {
                        mList = result.items.data ;
                        // The adapter is cleared before adding, so a refresh replaces the rows
                        // rather than appending to them.
                        mAdapter.clear();
                        mAdapter.addAll(mList);
                        // A list that is present but empty gives status 4, the no-data text, not
                        // an error.
                        if(mList.size()>0){
                            onLoadingFinished(1, finalType);
                        }else{
                            onLoadingFinished(4, finalType);
                        }

                    } else {
                        Log.d(TAG, "onResponse: result=null");
                        onLoadingFinished(2, finalType);
                    }

                } else {
                    Log.e(TAG, "onResponse: " + "statusCode=" + response.code() + ", errorBody=" + response.errorBody());
                    onLoadingFinished(2, finalType);
                }
            }

            @Override
            public void onFailure(Call<GetEventsResult> call, Throwable t) {
                Log.e(TAG, "onFailure: ");
                // Any transport failure maps to status 3, which shows the network message.
                onLoadingFinished(3, finalType);
            }
        });

    }

    //type: 1=first_start, 2=refresh, 3=mixed
    @DebugLog
    private int handleType(int type) {
        // Example: getData(3) before any response resolves to 1 and shows the full spinner; after
        // one response it resolves to 2 and only the swipe indicator is involved.
        if(type==3){
            if(mIsDataDownloaded){
                type=2;
            }else{
                type=1;
            }
        }
        return type;
    }

}
