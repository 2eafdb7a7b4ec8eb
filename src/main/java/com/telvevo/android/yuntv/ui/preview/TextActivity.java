/*
 * Shows the decoded "content" text from the launching intent in a marquee view. The text is
 * prefixed with spaces so that short text starts nearer the middle of the screen. Scrolling starts
 * in onInit and stops in onPause.
 */
package com.telvevo.android.yuntv.ui.preview;

import android.text.TextPaint;
import android.widget.TextView;

import com.telvevo.android.yuntv.R;
import com.example.aa.model.SerializableMap;
import com.example.aa.util.EncoderUtil;
import com.example.aa.widget.MarqueeTextView;

import java.util.ArrayList;
import java.util.List;

public class TextActivity extends BasePreviewActivity
{
    private MarqueeTextView mAutoscrollTev;

    public void onInit()
    {
        // This must be looked up before dealWithText, which measures text with this view's paint.
        mAutoscrollTev = (MarqueeTextView) findViewById(R.id.autoscroll_tev);

        SerializableMap serializableMap = (SerializableMap) this.getIntent().getExtras().get("map");
        String text = EncoderUtil.decode(serializableMap.getMap().get("content").toString());
        String contentMessage = dealWithText(text);
        List<String> content = new ArrayList<>();
        content.add(contentMessage);

        if (content.size() > 0) {
            mAutoscrollTev.setText(content, 2000, 2000);
            mAutoscrollTev.start();
        }
    }

    public void onPause()
    {
        super.onPause();
        mAutoscrollTev.stop();
    }

    private String dealWithText(String text)
    {
        String ret = text;

        int screenWidth = getResources().getDisplayMetrics().widthPixels;
        int spaceWidth = getTextViewLength(mAutoscrollTev, " ");
        int textWidth = getTextViewLength(mAutoscrollTev, text);
        // Example: a 1080 px screen, 500 px of text and a 10 px space give room for 58 spaces. The
        // loop then runs for i = 1 to 28 and prefixes 28 spaces, which is half the room minus one.
        // Text at least as wide as the screen gives zero or less and is left unpadded.
        int spaceCount = (screenWidth - textWidth) / spaceWidth;

        if (spaceCount > 2) {
            String spaces = "";
            for (int i = 1; i < spaceCount / 2; i++) {
                spaces += " ";
            }
            ret = spaces + ret;
        }

        return ret;
    }

    private int getTextViewLength(TextView textView, String text)
    {
        TextPaint paint = textView.getPaint();

        // Width in pixels with the view's current paint settings, truncated to an int.
        return (int) paint.measureText(text);
    }
}
