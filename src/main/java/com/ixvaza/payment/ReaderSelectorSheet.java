/*
 * Bottom sheet listing the supported card reader types and the Bluetooth devices found while
 * scanning, so the user can pick one. The host activity must implement ReaderEventListener:
 * tapping a reader type collapses the sheet and calls onReaderSelected, and tapping a device calls
 * onDeviceSelected. Scan results feed addDeviceWithRssi, which merges repeated addresses into one
 * entry with averaged signal strength, and getBestDevice returns the strongest device above a
 * threshold. The inner adapter keeps its own items list beside ArrayAdapter's storage, and getView
 * reads from that list.
 */
package com.ixvaza.payment;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.ListViewCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvaza.model.Constants;
import com.ixvaza.mpossdk.R;
import com.ixvaza.utils.FontLoader;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

public class ReaderSelectorSheet {
    private Handler handler;
    private EnumSet<Constants.ReaderType> availableReaders;
    private Activity activity;
    private BottomSheetBehavior sheetBehavior;
    private ReaderSelectorSheet.ReaderListAdapter adapter;
    private ReaderEventListener listener;
    private Constants.ReaderType selectedReader;

    /**
     * BottomSheetBehavior.from throws if the view does not carry a BottomSheetBehavior in its
     * layout params.
     */
    public static ReaderSelectorSheet create(Activity activity, View bottomSheet, ListViewCompat recyclerView, Handler handler, Constants.ReaderType selectedReader, EnumSet<Constants.ReaderType> availableReaders) {
        BottomSheetBehavior sheetBehavior = BottomSheetBehavior.from(bottomSheet);
        return new ReaderSelectorSheet(activity, sheetBehavior, recyclerView, handler, selectedReader, availableReaders);
    }

    protected ReaderSelectorSheet(Activity activity, BottomSheetBehavior sheetBehavior, ListViewCompat recyclerView, Handler handler, Constants.ReaderType selectedReader, EnumSet<Constants.ReaderType> availableReaders) {
        this.sheetBehavior = sheetBehavior;
        // Peek height 0 makes the collapsed sheet fully hidden.
        this.sheetBehavior.setPeekHeight(0);
        this.activity = activity;
        this.handler = handler;
        // Throws ClassCastException if the activity does not implement ReaderEventListener.
        listener = (ReaderEventListener) activity;
        adapter = new ReaderListAdapter();
        this.selectedReader = selectedReader;
        this.availableReaders = availableReaders;

        recyclerView.setAdapter(adapter);
        // Reader types are added first so they take the first rows.
        reloadAdapter();
    }

    private void reloadAdapter() {
        adapter.addReaderTypes();
    }

    /**
     * A device already listed by address only gains an RSSI sample, not a new row.
     */
    public void addDeviceWithRssi(BluetoothDevice device, int rssi) {
        adapter.add(new DeviceEntry(device, rssi));
    }

    public void expand() {
        if (!isExpanded()) {

            // The listener hears about expansion only when at least one device is listed.
            if (adapter.hasDevices())
                listener.onExpanded();

            sheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        }
    }

    public boolean hasDevices() {
        return adapter.hasDevices();
    }

    public void collapse() {
        if (isExpanded())
            sheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
    }

    /**
     * Any state other than collapsed, such as dragging or settling, counts as expanded.
     */
    public boolean isExpanded() {
        return BottomSheetBehavior.STATE_COLLAPSED != sheetBehavior.getState();
    }

    public void addDevice(BluetoothDevice device) {
        // Marks the device as the selected one with an RSSI of 0 and adds it to the list.
        adapter.selectDevice(new DeviceEntry(device, 0));
    }

    public void clearList() {
        // Drops the selection first, so the adapter's clear rebuilds only the reader types.
        adapter.resetSelection();
    }

    public BluetoothDevice getBestDevice(int threshold) {
        return adapter.getStrongestDevice(threshold);
    }

    /**
     * Running RSSI sum and sample count per device; the average uses integer division, so samples
     * -60 and -65 give -125 / 2 = -62.
     */
    private class DeviceEntry {
        int sampleCount;
        int rssiSum;
        BluetoothDevice device;

