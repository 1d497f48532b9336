/*
 * A checkable TextView whose text follows its checked flag. The constructor reads textOn and
 * textOff from styled attributes. setChecked is the only place the state changes, and it updates
 * the text, the drawable state and the listener in that order. toggle and performClick both go
 * through setChecked, so on a click the listener hears the change before the view's own click
 * listeners run.
 */
package com.tencent.qqbrowsertv.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.TextView;

import com.tencent.qqbrowsertv.ResourceIds;

/**
 * A text switch: it shows textOn or textOff and the checked drawable state, and a click toggles
 * it. The listener hears each change of state.
 */
public final class SwitchTextView extends TextView implements Checkable {

  public interface CheckedChangeListener {
    void onModifyStateChanged(boolean checked);
  }

  private static final int[] CHECKED_STATE_SET = { android.R.attr.state_checked };

  private CharSequence textOn;
  private CharSequence textOff;
  private boolean checked;
  private CheckedChangeListener listener;

  public SwitchTextView(Context context) {
    this(context, null);
  }

  public SwitchTextView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public SwitchTextView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    TypedArray a = context.obtainStyledAttributes(attrs, ResourceIds.Styleable.SwitchTextView, defStyle, 0);
    textOn = a.getText(ResourceIds.Styleable.SwitchTextView_textOn);
    textOff = a.getText(ResourceIds.Styleable.SwitchTextView_textOff);
    a.recycle();
    // checked starts false, so this shows textOff, or keeps any existing text when textOff is
    // absent.
    updateText();
  }

  public void setOnCheckedChangeListener(CheckedChangeListener listener) {
    this.listener = listener;
  }

  @Override
  public boolean isChecked() {
    return checked;
  }

  @Override
  public void setChecked(boolean checked) {
    // The guard makes the listener fire only on a real change; setChecked(false) on a new view
    // does nothing.
    if (this.checked != checked) {
      this.checked = checked;
      updateText();
      refreshDrawableState();
      if (listener != null) {
        listener.onModifyStateChanged(checked);
      }
    }
  }

  @Override
  public void toggle() {
    setChecked(!checked);
  }

  @Override
  public boolean performClick() {
    toggle();
    return super.performClick();
  }

  @Override
  protected int[] onCreateDrawableState(int extraSpace) {
    // One extra slot is reserved so that mergeDrawableStates has room to add state_checked.
    int[] state = super.onCreateDrawableState(extraSpace + 1);
    if (checked) {
      mergeDrawableStates(state, CHECKED_STATE_SET);
    }
    return state;
  }

  private void updateText() {
    CharSequence text = checked ? textOn : textOff;
    // A null text, meaning the attribute was not given, leaves the current text as it is.
    if (text != null) {
      setText(text);
    }
  }
}
