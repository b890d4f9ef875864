package com.ixvaza.sdkexamplecredomatic;

import android.bluetooth.BluetoothAdapter;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import com.starmicronics.stario.*;
import java.util.HashSet;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProbeStarTest {
    @Test
    public void probe() throws Exception {
        BluetoothAdapter adapter = Devices.bluetoothOn();
        HashSet<android.bluetooth.BluetoothDevice> bonded = new HashSet<>();
        String[] names = {"Star Micronics", "mPOP", "TSP100", "SM-L200", "Star", "TSP143IIIBI"};
        for (int i = 0; i < names.length; i++) {
            android.bluetooth.BluetoothDevice d = ShadowBluetoothDevice.newInstance("00:11:22:33:44:9" + i);
            shadowOf(d).setName(names[i]);
            bonded.add(d);
        }
        shadowOf(adapter).setBondedDevices(bonded);
        System.out.println("BONDED " + adapter.getBondedDevices().size());
        for (String t : new String[]{"BT:", "TCP:", "USB:", "ALL:"}) {
            long t0 = System.currentTimeMillis();
            try {
                for (PortInfo p : StarIOPort.searchPrinter(t, RuntimeEnvironment.getApplication()))
                    System.out.println("PROBE " + t + " " + p.getPortName() + " " + p.getModelName());
                System.out.println("PROBE " + t + " done " + (System.currentTimeMillis() - t0));
            } catch (Exception e) {
                System.out.println("PROBE " + t + " " + e + " " + (System.currentTimeMillis() - t0));
            }
        }
        try {
            StarIOPort p = StarIOPort.getPort("BT:00:11:22:33:44:90", "", 3000, RuntimeEnvironment.getApplication());
            System.out.println("PROBE port " + p);
        } catch (Exception e) { System.out.println("PROBE getPort " + e); }
        try {
            StarIOPort p = StarIOPort.getPort("", "", 3000, RuntimeEnvironment.getApplication());
        } catch (Exception e) { System.out.println("PROBE getPort empty " + e); }
    }
}
