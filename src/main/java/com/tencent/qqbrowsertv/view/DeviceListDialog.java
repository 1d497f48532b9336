/*
 * Shows the devices bound for cross-device use and lets the user unbind one of them or all of
 * them. While started, the dialog is registered with the cross-device manager and asks it for the
 * device list. The reply arrives through onMbResponse and is passed as a message to
 * DeviceListHandler on the main looper, which fills the adapter. Bind-change events add or remove
 * single rows through runnables posted to the UI thread. Removing or clearing calls unbindDevice
 * for each affected device before it leaves the adapter.
 */
package com.tencent.qqbrowsertv.view;

import MTT.CommMsg;
import MTT.GetMbResponse;
import MTT.MbItem;
import MTT.MessageBindChange;
import MTT.TransportResponse;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.qqbrowsertv.R;
import com.tencent.qqbrowsertv.a.AppConfig;
import com.tencent.qqbrowsertv.TvBrowser;
import com.tencent.qqbrowsertv.crossdevice.CrossDeviceEvents;
import com.tencent.qqbrowsertv.util.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public final class DeviceListDialog extends Dialog implements View.OnClickListener,
    AdapterView.OnItemClickListener, CrossDeviceEvents.Listener {
  /**
   * Its modify mode decides whether row clicks remove devices and whether delete buttons show.
   */
  private BrowserListLayout layout = null;
  ListView deviceList = null;
  /**
   * Package-private so that DeviceListHandler and the add, remove and clear helpers can reach the
   * list and the adapter.
   */
  DeviceAdapter adapter = null;
  /**
   * Created in onCreate, which runs before onStart registers this dialog as a listener.
   */
  private Handler handler = null;

  /**
   * Create a new instance.
   *
   * @param context the context
   */
  public DeviceListDialog(Context context) {
    super(context, R.style.browser_transparent_style);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.browser_list_layout);

    layout = (BrowserListLayout) findViewById(R.id.browser_list_layout);
    layout.setEmptyInfo(
        R.string.browser_screen_cross_manage_devicelist,
        R.string.browser_screen_cross_devicelist_empty);

    View clearButton = layout.findViewById(R.id.browser_clear);
    clearButton.setOnClickListener(this);

    // init device list UI and adapter.
    deviceList = (ListView) layout.findViewById(R.id.browser_list);
    deviceList.setOnItemClickListener(this);
    adapter = new DeviceAdapter();
    deviceList.setAdapter(adapter);

    // Bound to the main looper, so the list update for a response runs on the UI thread whatever
    // thread delivers the response.
    handler = new DeviceListHandler(this, getContext().getMainLooper());
  }

  @Override
  protected void onStart() {
    super.onStart();
    TvBrowser.INSTANCE.getCrossDeviceManager().addListener(this);
    // The listener is registered before the request, so the reply has a receiver.
    TvBrowser.INSTANCE.getCrossDeviceManager().requestDeviceList();
  }

  @Override
  protected void onStop() {
  	super.onStop();
    TvBrowser.INSTANCE.getCrossDeviceManager().removeListener(this);
  }

  @Override
  public void onClick(View view) {
    final Context context = getContext();
    final Resources resources = context.getResources();

    // Only the clear button uses this listener, so any click here opens the confirm prompt;
    // ClearConfirmListener does the clearing.
    final MessageDialog dialog = new MessageDialog(context);
    dialog.setOnButtonClickListener(new ClearConfirmListener(this));
    dialog.setMessage(
        resources.getString(R.string.browser_screen_cross_clear_devicelist_prompt));
    dialog.setOkText(resources.getString(R.string.browser_clear));
    dialog.setCancelText(resources.getString(R.string.browser_cancel));
    dialog.show();
  }

  @Override
  public void onItemClick(AdapterView parent, View view, int position, long id) {
    final MbItem mbItem = (MbItem) adapter.getItem(position);
    // Outside modify mode a row click does nothing; in modify mode the row's device is unbound and
    // removed.
    if (mbItem != null && layout.isModifyMode()) {
      adapter.removeDevice(position);
    }
  }

  @Override
  public void onBindChange(MessageBindChange paramMessageBindChange) {
    // Type 0 adds the item if its mbId is not listed yet, type 1 removes the first row with an
    // equal mbId, and other types are ignored; each change is posted to the UI thread.
    switch (paramMessageBindChange.changeType) {
    default:
      break;
    case 0:
      if (!adapter.hasDevice(paramMessageBindChange.item)) {
        AppConfig.runOnUiThread(new AddDeviceRunnable(this, paramMessageBindChange));
      }
      break;
    case 1:
      for (int i = 0; i < adapter.getCount(); i++) {
        if (Arrays.equals(((MbItem) adapter.getItem(i)).mbId,
            paramMessageBindChange.item.mbId)) {
          // remove device with position.
          AppConfig.runOnUiThread(new RemoveDeviceRunnable(this, i));
          break;
        }
      }
    }
  }

  @Override
  public void onMessage(Context paramContext, CommMsg paramCommMsg) {
  }

  @Override
  public void onMbResponse(GetMbResponse getMbResponse) {
    // The response is not used on this thread; it travels as what 1000 with arg1 2, and the
    // handler reads it only while the dialog is showing.
    Message mbResponse = new Message();
    mbResponse.what = 1000;
    mbResponse.obj = getMbResponse;
    mbResponse.arg1 = 2;
    handler.sendMessage(mbResponse);
  }

  @Override
  public void onTransportResponse(TransportResponse paramTransportResponse) {
  }

  @Override
  public void onRefresh() {
  }

  /**
   * Kept in a row's tag so that getView reaches the row's views without searching again.
   */
  private static final class DeviceViewHolder {
    public final ImageView icon;
    public final TextView name;
    public final View deleteButton;

    public DeviceViewHolder(final ImageView icon, final TextView name,
        final View deleteButton) {
      this.icon = icon;
      this.name = name;
      this.deleteButton = deleteButton;
    }
  }

  /**
   * Holds MbItem objects in insertion order; addDevice does not notify, so its callers call
   * notifyDataSetChanged.
   */
  final class DeviceAdapter extends BaseAdapter {
    private List devices;

    public DeviceAdapter() {
      devices = new ArrayList();
    }

    @Override
    public final int getCount() {
      return devices.size();
    }

    @Override
    public final Object getItem(int position) {
      return devices.get(position);
    }

    @Override
    public final long getItemId(int position) {
      return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
      MbItem mbItem = (MbItem) devices.get(position);
      DeviceViewHolder deviceViewHolder;
      if (convertView == null) {
        convertView = View.inflate(parent.getContext(),
            R.layout.settings_screen_cross_device_item, null);
        final ImageView deviceIcon = (ImageView) convertView.findViewById(R.id.devIcon);
        final TextView deviceName = (TextView) convertView.findViewById(R.id.devName);
        final View deleteButton = convertView.findViewById(R.id.dev_delete);
        deviceViewHolder = new DeviceViewHolder(deviceIcon, deviceName, deleteButton);
        convertView.setTag(deviceViewHolder);
      } else {
        deviceViewHolder = (DeviceViewHolder) convertView.getTag();
      }
      // set device icon. it's always android.
      deviceViewHolder.icon.setImageResource(R.drawable.bind_dev_android);
      deviceViewHolder.name.setText(mbItem.deviceName);
      // The delete button follows modify mode each time a row is bound.
      deviceViewHolder.deleteButton.setVisibility(layout.isModifyMode() ? View.VISIBLE : View.GONE);
      return convertView;
    }

    /**
     * The device is unbound, using its mbId as a hex string, before it leaves the list; i must be
     * a valid index.
     */
    public final void removeDevice(int i) {
      TvBrowser.INSTANCE.getCrossDeviceManager().unbindDevice(
          StringUtils.toHexString(((MbItem) devices.get(i)).getMbId()));

      devices.remove(i);
      notifyDataSetChanged();
    }

    /**
     * Unbinds each listed device in order, then empties the list once; on an empty list nothing is
     * unbound and the list only refreshes.
     */
    public final void clearDevices() {
      for (Iterator it = devices.iterator(); it.hasNext();)
        TvBrowser.INSTANCE.getCrossDeviceManager().unbindDevice(
            StringUtils.toHexString(((MbItem) it.next()).getMbId()));
      devices.clear();
      notifyDataSetChanged();
    }

    public final void addDevice(MbItem member) {
      devices.add(member);
    }

    /**
     * Linear scan comparing mbId contents with Arrays.equals: it returns true at the first match,
     * and false after the last item or on an empty list.
     */
    public final boolean hasDevice(MbItem deviceMember) {
      int i = devices.size();
      boolean ret = false;
      // The loop has no stop condition of its own; a non-matching j continues, and both a match
      // and j reaching the size lead to the return.
      for (int j = 0;; j++) {
        if (j < i) {
          if (!Arrays.equals(((MbItem) devices.get(j)).mbId,
              deviceMember.mbId))
            continue;
          ret = true;
        }
        return ret;
      }
    }
  }
}
