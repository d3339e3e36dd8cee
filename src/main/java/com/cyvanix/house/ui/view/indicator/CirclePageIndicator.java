/*
 * Draws one circle per page of the attached ViewPager's adapter, filling the one at currentPage
 * and outlining the rest. setViewPager must run before anything shows: it seeds currentPage and
 * subscribes to page selection and adapter data changes, which only request a redraw. onDraw
 * rereads the adapter count on each pass, so the number of dots follows the adapter.
 */
package com.cyvanix.house.ui.view.indicator;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * One dot per page of a ViewPager, the current page's dot filled, the others outlined.
 */
public class CirclePageIndicator extends View {

    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * This is 3 dp in pixels, and it also sets the stroke width (a third of it) and the dot
     * spacing. At density 2 that gives 6 px with a 2 px stroke.
     */
    private final float radius;
    private ViewPager viewPager;
    private int currentPage;

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        radius = 3 * getResources().getDisplayMetrics().density;
        fillPaint.setColor(Color.WHITE);
        strokePaint.setColor(Color.WHITE);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(radius / 3);
    }

    public void setViewPager(ViewPager pager) {
        viewPager = pager;
        currentPage = pager.getCurrentItem();
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                currentPage = position;
                invalidate();
            }
        });
        // The pager must already have its adapter, because getAdapter() is dereferenced here
        // without a check.
        pager.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                invalidate();
            }
        });
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is the diameter plus one stroke width, rounded up, so half the stroke on each
        // side fits. Radius 6 and stroke 2 give 14 px plus padding.
        int height = getPaddingTop() + getPaddingBottom() + (int) Math.ceil(radius * 2 + strokePaint.getStrokeWidth());
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        PagerAdapter adapter = viewPager == null ? null : viewPager.getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        if (count == 0) {
            return;
        }
        // Dots are 2r wide with 2r gaps, centred in the padded area.
        float step = radius * 4;
        int left = getPaddingLeft();
        int width = getWidth() - left - getPaddingRight();
        // The row spans step*count minus 2r. With r 6, three dots and width 100, x starts at 26,
        // which gives centres 26, 50 and 74 and edges from 20 to 80.
        float x = left + (width - step * count + radius * 2) / 2 + radius;
        float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(x + step * i, y, radius, i == currentPage ? fillPaint : strokePaint);
        }
    }
}
