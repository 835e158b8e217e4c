/*
 * Shows a place as address and coordinates, taken either from intent extras or from
 * LocationHelper. The views are built in code before any location can arrive, because
 * registerListener may call back at once. show() stores the place and enables the button, and that
 * enabled state then also gates opening the map app and returning the result.
 */
package com.ixvelor.sfim.location.activity;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.location.geocode.LocationHelper;
import com.ixvelor.sfim.location.model.LocationListener2;
import com.ixvelor.sfim.location.model.NimLocation2;

import java.util.Locale;

/**
 * Shows a place: the one named by the "latitude", "longitude" and "address" extras, or else the
 * current location as LocationHelper reports it. Tapping the address opens the place in a map
 * app. Started for a result, the screen has a button that returns the place in the same extras.
 */
public class NavigationAmapActivity extends Activity {

    private TextView addressView;
    private TextView coordinateView;
    private Button sendButton;
    private double latitude;
    private double longitude;
    private String address;

    private final LocationListener2 listener = new LocationListener2() {
        @Override
        public void onLocation(NimLocation2 location) {
            if (location.getErrorCode() != 0) {
                // The error code indexes R.array.location_info, so code 1 or 2 shows entry 1 or 2
                // of that array; no coordinates are stored.
                addressView.setText(getResources().getStringArray(R.array.location_info)[location.getErrorCode()]);
                return;
            }
            show(location.getLatitude(), location.getLongitude(), location.getAddress());
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        addressView = new TextView(this);
        coordinateView = new TextView(this);
        sendButton = new Button(this);
        sendButton.setText(R.string.ok);
        sendButton.setEnabled(false);
        // getCallingActivity is non-null only when the screen was started for a result, so the
        // button appears only when a caller can receive the place.
        sendButton.setVisibility(getCallingActivity() != null ? View.VISIBLE : View.GONE);
        root.addView(addressView);
        root.addView(coordinateView);
        root.addView(sendButton);
        setContentView(root);

        addressView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openInMap();
            }
        });
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                data.putExtra("latitude", latitude);
                data.putExtra("longitude", longitude);
                data.putExtra("address", address);
                setResult(RESULT_OK, data);
                finish();
            }
        });

        Intent intent = getIntent();
        // Both coordinates must be present; the address extra may be missing and is then null.
        if (intent.hasExtra("latitude") && intent.hasExtra("longitude")) {
            show(intent.getDoubleExtra("latitude", 0), intent.getDoubleExtra("longitude", 0),
                    intent.getStringExtra("address"));
        } else {
            LocationHelper helper = LocationHelper.getInstance();
            // init must come before registerListener, because starting updates needs the
            // application context and returns an error code without it.
            helper.init(this);
            helper.registerListener(listener);
        }
    }

    private void show(double latitude, double longitude, String address) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.address = address;
        addressView.setText(address);
        // Locale.US keeps a dot as the decimal separator; 31.2 prints as 31.200000.
        coordinateView.setText(String.format(Locale.US, "%.6f, %.6f", latitude, longitude));
        sendButton.setEnabled(true);
    }

    private void openInMap() {
        // A disabled button means no place has been shown yet, so there is nothing to open.
        if (!sendButton.isEnabled()) {
            return;
        }
        String label = TextUtils.isEmpty(address) ? "" : "(" + Uri.encode(address) + ")";
        // Concatenating doubles does not depend on the locale, so the URI becomes, for example,
        // geo:31.2,121.5?q=31.2,121.5(label), with the address percent-encoded.
        String point = latitude + "," + longitude;
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + point + "?q=" + point + label)));
        } catch (ActivityNotFoundException e) {
            // No map app: the screen itself is all there is.
        }
    }

    @Override
    protected void onDestroy() {
        // Runs even when the place came from extras; removing a listener that was never added
        // leaves the list unchanged.
        LocationHelper.getInstance().unregisterListener(listener);
        super.onDestroy();
    }
}
