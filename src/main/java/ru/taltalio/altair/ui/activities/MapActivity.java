/*
 * Shows shop locations as map markers. onCreate reads a flat coordinate list, the addresses (one
 * per coordinate pair) and a title from the intent. It then asks the map fragment for the map
 * asynchronously; onMapReady registers the click listener and draws the markers. Every marker gets
 * the same title and its own address as its snippet.
 */
package ru.taltalio.altair.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;

import ru.taltalio.altair.R;

public class MapActivity extends FragmentActivity implements OnMapReadyCallback, GoogleMap.OnMarkerClickListener {

    ArrayList<String> coords;
    ArrayList<String> addresses;
    String title;
    ArrayList<Marker> markers = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);
        Intent intent = getIntent();
        coords = intent.getStringArrayListExtra("shopsCoords");
        addresses = intent.getStringArrayListExtra("shopsAddresses");
        title = intent.getStringExtra("title");
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap map) {
        map.setOnMarkerClickListener(this);
        showItems(map);
    }

    public void showItems(GoogleMap map) {
        // The camera centres on the first pair at zoom 10, so coords must hold at least two
        // entries.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(Double.parseDouble(coords.get(0)), Double.parseDouble(coords.get(1))), 10));
        // coords holds latitude/longitude pairs; addresses has one entry per pair
        int j = 0;
        // Example: coords [55.7, 37.6, 59.9, 30.3] gives two markers, at i=0 and i=2, with
        // addresses 0 and 1.
        for (int i = 0; i < coords.size(); i+=2) {
            markers.add(map.addMarker(new MarkerOptions().position(new LatLng(Double.parseDouble(coords.get(i)), Double.parseDouble(coords.get(i+1))))));
            markers.get(markers.size()-1).setTitle(title);
            markers.get(markers.size()-1).setSnippet(addresses.get(j));
            j++;
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Returning false keeps the map's default reaction, which centres on the marker and opens
        // its info window.
        return false;
    }
}
