/*
 * Splits its height into 27 equal slots, A to Z then #, used both to draw the letters and to map a
 * touch's y to a letter. The text view and list view are optional and attached by setters; without
 * them a touch only computes the letter.
 */
package com.baidu.speech.spil.sdk.comm.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

/**
 * 字母索引条. Touching a letter shows it in the popup text view and moves the list to the first
 * row the list's SectionIndexer gives for that letter (as a char code), after the header rows.
 */
public class SideBar extends View {

    private static final char[] LETTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ#".toCharArray();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ListView listView;
    private TextView textView;

    public SideBar(Context context) {
        this(context, null);
    }

    public SideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.GRAY);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11,
                getResources().getDisplayMetrics()));
    }

    public void setListView(ListView listView) {
        this.listView = listView;
    }

    public void setTextView(TextView textView) {
        this.textView = textView;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        int height = getHeight();
        if (height <= 0) {
            // Before layout the height is zero, and y divided by zero gives no usable slot, so the
            // touch is consumed without picking a letter.
            return true;
        }
        // y scaled to a slot: at height 540, y 100 gives 100 / 540 * 27 = 5.0, index 5, letter F.
        int index = (int) (event.getY() / height * LETTERS.length);
        // A finger dragged above or below the bar clamps to A or #.
        index = Math.max(0, Math.min(LETTERS.length - 1, index));
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                char letter = LETTERS[index];
                if (textView != null) {
                    textView.setVisibility(View.VISIBLE);
                    textView.setText(String.valueOf(letter));
                }
                scrollTo(letter);
                break;
            // Up, cancel and any other action hide the popup letter.
            default:
                if (textView != null) {
                    textView.setVisibility(View.INVISIBLE);
                }
                break;
        }
        // Consuming every event keeps the move events coming after the first down.
        return true;
    }

    private void scrollTo(char letter) {
        if (listView == null) {
            return;
        }
        ListAdapter adapter = listView.getAdapter();
        int headers = 0;
        if (adapter instanceof HeaderViewListAdapter) {
            // ListView wraps its adapter when it has header rows; list positions count those
            // headers, so they are added to the section position.
            headers = ((HeaderViewListAdapter) adapter).getHeadersCount();
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        if (adapter instanceof SectionIndexer) {
            // The letter is passed as its char code, e.g. A as 65, so the indexer must accept that
            // value.
            int position = ((SectionIndexer) adapter).getPositionForSection(letter);
            listView.setSelection(position + headers);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float itemHeight = (float) getHeight() / LETTERS.length;
        for (int i = 0; i < LETTERS.length; i++) {
            // Each baseline sits three quarters down its slot: height 540 gives slots of 20, so A
            // is drawn at y 15 and # at 535.
            canvas.drawText(String.valueOf(LETTERS[i]), getWidth() / 2f, itemHeight * (i + 1) - itemHeight / 4, paint);
        }
    }
}
