/*
 * Bridges a Unity game to Android features: the Inbirdie and Tittle swing sensors over Bluetooth,
 * a background APK download and install, WeChat login, a purchase screen, and small utilities such
 * as toasts, alerts, logging and sharing. Unity calls the public methods, and each result goes
 * back as a string through UnityPlayer.UnitySendMessage to one of four node names, with a callback
 * method name from the constants below. Most calls that touch the UI or a device hop onto the UI
 * thread with runOnUiThread, so their effect comes after the call returns. A sensor connect passes
 * through enableBluetooth from the base class and then to the sensor's own connect method; the
 * sensor's listeners then forward each event to Unity. The shared state is the current Tittle
 * sensor, the download manager, the WeChat login manager and one progress dialog; each is
 * nullable, and getters return fixed defaults while it is null.
 */
package kr.co.Solrerio.FunGolf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.util.DisplayMetrics;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import kr.co.Solrerio.FunGolf.plugin.ApkInstallManager;
import kr.co.Solrerio.FunGolf.plugin.common.C;
import kr.co.Solrerio.FunGolf.plugin.common.EtcHelper;
import kr.co.Solrerio.FunGolf.plugin.inipay.INIPC;
import kr.co.Solrerio.FunGolf.plugin.inipay.INIpayPurchaseActivity;
import kr.co.Solrerio.FunGolf.plugin.sensor.inbirdie.InbirdieManager;
import kr.co.Solrerio.FunGolf.plugin.sensor.inbirdie.InbirdiePacket;
import kr.co.Solrerio.FunGolf.plugin.sensor.inbirdie.LogLine;
import kr.co.Solrerio.FunGolf.plugin.sensor.inbirdie.bluetooth.BluetoothSerial;
import kr.co.Solrerio.FunGolf.plugin.sensor.tittle.SwingInfo;
import kr.co.Solrerio.FunGolf.plugin.sensor.tittle.TTC;
import kr.co.Solrerio.FunGolf.plugin.sensor.tittle.TittleSensor;
import kr.co.Solrerio.FunGolf.plugin.util.ConversionUtil;
import kr.co.Solrerio.FunGolf.plugin.util.FLog;
import kr.co.Solrerio.FunGolf.plugin.wechat.WXApiManager;
import kr.co.Solrerio.FunGolf.plugin.wechat.WXLoginManager;
import kr.co.Solrerio.FunGolf.plugin.wechat.WXOauth2Token;
import kr.pe.syyeop.android.util.SyPackageUtil;
import kr.pe.syyeop.android.util.core.SySimpleUtil;

import org.json.JSONObject;

/**
 * Activity wrapping multiple functions that plug-in support
 */
public class UnityPluginActivity extends UnityPluginActivityBase {

	//////////////////////////////////////////////////////////////////////////////////////////////////////////
	//// Constant //////////////////////////////////////////////////////////////////////////////////////////
	//////////////////////////////////////////////////////////////////////////////////////////////////////////
	/** Sub Plug-In Node: Inbirdie */
	public static final String UNITY_INBIRDIE_NODE = "InbirdieAndroid.InbirdieAndroidInterface";
	/** Sub Plug-In Node: Default */
	public static final String UNITY_INIPAY_NODE = "FunGolfAndroidPlugin.DefaultAndroidPlugin";
	/** Sub Plug-In Node: Tittle */
	public static final String UNITY_TITTLE_NODE = "FunGolfAndroidPlugin.TittleAndroidPlugin";
	/** Sub Plug-In Node: WeChat */
	public static final String UNITY_WX_NODE = "FunGolfAndroidPlugin.WeChatAndroidPlugin";

	/**
	 * Method names sent to the Inbirdie node by the Inbirdie listeners; all of these except the
	 * two packet callbacks are sent with an empty string parameter.
	 */
	public static final String UNITY_CALLBACK_BLUETOOTH_NOTSUPPORTED = "OnBluetoothNotSupported";
	public static final String UNITY_CALLBACK_NOT_FOUND_CONNECTABLE_DEVICE = "OnNotFoundConnectableDevice";
	public static final String UNITY_CALLBACK_CONNECTING_BLUETOOTH_DEVICE = "OnConnectingBluetoothDevice";
	public static final String UNITY_CALLBACK_CONNECTED_INBIRDIE = "OnConnectedInbirdieDevice";
	public static final String UNITY_CALLBACK_DISCONNECTED_DEVICE = "OnBluetoothDeviceDisconnected";
	public static final String UNITY_CALLBACK_ALREADY_CONNECTED_OTHER_DEVICE = "OnAlreadyConnectedOtherDevice";
	/**
	 * Carries the parsed packet's bytes as a hex string, built in didReceivedPacket.
	 */
	public static final String UNITY_CALLBACK_RECV_INBIRDIE_PACKET = "OnRecvInbirdiePacket";
	/**
	 * Carries the text read from the serial link unchanged, for each read that is not null.
	 */
	public static final String UNITY_CALLBACK_RECV_RAW_PACKET = "OnRecvRawPacket";

	/**
	 * Method names sent to the Tittle node by _tittleListener; each listener method builds its own
	 * parameter string.
	 */
	@SuppressWarnings("unused")
	public static final String UNITY_CALLBACK_TITTLE_DID_FINISH_LINK_INITIALIZING = "OnFinishTittleLinkInitializing";
	@SuppressWarnings("unused")
	public static final String UNITY_CALLBACK_TITTLE_DID_FINISH_LINK = "OnFinishTittleLink";
	@SuppressWarnings("unused")
	public static final String UNITY_CALLBACK_TITTLE_CHANGED_STATUS = "OnTittleChangedStatus";
	@SuppressWarnings("unused")
	public static final String UNITY_CALLBACK_TITTLE_CHANGED_BATTERY_LEVEL = "OnChangedBatterLevel";
	@SuppressWarnings("unused")
	public static final String UNITY_CALLBACK_TITTLE_CHANGED_CLUB_BY_SIMULATOR = "OnChangedClubBySimulator";
	@SuppressWarnings("unused")
	public static final String UNITY_CALLBACK_TITTLE_CHANGED_CLUB_BY_TITTLE = "OnChangedClubByTittle";
	@SuppressWarnings("unused")
	public static final String UNITY_CALLBACK_TITTLE_CHANGED_CLUB = "OnTittleChangedClub";
	@SuppressWarnings("unused")
	public static final String UNITY_CALLBACK_TITTLE_CHANGED_SWING_STEP = "OnChangedSwingStep";
	@SuppressWarnings("unused")
	public static final String UNITY_CALLBACK_TITTLE_RECV_SWING_DATA = "OnRecvTittleSwingData";
	/**
	 * The purchase and WeChat callbacks each carry a JSON object string, or an empty string if
	 * building the JSON threw.
	 */
	public static final String UNITY_CALLBACK_INIPAY_FINISHED_PURCHASE = "AtouInipFinishedPurchase";
	public static final String UNITY_CALLBACK_WX_CHANGED_STATE = "OnChangedWeChatLoginState";
	public static final String UNITY_CALLBACK_WX_FINISHED_LOGIN = "OnFinishedWeChatLogin";

