// Stand-in for the phone's Bluetooth radio (the device is not rebuilt here): the part of Android's
// Bluetooth stack that Robolectric's adapter leaves out. Run between the host's steps, it
// broadcasts ACTION_STATE_CHANGED when the adapter is turned off or on, answers a discovery that
// the app started with ACTION_FOUND for each device in range and then ACTION_DISCOVERY_FINISHED,
// and gives the next RFCOMM connect a new socket once the last one is closed (Robolectric hands
// every caller one static socket).
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.util.ReflectionHelpers;

public class BluetoothRadio {
	private final Context _context;
	private final BluetoothAdapter _adapter = BluetoothAdapter.getDefaultAdapter();
	private final List<BluetoothDevice> _inRange = new ArrayList<>();
	private int _state;

	public BluetoothRadio(Context context) {
		_context = context;
		_state = _adapter.getState();
	}

	/** A device that the next discoveries find. */
	public void inRange(BluetoothDevice device) {
		_inRange.add(device);
	}

	/** Does what the radio has to do since the last call. */
	public void tick() {
		final int state = _adapter.getState();
		if (state != _state) {
			final int turning = (state == BluetoothAdapter.STATE_ON) ? BluetoothAdapter.STATE_TURNING_ON : BluetoothAdapter.STATE_TURNING_OFF;
			stateChanged(_state, turning);
			stateChanged(turning, state);
			_state = state;
		}
		if (_adapter.isDiscovering()) {
			for (BluetoothDevice device : _inRange) {
				_context.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
			}
			_adapter.cancelDiscovery();
			_context.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
		}
		final BluetoothSocket socket = ReflectionHelpers.getStaticField(ShadowBluetoothDevice.class, "bluetoothSocket");
		if (socket != null && "CLOSED".equals(ReflectionHelpers.<Object>getField(shadowOf(socket), "state").toString())) {
			ShadowBluetoothDevice.reset();
		}
	}

	private void stateChanged(int previous, int state) {
		_context.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
				.putExtra(BluetoothAdapter.EXTRA_PREVIOUS_STATE, previous).putExtra(BluetoothAdapter.EXTRA_STATE, state));
	}
}
