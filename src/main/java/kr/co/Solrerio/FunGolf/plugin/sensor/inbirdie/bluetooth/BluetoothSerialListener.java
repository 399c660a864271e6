/*
 * Callbacks that BluetoothSerial invokes for adapter problems, scan results, connection-state
 * changes and data read or written; getContext supplies the context used to unregister the scan
 * receiver.
 */
package kr.co.Solrerio.FunGolf.plugin.sensor.inbirdie.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import java.util.Set;

public interface BluetoothSerialListener {

	public void onBluetoothNotSupported();

	public void onBluetoothDisabled();
	
	public void onFinishScanDevice(Set<BluetoothDevice> devices);
	
	public void onBluetoothDeviceConnected(String name, String address);
	
	public void onConnectingBluetoothDevice();
	
	public void onBluetoothDeviceDisconnected();
	
	public void onBluetoothSerialWrite(String msg);
	
	public void onBluetoothSerialRead(byte[] data);
	
	public Context getContext();

}
