/*
 * Fills the shared text layout with a title and a body string resource, and goes back when the
 * back label is tapped.
 */
package com.obdavel.pokeminimalwallpaper.sample;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

/**
 * Shows the credits text; PrivacyPolicyActivity shows its own title and text on the same screen.
 */
public class CreditActivity extends AppCompatActivity {
    /**
     * These are not final and are package-private so that a subclass constructor can replace both
     * ids; onCreate reads them only after construction has finished.
     */
    int titleId = R.string.credits, textId = R.string.credit_text;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text);

        ((TextView) findViewById(R.id.txtTitle)).setText(titleId);
        ((TextView) findViewById(R.id.txtText)).setText(textId);

        findViewById(R.id.txtBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }
}
