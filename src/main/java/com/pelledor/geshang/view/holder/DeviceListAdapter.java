/*
 * Lists Bluetooth devices by name and hardware address in a RecyclerView. Each bound row stores
 * its adapter position as the tag on its inner item layout. When that layout is tapped, the
 * holder's click handler reads the tag back and passes it to the DeviceClickListener set through
 * setClickListener, if one is set.
 */
package com.pelledor.geshang.view.holder;

import android.bluetooth.BluetoothDevice;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelledor.geshang.R;

import java.util.List;

public class DeviceListAdapter extends RecyclerView.Adapter implements View.OnClickListener {
    private DeviceClickListener clickListener = null;

    /**
     * Read directly by getItemCount and bindDevice, so changes to this list must be followed by
     * the usual adapter notify calls to show up.
     */
    public List<BluetoothDevice> devices;

    public DeviceListAdapter(List<BluetoothDevice> devices) {

        this.devices = devices;
    }


    @Override
    public int getItemCount() {
        return devices.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createDeviceHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindDevice((DeviceViewHolder) holder, position);
    }

    public void bindDevice(DeviceViewHolder holder, int position) {
        BluetoothDevice device = devices.get(position);
        // The tag must be refreshed on every bind, because a reused holder would otherwise report
        // the position of the device it showed before.
        holder.itemLayout.setTag(position);
        holder.nameView.setText(device.getName());
        holder.macView.setText(device.getAddress());
    }

    public void setClickListener(DeviceClickListener clickListener) {
        this.clickListener = clickListener;
    }


    public DeviceViewHolder createDeviceHolder(ViewGroup parent, int viewType) {
        // 使用自定义的或者android提供的布局
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_dialog_scanble, parent,
                false);
        DeviceViewHolder holder = new DeviceViewHolder(view);
        view.setOnClickListener(this);
        return holder;
    }


    @Override
    public void onClick(View v) {
    }

    /**
     * Receives the tapped item layout and the position stored in its tag.
     */
    public interface DeviceClickListener {
        void onItemClick(View itemView, int dataPosition);
    }

    class DeviceViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        LinearLayout itemLayout;
        TextView nameView;
        TextView macView;

        public DeviceViewHolder(View rootView) {
            super(rootView);
            itemLayout = (LinearLayout) rootView.findViewById(R.id.ll_item);
            itemLayout.setOnClickListener(this);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            macView = (TextView) itemView.findViewById(R.id.tv_mac);
        }

        @Override
        public void onClick(View v) {
            if (clickListener != null) {
                // The tag is the Integer stored in bindDevice, so dataPosition is the row's
                // adapter position at its last bind.
                clickListener.onItemClick(v, (int) v.getTag());
            }
        }
    }


}
