/*
 * Lays children out as equal, full-size pages along x and shows one of them by scrolling the group
 * itself to page × width. onInterceptTouchEvent records the start x and takes the gesture once it
 * moves past the touch slop. onTouchEvent then drags the scroll with the finger and settles it
 * through setCurrentPage, which clamps the index and notifies the listener only on a real change.
 * The current page also limits focus search.
 */
package com.tencent.qqbrowsertv.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.tencent.qqbrowsertv.ResourceIds;

import java.util.ArrayList;

/**
 * Horizontal pages, one full-size child per page, laid out side by side. The pager scrolls to the
 * current page; a drag longer than the extent attribute moves one page, a shorter one snaps back.
 * D-pad focus moves only among the current page's views, never to a page off screen.
 */
public class PagerView extends ViewGroup {

  public interface PageChangeListener {
    void onPageChanged(int oldPosition, int newPosition);
  }

  /**
   * Index of the shown page, read by layout, focus search and drags; it can start from the
   * defaultPage attribute.
   */
  protected int currentPage;
  /**
   * Start x of the gesture, set on ACTION_DOWN and shared by intercept and touch handling.
   */
  protected float touchStartX;

  private final int extent;
  private final int touchSlop;
  private boolean dragging;
  private PageChangeListener listener;

  public PagerView(Context context) {
    this(context, null);
  }

  public PagerView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public PagerView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    TypedArray a = context.obtainStyledAttributes(attrs, ResourceIds.Styleable.ViewPager, defStyle, 0);
    touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    // Drag distance needed to turn a page. Without the attribute it is four touch slops, so an 8
    // px slop gives 32 px.
    extent = a.getDimensionPixelSize(ResourceIds.Styleable.ViewPager_extent, touchSlop * 4);
    currentPage = a.getInt(ResourceIds.Styleable.ViewPager_defaultPage, 0);
    a.recycle();
  }

  public void setOnPageChangeListener(PageChangeListener listener) {
    this.listener = listener;
  }

  public int getScrollPage() {
    return currentPage;
  }

  /** Shows the given page; an index outside the pages is clamped to the first or last one. */
  public void setCurrentPage(int page) {
    // With 3 pages, 5 becomes 2 and -1 becomes 0. With no children, min gives -1 and max brings it
    // back to 0.
    page = Math.max(0, Math.min(page, getChildCount() - 1));
    // Scrolls even when the page is unchanged, which snaps a partial drag back.
    scrollTo(page * getWidth(), 0);
    if (page != currentPage) {
      int old = currentPage;
      currentPage = page;
      if (listener != null) {
        listener.onPageChanged(old, page);
      }
    }
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int width = MeasureSpec.getSize(widthMeasureSpec);
    int height = MeasureSpec.getSize(heightMeasureSpec);
    setMeasuredDimension(width, height);
    // Every child is measured at exactly the pager's size.
    int childWidth = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
    int childHeight = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
    for (int i = 0, size = getChildCount(); i < size; ++i) {
      getChildAt(i).measure(childWidth, childHeight);
    }
  }

  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {
    int width = r - l;
    for (int i = 0, size = getChildCount(); i < size; ++i) {
      View child = getChildAt(i);
      // Child i spans i×width to (i+1)×width, so with width 1280 page 2 sits at 2560 to 3840.
      child.layout(i * width, 0, (i + 1) * width, b - t);
    }
    // Re-applies the scroll so the current page stays in view after a size change.
    scrollTo(currentPage * width, 0);
  }

  /** D-pad focus search sees only the current page's views. */
  @Override
  public void addFocusables(ArrayList<View> views, int direction, int focusableMode) {
    View page = getChildAt(currentPage);
    if (page != null) {
      page.addFocusables(views, direction, focusableMode);
    }
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent event) {
    switch (event.getActionMasked()) {
    case MotionEvent.ACTION_DOWN:
      touchStartX = event.getX();
      dragging = false;
      break;
    case MotionEvent.ACTION_MOVE:
      // Intercepts once horizontal movement passes the slop; from then on the child gets a cancel
      // and this view's onTouchEvent gets the rest.
      dragging = Math.abs(event.getX() - touchStartX) > touchSlop;
      break;
    }
    return dragging;
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // Computed before the switch, so on ACTION_DOWN it uses the old start x and is not used.
    float deltaX = event.getX() - touchStartX;
    switch (event.getActionMasked()) {
    case MotionEvent.ACTION_DOWN:
      touchStartX = event.getX();
      return true;
    case MotionEvent.ACTION_MOVE:
      // Follows the finger: on page 1 with width 1000, a 200 px drag left gives deltaX -200 and
      // scroll x 1200.
      scrollTo(currentPage * getWidth() - (int) deltaX, 0);
      return true;
    case MotionEvent.ACTION_UP:
    case MotionEvent.ACTION_CANCEL:
      dragging = false;
      // A left drag beyond extent goes to the next page and a right drag to the previous one.
      // Clamping holds the first and last pages, and a shorter drag re-scrolls to the current
      // page.
      if (deltaX < -extent) {
        setCurrentPage(currentPage + 1);
      } else if (deltaX > extent) {
        setCurrentPage(currentPage - 1);
      } else {
        setCurrentPage(currentPage);
      }
      return true;
    }
    return super.onTouchEvent(event);
  }
}
