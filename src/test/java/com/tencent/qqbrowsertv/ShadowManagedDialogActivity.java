package com.tencent.qqbrowsertv;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Host part (registered in robolectric.properties): Robolectric's ShadowActivity.showDialog(int,
 * Bundle) calls only onCreateDialog(int), so a dialog that an activity builds in
 * onCreateDialog(int, Bundle) never shows. Android's own showDialog runs instead.
 */
@Implements(Activity.class)
public class ShadowManagedDialogActivity extends ShadowActivity {

  @RealObject private Activity realActivity;

  @Implementation
  @Override
  protected boolean showDialog(int id, Bundle args) {
    return reflector(ActivityDialogs.class, realActivity).showDialog(id, args);
  }

  @ForType(Activity.class)
  interface ActivityDialogs {
    @Direct
    boolean showDialog(int id, Bundle args);
  }
}