	/** read only */
	public static final String PLUGIN_VER = "0.8.6";

	//////////////////////////////////////////////////////////////////////////////////////////////////////////
	//// Member ////////////////////////////////////////////////////////////////////////////////////////////
	//////////////////////////////////////////////////////////////////////////////////////////////////////////
	private boolean _tittleEnabledCradleClub = true;
	/**
	 * The single progress dialog shared by the Inbirdie scan and connect flow and by showProgress;
	 * setProgresDialog dismisses any existing one before making another, so only one is referenced
	 * at a time.
	 */
	private ProgressDialog _pdProgress;

	/**
	 * Null until the UI-thread runnable in startApkFileDownload creates it, and reset to null by
	 * stopApkFileDownload; the download getters return 0 while it is null.
	 */
	private ApkInstallManager _apkInstallManager;
	/**
	 * Set only after WXLoginManager.start succeeds, and cleared by wxStopLogin, which also runs
	 * when a login finishes with either result; wxStartLogin refuses to run while it is set.
	 */
	private WXLoginManager _wxLoginManager;

	/**
	 * The current Tittle link; null means there is none. tittleConnect replaces it, while
	 * tittleDisconnect and didFinishLink clear it, so every reader checks for null first.
	 */
	private TittleSensor _tittleSensor;

