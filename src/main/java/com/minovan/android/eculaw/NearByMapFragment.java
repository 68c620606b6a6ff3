/*
 * Draws markers near the device for the list picked by three tabs that live in the hosting
 * activity. onCreateView adds the map, rebuilds the tabs and starts location updates. Each update
 * writes MainActivity's static coordinates and calls load, and so does each tab selection. load
 * posts those coordinates to the selected tab's endpoint and stores the parsed items. showMarkers
 * draws only once both the map and the items exist, so the map callback and the network reply may
 * arrive in either order. Location updates stop in onDestroyView.
 */
package com.minovan.android.eculaw;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.error.VolleyError;
import com.android.volley.request.SimpleMultiPartRequest;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.minovan.android.eculaw.model.NearByMapModel;
import com.minovan.android.eculaw.util.AppController;
import com.minovan.android.eculaw.util.Constants;
import com.minovan.android.eculaw.util.Perser;
import com.minovan.android.eculaw.util.SessionManager;

import io.nlopez.smartlocation.OnLocationUpdatedListener;
import io.nlopez.smartlocation.SmartLocation;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Nearby tab: places, users or service providers around the last location fix, one marker each
 * on the map. The activity's tab layout picks the list.
 */
public class NearByMapFragment extends Fragment {

    /**
     * Comes from the constructor or is looked up in the activity; the tabs belong to the
     * activity's layout, not to this fragment.
     */
    private TabLayout tabLayout;
    private GoogleMap map;
    /**
     * Null until the first successful reply, and replaced as a whole on each later one.
     */
    private List<NearByMapModel> items;

    public NearByMapFragment() {
    }

    public NearByMapFragment(TabLayout tabLayout) {
        this.tabLayout = tabLayout;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_near_by_map, container, false);

        // Reuses a map fragment already held by the child manager, for example one restored with
        // this fragment, so a second map is not added.
        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map_container);
        if (mapFragment == null) {
            mapFragment = new SupportMapFragment();
            getChildFragmentManager().beginTransaction().add(R.id.map_container, mapFragment).commit();
        }
        // map is only set in this callback, and showMarkers then draws any items that loaded
        // earlier.
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                map = googleMap;
                showMarkers();
            }
        });

        // With the no-argument constructor tabLayout is null, so it is found by R.id.tab_layout in
        // the hosting activity.
        if (tabLayout == null) {
            tabLayout = (TabLayout) getActivity().findViewById(R.id.tab_layout);
        }
        tabLayout.setVisibility(View.VISIBLE);
        // Listeners of an earlier nearby fragment go with its tabs. Adding the first tab selects
        // it, which loads the places when a fix is known.
        tabLayout.clearOnTabSelectedListeners();
        tabLayout.removeAllTabs();
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                load();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        tabLayout.addTab(tabLayout.newTab().setText("Places"));
        tabLayout.addTab(tabLayout.newTab().setText("Users"));
        tabLayout.addTab(tabLayout.newTab().setText("Service Providers"));

        // Each update stores the position as strings in MainActivity.lats and longs, which load
        // and showMarkers read back, and then reloads the selected tab.
        SmartLocation.with(getContext()).location()
                .start(new OnLocationUpdatedListener() {
                    @Override
                    public void onLocationUpdated(Location location) {
                        MainActivity.lats = String.valueOf(location.getLatitude());
                        MainActivity.longs = String.valueOf(location.getLongitude());
                        load();
                    }
                });
        return view;
    }

    @Override
    public void onDestroyView() {
        // Stops the updates started in onCreateView, so no position reaches this fragment after
        // its view is gone.
        SmartLocation.with(getContext()).location().stop();
        super.onDestroyView();
    }

    /** Posts the fix to the list of the selected tab; nothing happens before the first fix. */
    private void load() {
        // A tab selected before any position is stored is not lost, because the next location
        // update calls load with whichever tab is then selected.
        if (MainActivity.lats == null) {
            return;
        }
        if (!AppController.getInstance().isConnected()) {
            Toast.makeText(getContext(), "No internet connection", Toast.LENGTH_SHORT).show();
            return;
        }
        // Captured as final so the reply is parsed for the tab that was selected when the request
        // was sent. For example, a request sent on tab 1 reads UserList even if the user has since
        // switched tabs.
        final int tab = tabLayout.getSelectedTabPosition();
        // Position 0 is Places and 1 is Users. Any other value, including -1 when no tab is
        // selected, goes to Service Providers, which matches the order the tabs are added.
        String url = tab == 0 ? Constants.URL_PLACES : tab == 1 ? Constants.URL_NEARBY_USER : Constants.URL_NEARBY_PROVIDER;
        SimpleMultiPartRequest smr = new SimpleMultiPartRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // A reply can arrive after the fragment is detached, when getContext
                        // returns null, so such a reply is dropped.
                        if (!isAdded()) {
                            return;
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.getString("Status").equals("1")) {
                                // Each list sits under its own key: results, UserList or
                                // ProviderList.
                                items = tab == 0 ? Perser.getNearByData(jsonObject.getJSONArray("results"))
                                        : tab == 1 ? Perser.getNearByUserData(jsonObject.getJSONArray("UserList"))
                                        : Perser.getNearByProviderData(jsonObject.getJSONArray("ProviderList"));
                            } else {
                                // A non-success status sets an empty list, so showMarkers clears
                                // the old markers, and the server's message is shown.
                                items = new ArrayList<>();
                                Toast.makeText(getContext(), jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
                            }
                            showMarkers();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (isAdded()) {
                    Toast.makeText(getContext(), "Connection problem. Please try again", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Places need only the coordinates, while users and providers also send the logged-in
        // UserId.
        if (tab != 0) {
            smr.addStringParam("UserId", new SessionManager(getContext()).getUserDetails().get("loginCredentialModel").getUserId());
        }
        smr.addStringParam("Lat", MainActivity.lats);
        smr.addStringParam("Lng", MainActivity.longs);
        AppController.getInstance().addToRequestque(smr);
    }

    /** Marks the loaded items once both the map and the list are there. */
    @SuppressLint("MissingPermission")
    private void showMarkers() {
        if (map == null || items == null) {
            return;
        }
        // Removes earlier markers so that switching tabs does not mix lists.
        map.clear();
        for (NearByMapModel item : items) {
            map.addMarker(new MarkerOptions().position(new LatLng(item.getLat(), item.getLng())).title(item.getName()));
        }
        // Centres on the stored position at zoom 13 rather than on the items, so the view is the
        // same even when the list is empty.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(Double.parseDouble(MainActivity.lats), Double.parseDouble(MainActivity.longs)), 13f));
        // The my-location layer is turned on only when fine location permission is granted, and
        // that check guards the call the annotation covers.
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            map.setMyLocationEnabled(true);
        }
    }
}
