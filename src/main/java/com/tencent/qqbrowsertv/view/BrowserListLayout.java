/*
 * List screen layout built on BrowserLayout that wires a title, a list, an empty-state view and a
 * modify switch from its inflated children. onFinishInflate finds the clear button and the switch
 * and listens to the switch. setEmptyInfo must then be called to find the list: until it has run,
 * getListView returns null and toggling the switch fails.
 */
package com.tencent.qqbrowsertv.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.qqbrowsertv.R;

public final class BrowserListLayout extends BrowserLayout implements
    SwitchTextView.CheckedChangeListener {

  private ListView listView;
  private View clearButton;
  private SwitchTextView modifySwitch;

  public BrowserListLayout(Context context) {
    super(context);
  }

  public BrowserListLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public BrowserListLayout(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  /**
   * Sets the title and the text shown while the list is empty.
   */
  public final void setEmptyInfo(int title, int empty) {
    BrowserEmptyView emptyView = (BrowserEmptyView) findViewById(R.id.browser_empty);
    emptyView.setText(empty);
    // The list container becomes the buddy, so it is hidden whenever the empty text shows.
    emptyView.setBuddy(findViewById(R.id.browser_container));
    ((TextView) findViewById(R.id.browser_title)).setText(title);
    listView = (ListView) findViewById(R.id.browser_list);
    listView.setEmptyView(emptyView);
  }

  public final ListView getListView() {
    return listView;
  }

  public final boolean isModifyMode() {
    return modifySwitch.isChecked();
  }

  public final void setModifyMode(boolean modify) {
    modifySwitch.setChecked(modify);
  }

  @Override
  protected final void onFinishInflate() {
    super.onFinishInflate();
    clearButton = findViewById(R.id.browser_clear);
    modifySwitch = (SwitchTextView) findViewById(R.id.browser_modify);
    modifySwitch.setOnCheckedChangeListener(this);
  }

  @Override
  public final void onModifyStateChanged(boolean modify) {
    // The clear button is hidden in modify mode, and the visible rows are redrawn so they can
    // reflect the new mode.
    clearButton.setVisibility(modify ? GONE : VISIBLE);
    listView.invalidateViews();
  }
}