	//////////////////////////////////////////////////////////////////////////////////////////////////////////
	//// Activity lifecycle ////////////////////////////////////////////////////////////////////////////////
	//////////////////////////////////////////////////////////////////////////////////////////////////////////
	@Override
	protected void onResume() {
		// The superclass resume runs first, then the WeChat API gets its resume hook on every
		// resume.
		super.onResume();
		wxOnResume();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The superclass sees every result first, so its own request codes are handled before the
		// purchase code is checked here.
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			// Any other request code is left to the superclass only.
			case INIpayPurchaseActivity.PURCHASE_REQUEST_CODE: inipOnActivityResult(requestCode, resultCode, data); break;
		}
	}

	////////////////////////////////////////////////////////////////////////////////////////////////
	//// Inbirdie Sensor ///////////////////////////////////////////////////////////////////////////
	////////////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * Inbirdie 연결 상태 값
	 */
	@SuppressWarnings("UnusedDeclaration")
	public int getCurrStatus() {
		// Returns the raw status number from InbirdieManager, with no mapping; getCurrStatusString
		// maps the same value to text.
		return InbirdieManager.getInstance().getStatus();
	}
	@SuppressWarnings("UnusedDeclaration") // used on unity
	public String getCurrStatusString() {
		// Only connecting and connected have names. Every other status, including 0, is reported as "Disconnected".
		final int status = InbirdieManager.getInstance().getStatus();
		String ret = null;
		switch (status) {
			case BluetoothSerial.STATE_CONNECTING: ret = "Connecting"; break;
			case BluetoothSerial.STATE_CONNECTED: ret = "Connected"; break;
			default: ret = "Disconnected"; break;
		}
		return ret;
	}
	/**
	 * Pairs progress-dialog changes with Unity callbacks: scanning and connecting show the dialog,
	 * and every outcome hides it before notifying Unity. A disabled Bluetooth adapter sends
	 * nothing to Unity.
	 */
	private final InbirdieManager.InbirdieConntectionListener _olInbirdieConnectionListener = new InbirdieManager.InbirdieConntectionListener() {
		@Override
		public void onBluetoothNotSupported() {
			callUnityMethod(UNITY_INBIRDIE_NODE, UNITY_CALLBACK_BLUETOOTH_NOTSUPPORTED, "");
		}
		@Override
		public void onBluetoothDisabled() {
			// do nothing
		}
		@Override
		public void willScanDevice() {
			// This dialog stays up until one of the outcome callbacks below hides it.
			setProgresDialog(true, "Scan device...");
		}
		@Override
		public void notFoundConnectableDevice() {
			setProgresDialog(false, null);
			callUnityMethod(UNITY_INBIRDIE_NODE, UNITY_CALLBACK_NOT_FOUND_CONNECTABLE_DEVICE, "");
		}
		@Override
		public void foundScanServeralDeviceList(List<BluetoothDevice> scanDeviceList) {
			// The dialog is created non-cancelable, so it has to be hidden before the selection
			// list can be used.
			setProgresDialog(false, null);
			showScanDeviceList(scanDeviceList);
		}
		@Override
		public void alreadyConnectedOtherDevice() {
			setProgresDialog(false, null);
			callUnityMethod(UNITY_INBIRDIE_NODE, UNITY_CALLBACK_ALREADY_CONNECTED_OTHER_DEVICE, "");
		}
		@Override
		public void onConnectingBluetoothDevice(LogLine log) {
			// Replaces the "Scan device..." dialog, because setProgresDialog dismisses the old
			// dialog before it shows the new one.
			setProgresDialog(true, "Connecting...");
			callUnityMethod(UNITY_INBIRDIE_NODE, UNITY_CALLBACK_CONNECTING_BLUETOOTH_DEVICE, "");
		}
		@Override
		public void onBluetoothDeviceConnected(String name, String address, LogLine log) {
			setProgresDialog(false, null);
			callUnityMethod(UNITY_INBIRDIE_NODE, UNITY_CALLBACK_CONNECTED_INBIRDIE, "");
		}
		@Override
		public void onBluetoothDeviceDisconnected(LogLine log) {
			setProgresDialog(false, null);
			callUnityMethod(UNITY_INBIRDIE_NODE, UNITY_CALLBACK_DISCONNECTED_DEVICE, "");
		}
	};
	/**
	 * Forwards raw serial text to Unity and logs it; writes reported on this listener are ignored.
	 */
	private final InbirdieManager.InbirdieOriginalDataTransferListener _olInbirdieOriginalDataTransferListener = new InbirdieManager.InbirdieOriginalDataTransferListener() {
		@Override
		public void onBluetoothSerialRead(String read) {
			if (read != null) {
				FLog.d("recv> " + read);
				callUnityMethod(UNITY_INBIRDIE_NODE, UNITY_CALLBACK_RECV_RAW_PACKET, read);
			}
		}
		@Override
		public void onBluetoothSerialWrite(String message) {
		}
	};
	private final InbirdieManager.InbirdieDataTransferListener _olInbirdieDataTransferListener = new InbirdieManager.InbirdieDataTransferListener() {
		@Override
		public void didReceivedPacket(InbirdiePacket packet) {
			// Uses the same converter that the send methods use for their logs, but with the flag
			// false instead of true.
			final String parsingRawPacket = ConversionUtil.hexStringFromBytes(packet.getBytePacket(), false);
			callUnityMethod(UNITY_INBIRDIE_NODE, UNITY_CALLBACK_RECV_INBIRDIE_PACKET, parsingRawPacket);
		}
		@Override
		public void onBluetoothSerialWrite(String message) {
			// ignore
		}
	};
	/**
	 * Inbirdie 연결 시작
	 */
	public void start() {
		// Shorthand for connect with the Inbirdie type and no Bluetooth off/on reset; the boolean
		// that connect returns is dropped.
		connect(C.SENSOR_TYPE.INBIRDIE, false);
	}
	/**
	 * Inbirdie 연결 해제
	 */
	public void stop() {
		// Tears down the link through disconnect, which does the work later on the UI thread.
		disconnect(C.SENSOR_TYPE.INBIRDIE);
	}
	/**
	 * Inbirdie연결 요청<br>
	 */
	private boolean connectInBirdie() {
		// Both data listeners are attached before start() is called, so the data path is in place
		// when the link begins. The boolean from start() is returned here, but the runnable in
		// connect discards it.
		InbirdieManager.getInstance().setOriginalDataTransferListener(_olInbirdieOriginalDataTransferListener);
		InbirdieManager.getInstance().addDataTransferListener(_olInbirdieDataTransferListener);
		return InbirdieManager.getInstance().start(_olInbirdieConnectionListener);
	}
	/**
	 * connectInBirdie()를 통해 연결된 Inbirdie 연결 해제<br>
	 */
	private boolean disconnectInBirdie() {
		// Detaches the raw listener and the packet listener before stopping the manager, mirroring
		// connectInBirdie, and always reports true.
		InbirdieManager.getInstance().setOriginalDataTransferListener(null);
		InbirdieManager.getInstance().removeDataTransferListener(_olInbirdieDataTransferListener);
		InbirdieManager.getInstance().stop();
		return true;
	}
	/**
	 * Inbirdie기능 초기화 관련 동작 누적된 리스트 삭제<br><br>
	 * ※ InbirdieManager.getInstance().resetSavedList() 참조
	 */
	@SuppressWarnings("UnusedDeclaration")
	public void clearLog() {
		// Clears the manager's saved list on the UI thread, so the clearing happens after this
		// call returns.
		runOnUiThread(new Runnable() {
			public void run() {
				InbirdieManager.getInstance().resetSavedList();
			}
		});
	}
	/**
	 * Inbirdie 장비에 데이터 전송<br>
	 */
	@SuppressWarnings("UnusedDeclaration")
	public void sendDataToInbirdieDevice(byte[] data) {
		// Sends the bytes first, then logs them as hex; the log line does not show whether the
		// send succeeded.
		InbirdieManager.getInstance().send(data);
		FLog.d("sendDataToInbirdieDevice():" + ConversionUtil.hexStringFromBytes(data, true));
	}
	@SuppressWarnings("UnusedDeclaration")
	public void sendDataToInbirdieDeviceWithCrlf(byte[] data, boolean crlf) {
		// Same as sendDataToInbirdieDevice, but the crlf flag is passed through to the manager's
		// send.
		InbirdieManager.getInstance().send(data, crlf);
		FLog.d("sendDataToInbirdieDeviceWithCrlf():" + ConversionUtil.hexStringFromBytes(data, true));
	}
	/**
	 * 접속 가능한 bluetooth device list show<br>
	 */
	private void showScanDeviceList(final List<BluetoothDevice> deviceList) {
		// Labels are built in the same order as deviceList, so a clicked index maps straight back
		// to a device, as name(address).
		final List<String> list = new ArrayList<>();
		for (final BluetoothDevice btDevice : deviceList) {
			final String text = btDevice.getName() + "(" + btDevice.getAddress() + ")";
			list.add(text);
		}
		// "Cancel" goes last, at index deviceList.size(), and the which < size check in onClick
		// filters it out. For example, with 2 devices the indexes are 0 and 1 for the devices and
		// 2 for Cancel, and a click on index 2 connects nothing.
		list.add("Cancel");
		final String[] items = new String[list.size()];
		list.toArray(items);
		final AlertDialog.Builder adb = new AlertDialog.Builder(this)
				.setTitle(kr.co.Solrerio.FunGolf.plugin.R.string.etc__title_select_device)
				.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which < deviceList.size()) {
							final BluetoothDevice btDevice = deviceList.get(which);
							FLog.d("selected device:" + btDevice.getName());
							InbirdieManager.getInstance().connectDevice(btDevice);
						}
					}
				});
		adb.create().show();
	}

	////////////////////////////////////////////////////////////////////////////////////////////////
	//// Tittle Sensor /////////////////////////////////////////////////////////////////////////////
	////////////////////////////////////////////////////////////////////////////////////////////////
	private boolean isLinkingTittle() {
		// STOP counts as not linking.
		return _tittleSensor != null && _tittleSensor.getStatus() != TittleSensor.STATUS.STOP;
	}
	/**
	 * Turns Tittle sensor events into Unity callbacks on the Tittle node, and runs the
	 * device-selection dialog when the sensor asks for it.
	 */
	private final TittleSensor.Listener _tittleListener = new TittleSensor.Listener() {
		@Override
		public boolean waitForSelectDevice(Set<String> deviceAddressSet) {
			// Drops empty addresses. If none are left it returns false and shows no dialog.
			// Otherwise it shows the dialog and returns true at once, and the choice reaches the
			// sensor later through connectToTittleDevcie.
			boolean ret = false;
			final List<String> list = new ArrayList<String>();
			for (String bleDeviceAddress : deviceAddressSet) {
				if (!SySimpleUtil.isEmpty(bleDeviceAddress)) {
					list.add(bleDeviceAddress);
				}
			}
			if (list.size() == 0) {
				ret = false;
			} else {
				ret = true;
				final String[] items = new String[list.size()];
				list.toArray(items);
				final AlertDialog.Builder adb = new AlertDialog.Builder(UnityPluginActivity.this)
						.setTitle(kr.co.Solrerio.FunGolf.plugin.R.string.etc__title_select_device)
						.setItems(items, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The list holds only the non-empty addresses, so the index refers
								// to the filtered list, not to deviceAddressSet.
								if (which < list.size()) {
									final String deviceAddress = list.get(which);
									FLog.d("selected device:" + deviceAddress);
									// The field is read at click time, so if the link was cleared
									// while the dialog was open nothing happens, and after a
									// reconnect the choice goes to the current sensor.
									if (_tittleSensor != null) {
										_tittleSensor.connectToTittleDevcie(deviceAddress);
									}
								}
							}
						})
						.setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialogInterface) {
								if (_tittleSensor != null) {
									// Dismissing the dialog without a choice hands null to the
									// sensor in place of an address.
									_tittleSensor.connectToTittleDevcie(null);
								}
							}
						});
				adb.create().show();
			}
			return ret;
		}
		@Override
		public void didFinishInitializing() {
			callUnityMethod(UNITY_TITTLE_NODE, UNITY_CALLBACK_TITTLE_DID_FINISH_LINK_INITIALIZING, "");
		}
		@Override
		public void didFinishLink(int failCode) {
			final String failReason = TittleSensor.failCodeString(failCode);
			// The parameter has the form "code,reason"; for example, failCode 3 becomes "3,"
			// followed by failCodeString(3).
			final String param = failCode + "," + failReason;
			callUnityMethod(UNITY_TITTLE_NODE, UNITY_CALLBACK_TITTLE_DID_FINISH_LINK, param);
			// Clearing the field after a finished link makes the getters fall back to their
			// defaults and lets a new tittleConnect start fresh.
			_tittleSensor = null;
		}
		@Override
		public void didChangeStatus(int status) {
			// Same "number,text" form as didFinishLink, with the text taken from statusString.
			final String param = status + "," + TittleSensor.statusString(status);
			callUnityMethod(UNITY_TITTLE_NODE, UNITY_CALLBACK_TITTLE_CHANGED_STATUS, param);
		}
		@Override
		public void didChangeSwingStep(byte swingStep) {
			// String concatenation turns the signed byte into decimal text, so a byte of -1 is
			// sent as "-1".
			callUnityMethod(UNITY_TITTLE_NODE, UNITY_CALLBACK_TITTLE_CHANGED_SWING_STEP, swingStep + "");
		}
		@Override
		public void didChangeBatteryLevel(byte batteryLevel) {
			callUnityMethod(UNITY_TITTLE_NODE, UNITY_CALLBACK_TITTLE_CHANGED_BATTERY_LEVEL, batteryLevel + "");
		}
		@Override
		public void didChangedClubBySimulator(String club) {
			callUnityMethod(UNITY_TITTLE_NODE, UNITY_CALLBACK_TITTLE_CHANGED_CLUB_BY_SIMULATOR, club);
		}
		@Override
		public void didChangedClubByTittle(String club) {
			callUnityMethod(UNITY_TITTLE_NODE, UNITY_CALLBACK_TITTLE_CHANGED_CLUB_BY_TITTLE, club);
		}
		@Override
		public void didRecvSwingData(SwingInfo data, String dataForUnityParam) {
			// Only the prepared dataForUnityParam string is sent; the SwingInfo object is not used
			// here.
			callUnityMethod(UNITY_TITTLE_NODE, UNITY_CALLBACK_TITTLE_RECV_SWING_DATA, dataForUnityParam);
		}
	};
	/**
	 * Returns a constant from TTC.BLE_PACKET and needs no active sensor.
	 */
	public String tittleSupportMinFirmwareVersion() {
		return TTC.BLE_PACKET.FIRM_MIN_VER;
	}
	public void tittleDeviceScanInterval(int sec) {
		// This and the next three setters call static methods on TittleSensor, so they work even
		// when no sensor object exists.
		TittleSensor.setBleScanInterval(sec);
	}
	public void tittleDeviceConnectTimeout(int sec) {
		TittleSensor.setBleConnectTimeout(sec);
	}
	public void tittleReconnectCountMax(int count) {
		TittleSensor.setBleReconnectTryCountMax(count);
	}
	public void tittleBatteryCheckInterval(int sec) {
		TittleSensor.setBatteryCheckInterval(sec);
	}
	public int tittleGetStatus() {
		// With no sensor the status is reported as STOP, the same value tittleGetStatusString
		// names when the field is null.
		int status = TittleSensor.STATUS.STOP;
		if (_tittleSensor != null) {
			status = _tittleSensor.getStatus();
		}
		return status;
	}
	public String tittleGetStatusString () {
		String status = TittleSensor.statusString(TittleSensor.STATUS.STOP);
		if (_tittleSensor != null) {
			status = _tittleSensor.getStatusString();
		}
		return status;
	}
	/**
	 * Tittle연결 요청<br>
	 */
	private boolean tittleConnect(boolean initBtOffOn) {
		// 기존 연결 중인 Tittle Sensor 연결 해제
		if (_tittleSensor != null) {
			// An existing sensor is stopped only if it is not already at STOP, and then dropped,
			// so at most one sensor link is driven at a time.
			if (_tittleSensor.getStatus() != TittleSensor.STATUS.STOP) {
				_tittleSensor.stopLink();
			}
			_tittleSensor = null;
		}
		// TittleSensor 생성
		_tittleSensor = new TittleSensor();
		// The cradle-club option is read here at link time; the activity is passed as context and
		// _tittleListener receives every event. This method always returns true, whatever
		// startLink does.
		_tittleSensor.startLink(false, initBtOffOn, _tittleEnabledCradleClub, this, _tittleListener);
		return true;
	}
	/**
	 * Tittle 연결 해제<br>
	 */
	private boolean tittleDisconnect() {
		// Unlike tittleConnect, this calls stopLink without checking the status first.
		if (_tittleSensor != null) {
			_tittleSensor.stopLink();
		}
		_tittleSensor = null;
		return true;
	}
	public String tittleGetConnectedDeviceAddress() {
		// An empty string means no sensor exists; with a sensor, its own address value is
		// returned.
		String ret = "";
		if (_tittleSensor != null) {
			ret = _tittleSensor.getConnectedDeivceAddress();
		}
		return ret;
	}
	public String tittleGetCurrClub() {
		// "None" is returned when no sensor exists.
		String ret = "None";
		if (_tittleSensor != null) {
			ret = _tittleSensor.getCurrClub();
		}
		return ret;
	}
	/**
	 * The field is read when the runnable runs on the UI thread, not when Unity calls, so the new
	 * swing mode goes to whichever sensor exists at that moment: READY when ready is true, WAIT
	 * otherwise.
	 */
	public void tittleSetReady(final boolean ready) {
        // run on main thread
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (_tittleSensor != null) {
                    _tittleSensor.changeSwingMode(ready ? TTC.SWING_MODE.READY : TTC.SWING_MODE.WAIT);
                }
            }
        });
	}
	/**
	 * Like tittleSetReady, this is queued on the UI thread and does nothing if no sensor exists
	 * when it runs.
	 */
	public void changeClub(final String newClub) {
        // run on main thread
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (_tittleSensor != null) {
                    _tittleSensor.changeClub(newClub);
                }
            }
        });
	}
    /**
     * Changes the club and the swing-detect offsets together in one call on the current sensor, on
     * the UI thread.
     */
    public void tittleChangeClubWithSwingDetectOffset(final String newClub, final short backswingSpeed, final int backswingDiff, final float minimumSpeed, final short addressAngMin, final short addressAngMax)
    {
        // run on main thread
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (_tittleSensor != null) {
                    _tittleSensor.changeClubWithSwingDetectOffset(newClub, backswingSpeed, backswingDiff, minimumSpeed, addressAngMin, addressAngMax);
                }
            }
        });
    }
    /**
     * Changes only the swing-detect offsets; the club is left as it is.
     */
    public void tittleChangeSwingDetectOffset(final short backswingSpeed, final int backswingDiff, final float minimumSpeed, final short addressAngMin, final short addressAngMax)
    {
        // run on main thread
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (_tittleSensor != null) {
                    _tittleSensor.changeSwingDetectOffset(backswingSpeed, backswingDiff, minimumSpeed, addressAngMin, addressAngMax);
                }
            }
        });
    }
	/**
	 * The simulator mode byte is passed as given; no range is checked here.
	 */
	public void tittleSetSimulatorMode(final byte simulatorMode) {
        // run on main thread
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (_tittleSensor != null) {
                    _tittleSensor.changeSimulatorMode(simulatorMode);
                }
            }
        });
	}
    /**
     * Without a sensor these getters report fixed defaults: simulator mode 1, swing mode 1, swing
     * step 0 and battery level 100.
     */
    public int tittleGetSimulatorMode() {
        return (_tittleSensor != null) ? _tittleSensor.getSimulatorMode() : 1;
    }
	public int tittleGetSwingMode() {
		return (_tittleSensor != null) ? _tittleSensor.getSwingMode() : 1;
	}
	public int tittleGetSwingStep() {
		return (_tittleSensor != null) ? _tittleSensor.getSwingStep() : 0;
	}
	public int tittleGetBatteryLevel() {
		return (_tittleSensor != null) ? _tittleSensor.getBatteryLevel() : 100;
	}
	/**
	 * Uses the sensor's own isLinking, which is a different test from isLinkingTittle's comparison
	 * of the status with STOP.
	 */
	public boolean tittleIsLinking() {
		return _tittleSensor != null && _tittleSensor.isLinking();
	}
    public void tittleChangeClubHander(final int clubHander) {
        // run on main thread
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (_tittleSensor != null) {
                    _tittleSensor.changeClubHander(clubHander);
                }
            }
        });
    }
	/**
	 * The option can change only while no link is running; during a link the call is ignored with
	 * a warning, and the stored value is used by the next tittleConnect.
	 */
	public void tittleEnabledCradleClub(boolean enabledCradleClub) {
		if (tittleIsLinking()) {
			FLog.w("you should set this option before tittle link");
		} else {
			_tittleEnabledCradleClub = enabledCradleClub;
		}
	}

	////////////////////////////////////////////////////////////////////////////////////////////////
	//// Sensor Common /////////////////////////////////////////////////////////////////////////////
	////////////////////////////////////////////////////////////////////////////////////////////////
	public boolean connect(final String sersorType, final boolean initBtOffOn) {
		// Returns true once the work is queued, not when a connection succeeds; it returns false
		// only for an empty sensor type.
		boolean ret = false;
		if (SySimpleUtil.isEmpty(sersorType)) {
			FLog.i("sensor type is empty");
		} else {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The sensor connect waits for the base class to report the Bluetooth status.
					enableBluetooth(new BluetoothEnableListener() {
						@Override
						public void onBluetoothStatus(byte btStatus) {
							// The status byte is not examined, so the sensor-specific connect runs
							// whenever the callback fires; an unknown type is only logged.
							switch (sersorType) {
								case C.SENSOR_TYPE.INBIRDIE: connectInBirdie(); break;
								case C.SENSOR_TYPE.TITTLE: tittleConnect(initBtOffOn); break;
								default: FLog.w("unknown sensor type:" + sersorType); break;
							}
						}
					});
				}
			});
			ret = true;
		}
		return ret;
	}
	public boolean disconnect(final String sersorType) {
		// Returns true whether or not the type was empty; the teardown itself runs later on the UI
		// thread.
		boolean ret = true;
		if (SySimpleUtil.isEmpty(sersorType)) {
			FLog.i("sensor type is empty");
		} else {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					switch (sersorType) {
						case C.SENSOR_TYPE.INBIRDIE: disconnectInBirdie(); break;
						case C.SENSOR_TYPE.TITTLE: tittleDisconnect(); break;
						default: FLog.w("unknown sensor type:" + sersorType); break;
					}
				}
			});
			ret = true;
		}
		return ret;
	}

	////////////////////////////////////////////////////////////////////////////////////////////////
	//// apk install ///////////////////////////////////////////////////////////////////////////////
	////////////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * background apk download start.
	 * @param sourceUrl Contents URL
	 * @param saveFileDir Save file directory
	 * @param saveFileFullName Save full file name
	 */
	@SuppressWarnings("UnusedDeclaration")
	public boolean startApkFileDownload(final String sourceUrl, final String saveFileDir, final String saveFileFullName) {
		// A new download starts only when no manager exists or it is idle. The new manager
		// replaces the old one on the UI thread, after this has already returned true.
		boolean started = false;
		// A new download is allowed only when no manager exists or its status is IDLE; if another
		// call gets in before the runnable runs, both pass this check.
		if (_apkInstallManager == null
				|| _apkInstallManager.getFileDownlaodStatus() == ApkInstallManager.STATUS.IDLE) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// A fresh manager replaces the old one, so progress, status and result start
					// over for each download.
					_apkInstallManager = new ApkInstallManager();
					_apkInstallManager.startApkDownload(sourceUrl, saveFileDir, saveFileFullName);
				}
			});
			started = true;
		} else {
			FLog.i("apk install manager is running");
		}
		return started;
	}
	@SuppressWarnings("UnusedDeclaration")
	public void stopApkFileDownload() {
		// The manager is stopped and then dropped, so later progress and status reads return 0.
		if (_apkInstallManager != null) {
			_apkInstallManager.stop();
			_apkInstallManager = null;
		}
	}
	@SuppressWarnings("UnusedDeclaration")
	public float getApkFileDownloadProgress() {
		// 0.0 is reported while no manager exists.
		float ret = 0.0f;
		if (_apkInstallManager != null) {
			ret = _apkInstallManager.getFileDownlaodProgress();
		}
		return ret;
	}
	/**
	 * @return getFileDownlaodStatus return value. (see ApkInstallManager)
	 */
	@SuppressWarnings("UnusedDeclaration")
	public int getApkFileDownloadStatus() {
		// 0 is reported while no manager exists; the value is whatever ApkInstallManager uses for
		// its status numbers.
		int ret = 0;
		if (_apkInstallManager != null) {
			ret = _apkInstallManager.getFileDownlaodStatus();
		}
		return ret;
	}
	/**
	 * @return getFileDownloadResult return value. (see ApkInstallManager)
	 */
	@SuppressWarnings("UnusedDeclaration")
	public int getApkFileDownloadResult() {
		// 0 is reported while no manager exists, the same default as the status getter.
		int ret = 0;
		if (_apkInstallManager != null) {
			ret = _apkInstallManager.getFileDownloadResult();
		}
		return ret;
	}
	@SuppressWarnings("UnusedDeclaration")
	public void startApkInstall() {
		// Installing needs the manager kept from a download; after stopApkFileDownload it is null
		// and the call only logs a warning.
		if (_apkInstallManager == null) {
			FLog.w("apk install manager is null");
		} else {
			_apkInstallManager.startApkInstall(this);
		}
	}

	////////////////////////////////////////////////////////////////////////////////////////////////
	//// WeChat Login //////////////////////////////////////////////////////////////////////////////
	////////////////////////////////////////////////////////////////////////////////////////////////
	private final WXLoginManager.WXLoginListener _wxListener = new WXLoginManager.WXLoginListener() {
		// Sends both states as numbers and as text, for example
		// {"old_state":0,"new_state":1,"old_state_str":...,"new_state_str":...}. If building the
		// JSON throws, Unity still receives the callback, with an empty string.
		@Override
		public void OnChangedState(int oldState, int newState, String oldStateString, String newStateString) {
			String params = "";
			try {
				JSONObject jsonObj = new JSONObject();
				jsonObj.put("old_state", oldState);
				jsonObj.put("new_state", newState);
				jsonObj.put("old_state_str", oldStateString);
				jsonObj.put("new_state_str", newStateString);
				params = jsonObj.toString();
			} catch (Exception e) {}
			callUnityMethod(UNITY_WX_NODE, UNITY_CALLBACK_WX_CHANGED_STATE, params);
		}
		@Override
		public void OnFinishWXLoginFail(int resultCode, String errMsg) {
			String params = "";
			try {
				// A null message is replaced with an empty string before it goes into the JSON.
				errMsg = (errMsg == null) ? "" : errMsg;
				JSONObject jsonObj = new JSONObject();
				jsonObj.put("result_code", resultCode);
				jsonObj.put("err_msg", errMsg);
				params = jsonObj.toString();
			} catch (Exception e) {}
			// The manager is released before Unity is told, so a wxStartLogin made from Unity's
			// result handler is not refused as already running.
			wxStopLogin();
			callUnityMethod(UNITY_WX_NODE, UNITY_CALLBACK_WX_FINISHED_LOGIN, params);
		}
		@Override
		public void OnFinishWXLogin(int resultCode, String userWxOpenId, String userNickName) {
			String params = "";
			try {
				// Null ids and nicknames become empty strings, so Unity always receives both keys.
				userWxOpenId = (userWxOpenId == null) ? "" : userWxOpenId;
				userNickName = (userNickName == null) ? "" : userNickName;
				JSONObject jsonObj = new JSONObject();
				jsonObj.put("result_code", resultCode);
				jsonObj.put("user_open_id", userWxOpenId);
				jsonObj.put("user_nickname", userNickName);
				params = jsonObj.toString();
			} catch (Exception e) {}
			wxStopLogin();
			callUnityMethod(UNITY_WX_NODE, UNITY_CALLBACK_WX_FINISHED_LOGIN, params);
		}
	};
	/**
	 * wechat 계정 로그인 시작<br>
	 * autoLogin: 자동 로그인 처리 여부 */
	@SuppressWarnings("UnusedDeclaration")
	public boolean wxStartLogin(String appSecret, boolean autoLogin) {
		// Returns false without doing anything while a login manager exists; call wxStopLogin
		// first to start over.
		boolean ret = false;
		if (_wxLoginManager != null) {
			FLog.w("wx login manager is not null");
		} else {
			final WXLoginManager wxManager = new WXLoginManager(this, appSecret, autoLogin);
			final boolean started = wxManager.start(_wxListener);
			if (started == false) {
				FLog.w("fail to start wx login manager");
				// A manager that fails to start is stopped and never stored, so the field stays
				// null.
				wxManager.stop();
			} else {
				_wxLoginManager = wxManager;
				FLog.i("successful to start wx login manager");
			}
			ret = started;
		}
		return ret;
	}
	@SuppressWarnings("UnusedDeclaration")
	public void wxStopLogin() {
		// Logs and does nothing when no login is active.
		if (checkWxLoginManager("wxStopLogin", "wxsl")) {
			_wxLoginManager.stop();
			_wxLoginManager = null;
		}
	}
	@SuppressWarnings("UnusedDeclaration")
	public int wxGetCurrentLoginState() {
		// 0 is reported when no login manager exists.
		return (checkWxLoginManager("wxGetCurrentLoginState", "wxgcls") == false) ? 0 : _wxLoginManager.getState();
	}
	@SuppressWarnings("UnusedDeclaration")
	public void wxClearTokenPref() {
		// Without an active manager, the saved token is cleared through the static
		// WXOauth2Token.clearPref, so this works outside a login as well.
		if (_wxLoginManager != null) {
			_wxLoginManager.clearTokenPref();
		} else {
			WXOauth2Token.clearPref(this);
		}
	}
	private void wxOnResume() {
		// Goes to the shared WXApiManager instance, not to _wxLoginManager, so it runs even when
		// no login is active.
		WXApiManager.getInstance().onResumeWithActivity();
	}
	/** wx login manager null check, log view, etc..
	 * @return true: successful, false: fail */
	private boolean checkWxLoginManager(String debugMethodName, String releaseMethodName) {
		boolean ret = false;
		if (_wxLoginManager == null) {
			// Debuggable builds log the full method name and other builds log the short tag, for
			// example "wxStopLogin" as against "wxsl".
			final String log = String.format("wx login manager is null(%s)", EtcHelper.debuggable() ? debugMethodName : releaseMethodName);
			FLog.w(log);
		} else {
			ret = true;
		}
		return ret;
	}

	////////////////////////////////////////////////////////////////////////////////////////////////
	//// etc ///////////////////////////////////////////////////////////////////////////////////////
	////////////////////////////////////////////////////////////////////////////////////////////////
	private void setProgresDialog(boolean show, final String msg) {
		// Any dialog already shown is dismissed and dropped first, so a call with show false
		// simply hides the current one.
		if (_pdProgress != null) {
			if (_pdProgress.isShowing()) {
				_pdProgress.dismiss();
			}
			_pdProgress = null;
		}
		if (show == true) {
			// Creates a dialog with an empty title, the given message and the cancelable flag
			// false, so the user cannot dismiss it.
			_pdProgress = ProgressDialog.show(this, "", msg, false, false);
			_pdProgress.show();
		}
	}
	private void callUnityMethod(String node, String method, String param) {
		// Unity delivers this as a call to the named method on the object with this node name,
		// passing one string argument.
		UnityPlayer.UnitySendMessage(node, method, param);
	}

	////////////////////////////////////////////////////////////////////////////////////////////////
	//// 결제 Activity //////////////////////////////////////////////////////////////////////////////
	////////////////////////////////////////////////////////////////////////////////////////////////
	public void inipStartPurchase(final String appVer, final String userId, final int itemType, final String productId, final String payload) {
		// run on main thread
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The five request values travel as intent extras; the result comes back through
				// onActivityResult under PURCHASE_REQUEST_CODE.
				Intent intent = new Intent(UnityPluginActivity.this, INIpayPurchaseActivity.class);
				intent.putExtra(INIpayPurchaseActivity.REQ_IEK_STR_APP_VER, appVer);
				intent.putExtra(INIpayPurchaseActivity.REQ_IEK_STR_USER_ID, userId);
				intent.putExtra(INIpayPurchaseActivity.REQ_IEK_INT_ITEM_TYPE, itemType);
				intent.putExtra(INIpayPurchaseActivity.REQ_IEK_STR_PRODUCT_ID, productId);
				intent.putExtra(INIpayPurchaseActivity.REQ_IEK_STR_PAYLOAD, payload);
				startActivityForResult(intent, INIpayPurchaseActivity.PURCHASE_REQUEST_CODE);
			}
		});
	}
	private void inipOnActivityResult(int requestCode, int resultCode, Intent data) {
		// Defaults are result 0, the description of 0, and empty strings. Each one is replaced
		// only when its extra is present, so a null intent, such as from a screen closed without a
		// result, reports result 0 with all defaults.
		int result = 0;
		String resultDescription = INIPC.RESULT.resultString(result);
		String inipayStatus = "";
		String tid = "";
		String payload = "";
		if (data != null) {
			String key = INIpayPurchaseActivity.RES_IEK_INT_RESULT;
			if (data.hasExtra(key)) {
				result = data.getIntExtra(key, 0);
			}
			key = INIpayPurchaseActivity.RES_IEK_STR_RESULT_DESC;
			if (data.hasExtra(key)) {
				resultDescription = data.getStringExtra(key);
			}
			key = INIpayPurchaseActivity.RES_IEK_STR_INIPAY_STATUS;
			if (data.hasExtra(key)) {
				inipayStatus = data.getStringExtra(key);
			}
			key = INIpayPurchaseActivity.RES_IEK_STR_TID;
			if (data.hasExtra(key)) {
				tid = data.getStringExtra(key);
			}
			key = INIpayPurchaseActivity.RES_IEK_STR_PAYLOAD;
			if (data.hasExtra(key)) {
				payload = data.getStringExtra(key);
			}
		}
		String params = "";
		try {
			JSONObject jsonObj = new JSONObject();
			// Unity receives, for example,
			// {"result_code":0,"result_description":...,"p_status":"","tid":"","payload":""} when
			// no result data came back.
			jsonObj.put("result_code", result);
			jsonObj.put("result_description", resultDescription);
			jsonObj.put("p_status", inipayStatus);
			jsonObj.put("tid", tid);
			jsonObj.put("payload", payload);
			params = jsonObj.toString();
		} catch (Exception e) {}
		callUnityMethod(UNITY_INIPAY_NODE, UNITY_CALLBACK_INIPAY_FINISHED_PURCHASE, params);
	}

	////////////////////////////////////////////////////////////////////////////////////////////////
	//// etc ///////////////////////////////////////////////////////////////////////////////////////
	////////////////////////////////////////////////////////////////////////////////////////////////
	/** 앱 내부에서 로그 기능 활성화/비활성화 */
	@SuppressWarnings("UnusedDeclaration") // used on unity
	public void setFLogEnable(final boolean enabled) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The base class applies the setting on the UI thread, so a call to isFLogEnabled
				// right after may still see the old value.
				baseSetFLogEnable(enabled);
			}
		});
	}
	/** android의 runOnUiThread를 사용하다 보니 sync 규칙이 안 맞게 됨. (non sync로 동작) */
	@SuppressWarnings("UnusedDeclaration") // used on unity
	public boolean isFLogEnabled() {
		return FLog.isEnabled();
	}
	/** android의 runOnUiThread를 사용 중이므로 로그 level값 설정 */
	@SuppressWarnings("UnusedDeclaration") // used on unity
	public void setFLogLevel(final int level) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Like setFLogEnable, the level change takes effect only when the UI thread runs
				// it.
				baseSetFLogLevel(level);
			}
		});
	}
	/** 로그 파일 삭제 */
	@SuppressWarnings("UnusedDeclaration") // used on unity
	public void deleteFLogFiles() {
		// Runs on the calling thread, not through runOnUiThread.
		FLog.deleteAllLogFile();
	}
	/** 전체 정보는 getResources().getDisplayMetrics() 참고 */
	@SuppressWarnings("UnusedDeclaration") // used on unity
	public float getScreenDpi() {
		// Returns the logical density factor, not dots per inch; a 320 dpi screen gives 2.0,
		// because Android's baseline is 160 dpi.
		DisplayMetrics dm = getResources().getDisplayMetrics();
		return dm.density;
	}
	/** runOnUiThread(... SySimpleUtil.toast(this, msg) ...) wrap */
	@SuppressWarnings("UnusedDeclaration")
	public void showToast(final String msg) {
		// run on main thread
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				SySimpleUtil.toast(UnityPluginActivity.this, msg);
			}
		});
	}
	/** runOnUiThread(... SySimpleUtil.showAlert(this, msg) ...) wrap */
	@SuppressWarnings("UnusedDeclaration")
	public void showAlert(final String msg) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				SySimpleUtil.showAlert(UnityPluginActivity.this, msg);
			}
		});
	}
	@SuppressWarnings("UnusedDeclaration")
	public void showProgress(final String msg) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// This uses the same single dialog as the Inbirdie flow, so a later Inbirdie
				// outcome callback also hides it.
				setProgresDialog(true, msg);
			}
		});
	}
	@SuppressWarnings("UnusedDeclaration")
	public void quitApplication() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Finishes this activity only; the call is queued on the UI thread.
				finish();
			}
		});
	}
	@SuppressWarnings("UnusedDeclaration")
	public String plugInVer() {
		// Returns the PLUGIN_VER constant.
		return PLUGIN_VER;
	}
	@SuppressWarnings("UnusedDeclaration")
	public boolean isDebuggable() {
		return EtcHelper.debuggable();
	}
	@SuppressWarnings("UnusedDeclaration")
	public boolean isSignedApk() {
		return EtcHelper.signedApk();
	}
	@SuppressWarnings("UnusedDeclaration")
	public void sendMessageOtherApp(final String msgTitle, final String msgBody, final String chooserTitle, final boolean showAllApp, final String[] appPackageNameList) {
		// run on main thread
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// A null package array stays null, and an array is wrapped by Arrays.asList as a
				// fixed-size list backed by that array.
				List<String> shareAppIncludeList = null;
				if (appPackageNameList != null) {
					shareAppIncludeList = Arrays.asList(appPackageNameList);
				}
				final Intent chooserIntent = createFunGolfTextChooserIntent(msgTitle, msgBody, chooserTitle, showAllApp, shareAppIncludeList);
				// A null chooser intent is logged and nothing is launched.
				if( chooserIntent != null ) {
					startActivity(chooserIntent);
				} else {
					FLog.w("chooser intent is null");
				}
			}
		});
	}
	public String getExternalStoragePath() {
		// Returns the absolute path of the shared external storage root from Environment.
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}
	@SuppressWarnings("UnusedDeclaration")
	public boolean executeOtherApp(String packageName, boolean moveToInstallWhenNoInstall, boolean executeFromLauncher) {
		// Delegates all three flags to SyPackageUtil.executeApp and returns its result unchanged.
		return SyPackageUtil.executeApp(this, packageName, moveToInstallWhenNoInstall, executeFromLauncher);
	}
	@SuppressWarnings("UnusedDeclaration")
	public boolean isSupportCamera() {
		// Delegates to EtcHelper.isSupportCamera with this activity as the context.
		return EtcHelper.isSupportCamera(this);
	}
}
