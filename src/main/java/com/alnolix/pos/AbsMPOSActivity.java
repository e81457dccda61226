package com.alnolix.pos;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.alnolix.export.PCLIAE87;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import unnamed.DialogHelper;
import unnamed.PclListener;

/**
 * Classe base per le activity che necessitano di connessione al terminale
 */
public abstract class AbsMPOSActivity extends AbsBrandActivity implements PclListener {

    public PCLIAE87 terminal;
	public AlertDialog dialog;
	public boolean dialogEnabled = false;

    /**
     * Imposta automaticamente l'indirizzo MAC del primo dispositivo INGENICO associato (utilizzato per la connessione del terminale).
     */
    public void connectBluetooth() {
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        String macAddress;
        if (mBluetoothAdapter.isEnabled()) {
            String stampaParoleChiave = "BluetoothConnection: "+terminal.isConnected();
            Set<BluetoothDevice> devList  = mBluetoothAdapter.getBondedDevices();
            List<String>   daAuto   = new ArrayList<String>();
            // The device name must be exactly "INGENICO", ignoring case. The bonded devices come
            // as a Set with no fixed order, so if several match, which one is chosen is not
            // defined.
            for (BluetoothDevice dev : devList)
                if ("INGENICO".equalsIgnoreCase(dev.getName()))
                    daAuto.add(dev.getAddress());
            // With Bluetooth off or no matching device, no connection is attempted and no error is
            // shown.
            if (!daAuto.isEmpty()) {
                macAddress = daAuto.get(0);
                String paroleChiave = "BluetoothConnection: "+terminal.isConnected();
                String daDebug = "Bluetooth macAddress: "+macAddress;
                terminal.connect(macAddress);
            }
        }
    }

    @Override
	public void onPclConnected() {
	}

	@Override
	public void onPclError() {
        // A connection error shows the dialog only when dialogEnabled is true.
        showConnectionDialog();
	}

	@Override
	public void onTerminalAttached(PCLIAE87 terminal) {
		// terminal stays null until this callback, which is why onStop and the callers test it.
		this.terminal = terminal; // we need to set the terminal once we've got it
	}


    public void showConnectionDialog() {

        if (dialogEnabled) {
            // This avoids stacking a second connection dialog while one is still showing.
            if (dialog == null || !dialog.isShowing()) {
                dialog = DialogHelper.createConnectionDialog(this);
            }
        }

    }

	@Override
	public void onStart() {
		super.onStart();
		// Registering here pairs with the unregister in onStop. If no terminal was ever attached,
		// that unregister is skipped.
		PCLIAE87.register(this, this); // register this activity as listener
	}

	@Override
	public void onStop() {
		if (terminal != null)
			terminal.unregister(this, this); // remove this activity as listener
		super.onStop();
	}
}
