/*
 * Shows a confirmation screen with a green wave animation. Its close button finishes with result
 * code 120, which ConferenceCallsActivity waits for under request 100 before closing itself.
 */
package com.ixvelor.sfim.meeting.activity;

import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.view.animation.LinearOutSlowInInterpolator;
import android.view.View;
import android.widget.Button;

import com.ixvelor.fslinker.R;
import com.ixvelor.sfim.common.activity.TActionBarActivity;
import com.ixvelor.sfim.meeting.ui.wave.WaveView;

public class ConferenceAddedActivity extends TActionBarActivity {
    private Button  closeButton;
    private WaveView waveView;
    
    private void initViews() {
        closeButton = (Button) findViewById(R.id.conference_added_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 120 is a custom code, not RESULT_OK; it is the value ConferenceCallsActivity
                // checks for.
                setResult(120);
                finish();
            }
        });

        // The wave is fully configured before start is called, so it begins with these settings.
        waveView    = (WaveView) findViewById(R.id.wave_view);
        waveView.setDuration(5000L);
        waveView.setInitialRadius(100.0F);
        waveView.setStyle(Paint.Style.FILL);
        waveView.setColor(Color.parseColor("#66cc33"));
        waveView.setInterpolator(new LinearOutSlowInInterpolator());
        waveView.start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conference_added);

        initViews();
    }
}
