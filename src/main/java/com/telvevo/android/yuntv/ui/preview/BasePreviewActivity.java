/*
 * Base for the preview screens: it turns on full-screen mode and overlays a back button on the
 * root layout that finishes the activity.
 */
package com.telvevo.android.yuntv.ui.preview;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.telvevo.android.yuntv.R;
import com.example.aa.base.BaseCMActivity;

public class BasePreviewActivity extends BaseCMActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Set before super.onCreate so the flag is already in place while the base class's
        // onCreate runs.
        this.supportFullScreen = true;

        super.onCreate(savedInstanceState);


        try {
            FrameLayout layout = (FrameLayout) this.findViewById(R.id.root);

            View backView = getLayoutInflater().inflate(R.layout.common_back_btn, layout, false);
            backView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BasePreviewActivity.this.finish();
                }
            });
            layout.addView(backView);

        } catch (Exception e) {
            // Any failure while adding the button, such as a missing or non-FrameLayout root, is
            // printed, and the screen opens without the button.
            e.printStackTrace();
        }
    }
}
