/*
 * Shows the caller's devices in a system-alert dialog with a cancel button, drawing each MbItem's
 * name and giving the entry whose mbid is null an add icon. The list and the item click listener
 * come from the caller and are held, not copied, so the adapter reads the caller's own list and
 * removeDevice changes it too. Rows are only built after onCreate has created the adapter.
 */
package com.tencent.qqbrowsertv.crossdevice;

import MTT.MbItem;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.qqbrowsertv.R;

import java.util.ArrayList;

public final class CrossDeviceListDialog extends Dialog implements View.OnClickListener {
    private DeviceListAdapter adapter;

    /**
     * Raw list of MbItem shared with the caller; null shows an empty list, so getView is never
     * asked for a row.
     */
    private ArrayList devices;
    private AdapterView.OnItemClickListener itemClickListener;

    public CrossDeviceListDialog(Context context, ArrayList devices, AdapterView.OnItemClickListener onItemClickListener) {
        super(context, R.style.browser_dialog_style);
        this.devices = devices;
        itemClickListener = onItemClickListener;
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_cross_device_list_dialog);
        // System alert window type, so the dialog can be shown from a context that is not an
        // activity.
        getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);

        // adapter is only set here, so removeDevice must not be called before the dialog has been
        // created.
        adapter = new DeviceListAdapter(getContext());
        ((ListView)findViewById(R.id.screen_cross_device_list)).setAdapter(adapter);
        ((ListView)findViewById(R.id.screen_cross_device_list)).setOnItemClickListener(itemClickListener);

        findViewById(R.id.screen_cross_cancel).setOnClickListener(this);
    }

    @Override
    public final void onClick(View v) {
        dismiss();
    }

    public final void removeDevice(MbItem device) {
        adapter.removeItem(device);
    }

    private final class DeviceListAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public DeviceListAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public final int getCount() {
            return devices == null ? 0 : devices.size();
        }

        @Override
        public final Object getItem(int position) {
            return devices == null ? null : devices.get(position);
        }

        @Override
        public final long getItemId(int position) {
            return position;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            // Reuses convertView when given; both the name and the image are set on every call, so
            // a recycled row never keeps another device's icon.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.screen_cross_device_list_item, null);
            }

            ((TextView) convertView.findViewById(R.id.device_item_name)).setText(((MbItem)devices.get(position)).getDeviceName());

            //如果mbid为空，代表是绑定手机item
            if(((MbItem)devices.get(position)).getMbId() == null){
                ((ImageView) convertView.findViewById(R.id.device_item_image)).setImageResource(R.drawable.bind_dev_add);
            } else {
                ((ImageView) convertView.findViewById(R.id.device_item_image)).setImageDrawable(null);
            }

            return convertView;
        }

        /**
         * Removes the first element equal to device from the shared list, then
         * notifyDataSetChanged makes the ListView re-read the count and rows.
         */
        public final void removeItem(MbItem device) {
            devices.remove(device);
            notifyDataSetChanged();
        }
    }
}