        public DeviceEntry(BluetoothDevice device, int rssi) {
            this.device = device;
            this.rssiSum = rssi;
            this.sampleCount = 1;
        }

        public BluetoothDevice getDevice() {
            return device;
        }

        public int getAverageRssi() {
            return rssiSum / sampleCount;
        }

        public void addSample(int rssi) {
            this.sampleCount++;
            this.rssiSum += rssi;
        }
    }

    /**
     * items must stay in step with ArrayAdapter's own list because getView indexes items by
     * position; add and clear update both.
     */
    protected class ReaderListAdapter extends ArrayAdapter<Object> {
        /**
         * Survives clear(), which adds this device back after the reader types.
         */
        DeviceEntry selected;
        List<Object> items;

        public ReaderListAdapter() {
            super(activity, R.layout.bluetooth_device_item);
            items = new ArrayList<>();
        }

        private void selectDevice(DeviceEntry device) {
            this.selected = device;
            this.add(device);

            notifyDataSetChanged();
        }

        private void resetSelection() {
            this.selected = null;
            this.clear();
        }

        @NonNull
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            String text = "";
            View.OnClickListener onClick;
            View layoutView;
            TextView textView;

            if (items.get(position) instanceof Constants.ReaderType) {
                layoutView = activity.getLayoutInflater().inflate(R.layout.reader_type_item, null);

                textView = (TextView) layoutView.findViewById(R.id.item);
                ImageView imageView = (ImageView) layoutView.findViewById(R.id.iconReader);

                Drawable done = ResourcesCompat.getDrawable(activity.getResources(), R.drawable.ic_done, null);
                Drawable reader;
                Constants.ReaderType type = (Constants.ReaderType) items.get(position);

                switch (type) {
                    case DRD50:
                        reader = ResourcesCompat.getDrawable(activity.getResources(), R.drawable.icn_reader_drd_50, null);
                        text = activity.getResources().getString(R.string.drd50);
                        break;
                    case BLUEPAD:
                        reader = ResourcesCompat.getDrawable(activity.getResources(), R.drawable.icn_reader_bluepad, null);
                        text = activity.getResources().getString(R.string.bluepad);
                        break;
                    case GARDAZO:
                        text = activity.getResources().getString(R.string.gardazo);
                        reader = ResourcesCompat.getDrawable(activity.getResources(), R.drawable.icn_gardazo, null);
                        break;
                    default:
                        reader = ResourcesCompat.getDrawable(activity.getResources(), R.drawable.icn_reader_bluepad, null);
                        text = activity.getResources().getString(R.string.gardazo_mini_pinpad);
                        break;
                }

                // The currently selected reader type gets a check mark on the right.
                if (selectedReader.equals(type)) {
                    textView.setCompoundDrawablesWithIntrinsicBounds(null, null, done, null);
                }

                imageView.setImageDrawable(reader);

                onClick = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        collapse();
                        // The listener runs 200 ms after the collapse is requested.
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                listener.onReaderSelected((Constants.ReaderType) items.get(position));
                            }
                        }, 200);
                    }
                };
            } else {
                layoutView = activity.getLayoutInflater().inflate(R.layout.bluetooth_device_item, null);

                textView = (TextView) layoutView.findViewById(R.id.item);

                DeviceEntry deviceEntry = (DeviceEntry) items.get(position);
                final BluetoothDevice device = deviceEntry.getDevice();
                text = device.getName();

                // When another device shares this name, the last two characters of its address are
                // appended to tell them apart.
                if (hasNameClash(device)) {
                    text += " (" + device.getAddress().substring(device.getAddress().length() - 2, device.getAddress().length()) + ")";
                }

                Drawable reader;
                // Loads reader image
                switch (selectedReader) {
                    case GARDAZO:
                        reader = ResourcesCompat.getDrawable(activity.getResources(), R.drawable.icn_gardazo, null);
                        break;
                    case BLUEPAD:
                    default:
                        reader = ResourcesCompat.getDrawable(activity.getResources(), R.drawable.icn_reader_bluepad, null);
                        break;
                }

                ImageView image = ((ImageView) layoutView.findViewById(R.id.iconReader));
                image.setImageDrawable(reader);

                // Tapping the already selected device only collapses the sheet; any other device
                // is passed to the listener.
                if (selected != null && selected.getDevice().getAddress().equals(device.getAddress())) {
                    Drawable done = ResourcesCompat.getDrawable(activity.getResources(), R.drawable.ic_done, null);
                    textView.setCompoundDrawablesWithIntrinsicBounds(null, null, done, null);

                    onClick = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            collapse();
                        }
                    };
                } else {
                    onClick = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.onDeviceSelected(device);
                        }
                    };
                }
            }

            textView.setText(text);
            textView.setTypeface(FontLoader.getTypeface(activity, 1));
            layoutView.setOnClickListener(onClick);

            return layoutView;
        }

        /**
         * True when an entry with a different address has the same name; a device with a null name
         * never clashes.
         */
        private boolean hasNameClash(BluetoothDevice device) {
            for (Object old : items) {
                if (old instanceof DeviceEntry) {
                    DeviceEntry oldA = (DeviceEntry) old;
                    BluetoothDevice oldB = oldA.getDevice();
                    if (!oldB.getAddress().equals(device.getAddress()) && device.getName() != null && device.getName().equals(oldB.getName())) {
                        return true;
                    }
                }
            }
            return false;
        }

        @Override
        public void add(Object device) {
            boolean isDevice = device instanceof DeviceEntry;

            // When the first device arrives while the list holds exactly the reader types, the
            // selected reader type's row is removed from both lists. With three types, the first
            // device leaves two types plus the device; later devices see a device at the last type
            // slot and remove nothing.
            if (isDevice && availableReaders.size() > 0 && items.size() == availableReaders.size()) {
                if (items.get(availableReaders.size() - 1) instanceof Constants.ReaderType) {
                    remove(selectedReader);
                    items.remove(selectedReader);
                }
            }

            // Duplicates by address add their single-sample RSSI to the existing entry and return
            // without adding a row.
            for (Object old : items) {
                if (old instanceof DeviceEntry && isDevice) {
                    String bluetoothKey = ((DeviceEntry) old).getDevice().getAddress();
                    if (bluetoothKey.equals(((DeviceEntry) device).getDevice().getAddress())) {
                        ((DeviceEntry) old).addSample(((DeviceEntry) device).getAverageRssi());
                        return;
                    }
                }
            }

            items.add(device);
            super.add(device);
        }

        @Override
        public void clear() {
            // Rebuilds the list as reader types followed by the selected device, if any.
            items.clear();
            super.clear();
            addReaderTypes();
            if (selected != null) {
                selectDevice(selected);
            }
        }

        private void addReaderTypes() {
            for (Constants.ReaderType type : availableReaders) {
                add(type);
            }
        }

        public boolean hasDevices() {
            for (Object item : items) {
                if (item instanceof DeviceEntry) return true;
            }

            return false;
        }

        /**
         * A device becomes the first candidate only if its average exceeds the threshold; after
         * that, any later device with a higher average replaces it, and ties keep the earlier one.
         * With threshold -70 and averages -80, -65, -60 the result is the -60 device; with none
         * above the threshold it returns null.
         */
        private BluetoothDevice getStrongestDevice(int threshold) {
            DeviceEntry strongest = null;
            for (Object item : items) {
                if (item instanceof DeviceEntry) {
                    if (strongest == null) {
                        strongest = ((DeviceEntry) item).getAverageRssi() > threshold ? ((DeviceEntry) item) : null;
                    } else {
                        strongest = strongest.getAverageRssi() < ((DeviceEntry) item).getAverageRssi() ? ((DeviceEntry) item) : strongest;
                    }
                }
            }

            return strongest != null ? strongest.getDevice() : null;
        }
    }

    /**
     * Unlike clearList, this keeps the selected device in the rebuilt list.
     */
    public void clearEntries() {
        adapter.clear();
    }
}
