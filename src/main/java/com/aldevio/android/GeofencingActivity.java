/*
 * Shows the user's geofences in a list, lets each row switch its geofence on or off or delete it,
 * and opens AddGeofenceActivity to create a new one. refresh fetches the list with the stored
 * api_key and the current language. It then switches between the loading, content and no-data
 * layouts by the result. It runs in onCreate and again in every onResume, so the list is reloaded
 * when the user comes back from adding a geofence. Each row sends its own toggle and delete
 * requests, and their asynchronous Retrofit callbacks update the shared adapter and layouts.
 */
package com.aldevio.android;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.aldevio.android.adapters.AwesomeAdapter;
import com.aldevio.android.api.API;
import com.aldevio.android.api.responses.GetGeofencesResult;
import com.aldevio.android.models.Geofence;
import com.aldevio.android.utils.DataSaver;
import com.aldevio.android.utils.Lang;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GeofencingActivity extends AppCompatActivity {

    private static final String TAG = GeofencingActivity.class.getSimpleName();

    @BindView(R.id.back)            View back;
    @BindView(R.id.addGeofence)     View addGeofence;
    @BindView(R.id.list)            ListView list;
    @BindView(R.id.content_layout)  View content_layout;
    @BindView(R.id.loading_layout)  View loading_layout;
    @BindView(R.id.nodata_layout)   View nodata_layout;



    /**
     * Filled by refresh's response through setArray and shrunk by the delete callback; both act on
     * this one instance.
     */
    AwesomeAdapter<Geofence> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_geofencing);

        ButterKnife.bind(this);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Only enqueues the request; Retrofit delivers the callback later on the main thread,
        // after onCreate has assigned adapter below.
        refresh();
        // Read once and captured by every row's toggle handler, whereas the delete handler reads
        // the key again on each click.
        final String api_key = (String) DataSaver.getInstance(this).load("api_key");
        adapter = new AwesomeAdapter<Geofence>(this) {
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                // Each call inflates a new row instead of reusing convertView, so the listeners
                // below are tied to this position's item only.
                View v = getLayoutInflater().inflate(R.layout.adapter_geofences, null);
                final Geofence item = getItem(position);
                final CheckBox checkbox = v.findViewById(R.id.checkbox);
                TextView name = v.findViewById(R.id.name);
                View delete = v.findViewById(R.id.delete);

                // active is an int flag: 1 shows checked and any other value unchecked. The
                // listener is attached after this call, so it sends no request.
                checkbox.setChecked(item.active == 1);
                checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
                        Log.d(TAG, "onCheckedChanged: ");
                        // only react to user taps, not to programmatic setChecked() calls
                        if(buttonView.isPressed()) {
                            Call<Void> call = API.get(GeofencingActivity.this).setGeofenceActive(api_key, Lang.getCurrentLanguage(), item.id, isChecked);
                            call.enqueue(new Callback<Void>() {
                                @Override
                                public void onResponse(Call<Void> call, Response<Void> response) {
                                    Log.d(TAG, "onResponse: ");
                                    if(response.isSuccessful()) {
                                        // Flips the stored flag rather than copying isChecked, so
                                        // a row built later shows the state the server accepted;
                                        // for example, active 0 plus a tap to checked becomes 1.
                                        item.active =
                                                item.active==1
                                                ?0
                                                :1
                                        ;
                                    } else {
                                        Log.d(TAG, "onResponse: statusCode=" + response.code() + ", errorBody=" + response.errorBody());
                                        // Puts the box back to its state before the tap; this is
                                        // not a press, so the listener sees isPressed false and
                                        // sends no second request.
                                        checkbox.setChecked(!isChecked);
                                        Toast.makeText(GeofencingActivity.this, getString(R.string.errorHappened), Toast.LENGTH_SHORT).show();
                                    }
                                }

                                @Override
                                public void onFailure(Call<Void> call, Throwable t) {
                                    Log.d(TAG, "onFailure: ");
                                    // A network failure also reverts the box and leaves
                                    // item.active unchanged.
                                    checkbox.setChecked(!isChecked);
                                    Toast.makeText(GeofencingActivity.this, getString(R.string.check_network_connection), Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }
                });
                name.setText(item.name);
                delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.d(TAG, "onClick: ");
                        // Deletes by item.id; the row is removed only after the server confirms.
                        Call<Void>  call =  API.get(GeofencingActivity.this).destroyGeofence((String) DataSaver.getInstance(GeofencingActivity.this).load("api_key"), Lang.getCurrentLanguage(), item.id);
                        call.enqueue(new Callback<Void>() {
                            @Override
                            public void onResponse(Call<Void> call, Response<Void> response) {
                                Log.d(TAG, "onResponse: ");
                                if(response.isSuccessful()) {
                                    // Removes and redraws; when this was the last item, content is
                                    // swapped for the no-data layout, matching what refresh shows
                                    // for an empty result.
                                    remove(item);
                                    notifyDataSetChanged();

                                    if(getCount()==0) {
                                        content_layout.setVisibility(View.GONE);
                                        nodata_layout.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    Log.d(TAG, "onResponse: statusCode=" + response.code() + ", errorBody=" + response.errorBody());
                                    // Status 403 gets its own permission message, every other
                                    // failing status the generic error, and the row stays in
                                    // either case.
                                    if(response.code()==403) {
                                        Toast.makeText(GeofencingActivity.this, R.string.dontHavePermission, Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(GeofencingActivity.this, getString(R.string.errorHappened), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }

                            @Override
                            public void onFailure(Call<Void> call, Throwable t) {
                                Log.d(TAG, "onFailure: ");
                                Toast.makeText(GeofencingActivity.this, getString(R.string.check_network_connection), Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                });
                return v;
            }
        };
        list.setAdapter(adapter);

        addGeofence.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Not started for a result; the new geofence appears through the refresh in
                // onResume when this screen is back in front.
                startActivity(new Intent(GeofencingActivity.this, AddGeofenceActivity.class));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        refresh();
    }

    /**
     * Puts the screen in the loading state first; only the response decides between content and
     * no-data.
     */
    private void refresh() {
        content_layout.setVisibility(View.GONE);
        nodata_layout.setVisibility(View.GONE);
        loading_layout.setVisibility(View.VISIBLE);
        Call<GetGeofencesResult>    call =    API.get(this).getGeofences((String) DataSaver.getInstance(this).load("api_key"), Lang.getCurrentLanguage());
        call.enqueue(new Callback<GetGeofencesResult>() {
            @Override
            public void onResponse(Call<GetGeofencesResult> call, Response<GetGeofencesResult> response) {
                Log.d(TAG, "onResponse: ");
                loading_layout.setVisibility(View.GONE);
                if(response.isSuccessful()) {
                    GetGeofencesResult result = response.body();
                    if(result!=null) {
                        // An empty list still reaches setArray below, so old rows are cleared
                        // while the no-data layout shows.
                        if(result.items.geofences.size()!=0) {
                            content_layout.setVisibility(View.VISIBLE);
                        } else {
                            nodata_layout.setVisibility(View.VISIBLE);
                        }

                        adapter.setArray(result.items.geofences);
                    } else {
                        // A successful status with no body leaves the adapter's previous rows
                        // untouched and shows no-data with an error toast.
                        Log.d(TAG, "onResponse: result=null");
                        nodata_layout.setVisibility(View.VISIBLE);
                        Toast.makeText(GeofencingActivity.this, getString(R.string.errorHappened), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Log.e(TAG, "onResponse: statusCode=" + response.code() + ", errorBody=" + response.errorBody());
                    nodata_layout.setVisibility(View.VISIBLE);
                    // Same 403 split as in the delete callback.
                    if(response.code()==403) {
                        Toast.makeText(GeofencingActivity.this, R.string.dontHavePermission, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(GeofencingActivity.this, getString(R.string.errorHappened), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(Call<GetGeofencesResult> call, Throwable t) {
                Log.e(TAG, "onFailure: ");
                loading_layout.setVisibility(View.GONE);
                nodata_layout.setVisibility(View.VISIBLE);
                Toast.makeText(GeofencingActivity.this, getString(R.string.check_network_connection), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
