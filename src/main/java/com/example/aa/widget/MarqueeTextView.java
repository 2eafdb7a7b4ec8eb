/*
 * Shows a list of strings one at a time, scrolling each entry left when it is wider than the view.
 * setText stores the list and measures the entry at index. start queues the first tick after 100
 * ms. mHandler then loops: it holds an entry for the first pause, moves mCoordinateX 2 px per 20
 * ms tick, then holds for the second pause. After that it sets change, so the next tick moves to
 * the following entry. stop and detach clear mStopMarquee's opposite, so the current tick queues
 * no successor; detach also drops any pending tick.
 */
package com.example.aa.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.List;

/**
 * <p>描述：文字轮播 <p>
 */
public class MarqueeTextView extends TextView {

    /**
     * 滚动一次的时间
     */
    private static final long MARQUEE_INTERVAL_TIME = 20;

    /**
     * 滚动开始前的停留时间
     */
    private long freezeTimeBeforeMarquee;

    /**
     * 滚动完成后的停留时间
     */
    private long freezeTimeAfterMarquee;

    /**
     * Handler Message Code
     */
    private static final int HANDLER_MSG_CODE = 0;

    /**
     * Horizontal draw offset in pixels. It starts at 0, only decreases while scrolling, and is
     * reset to 0 when the next entry is prepared.
     */
    private float mCoordinateX;

	private boolean mStopMarquee;

    private float mTextWidth;

    private String mText;

    private List<String> content = null ;
    /**
     * Position of the shown entry. It survives setText calls, so a new list continues from the
     * same position when it is long enough.
     */
    private int index = 0 ;

    public MarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setText(List<String> texts){
        setText(texts, 2000, 2000);
    }

    public void setText(List<String> texts, long freezeTimeBeforeMarquee, long freezeTimeAfterMarquee){
        content = texts ;
        // A list shorter than the current index starts again at its first entry; a null list is
        // only logged, leaving the previous text and width in place.
        try {
            if (index >= content.size()) {
                index = 0;
            }
            mText = content.get(index);
            mTextWidth = getPaint().measureText(mText);
        }catch (Exception e){
            e.printStackTrace();
        }

        this.freezeTimeBeforeMarquee = freezeTimeBeforeMarquee;
        this.freezeTimeAfterMarquee = freezeTimeAfterMarquee;
    }

    /**
     * 停止滚动
     */
    public void stop() {
        mStopMarquee = true;
    }

    /**
     * 开始滚动
     */
    public void start() {
        mStopMarquee = false;
        if (!TextUtils.isEmpty(mText)) {

            // Dropping any queued tick keeps a single tick chain. Otherwise repeated start calls
            // would run parallel loops and scroll faster.
            if (mHandler.hasMessages(HANDLER_MSG_CODE)) {
                mHandler.removeMessages(HANDLER_MSG_CODE);
            }
            mHandler.sendEmptyMessageDelayed(HANDLER_MSG_CODE, 100);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
		mStopMarquee = true;
		
        if (mHandler.hasMessages(HANDLER_MSG_CODE)) {
            mHandler.removeMessages(HANDLER_MSG_CODE);
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        Paint.FontMetricsInt fontMetricsInt = getPaint().getFontMetricsInt();
        // Centers the text vertically; top is negative. Example: height 40, top -12, bottom 4
        // gives (40 - 4 - 12) / 2 + 12 = 24.
        int baseline = (getMeasuredHeight() - fontMetricsInt.bottom + fontMetricsInt.top) / 2 - fontMetricsInt.top;

        if (!TextUtils.isEmpty(mText)) {
            // mText is drawn at the scroll offset on top of whatever super.onDraw painted.
            canvas.drawText(mText, mCoordinateX, baseline, getPaint());
        }
    }

    /**
     * 准备要显示的文字
     */
    private void prepareDisplayText() {
        // Wraps past the end, so a three-entry list cycles 0, 1, 2, 0. content must already be set
        // by setText.
        index ++ ;
        if (index>=content.size()){
            index = 0 ;
        }

        try {
            mText = content.get(index);
            mTextWidth = getPaint().measureText(mText);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private Handler mHandler = new Handler() {

        // change marks that the current entry has finished showing, so the next tick switches
        // entries. holdTimes counts the ticks spent on the current entry.
        boolean change = false;
        int holdTimes = 0;

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {

                case HANDLER_MSG_CODE:
                    //准备下一条数据
                    if (change) {
                        change = false;
                        mCoordinateX = 0;
                        holdTimes = 0;
                        prepareDisplayText();
                    }

                    //是否为短，不足以滚动一次
                    boolean isShort = mTextWidth < getWidth();
                    //表示滚动完成
                    boolean isFinished = mTextWidth + mCoordinateX < getWidth();

                    if (isShort) {
                        invalidate();
                        change = true;
                        if ( ! mStopMarquee) {
                            sendEmptyMessageDelayed(HANDLER_MSG_CODE, freezeTimeBeforeMarquee + freezeTimeAfterMarquee);
                        }

                    } else if (isFinished) {
                        invalidate();
                        change = true;
                        if (! mStopMarquee) {
                            sendEmptyMessageDelayed(HANDLER_MSG_CODE, freezeTimeAfterMarquee);
                        }

                    } else {
                        invalidate();
                        holdTimes++;
                        // Worked example: with a 2000 ms pause and 20 ms ticks, the first 100
                        // ticks leave X at 0 (about 2 s). After that the text moves 2 px per tick,
                        // roughly 100 px per second.
                        if (holdTimes > freezeTimeBeforeMarquee / MARQUEE_INTERVAL_TIME)
                            mCoordinateX = mCoordinateX - 2;
                        // When stopped, no successor is queued, so the loop ends after this tick
                        // until start is called again.
                        if (! mStopMarquee) {
                            sendEmptyMessageDelayed(HANDLER_MSG_CODE, MARQUEE_INTERVAL_TIME);
                        }
                    }
                    break;

                default:
                    break;
            }

            super.handleMessage(msg);
        }
    };
}
