/*
 * Runs the phone's Bluetooth LE link to a tittle device and turns its packets into listener
 * callbacks. startLink checks its preconditions, can switch Bluetooth off and on, then binds
 * TittleService. Once the service is bound, a timed scan collects device addresses, connects to
 * one, and on GATT connect sends an init request. After that, a repeat task keeps queuing
 * sensor-data, time-sync and battery requests. Outgoing packets pass through one running Request
 * plus a waiting queue, and incoming characteristic data is parsed in checkBleCharacteristic. Most
 * failures end in innerDidFinishLink, which reports the code once and tears everything down
 * through stop.
 */
package kr.co.Solrerio.FunGolf.plugin.sensor.tittle;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import junit.framework.Assert;

import kr.co.Solrerio.FunGolf.plugin.common.AbsSensor;
import kr.co.Solrerio.FunGolf.plugin.common.C;
import kr.co.Solrerio.FunGolf.plugin.common.EtcHelper;
import kr.co.Solrerio.FunGolf.plugin.sensor.tittle.request.CalcSwingInfoRequest;
import kr.co.Solrerio.FunGolf.plugin.sensor.tittle.request.Request;
import kr.co.Solrerio.FunGolf.plugin.sensor.tittle.request.TittleLinkInitRequest;
import kr.co.Solrerio.FunGolf.plugin.util.FLog;
import kr.pe.syyeop.android.util.SyAppStatus;
import kr.pe.syyeop.android.util.SyStringUtil;
import kr.pe.syyeop.android.util.core.SyAndroidUtil;
import kr.pe.syyeop.android.util.core.SySimpleUtil;

/**
 * Shared state such as _status, _isInitializing and the request queue is changed from main-thread
 * callbacks: receivers, AsyncTask onPostExecute and onProgressUpdate, and runnables posted to the
 * activity.
 */
public class TittleSensor extends AbsSensor {
	/***********************************************************************************************************************
	 * defined types</br>
	 **********************************************************************************************************************/
	////////////////
	// sensor status
	////////////////
	public interface STATUS {
		// status information
		public static final int STOP = 0; // 대기중
		/**
		 * Entered only when startLink is asked to cycle Bluetooth; BtStateChangeReceiver leaves it
		 * for READY_SERVICE once the adapter reports STATE_ON.
		 */
		public static final int BT_OFF_AND_ON = 1; // BT OFF => ON
		public static final int READY_SERVICE = 2; // tittle 서비스 활성화됨
		public static final int SCANING = 3; // sensor 검색중

		/**
		 * Set by the scan timeout task when at least one address is known;
		 * innerConnectToTittleDevcie refuses to connect in any other status.
		 */
		public static final int WAITING_FOR_SELECT = 4; // tittle 선택 대기중
		public static final int CONNECTING = 5; // tittle에 연결중
		public static final int CONNECTED = 6; // tittle 연결 완료

		/**
		 * Reached from CONNECTED only after initialization has finished, and left for CONNECTED
		 * again when the GATT link comes back.
		 */
		public static final int RECONNECTING = 7; // tittle에 재연결중
		public static final int DISCONNECTING = 8; // tittle 연결 해제중
		public static final int DISCONNECTED = 9; // tittle 연결해제완료
	}

	/////////
	// 에러코드
	/////////
	public interface FAIL_CODE {
		/**
		 * NONE is zero and every other code lies between 0xff01 and 0xff0e, so any code other than
		 * NONE given to didFinishLink names why the link ended.
		 */
		public static final int UNKNOWN = 0xff01;
		public static final int NONE = 0x0000;
		public static final int INVALID_STATUS = 0xff02;
		public static final int NOT_SUPPORTED_BT = 0xff03;
		public static final int DISABLED_BT = 0xff04;

		public static final int TITTLE_SERVICE_ERROR = 0xff05;
		public static final int NOT_FOUND_DEVICE = 0xff06;
		public static final int NOT_SELECT_DEVICE = 0xff07;
		public static final int LOST_CONNECTION = 0xff08;

		public static final int EMPTY_ACTIVITY = 0xff09;
		public static final int LINK_INITIALIZING = 0xff0a;
		public static final int FORCE_STOP = 0xff0b;
		public static final int NOT_SUPPORT_BLE = 0xff0c;

		public static final int INVALID_BT_DEVICE_ADDRESS = 0xff0d;
		public static final int CONNECT_TIMEOUT = 0xff0e;
	}

	/**
	 * A value outside the STATUS set matches no case and keeps the starting "Stop", so an unknown
	 * status prints the same as STOP.
	 */
	public static String statusString(int status) {
		String ret = "Stop";

		switch (status) {
			// status information
			case STATUS.STOP:
				ret = "Stop";
				break;
			case STATUS.BT_OFF_AND_ON:
				ret = "Bluetooth off => on";
				break;
			case STATUS.READY_SERVICE:
				ret = "Ready service";
				break;
			case STATUS.SCANING:
				ret = "Scaning";
				break;

			case STATUS.WAITING_FOR_SELECT:
				ret = "Waiting for select";
				break;
			case STATUS.CONNECTING:
				ret = "Connecting";
				break;
			case STATUS.CONNECTED:
				ret = "Connected";
				break;

			case STATUS.RECONNECTING:
				ret = "Reconnecting";
				break;
			case STATUS.DISCONNECTING:
				ret = "Disconnecting";
				break;
			case STATUS.DISCONNECTED:
				ret = "Disconnected";
				break;
		}

		return ret;
	}

	/**
	 * An unmatched code keeps the starting "Unknown", the same text as FAIL_CODE.UNKNOWN.
	 */
	public static String failCodeString(int failCode) {
		String ret = "Unknown";

		switch (failCode) {
			case FAIL_CODE.UNKNOWN:
				ret = "Unknown";
				break;
			case FAIL_CODE.NONE:
				ret = "None";
				break;
			case FAIL_CODE.INVALID_STATUS:
				ret = "Invalid status";
				break;
			case FAIL_CODE.NOT_SUPPORTED_BT:
				ret = "Not supported Bluetooth";
				break;
			case FAIL_CODE.DISABLED_BT:
				ret = "Disabled Bluetooth";
				break;

			case FAIL_CODE.TITTLE_SERVICE_ERROR:
				ret = "Tittle service error";
				break;
			case FAIL_CODE.NOT_FOUND_DEVICE:
				ret = "Not found device";
				break;
			case FAIL_CODE.NOT_SELECT_DEVICE:
				ret = "Not select device";
				break;
			case FAIL_CODE.LOST_CONNECTION:
				ret = "Lost connection";
				break;

			case FAIL_CODE.EMPTY_ACTIVITY:
				ret = "Empty activity";
				break;
			case FAIL_CODE.LINK_INITIALIZING:
				ret = "Link initializing";
				break;
			case FAIL_CODE.FORCE_STOP:
				ret = "Force stop";
				break;
			case FAIL_CODE.NOT_SUPPORT_BLE:
				ret = "Not support BLE";
				break;

			case FAIL_CODE.INVALID_BT_DEVICE_ADDRESS:
				ret = "Invalid device address";
				break;
			case FAIL_CODE.CONNECT_TIMEOUT:
				ret = "Connect timeout";
				break;
		}

		return ret;
	}

	////////////
	// observer
	////////////
	public interface Listener {
		// tittle 검색결과, 선택 대기
		public boolean waitForSelectDevice(Set<String> deviceAddressSet);
		// 연결종료, 종료코드
		public void didFinishLink(int failCode);

		// 초기화 완료
		public void didFinishInitializing();

		/**
		 * Called from didFinishRequest when a swing-info request produced a result, after the
		 * swing mode has been switched to WAIT; the string is the SwingInfo's own toStringForUnity
		 * form.
		 */
		public void didRecvSwingData(SwingInfo swingInfo, String swingInfoString);

		// 스윙 동작 단계 변경
		public void didChangeSwingStep(byte swingStep);

		// 배터리 레벨 변경
		public void didChangeBatteryLevel(byte batteryLevel);

		// 클럽 변경(다른곳으로 클럽을 변경 요청한경우)
		public void didChangedClubBySimulator(String newClubString);
		// 클럽 변경(tittle에서 클럽을 변경한경우)
		public void didChangedClubByTittle(String newClubString);

		// 상태 변경
		public void didChangeStatus(int curStatus);
	}

	/***********************************************************************************************************************
	 * static fields</br>
	 **********************************************************************************************************************/
	private static final int REPEAT_SEND_PACKET_INTERVAL = 1000 / 4; // 4회/sec
	/**
	 * Minimum gap in milliseconds between two requests in recvClubPacketProcess that move the
	 * device back to the simulator club: 30 000 ms.
	 */
	private static final int T_CORRECTING_SIMULATOR_CLUB_TIMEOUT = 1000 * 30; // 30 초

	/**
	 * Upper bound in seconds applied by setBleScanInterval.
	 */
	private static final int SCAN_INTERVAL_MAX = 30;
	/**
	 * Upper bound applied by setBleReconnectTryCountMax.
	 */
	private static final int RECONNECT_COUNT_MAX = 10;
	private static final int RECONNECT_COUNT_MAX_DEFAULT = 3; // default

	/**
	 * addRequest empties the waiting queue once it already holds more than this, that is at 11
	 * waiting requests.
	 */
	private static final int REQUEST_MAX_SIZE = 10;

	/**
	 * Shared by every instance and filled by the first constructor call; changeClub(String)
	 * accepts only names found here.
	 */
	private static final List<String> CLUB_LIST = new ArrayList<String>();
	/**
	 * One receiver for the whole class, so registering it for one sensor first unregisters it from
	 * whatever it was bound to before.
	 */
	private static final BtStateChangeReceiver s_btStateChangeReceiver = new BtStateChangeReceiver();

	/**
	 * These statics are copied into each instance's fields when the sensor is created, so the
	 * scan, reconnect and connect-timeout setters only affect sensors created afterwards; the
	 * battery interval is read again each time a repeat task starts.
	 */
	private static int s_bleScanInterval = TTC.T.DEFAULT_BLE_SCAN_INTERVAL;
	private static int s_bleReconnectCountMax = RECONNECT_COUNT_MAX_DEFAULT;
	private static int s_bleConnectTimeout = TTC.T.DEFAULT_BLE_CONNECT_TIMEOUT;
	private static int s_batteryCheckInterval = TTC.T.REPEAT_BATTERY_CHECK_INTERVAL;

	/***********************************************************************************************************************
	 * static methods</br>
	 **********************************************************************************************************************/
	/**
	 * 
	 * @param sec 초
	 */
	public static void setBleScanInterval(int sec) {
		// Negative values become 1 second and values above 30 become 30, while 0 passes through
		// unchanged; for example -5 stores 1000 ms and 45 stores 30000 ms.
		if (sec < 0 || sec > SCAN_INTERVAL_MAX) {
			FLog.i("tittle device scan inteval is invalid:" + sec + "(sec)");

			if (sec < 0) {
				sec = 1;
			} else if (sec > SCAN_INTERVAL_MAX) {
				sec = SCAN_INTERVAL_MAX;
			}
		}

		FLog.i("tittle device scan inteval set:" + sec + "(sec)");
		// Stored in milliseconds because the scan timeout task passes it straight to Thread.sleep.
		s_bleScanInterval = sec * 1000; // convert millisecond
	}

	public static void setBleReconnectTryCountMax(int max) {
		// Clamped to 0..10, for example 12 becomes 10; 0 turns reconnecting off because reconnect
		// requires a maximum above zero.
		if (max < 0 || max > RECONNECT_COUNT_MAX) {
			FLog.i("tittle reconnect count max is invalid(" + max + ")");

			if (max < 0) {
				max = 0;
			} else if (max > RECONNECT_COUNT_MAX) {
				max = RECONNECT_COUNT_MAX;
			}
		}

		FLog.i("tittle reconnect count max set:" + max);
		s_bleReconnectCountMax = max;
	}

	public static void setBleConnectTimeout(int sec) {
		// Clamped to 15..30 seconds, so 10 stores 15000 ms and 40 stores 30000 ms.
		if (sec < 15 || sec > 30) {
			FLog.i("tittle device connect timeout is invalid:" + sec + "(sec)");

			if (sec < 15) {
				sec = 15;
			} else if (sec > 30) {
				sec = 30;
			}
		}

		FLog.i("tittle device connect timeout set:" + sec + "(sec)");
		s_bleConnectTimeout = sec * 1000; // convert millisecond
	}

	public static void setBatteryCheckInterval(int sec) {
		// Values under 10 seconds are only logged and the previous interval stays; 60 stores 60000
		// ms.
		if (sec < 10) {
			FLog.w("invalid battery level check interval:" + sec);
		} else {
			s_batteryCheckInterval = sec * 1000;
		}
	}

	/***********************************************************************************************************************
	 * instance fields</br>
	 **********************************************************************************************************************/
	private Activity _activity;
	/**
	 * Cleared by innerDidFinishLink right after it reports, so later events reach no listener
	 * until startLink sets one again.
	 */
	private Listener _listener;
	/**
	 * When true, a fresh GATT connection skips the init request and finishes initialization at
	 * once.
	 */
	private boolean _passInitializing = false;
	/**
	 * Set by innserDidFinishInitializing, meaning initialization has completed;
	 * checkDefaultCondition refuses to send packets until it is true.
	 */
	private boolean _isInitializing = false;
	private int _status = STATUS.STOP; // 상태
	private int _failCode = FAIL_CODE.NONE; // 에러코드

	//////////////////////////
	// tittle connect(link)
	//////////////////////////
	private final BluetoothAdapter _bluetoothAdapter = EtcHelper.getBluetoothAdapter(EtcHelper.getAppContext()); // Ble adapter
	/**
	 * Written by the LE scan callback and read by the scan timeout task, so every access
	 * synchronizes on the set itself.
	 */
	private final Set<String> _scanDeviceAddressSet = new HashSet<String>();
	/**
	 * Kept after connecting so that reconnect can dial the same address again.
	 */
	private String _currDeviceAddress = null;
	private TittleService _tittleService = null;
	/**
	 * Non-null only while a scan is running; cleared when the timer fires or is cancelled.
	 */
	private AsyncTask<Void, Void, Void> _initScanDeviceTimeoutTask; // connect device scan timeout
	/**
	 * At most one connect timer exists; setBleDeviceConnectTimeoutTask does not start a second
	 * while one is pending.
	 */
	private AsyncTask<Void, Void, Void> _connectTimeoutTask;
	/**
	 * Per-instance copy taken from the static value when the sensor is created.
	 */
	private int _bleScanInterval = s_bleScanInterval; // 현재 스캔 인터벌
	private int _bleConnectTimeout = s_bleConnectTimeout;
	private int _reconnectCount = 0; // 현재 재연결 시도 카운트
	/**
	 * Per-instance copy of the static maximum.
	 */
	private int _reconnectCountMax = s_bleReconnectCountMax; // 최대 재연결 시도 카운트(0이면 재연결하지 않음)
	/**
	 * Set when a reconnect succeeds and consumed by the next club packet, which then pushes the
	 * simulator club back to the device.
	 */
	private boolean _reconnected = false;

	//////////////////
	// send to tittle
	//////////////////
	private Request _currRequest = null;
	/**
	 * Requests waiting behind _currRequest; high-priority ones go to the front and others to the
	 * back.
	 */
	private List<Request> _requestWatingQueue = new ArrayList<Request>();
	private AsyncTask<Void, Short, Void> _repeatRequestTask;

	/**
	 * When true, the club reported by a freshly mounted device replaces the current club; when
	 * false the simulator club is forced back onto the device.
	 */
	private boolean _enabledCradleClub = true; // default enabled

	/**
	 * The club the simulator side is known to want; 0 means none is known, which turns off
	 * correction.
	 */
	private byte _simulatorClub = 0; // 시뮬레이터에서 선택된 클럽
	/**
	 * Time of the last correction request in milliseconds; 0 means no correction is pending and
	 * lets the next one go out immediately.
	 */
	long _correctingSimulatorClubLastTime = 0L; // 최근 시뮬레이터 클럽을 보정요청한 시간

	/**
	 * Detection offsets per club code, stored by the offset-setting methods and resent whenever
	 * that club is requested again.
	 */
	private Map<Byte, TTC.SwingDetectOffset> _clubInfoMap = new HashMap<Byte, TTC.SwingDetectOffset>();

	/**
	 * Club code of the last change-club request; the club packet handler clears it when the device
	 * confirms or overrides it.
	 */
	private byte _requestClub = 0; // 클럽 변경 요청 시 임시 저장 값
	private byte _currClub = 0; // 현재 클럽 값
	private byte _simulatorMode = TTC.SIMULATOR_MODE.NORMAL; // 시뮬레이터 모드
	private byte _swingMode = TTC.SWING_MODE.READY; // 스윙 감지 모드

	private byte _swingStep = TTC.SWING_STEP.UNKNOWN; // 스윙 스텝
	private byte _batteryLevel = 100; // 배터리 레벨

	//////////////
	// repeatTask
	//////////////
	private boolean _useRepeatTastk = true;
	/**
	 * Set on the main thread by didFinishRequest and read and cleared by the repeat task's
	 * background loop.
	 */
	private boolean _isFailBatteryCheck = false;

	//////
	// etc
	//////
	private long _lastSendRawRequestTime = 0L;
	/**
	 * Send timestamps used only to log how many seconds passed since the previous request of the
	 * same kind.
	 */
	private long _lastSendTimeSynch = 0L;
	private long _lastSendBatteryCheck = 0L;


	/***********************************************************************************************************************
	 * constructor/destructor</br>
	 **********************************************************************************************************************/
	public TittleSensor() {
		// Fills the shared club name list only once, however many sensors are created.
		if (CLUB_LIST.size() == 0) {
			CLUB_LIST.addAll(Arrays.asList(TTC.CLUB.STRING.ARRAY));
		}

		// LeScanCallback exists only from API 18, so below that the callback stays null and
		// startLink fails with NOT_SUPPORT_BLE.
		if (SyAndroidUtil.isApiLevel18OrLater()) {
			initBleScanCallback();
		}
	}

	/**
	 * Teardown on garbage collection calls stop directly, so no didFinishLink is reported.
	 */
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		stop();
	}

	/***********************************************************************************************************************
	 * inherited methods</br>
	 **********************************************************************************************************************/
	@Override
	protected String thisSensorType() {
		return C.SENSOR_TYPE.TITTLE;
	}

	/***********************************************************************************************************************
	 * methods</br>
	 **********************************************************************************************************************/
	public String getConnectedDeivceAddress() {
		return _currDeviceAddress;
	}

	/**
	 * tittle과 연결을 시작한다. initBtOffOn이면 bluetooth를 off/on 한 후 서비스를 준비한다.
	 */
	public void startLink(boolean initPass, boolean initBtOffOn, boolean enabledCradleClub, Activity activity, Listener listener) {
		// The listener is stored before the checks so that each precondition failure below reaches
		// it through innerDidFinishLink.
		_passInitializing = initPass;

		_enabledCradleClub = enabledCradleClub;

		_listener = listener;

		// Checked in order: status must be STOP, API 18 or later, an adapter present and enabled,
		// and an activity given; the first failing check decides the code.
		if (getStatus() != STATUS.STOP) {
			FLog.w("invalid status:" + getStatusString());
			innerDidFinishLink(FAIL_CODE.INVALID_STATUS);
		} else if (!SyAndroidUtil.isApiLevel18OrLater()) {
			innerDidFinishLink(FAIL_CODE.NOT_SUPPORT_BLE);
		} else if (_bluetoothAdapter == null) {
			innerDidFinishLink(FAIL_CODE.NOT_SUPPORTED_BT);
		} else if (!_bluetoothAdapter.isEnabled()) {
			innerDidFinishLink(FAIL_CODE.DISABLED_BT);
		} else if (activity == null) {
			innerDidFinishLink(FAIL_CODE.EMPTY_ACTIVITY);
		} else {
			// Per-link state is reset only once all checks pass.
			_activity = activity;

			_failCode = FAIL_CODE.NONE;
			_currDeviceAddress = null;
			_tittleService = null;

			_clubInfoMap.clear();

			_currClub = 0;
			_simulatorMode = TTC.SIMULATOR_MODE.NORMAL; // default
			_swingMode = TTC.SWING_MODE.READY; // default

			_swingStep = TTC.SWING_STEP.UNKNOWN;
			_batteryLevel = 100; // full battery

			// Bluetooth is turned off here; the receiver turns it back on when STATE_OFF arrives
			// and calls readyService on STATE_ON.
			if (initBtOffOn) { // bluetooth power off/on
				setStatus(STATUS.BT_OFF_AND_ON);
				s_btStateChangeReceiver.register(_activity, this);

				// Disabling goes through the default adapter rather than the stored one.
				BluetoothAdapter.getDefaultAdapter().disable();
			} else {
				readyService();
			}
		}
	}

	public void stopLink() {
		// Status is set before the finish call, so the listener sees didChangeStatus(STOP) and
		// then didFinishLink(FORCE_STOP).
		setStatus(STATUS.STOP);
		innerDidFinishLink(FAIL_CODE.FORCE_STOP);
	}

	/**
	 * Releases every resource of a link and may run more than once; a second call finds the
	 * receiver marker and activity already cleared and skips unbinding.
	 */
	private void stop() {
		_isInitializing = false;

		// The running request is stopped too, so its completion callback will find no current
		// request.
		clearAllRequst(true);

		//scan timeout task cancel
		if (_initScanDeviceTimeoutTask != null) {
			_initScanDeviceTimeoutTask.cancel(true);
			_initScanDeviceTimeoutTask = null;
		}

		//connect timeout task cancel
		setBleDeviceConnectTimeoutTask(false);
		stopRepeatTask();

		//stop scan
		if (SyAndroidUtil.isApiLevel18OrLater() && _bluetoothAdapter != null) {
			_bluetoothAdapter.stopLeScan(_bleScanCallback);
		}

		//service disconnect
		if (_tittleService != null) {
			_tittleService.disconnect();
		}

		_tittleService = null;
		_reconnected = false;
		_reconnectCount = 0;

		// Drops any pending Bluetooth off/on cycle.
		s_btStateChangeReceiver.unregister();

		// The receiver's activity field doubles as a marker that readyService bound the service
		// and registered the receiver, so unbinding happens only after a readyService call.
		if (_activity != null) {
			// readyService에서 등록된 경우에만 해제
			if (_tittleServiceStatusChangeReceiver.receiverActivity != null) {
				_activity.unbindService(_serviceConnection);

				_activity.unregisterReceiver(_tittleServiceStatusChangeReceiver);
				_tittleServiceStatusChangeReceiver.receiverActivity = null;
			}
		}
		// With the activity cleared, a later readyService without a new startLink has no activity
		// to bind with.
		_activity = null;
	}

	private void readyService() {
		// Binding is asynchronous; onServiceConnected later initializes the service and starts the
		// scan.
		setStatus(STATUS.READY_SERVICE);

		//tittle service 활성화
		Intent bindIntent = new Intent(_activity, TittleService.class);
		// BIND_AUTO_CREATE creates the service if it is not running yet.
		_activity.bindService(bindIntent, _serviceConnection, Context.BIND_AUTO_CREATE);

		//tittle service status receiver 등록
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(TittleService.ACTION_GATT_CONNECTED);
		intentFilter.addAction(TittleService.ACTION_GATT_DISCONNECTED);
		intentFilter.addAction(TittleService.ACTION_GATT_SERVICES_DISCOVERED);
		intentFilter.addAction(TittleService.ACTION_DATA_AVAILABLE);
		intentFilter.addAction(TittleService.DEVICE_DOES_NOT_SUPPORT_UART);
		// Set before registering: stop uses it to know the receiver exists, and onReceive uses it
		// to post data work onto the UI thread.
		_tittleServiceStatusChangeReceiver.receiverActivity = _activity;
		_activity.registerReceiver(_tittleServiceStatusChangeReceiver, intentFilter);
	}

	/**
	 * tittle 장치에 연결한다.
	 */
	public void connectToTittleDevcie(String deviceAddress) {
		// Entry point for the listener after waitForSelectDevice; a null or empty address ends the
		// link with NOT_SELECT_DEVICE.
		if (SySimpleUtil.isEmpty(deviceAddress)) {
			innerDidFinishLink(FAIL_CODE.NOT_SELECT_DEVICE);
		} else {
			innerConnectToTittleDevcie(deviceAddress);
		}
	}

	private void innerConnectToTittleDevcie(String deviceAddress) {
		// 기 스캔된 장치 clear
		synchronized (_scanDeviceAddressSet) {
			// The scan result is discarded before validation, so it is gone even when the connect
			// is refused below.
			_scanDeviceAddressSet.clear();
		}

		// Only a link whose scan has ended and is waiting for a choice may connect; anything else
		// ends with INVALID_STATUS.
		if (_status != STATUS.WAITING_FOR_SELECT) {
			FLog.w("invalid status:" + getStatusString());
			innerDidFinishLink(FAIL_CODE.INVALID_STATUS);
		} else if (SySimpleUtil.isEmpty(deviceAddress) || !BluetoothAdapter.checkBluetoothAddress(deviceAddress)) {
			if (deviceAddress != null) {
				FLog.w("invalid device address:" + deviceAddress);
			}

			innerDidFinishLink(FAIL_CODE.INVALID_BT_DEVICE_ADDRESS);
		} else if (_tittleService == null) {
			innerDidFinishLink(FAIL_CODE.TITTLE_SERVICE_ERROR);
		} else {
			// The status changes first so the GATT-connected broadcast finds CONNECTING and runs
			// the delayed initialization.
			setStatus(STATUS.CONNECTING);

			_currDeviceAddress = deviceAddress;
			// The timer is started before connect so a connection that never reports back ends
			// with CONNECT_TIMEOUT.
			setBleDeviceConnectTimeoutTask(true);
			_tittleService.connect(_currDeviceAddress);
		}
	}

	/**
	 * Returns true only if a connect attempt was made and the service accepted it; false tells the
	 * caller to end the link with LOST_CONNECTION.
	 */
	private boolean reconnect() {
		boolean tryReconnect = false; // 재연결 시도 여부

		// A first drop needs an initialized CONNECTED link, reconnecting enabled and a known
		// address; pending requests are dropped and the count starts at 1.
		if (_status == STATUS.CONNECTED && _isInitializing && _reconnectCountMax > 0 && !SySimpleUtil.isEmpty(_currDeviceAddress)) {
			FLog.i("tryReconnect");
			clearAllRequst(true);

			_reconnectCount = 1;
			_reconnected = false;
			setStatus(STATUS.RECONNECTING);
			tryReconnect = true;
		} else if (_status == STATUS.RECONNECTING && _reconnectCount < _reconnectCountMax) {
			// Repeat attempts go on while the count is below the maximum; with a maximum of 3 the
			// attempts count 1, 2 and 3, and the next drop finds 3 < 3 false and gives up.
			FLog.i("tryReconnect repeat:" + _reconnectCount);
			++_reconnectCount;
			tryReconnect = true;
		}

		boolean ret = false;

		if (tryReconnect) {
			// Each attempt gets its own connect timer; callers cancel or clear the previous timer
			// first, since a pending one keeps a new one from being created.
			setBleDeviceConnectTimeoutTask(true);
			ret = _tittleService.connect(_currDeviceAddress);
		}

		return ret;
	}

	private void scanDevice() {
		// Guarded again here because the scan callback exists only from API 18.
		if (!SyAndroidUtil.isApiLevel18OrLater()) {
			innerDidFinishLink(FAIL_CODE.NOT_SUPPORT_BLE);
		} else {
			setStatus(STATUS.SCANING);
			_currDeviceAddress = null;

			synchronized (_scanDeviceAddressSet) {
				_scanDeviceAddressSet.clear();
			}

			//start scan
			if (_bluetoothAdapter != null) {
				// Results come in through _bleScanCallback until the timeout task stops the scan.
				_bluetoothAdapter.startLeScan(_bleScanCallback);
			}

			//scan timeout task create and execute
			_initScanDeviceTimeoutTask = createScanDeviceTimeoutTastk();
			_initScanDeviceTimeoutTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	/**
	 * 연결종료, 오류코드를 반환한다.
	 */
	private void innerDidFinishLink(int failCode) {
		// The code is kept in _failCode even after the listener is dropped.
		_failCode = failCode;

		// The listener is cleared after reporting, so when several failures happen in a row only
		// the first reaches it; stop still runs each time.
		if (_listener != null) {
			_listener.didFinishLink(_failCode);
			_listener = null;
		}

		stop();
	}

	// The BroadcastReceiver that handles tittle service broadcast status messages
	private final TittleServiceBroadcastReceiver _tittleServiceStatusChangeReceiver = new TittleServiceBroadcastReceiver();

	// Code to manage Service lifecycle.
	private final ServiceConnection _serviceConnection = new ServiceConnection() {
		// Runs after bindService succeeds; a null service or a failed initialize ends the link
		// with TITTLE_SERVICE_ERROR.
		@Override
		public void onServiceConnected(ComponentName className, IBinder rawBinder) {
			// The cast holds only for TittleService's local binder, which this class binds in
			// readyService.
			_tittleService = ((TittleService.LocalBinder) rawBinder).getService();

			if (_tittleService == null || !_tittleService.initialize()) {
				innerDidFinishLink(FAIL_CODE.TITTLE_SERVICE_ERROR);
			} else {
				// 서비스 초기화 성공 시 장치 검색 시작
				scanDevice();
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName classname) {
			// stop inside the finish call already clears the service field, so the line after it
			// repeats that.
			innerDidFinishLink(FAIL_CODE.TITTLE_SERVICE_ERROR);
			_tittleService = null;
		}
	};

	// request 패킷 송신 및 완료 처리
	private final Request.RequestListener _requestListener = new Request.RequestListener() {
		// Hands an outgoing packet to the service; returns false once the service is gone, for
		// example after stop.
		@Override
		public boolean sendPacket(byte[] packet) {
			boolean ret = false;

			// A Request that gets false here learns its packet was not sent.
			if (_tittleService == null) {
				FLog.i("tittle service is null");
			} else {
				_tittleService.setRxPacket(packet);
				ret = true;
			}

			return ret;
		}

		@Override
		public void didFinishRequest(Request request) {
			// A completion arriving after clearAllRequst or stop finds no current request and is
			// ignored; otherwise results are read from the request passed in.
			if (_currRequest == null) {
				FLog.d("currRequest is null");
			} else {
				short reqId = request.getRequestId();

				// The init request decides the link: success finishes initialization and starts
				// the repeat task, failure ends the link with LINK_INITIALIZING.
				if (reqId == TTC.REQUEST_ID.INIT) {
					// link 초기화 request
					boolean isInitSuccess = false;

					if (request instanceof TittleLinkInitRequest) {
						TittleLinkInitRequest initRequest = (TittleLinkInitRequest) request;
						isInitSuccess = initRequest.isInitSuccess();
						// The club the device reported during init becomes the current club.
						_currClub = initRequest.getResultClub();
					}

					if (isInitSuccess) {
						innserDidFinishInitializing();
					} else {
						innerDidFinishLink(FAIL_CODE.LINK_INITIALIZING);
					}
				} else if (reqId == TTC.REQUEST_ID.READY_SWING_INFO) {
					// swing info 계산 request
					SwingInfo swingInfo = null;

					if (request instanceof CalcSwingInfoRequest) {
						CalcSwingInfoRequest req = (CalcSwingInfoRequest) request;
						swingInfo = req.getSwingInfoResult();
					}

					// A swing request without a result sends nothing to the listener.
					if (swingInfo != null) {
						FLog.v("swingInfo:" + swingInfo.toString());
						// The mode change is queued behind the current request, because
						// _currRequest is still set here, and is started further down once the
						// current one is cleared.
						changeSwingMode(TTC.SWING_MODE.WAIT);

						if (_listener != null) {
							_listener.didRecvSwingData(swingInfo, swingInfo.toStringForUnity());
						}
					}
				} else if (reqId == TTC.REQUEST_ID.REPEAT_TASK_BATTERY_CHECK) {
					// battery check request
					_isFailBatteryCheck = request.getResultCode() != 0;
				}

				// Only one request is active at a time: the finished one is dropped and the oldest
				// waiting one, or a high-priority one pushed to the front, is started.
				FLog.v("wait request count:" + _requestWatingQueue.size());
				_currRequest = null;

				// 대기중인 다음 request 시작
				if (_requestWatingQueue.size() > 0) {
					// If starting fails inside Request, nothing here restarts the queue; the next
					// addRequest call does.
					_currRequest = _requestWatingQueue.get(0);
					_requestWatingQueue.remove(0);
					_currRequest.start();
				}
			}
		}
	};

	public int getStatus() {
		return _status;
	}

	public String getStatusString() {
		return statusString(_status);
	}

	/**
	 * Listeners are notified only when the status actually changes, so setting the same status
	 * twice sends one callback.
	 */
	private void setStatus(int newStatus) {
		if (_status != newStatus) {
			_status = newStatus;

			if (_listener != null) {
				_listener.didChangeStatus(_status);
			}
		}
	}

	/**
	 * True only after initialization on a connected link; during RECONNECTING it is false.
	 */
	public boolean isLinking() {
		return _status == STATUS.CONNECTED && _isInitializing;
	}

	/***********************************************************************************************************************
	 * interface, callback methods</br>
	 **********************************************************************************************************************/
	public String getCurrClub() {
		// Returns "None" while stopped; otherwise the TTC helper maps _currClub to its name.
		String clubTypeString = "None";

		if (getStatus() != TittleSensor.STATUS.STOP) {
			clubTypeString = TTC.Helper.clubTypeStringFromClubCode(_currClub);
		}

		return clubTypeString;
	}

	public int getSimulatorMode() {
		return _simulatorMode;
	}

	public int getSwingMode() {
		return _swingMode;
	}

	public int getSwingStep() {
		return _swingStep;
	}

	public byte getBatteryLevel() {
		return _batteryLevel;
	}

	////////////////////////////
	// send command to simulator
	////////////////////////////
	// change club type
	public boolean changeClub(byte newClub) {
		// Returns true when the club code passes validation, even if requestPacketChangeClub then
		// fails because the link is not ready.
		boolean ret = false;

		// Validation is done by TTC.Helper.checkClubCode with its second argument false.
		if (!TTC.Helper.checkClubCode(newClub, false)) {
			FLog.w("invalid change club:" + newClub);
		} else {
			requestPacketChangeClub(false, newClub);
			ret = true;
		}

		return ret;
	}

	public boolean changeClub(String newClub) {
		boolean ret = false;

		// The name must be one of the CLUB_LIST entries taken from TTC.CLUB.STRING.ARRAY; it is
		// then converted to its club code.
		if (!SySimpleUtil.isEmpty(newClub) && CLUB_LIST.contains(newClub)) {
			requestPacketChangeClub(false, TTC.Helper.clubCodeFromClubTypeString(newClub));
			ret = true;
		} else {
			FLog.w("invalid change club:" + (newClub == null ? "" : newClub));
		}

		return ret;
	}

	public boolean changeClubWithSwingDetectOffset(String newClub, short backswingSpeed, int backswingDiff, float minimumSpeed, short addressAngMin, short addressAngMax) {
		boolean ret = false;

		if (!SySimpleUtil.isEmpty(newClub) && CLUB_LIST.contains(newClub)) {
			// Offsets are stored before sending so that later changeClub calls to this club send
			// them again automatically.
			byte clubCode = TTC.Helper.clubCodeFromClubTypeString(newClub);
			TTC.SwingDetectOffset offset = new TTC.SwingDetectOffset(backswingSpeed, backswingDiff, minimumSpeed, addressAngMin, addressAngMax);
			_clubInfoMap.put(clubCode, offset);

			requestPacketChangeClub(false,
					clubCode,
					backswingSpeed,
					backswingDiff,
					minimumSpeed,
					addressAngMin,
					addressAngMax);
			ret = true;
		} else {
			FLog.w("invalid change club:" + (newClub == null ? "" : newClub));
		}

		return ret;
	}

	public boolean changeSwingDetectOffset(short backswingSpeed, int backswingDiff, float minimumSpeed, short addressAngMin, short addressAngMax) {
		boolean ret = false;

		// Applies the offsets to the current club, so it fails until a valid club has been
		// reported.
		if (!TTC.Helper.checkClubCode(_currClub, false)) {
			FLog.w("invalid curr club:" + _currClub);
		} else {
			TTC.SwingDetectOffset offset = new TTC.SwingDetectOffset(backswingSpeed, backswingDiff, minimumSpeed, addressAngMin, addressAngMax);
			_clubInfoMap.put(_currClub, offset);

			requestPacketChangeClub(false,
					_currClub,
					backswingSpeed,
					backswingDiff,
					minimumSpeed,
					addressAngMin,
					addressAngMax);
			ret = true;
		}

		return ret;
	}

	// change simulator mode (mode 0이면 swing mode를 1로 설정)
	public boolean changeSimulatorMode(byte mode) {
		boolean ret = false;

		// Only NORMAL, AUTO and MANUAL are accepted; the local field changes before the packet is
		// queued, even if queuing later fails.
		if (mode != TTC.SIMULATOR_MODE.NORMAL && mode != TTC.SIMULATOR_MODE.AUTO && mode != TTC.SIMULATOR_MODE.MANUAL) {
			FLog.w("invalid simulator mode:" + mode);
		} else {
			_simulatorMode = mode;

			// NORMAL forces swing mode READY, and both modes travel together in one change-mode
			// packet.
			if (_simulatorMode == TTC.SIMULATOR_MODE.NORMAL) {
				_swingMode = TTC.SWING_MODE.READY;
			}

			requestPacketChangeMode(false, _simulatorMode, _swingMode);
			ret = true;
		}

		return ret;
	}

	public boolean changeSwingMode(byte swingMode) {
		boolean ret = false;

		// Only WAIT and READY are accepted; the current simulator mode is resent with the new
		// swing mode.
		if (swingMode != TTC.SWING_MODE.WAIT && swingMode != TTC.SWING_MODE.READY) {
			FLog.w("invalid swing mode:" + swingMode);
		} else {
			_swingMode = swingMode;

			requestPacketChangeMode(false, _simulatorMode, _swingMode);
			ret = true;
		}

		return ret;
	}

	// change club hander
	public boolean changeClubHander(int  clubHander) {
		boolean ret = false;

		// Any int from AUTO to LEFT inclusive is accepted and narrowed to a byte for the packet.
		if (clubHander < TTC.CLUB_HANDER.AUTO || clubHander > TTC.CLUB_HANDER.LEFT) {
			FLog.w("invalid club hander:" + clubHander);
		} else {
			requestPacketChangeClubHander(false, (byte) clubHander);
			ret = true;
		}

		return ret;
	}

	/***********************************************************************************************************************
	 * Request methods</br>
	 **********************************************************************************************************************/
	private void Request_SendToTittle___________________________________() {
	}

	// queue의 모든 값 삭제
	public void clearAllRequst(boolean includeCurrRequest) {
		// With false only the waiting queue is emptied and the running request goes on; addRequest
		// uses that when the queue is full.
		if (includeCurrRequest && _currRequest != null) {
			_currRequest.stop();
			_currRequest = null;
		}

		// Waiting requests are dropped without being stopped, since none of them has started.
		_requestWatingQueue.clear();
	}

	// 초기화 request => addRequest하지 않는다.
	private boolean requestInit() {
		// The init request skips addRequest and becomes the current request itself, so it is sent
		// only when no other request is active or waiting.
		boolean ret = false;

		if (_isInitializing) {
			FLog.i("already initializing"); // 초기화가 이미 된 경우
		} else if (_status != STATUS.CONNECTED) {
			FLog.i("ble is not connected:" + _status);
		} else if (_currRequest != null || _requestWatingQueue.size() > 0) {
			// Any pending request blocks init; false here makes the GATT-connected handler end the
			// link with LINK_INITIALIZING.
			FLog.i("request is not empty"); // 초기화는 request가 없을 경우에만 진행한다.
		} else {
			// setParam returning false starts nothing and passes the failure to the caller.
			TittleLinkInitRequest request = new TittleLinkInitRequest();
			ret = request.setParam(_requestListener);

			if (ret) {
				_currRequest = request;
				_currRequest.start();
			}
		}

		return ret;
	}

	// 수신한 스윙정보 패킷을 기반으로 SwingInfo를 추출한다.
	private boolean requestCalcSwingInfo(byte[] swingInfoPacket) {
		boolean ret = false;

		// Swing packets are processed only on an initialized, connected link.
		if (!checkDefaultCondition()) {
		} else {
			CalcSwingInfoRequest request = new CalcSwingInfoRequest();
			// The current club goes with the raw swing packet so the request can compute the swing
			// for that club.
			ret = request.setParamForSwingInfo(_currClub, swingInfoPacket, _requestListener);

			if (ret) {
				// High priority puts the calculation next in line, ahead of routine repeat-task
				// requests.
				addRequest(true, request);
			}
		}

		return ret;
	}

	/**
	 * Common gate for every outgoing packet except init: initialization done and status CONNECTED.
	 */
	private boolean checkDefaultCondition() {
		boolean ret = false;

		if (!_isInitializing) {
			FLog.i("not yet initializing");
		} else if (_status != STATUS.CONNECTED) {
			FLog.i("ble is not connected:" + _status);
		} else {
			ret = true;
		}

		return ret;
	}

	// request wait queue add
	private void addRequest(boolean highPriority, Request request) {
		// queue가 가득 찬 경우 대기 request를 비운다
		if (_requestWatingQueue.size() > REQUEST_MAX_SIZE) {
			// Reached once the queue holds 11 or more; only waiting requests are dropped, and the
			// new one is still added below.
			FLog.w("request wait queue is full:" + _requestWatingQueue.size());
			clearAllRequst(false);
		}

		// A high-priority request starts at once when nothing is running.
		if (highPriority) {

			if (_currRequest == null) {
				_currRequest = request;
				_currRequest.start();
			} else {
				// Inserted at the front, so among several waiting high-priority requests the
				// newest runs first.
				_requestWatingQueue.add(0, request);
			}
		} else {

			if (_currRequest == null) {

				if (_requestWatingQueue.size() == 0) {
					_currRequest = request;
					_currRequest.start();
				} else {
					_currRequest = _requestWatingQueue.get(0);
					_requestWatingQueue.remove(0);
					_currRequest.start();
				}
			} else {
				// Appended behind every waiting request.
				_requestWatingQueue.add(request);
			}
		}
	}

	/**
	 * Compares request ids against both the running request and the queue; the repeat task uses it
	 * to avoid stacking duplicate periodic requests.
	 */
	private boolean hasRequest(short reqId) {
		boolean ret = false;
		if (_currRequest != null && _currRequest.getRequestId() == reqId) {
			ret = true;
		} else {

			for (Request req : _requestWatingQueue) {
				if (req.getRequestId() == reqId) {
					ret = true;
					break;
				}
			}
		}

		return ret;
	}

	/**
	 * Shared path for simple packets: gate check, wrap the bytes in a generic Request, then queue.
	 * Returns false when the link is not ready or setParam rejects the packet.
	 */
	private boolean requestPacket(boolean highPriority, byte[] txPacket) {
		boolean ret = false;

		if (!checkDefaultCondition()) {
		} else {
			Request request = new Request();
			ret = request.setParam(txPacket, _requestListener);

			if (ret) {
				addRequest(highPriority, request);
			}
		}

		return ret;
	}

	public boolean requestPacketCustom(boolean highPriority, byte[] srcPacket) {
		FLog.v("requestPacketCustom");
		// PacketHelper builds the outgoing packet from the caller's bytes.
		byte[] packet = PacketHelper.createTxPacketCustom(srcPacket);
		return requestPacket(highPriority, packet);
	}

	public boolean requestPacketEcho(boolean highPriority, byte event, byte resultCode) {
		FLog.v("requestPacketEcho");
		byte[] txPacket = PacketHelper.createTxPacketEcho(event, resultCode);
		return requestPacket(highPriority, txPacket);
	}

	private boolean requestPacketChangeMode(boolean highPriority, byte simulatorMode, byte swingMode) {
		FLog.v("requestChangeMode");
		byte[] txPacket = PacketHelper.createTxPacketChangeMode(simulatorMode, swingMode);
		return requestPacket(highPriority, txPacket);
	}

	private boolean requestPacketChangeClubHander(boolean highPriority, byte handler) {
		FLog.v("requestPacketChangeClubHander");
		byte[] txPacket = PacketHelper.createTxPacketRequestSetClubHander(handler);
		return requestPacket(highPriority, txPacket);
	}

	public boolean requestPacketGetClub(boolean highPriority) {
		FLog.v("requestGetClub");
		byte[] txPacket = PacketHelper.createTxPacketReqCurrClubType();
		return requestPacket(highPriority, txPacket);
	}

	/**
	 * When offsets were stored for this club, the detailed variant sends them along; otherwise a
	 * plain change-club packet is sent.
	 */
	public boolean requestPacketChangeClub(boolean highPriority, byte newClubByte) {
		FLog.v("requestChageClub");
		boolean ret;

		if (_clubInfoMap.containsKey(newClubByte)) {
			TTC.SwingDetectOffset offset = _clubInfoMap.get(newClubByte);
			ret = requestPacketChangeClub(highPriority,
					newClubByte,
					offset.backswingSpeed,
					offset.backswingDiff,
					offset.minimumSpeed,
					offset.addressAngMin,
					offset.addressAngMax);
		} else {
			// The requested club is recorded even if the packet is then refused, so a later club
			// packet may be treated as a confirmation.
			_requestClub = newClubByte;
			byte[] txPacket = PacketHelper.createTxPacketChangeClubType(newClubByte);
			ret = requestPacket(highPriority, txPacket);
		}

		return ret;
	}

	/**
	 * Sends the club together with its detection offsets and records the requested club before
	 * queuing.
	 */
	public boolean requestPacketChangeClub(boolean highPriority,
										   byte newClubByte,
										   short backswingSpeed,
										   int backswingDiff,
										   float minimumSpeed,
										   short addressAngMin,
										   short addressAngMax) {
		FLog.v("requestChageClubDetail");
		_requestClub = newClubByte;

		byte[] txPacket = PacketHelper.createTxPacketChangeClubType(newClubByte,
				backswingSpeed,
				backswingDiff,
				minimumSpeed,
				addressAngMin,
				addressAngMax);

		return requestPacket(highPriority, txPacket);
	}

	public boolean requestPacketFirmwareVer(boolean highPriority) {
		FLog.v("requestPacketFirmwareVer");
		byte[] txPacket = PacketHelper.createTxPacketReqFirmwareVer();
		return requestPacket(highPriority, txPacket);
	}

	public boolean requestPacketSetUnit(boolean highPriority, byte distanceUnit, byte speedUnit) {
		FLog.v("requestPacketSetUnit");
		byte[] txPacket = PacketHelper.createTxPacketSetUnit(distanceUnit, speedUnit);
		return requestPacket(highPriority, txPacket);
	}

	public boolean requestPacketGetBattery(boolean highPriority) {
		// The interval logged is the time since the previous call; the first call measures from a
		// stored 0, so it logs seconds since the epoch.
		long currTime = System.currentTimeMillis();
		double diff = (currTime - _lastSendBatteryCheck) / 1000.0;
		FLog.v("requestPacketGetBattery:" + diff + " sec");

		// The timestamp is updated even when the gate refuses the request below.
		_lastSendBatteryCheck = currTime;

		// set unit 패킷으로 battery level을 요청한다
		byte[] txPacket = PacketHelper.createTxPacketSetUnit(TTC.DISTANCE_UNIT.YARD, TTC.SPEED_UNIT.MPH);

		boolean ret = false;

		// Battery checks use the generic Request with a fixed id instead of requestPacket, so the
		// repeat task can spot them with hasRequest.
		if (!checkDefaultCondition()) {
		} else {
			Request request = new Request();
			// This id marks the battery request. didFinishRequest uses it to record a failed check,
			// and the repeat task uses it to avoid queuing duplicates.
			ret = request.setParam(TTC.REQUEST_ID.REPEAT_TASK_BATTERY_CHECK, txPacket, _requestListener);

			if (ret) {
				addRequest(highPriority, request);
			}
		}

		return ret;
	}

	public boolean requestPacketReset(boolean highPriority) {
		FLog.v("requestPacketReset");
		byte[] txPacket = PacketHelper.createTxPacketReset();
		return requestPacket(highPriority, txPacket);
	}

	public boolean requestPacketFindDevice(boolean highPriority) {
		FLog.v("requestPacketFindDevice");
		byte[] txPacket = PacketHelper.createTxPacketFindDevice();
		return requestPacket(highPriority, txPacket);
	}

	public boolean requestPacketRequestSimulatorResult(boolean highPriority) {
		FLog.v("requestPacketRequestSimulatorResult");
		byte[] txPacket = PacketHelper.createTxPacketRequestSimulatorResult();
		return requestPacket(highPriority, txPacket);
	}

	public boolean requestPacketRequestSensorData(boolean highPriority) {
		// If the previous call was 250 ms ago, the log shows 0.25 sec.
		long currTime = System.currentTimeMillis();
		double diff = (currTime - _lastSendRawRequestTime) / 1000.0;
		FLog.v("requestPacketRequestSensorData:" + diff + " sec");

		_lastSendRawRequestTime = currTime;

		byte[] txPacket = PacketHelper.createTxPacketRequestSensorData();
		return requestPacket(highPriority, txPacket);
	}

	/**
	 * The hour, minute and second are sent as separate bytes together with the reset flag.
	 */
	public boolean requestPacketTimeSynch(boolean highPriority, byte hour, byte min, byte sec, boolean reset) {
		long currTime = System.currentTimeMillis();
		double diff = (currTime - _lastSendTimeSynch) / 1000.0;
		FLog.v("requestPacketTimeSynch:" + diff + " sec");

		_lastSendTimeSynch = currTime;

		byte[] txPacket = PacketHelper.createTxPacketTimeSynch(hour, min, sec, reset);
		return requestPacket(highPriority, txPacket);
	}

	/**
	 * Has no body; calling it does nothing.
	 */
	private void RecvFromTittle__________________________________() {
	}

	/**
	 * Decides how a club code reported by the device affects _currClub, _simulatorClub and
	 * _requestClub, and which listener callback is fired. A mounted device may be overridden by,
	 * or pushed back to, the simulator club.
	 */
	private void recvClubPacketProcess(byte newClub) {
		byte oldClub = _currClub;

		// Before initialization finishes, the device's club is taken as both current and simulator
		// club and any pending request or correction is dropped.
		if (!_isInitializing) {
			_currClub = newClub;
			_requestClub = 0;
			_simulatorClub = _currClub;
			_correctingSimulatorClubLastTime = 0L;

			clubPacketProcessLog("init", oldClub, newClub);
		} else if (!TTC.Helper.checkClubCode(newClub, true) || (oldClub == 0 && newClub == 0)) {
			FLog.w("invalid club(newClub:" + newClub + ", oldClub:" + oldClub);
			_requestClub = 0;
			_simulatorClub = 0;
			_correctingSimulatorClubLastTime = 0L;

			clubPacketProcessLog("checkClubCode", oldClub, newClub);
		} else if (_reconnected) {
			// The first club packet after a reconnect only restores the simulator club on the
			// device when they differ; the current club waits for the device's next report.
			_reconnected = false;

			if (_simulatorClub != 0 && _simulatorClub != newClub) {
				changeClub(_simulatorClub);

				clubPacketProcessLog("correct club for reconnecting ", oldClub, newClub);
			}
		} else {
			// unmounted
			boolean isUnmountedByTittle = newClub == 0;

			// A zero code means the device reports no club: current and requested club become zero
			// and the listener hears it as a change by the device.
			if (isUnmountedByTittle) {
				_currClub = newClub;
				_requestClub = newClub;
				_correctingSimulatorClubLastTime = 0L;

				String clubString = TTC.Helper.clubTypeStringFromClubCode(_currClub);

				if (_listener != null) {
					_listener.didChangedClubByTittle(clubString);
				}

				clubPacketProcessLog("unmounted", oldClub, newClub);
			} else {
				// The club moves from zero to a real code, which is handled by mounting rules.
				boolean isMoutedTittle = (oldClub == 0);

				if (isMoutedTittle) {

					// With cradle club disabled the simulator club takes priority over what the
					// device reports.
					if (!_enabledCradleClub) {

						// 시뮬레이터 클럽값이 설정되지 않은 경우 tittle의 클럽 값으로 변경
						if (_simulatorClub == 0) {
							// With no simulator club known, the device's club is accepted as is.
							_currClub = newClub;
							String clubString = TTC.Helper.clubTypeStringFromClubCode(_currClub);
							if (_listener != null) {
								_listener.didChangedClubByTittle(clubString);
							}

							clubPacketProcessLog("_simulatorClub none check", oldClub, newClub);
						} else if (_requestClub == _simulatorClub && _simulatorClub == newClub) {
							// 요청 정정 처리중 정상 정정됨 처리
							_requestClub = 0;
							// Requested, simulator and reported clubs all match, so the correction
							// has arrived and its timer is cleared.
							_correctingSimulatorClubLastTime = 0L;
							_currClub = newClub;
							String clubString = TTC.Helper.clubTypeStringFromClubCode(_currClub);
							if (_listener != null) {
								_listener.didChangedClubByTittle(clubString);
							}

							clubPacketProcessLog("requestClub _simulatorClub check", oldClub, newClub);
						} else if (_simulatorClub != newClub) {
							// 시뮬레이터 클럽으로 보정 요청
							if (_correctingSimulatorClubLastTime + T_CORRECTING_SIMULATOR_CLUB_TIMEOUT < System.currentTimeMillis()) {
								_correctingSimulatorClubLastTime = System.currentTimeMillis();
								changeClub(_simulatorClub);

								clubPacketProcessLog("correcting request", oldClub, newClub);
							}
						} else {
							// The device already carries the simulator club without a pending
							// request, so it is accepted.
							_currClub = newClub;
							String clubString = TTC.Helper.clubTypeStringFromClubCode(_currClub);
							if (_listener != null) {
								_listener.didChangedClubByTittle(clubString);
							}

							clubPacketProcessLog("no correcting request", oldClub, newClub);
						}
					} else {
						// With cradle club enabled the device's club wins and any pending request
						// is dropped.
						_requestClub = 0;
						_currClub = newClub;
						String clubString = TTC.Helper.clubTypeStringFromClubCode(_currClub);
						if (_listener != null) {
							_listener.didChangedClubByTittle(clubString);
						}

						clubPacketProcessLog("enabledCradleClub", oldClub, newClub);
					}
				} else if (_currClub == newClub) {

					// The same club again: with no request pending it is only logged, otherwise it
					// confirms a simulator request.
					if (_requestClub == 0) {
						clubPacketProcessLog("curr new club same(tittle)", oldClub, newClub);
					} else {
						_requestClub = 0;
						String clubString = TTC.Helper.clubTypeStringFromClubCode(_currClub);

						if (_listener != null) {
							_listener.didChangedClubBySimulator(clubString);
						}

						clubPacketProcessLog("curr new club same(simulator)", oldClub, newClub);
					}
				} else {
					// A different club while mounted is adopted as the new simulator club and
					// reported as a simulator change.
					_currClub = newClub;
					_simulatorClub = _currClub;
					_requestClub = 0;

					String clubString = TTC.Helper.clubTypeStringFromClubCode(_currClub);

					if (_listener != null) {
						_listener.didChangedClubBySimulator(clubString);
					}

					clubPacketProcessLog("case3", oldClub, newClub);
				}
			}
		}
	}

	/**
	 * Builds a multi-line debug log of the old, new, current, simulator and requested clubs and
	 * the correction timestamp.
	 */
	private void clubPacketProcessLog(String prefix, byte oldClub, byte newClub) {
		String oldClubStr = TTC.Helper.clubTypeStringFromClubCode(oldClub);
		String newClubStr = TTC.Helper.clubTypeStringFromClubCode(newClub);
		String currClubStr = TTC.Helper.clubTypeStringFromClubCode(_currClub);
		String simClubStr = TTC.Helper.clubTypeStringFromClubCode(_simulatorClub);
		String reqClubStr = TTC.Helper.clubTypeStringFromClubCode(_requestClub);

		StringBuilder sb = new StringBuilder();
		sb.append("[recv]club changed:\n");
		sb.append("[")
				.append(prefix)
				.append("]")
				.append("isInitializing:")
				.append(_isInitializing)
				.append(", enabledCradleClub:")
				.append(_enabledCradleClub);

		sb.append("\n");
		sb.append("oldClub:")
				.append(oldClubStr)
				.append(", newClub:")
				.append(newClubStr)
				.append(", currClub:")
				.append(currClubStr);

		sb.append("\n");
		sb.append(", simulatorClub:")
				.append(simClubStr)
				.append(", requestClub:")
				.append(reqClubStr)
				.append(", timeout:")
				.append(_correctingSimulatorClubLastTime);

		FLog.d(sb.toString());
	}

	///////////
	// recv process
	///////////
	// BLE 관련 characteristic 정보를 받았을 때 처리
	private void checkBleCharacteristic(final UUID uuid, final byte[] values) {
		// Data is dropped while the link is stopped or disconnecting.
		if (_status == STATUS.STOP || _status == STATUS.DISCONNECTED || _status == STATUS.DISCONNECTING) {
			FLog.d("[recv]status invalid:" + _status);
		} else {
			// In debuggable builds the raw bytes are logged in both formats of SyStringUtil.
			if (EtcHelper.debuggable()) {
				FLog.d("checkBleCharacteristic() uuid(" + uuid.toString() + "),");
				FLog.d("=>" + SyStringUtil.toStringFromByteArray(values, true));
				FLog.d("=>" + SyStringUtil.toStringFromByteArray(values, false));
			}

			//////////////////////////
			// debug, recv check ble packet
			//////////////////////////
			if (TittleService.FIRMWARE_REVISON_UUID.equals(uuid)) {
				// Firmware revision data is only logged.
				FLog.d("[recv]FIRMWARE_REVISON_UUID");
			} else if (SampleGattAttributes.UNKNOWN_SMARTMARKER_STATE.equals(uuid) ||
					TittleService.TX_CHAR_UUID.equals(uuid)) {
				// Packets arrive on the state or TX characteristic.
				FLog.d("[recv]values => " + SyStringUtil.toStringFromByteArray(values, true) + "\n    =>" + SyStringUtil.toStringFromByteArray(values, false));

				// check and convert packet
				byte validResult = PacketHelper.checkValidationForRecvPacket(values);

				// Invalid packets are dropped here, before they reach the current request.
				if (validResult != PacketHelper.VALID_RESULT.VALID) {
					FLog.d("[recv]packet is invalid:" + validResult);
				} else {
					//////////
					// prepare custom recv
					//////////
					// 1. request recv
					boolean isRecvSwingInfoPacket = false; // swing info
					boolean isRecvBatteryRate = false; // battery level

					// 2. common request recv
					RawData rawData = null;

					// Byte 0 holds the event code, which selects the handler below; the helper
					// returns two names for the log prefix.
					byte eventCode = values[0];
					String str[] = TTC.Helper.toStringWithPacketEventCode(eventCode);
					StringBuilder sb = new StringBuilder().append(String.format(Locale.US, "[recv][%s %s]", str[0], str[1]));

					////////////////////
					// recv data process
					////////////////////
					switch (eventCode) {
						// A swing is processed only after initialization, outside NORMAL simulator
						// mode and with a club set.
						case TTC.BLE_PACKET.EVENT.SWING_INFO:
							// swing check packet
							if (_isInitializing && _simulatorMode != TTC.SIMULATOR_MODE.NORMAL && _currClub != TTC.CLUB.CODE.NONE) {

								// WAIT flips back to READY locally without sending a mode packet.
								if (_swingMode == TTC.SWING_MODE.WAIT) {
									_swingMode = TTC.SWING_MODE.READY;
								}

								if (_correctingSimulatorClubLastTime != 0L) {
									FLog.w("currently correcting simulator club");
								}

								// While the app is in the background the swing packet is still
								// given to the current request below but is not calculated.
								if (SyAppStatus.isAppBackground()) {
									FLog.w("app is background state");
								} else {
									isRecvSwingInfoPacket = true;
								}
							}
							break;
						case TTC.BLE_PACKET.EVENT.ECHO:
							// echo result packet
							sb.append(TTC.Helper.toEchoPacketResultString(values[3]));

							// Echo packets carry the echoed command code in byte 2 and its result
							// in byte 3.
							byte cmdCode = values[2];
							String str2[] = TTC.Helper.toStringWithPacketCmdCode(cmdCode);
							if (str2 == null) {
								sb.append(String.format(Locale.US, " UnknownCMD(0x%02x, %d)", cmdCode, cmdCode));
							} else {
								sb.append(" CMD(").append(str2[0]).append(" ").append(str2[1]).append(")");
							}

							// Change-club echoes get an extra log line with the result.
							if (cmdCode == TTC.BLE_PACKET.CMD.SET_CLUB) {
								FLog.d("[clubOffset][3.0 EchoPacket]" + TTC.Helper.toEchoPacketResultString(values[3]) + " CMD(" + str2[0] + " " + str2[1] + ")");
							}
							break;
						case TTC.BLE_PACKET.EVENT.SIMULATOR_RAW_DATA:
							// raw data
							rawData = new RawData(values);

							// Invalid raw data is discarded, so the swing step stays unchanged.
							if (!rawData.isValid()) {
								rawData = null;
							}
							break;
						case TTC.BLE_PACKET.EVENT.CLUB_INFO: {
							// current club
							byte newClub = values[2];
							// Byte 2 carries the club code.
							recvClubPacketProcess(newClub);
							break;
						}
						case TTC.BLE_PACKET.EVENT.FW_VER: {
							// get firmware
							String ver = ((char) values[2]) + "." + ((char) values[3]) + "." + ((char) values[4]);
							// Bytes 2 to 4 are read as characters, so bytes '1', '0', '3' give
							// "1.0.3".
							sb.append("Firmware ver:").append(ver);
							break;
						}
						case TTC.BLE_PACKET.EVENT.STATE:
							// battery level
							if (values[2] < 0 || values[2] > 100) {
								// invalid battery level
							} else {
								// Byte 2 is taken as a percentage; bytes are signed, so raw values
								// above 127 read as negative and are rejected together with values
								// above 100.
								byte newBatteryLevel = values[2];

								// The listener is told only when the level changes.
								if (_batteryLevel != newBatteryLevel) {
									isRecvBatteryRate = true;
									_batteryLevel = newBatteryLevel;
								}
							}
							break;
						default:
							break;
					}

					FLog.d(sb.toString());

					//////////////////////
					// request recv process
					//////////////////////
					if (_currRequest != null) {
						// Every valid packet is also given to the current request, so it can
						// recognize its own response and finish.
						_currRequest.addRecvPacket(values);
					}

					// The swing calculation is queued after the packet was handed to the current
					// request.
					if (isRecvSwingInfoPacket) {
						requestCalcSwingInfo(values);
					}

					// 현재 스윙 stepCount
					if (rawData != null) {

						// The step is tracked even before initialization, but the listener hears
						// about changes only afterwards.
						if (_swingStep != rawData.getSwingStep()) {
							_swingStep = rawData.getSwingStep();

							if (_listener != null && _isInitializing) {
								_listener.didChangeSwingStep(rawData.getSwingStep());
							}
						}
					}

					// Sent after the request handling, using the level stored above.
					if (isRecvBatteryRate) {
						if (_listener != null) {
							_listener.didChangeBatteryLevel(_batteryLevel);
						}
					}
				}
			} else if (SampleGattAttributes.UNKNOWN_SMARTMARKER_EVENT.equals(uuid) ||
					TittleService.RX_CHAR_UUID.equals(uuid)) {
				// Data on the RX or event characteristic is only logged.
				FLog.d("UNKNOWN_SMARTMARKER_EVENT");
			}
		}
	}

	/***********************************************************************************************************************
	 * subclass</br>
	 **********************************************************************************************************************/
	private class TittleServiceBroadcastReceiver extends BroadcastReceiver {
		/**
		 * Set by readyService and cleared by stop; it is the activity used to move packet handling
		 * onto the UI thread.
		 */
		Activity receiverActivity = null;

		@Override
		public void onReceive(Context context, Intent intent) {
			// Receives the service's GATT and data broadcasts for the current link and turns them
			// into status changes, reconnects or packet processing.
			final String action = intent.getAction();

			// A device without the UART service cannot be used, so the link ends.
			if (action.equals(TittleService.DEVICE_DOES_NOT_SUPPORT_UART)) {
				FLog.v("TittleService.DEVICE_DOES_NOT_SUPPORT_UART");
				innerDidFinishLink(FAIL_CODE.TITTLE_SERVICE_ERROR);
			} else if (action.equals(TittleService.ACTION_DATA_AVAILABLE)) {
				FLog.v("TittleService.ACTION_DATA_AVAILABLE");
				// The UUID arrives as a string extra and is parsed before the work is posted.
				final UUID uuid = UUID.fromString(intent.getStringExtra(TittleService.EXTRA_UUID));

				final byte[] txValue = intent.getByteArrayExtra(TittleService.EXTRA_DATA);
				// Packet handling runs on the activity's UI thread, the same thread as the other
				// state changes.
				receiverActivity.runOnUiThread(new Runnable() {
					public void run() {
						// Exceptions from one packet are logged and swallowed so they do not
						// escape the posted runnable.
						try {
							checkBleCharacteristic(uuid, txValue);
						} catch (Exception e) {
							Log.e("checkBleCharacteristic", e.toString());
						}
					}
				});
			} else if (_tittleService == null) {
				// For the remaining GATT actions a missing service ends the link.
				innerDidFinishLink(FAIL_CODE.TITTLE_SERVICE_ERROR);
			} else if (action.equals(TittleService.ACTION_GATT_SERVICES_DISCOVERED)) {
				FLog.v("TittleService.ACTION_GATT_SERVICES_DISCOVERED");

				// Once services are discovered the service prepares the connection for data.
				_tittleService.prepareConnection();
			} else if (action.equals(TittleService.ACTION_GATT_CONNECTED)) {
				FLog.v("TittleService.ACTION_GATT_CONNECTED ");

				// Any GATT connect cancels the connect timer.
				setBleDeviceConnectTimeoutTask(false);

				// A fresh connect waits 500 ms, then sets CONNECTED and either sends the init
				// request or, when initialization is skipped, finishes initializing at once.
				if (_status == STATUS.CONNECTING) {
					// 초기화 delay
					Handler handler = new Handler();
					// The Handler is created on the receiver's thread, so the delayed work runs
					// there too.
					handler.postDelayed(new Runnable() {
						public void run() {
							setStatus(STATUS.CONNECTED);

							// The init request needs status CONNECTED, which is set just above.
							if (!_passInitializing) {

								if (!requestInit()) {
									// 초기화 요청을 실패할 경우
									innerDidFinishLink(FAIL_CODE.LINK_INITIALIZING);
								}
							} else {
								innserDidFinishInitializing();
							}
						}
					}, 500);

				} else if (_status == STATUS.RECONNECTING) {
					// After a reconnect the link goes straight back to CONNECTED without a new
					// init; _isInitializing is still true, and the next club packet sees the
					// reconnect flag.
					_reconnected = true;
					setStatus(STATUS.CONNECTED);
				}
			} else if (action.equals(TittleService.ACTION_GATT_DISCONNECTED)) {
				FLog.v("TittleService.ACTION_GATT_DISCONNECTED");

				// A disconnect cancels the timer and closes the GATT before any retry.
				setBleDeviceConnectTimeoutTask(false);
				_tittleService.close();

				// A disconnect during the first connect ends with CONNECT_TIMEOUT; afterwards
				// reconnect is tried, and LOST_CONNECTION follows when it returns false.
				if (_status == STATUS.CONNECTING) {
					innerDidFinishLink(FAIL_CODE.CONNECT_TIMEOUT);
				} else if (!reconnect()) {
					innerDidFinishLink(FAIL_CODE.LOST_CONNECTION);
				}
			}
		}
	}

	/**
	 * Handles adapter state changes during the Bluetooth off/on cycle; it holds weak references so
	 * the static instance does not keep a sensor or activity alive.
	 */
	private static class BtStateChangeReceiver extends BroadcastReceiver {
		private boolean _isRegistered = false;
		private WeakReference<TittleSensor> _sensor = null;
		private WeakReference<Activity> _registeredActivity = null;

		public void register(Activity activity, TittleSensor sensor) {
			// Any earlier registration is removed first so the receiver is registered at most
			// once.
			unregister();

			if (activity == null || sensor == null) {
				FLog.w("BtStateChangeReceiver can't be registered.(null)");
			} else {
				_registeredActivity = new WeakReference<Activity>(activity);
				_sensor = new WeakReference<TittleSensor>(sensor);

				IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
				activity.registerReceiver(this, filter);

				_isRegistered = true;
			}
		}

		public void unregister() {
			// If the activity has already been collected nothing can be unregistered and only a
			// warning is logged; the flag is cleared either way.
			if (_registeredActivity == null || _registeredActivity.get() == null) {
				if (_isRegistered) {
					FLog.w("BtStateChangeReceiver can't be unregistered.(null)");
				}
			} else {
				_registeredActivity.get().unregisterReceiver(this);

				_registeredActivity = null;
				_sensor = null;
			}

			_isRegistered = false;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// A collected sensor leaves nothing to drive, so the receiver removes itself.
			if (_sensor == null || _sensor.get() == null) {
				FLog.i("sensor weak ref null");
				unregister();
			} else {
				TittleSensor sensor = _sensor.get();

				int sensorStatus = sensor.getStatus();
				// Any state change outside BT_OFF_AND_ON ends that sensor's link with
				// INVALID_STATUS.
				if (sensorStatus != STATUS.BT_OFF_AND_ON) {
					FLog.i("sensor status is invalid(" + sensorStatus + ")");
					sensor.innerDidFinishLink(FAIL_CODE.INVALID_STATUS);
					unregister();
				} else if (intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
					final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
					switch (state) {
						// STATE_OFF turns Bluetooth back on; the transitional states are ignored.
						case BluetoothAdapter.STATE_OFF:
							BluetoothAdapter.getDefaultAdapter().enable();
							break;
						case BluetoothAdapter.STATE_ON:
							// Unregistering before readyService keeps later adapter changes from
							// reaching this handler.
							unregister();
							sensor.readyService();
							break;
						case BluetoothAdapter.STATE_TURNING_OFF:
							break;
						case BluetoothAdapter.STATE_TURNING_ON:
							break;
					}
				}
			}
		}
	}


	/*************************************************************************************************
	 * bleScan</br>
	 *************************************************************************************************/
	private BluetoothAdapter.LeScanCallback _bleScanCallback = null;

	/**
	 * Builds the scan timer: the background part only sleeps, and the deciding step runs in
	 * onPostExecute on the main thread.
	 */
	private AsyncTask<Void, Void, Void> createScanDeviceTimeoutTastk() {
		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				try {
					// cancel(true) interrupts the sleep, which is swallowed so the task ends
					// early.
					Thread.sleep(_bleScanInterval);
				} catch (InterruptedException e) {
				}

				return null;
			}

			@Override
			protected void onPostExecute(Void result) {

				if (isCancelled()) {
					cancelAction();
				} else {
					// The field is cleared, the scan stopped and the set copied under its lock, so
					// late scan results no longer change the decision.
					_initScanDeviceTimeoutTask = null;

					// stop scan
					if (_bluetoothAdapter != null) {
						_bluetoothAdapter.stopLeScan(_bleScanCallback);
					}

					Set<String> scanDeviceAddressSet = new HashSet<String>();

					synchronized (_scanDeviceAddressSet) {
						scanDeviceAddressSet.addAll(_scanDeviceAddressSet);
					}

					// With nothing found by scanning, bonded devices whose name matches the tittle
					// name after removing spaces, ignoring case, are used instead.
					if (scanDeviceAddressSet.size() == 0) {
						FLog.d("scan device count is zero");

						// 검색된 장치가 없으면 페어링된 장치에서 찾는다
						if (_bluetoothAdapter != null) {
							Set<BluetoothDevice> bondDeviceSet = _bluetoothAdapter.getBondedDevices();

							for (BluetoothDevice btDevice : bondDeviceSet) {
								String deviceName = btDevice.getName();

								if (SySimpleUtil.isEmpty(deviceName)) {
									continue;
								}

								// Spaces are removed before comparing, so a name with spaces still
								// matches when its letters are equal.
								String noSpaceDeviceName = deviceName.replaceAll(" ", "");
								if (!noSpaceDeviceName.equalsIgnoreCase(TTC.TITTLE_BLE_DEVICE_NAME)) {
									continue;
								}

								String deviceAddress = btDevice.getAddress();

								if (!SySimpleUtil.isEmpty(deviceAddress) && !scanDeviceAddressSet.contains(deviceAddress)) {
									scanDeviceAddressSet.add(deviceAddress);
								}
							}
						}
					}

					// Duplicates cannot occur, since both sources fill a set.
					int deviceCount = scanDeviceAddressSet.size();

					// device count is zero
					if (deviceCount == 0) {
						// No device from the scan or from bonded devices ends the link with
						// NOT_FOUND_DEVICE.
						innerDidFinishLink(FAIL_CODE.NOT_FOUND_DEVICE);
					} else {
						// The status must be WAITING_FOR_SELECT before connecting, since
						// innerConnectToTittleDevcie checks for it.
						setStatus(STATUS.WAITING_FOR_SELECT);

						// One device connects at once. Several go to the listener, and false from
						// waitForSelectDevice ends the link. With no listener the first address
						// from the HashSet is used, and that iteration has no fixed order.
						if (deviceCount == 1) { //디바이스 하나일경우 자동연결
							innerConnectToTittleDevcie(scanDeviceAddressSet.iterator().next());
						} else if (_listener != null) {
							// 여러 장치 => 선택 대기
							if (!_listener.waitForSelectDevice(scanDeviceAddressSet)) {
								// 대기 실패
								innerDidFinishLink(FAIL_CODE.NOT_FOUND_DEVICE);
							}
						} else {
							// listener가 없으면 첫번째 장치에 연결
							innerConnectToTittleDevcie(scanDeviceAddressSet.iterator().next());
						}
					}
				}
			}

			@Override
			protected void onCancelled() {
				// A cancelled timer still stops the scan.
				cancelAction();
			}

			private void cancelAction() {
				_initScanDeviceTimeoutTask = null;

				// stop scan
				if (_bluetoothAdapter != null) {
					_bluetoothAdapter.stopLeScan(_bleScanCallback);
				}
			}
		};

		return task;
	}

	// bluetooth scan callback
	private void initBleScanCallback() {
		// Created at most once per sensor and reused for every scan.
		if (SyAndroidUtil.isApiLevel18OrLater() && _bleScanCallback == null) {

			// Collects addresses of devices named like a tittle.
			_bleScanCallback = new BluetoothAdapter.LeScanCallback() {
				@Override
				public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
					// device name이 tittle인 장치만 수집
					String name = device.getName();

					// Only devices whose name, spaces removed, matches the tittle name are kept.
					if (SySimpleUtil.isEmpty(name) || !name.replaceAll(" ", "").equalsIgnoreCase(TTC.TITTLE_BLE_DEVICE_NAME)) {
						return;
					}

					String deviceAddress = device.getAddress();

					if (SySimpleUtil.isEmpty(deviceAddress)) {
						return;
					}

					synchronized (_scanDeviceAddressSet) {
						// An RSSI of Integer.MIN_VALUE removes the address; any other value adds
						// it, and the set ignores repeats.
						if (Integer.MIN_VALUE < rssi) {
							_scanDeviceAddressSet.add(deviceAddress);
						} else {
							_scanDeviceAddressSet.remove(deviceAddress);
						}
					}
				}
			};
		}
	}

	/*************************************************************************************************
	 * connectTask</br>
	 *************************************************************************************************/
	private void setBleDeviceConnectTimeoutTask(boolean start) {
		// A start request while a timer is pending does nothing, so the existing timer keeps its
		// original deadline.
		if (start && _connectTimeoutTask == null) {
			_connectTimeoutTask = new AsyncTask<Void, Void, Void>() {

				@Override
				protected Void doInBackground(Void... params) {
					try {
						// Sleeps for the connect timeout in the background; cancelling interrupts
						// the sleep.
						Thread.sleep(_bleConnectTimeout);
					} catch (InterruptedException e) {
					}

					return null;
				}

				@Override
				protected void onPostExecute(Void result) {

					// The field is cleared first so that reconnect below can start a fresh timer.
					if (!isCancelled()) {
						cancelAction();

						// CONNECTING ends with CONNECT_TIMEOUT; RECONNECTING drops the GATT and
						// tries another attempt; any other status does nothing.
						switch (_status) {
							case STATUS.CONNECTING:
								innerDidFinishLink(FAIL_CODE.CONNECT_TIMEOUT);
								break;
							case STATUS.RECONNECTING:

								// The stuck GATT is released before the next attempt.
								if (_tittleService != null) {
									_tittleService.disconnect();
									_tittleService.close();
								}

								// Once the attempts are used up the link ends with
								// LOST_CONNECTION.
								if (!reconnect()) {
									innerDidFinishLink(FAIL_CODE.LOST_CONNECTION);
								}
								break;
						}
					}
				}

				@Override
				protected void onCancelled() {
					cancelAction();
				}

				private void cancelAction() {
					// A cancelled timer reports after a new one may have started; that one stays.
					if (_connectTimeoutTask == this) {
						_connectTimeoutTask = null;
					}
				}
			};

			// Runs on the thread pool so it does not wait behind other AsyncTasks on the serial
			// executor.
			_connectTimeoutTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else if (!start) {
			// Stopping cancels the timer and clears the field at once, so a new timer can start
			// right away.
			if (_connectTimeoutTask != null) {
				_connectTimeoutTask.cancel(true);
				_connectTimeoutTask = null;
			}
		}
	}

	/*************************************************************************************************
	 * sendTask</br>
	 *************************************************************************************************/
	private void startRepeatTask() {
		// Any previous repeat task is cancelled first, so at most one runs.
		stopRepeatTask();

		_repeatRequestTask = new AsyncTask<Void, Short, Void>() {
			// raw data, time synch, battery
			final short[] reqIds = {TTC.BLE_PACKET.CMD.SENSOR_DATA, TTC.BLE_PACKET.CMD.TIME_SYNC, TTC.REQUEST_ID.REPEAT_TASK_BATTERY_CHECK};
			// The three arrays below are indexed together: sensor data, time sync, battery. Sensor
			// data and battery start at 0, so they are due on the first tick; time sync starts at
			// now and waits a full interval.
			final long[] lastReqTimes = {0, System.currentTimeMillis(), 0};
			final boolean[] uses = {true, true, true};
			// The battery interval comes from the static setting at the time the task is built.
			final int[] intervals = {TTC.T.REPEAT_RAW_DATA_REQ_INTERVAL, TTC.T.REPEAT_TIME_SYNCH_INTERVAL, s_batteryCheckInterval};

			@Override
			protected void onPreExecute() {
				// junit's assertTrue throws when the arrays are not all length 3.
				Assert.assertTrue("invalid repeat task condition", reqIds != null &&
						lastReqTimes != null &&
						uses != null &&
						intervals != null &&
						reqIds.length == 3 &&
						reqIds.length == lastReqTimes.length &&
						lastReqTimes.length == uses.length &&
						uses.length == intervals.length);
			}

			@Override
			protected Void doInBackground(Void... params) {
				// Loops until cancelled; cancel(true) interrupts the sleep, and the next check of
				// isCancelled ends the loop.
				while (!isCancelled()) {
					try {
						// Ticks every 250 ms.
						Thread.sleep(REPEAT_SEND_PACKET_INTERVAL);

						// battery check 실패 시
						if (_isFailBatteryCheck) {
							// 5초 후 다시 battery check 하도록 시간값 조정
							lastReqTimes[2] = System.currentTimeMillis() - TTC.T.REPEAT_BATTERY_CHECK_INTERVAL + TTC.T.REPEAT_BATTERY_CHECK_FAIL_INTERVAL;
							// The battery time is set to now minus REPEAT_BATTERY_CHECK_INTERVAL
							// plus the fail interval, so when the configured interval equals that
							// constant the check is due again once the fail interval has passed.
							_isFailBatteryCheck = false;
						}

						// Counts how many kinds are due in this tick.
						int reqCount = 0;
						// -1 marks a kind that is not due; the array is passed to the main thread.
						Short[] publishReqIds = {-1, -1, -1};


						long currTime = System.currentTimeMillis();

						for (int i = 0; i < lastReqTimes.length; ++i) {
							// A kind is due when strictly more than its interval has passed; its
							// time is reset when it is marked due, even if queuing is later
							// skipped.
							if (uses[i] && currTime - lastReqTimes[i] > intervals[i]) {
								lastReqTimes[i] = currTime;

								publishReqIds[i] = reqIds[i];
								++reqCount;
							}
						}

						if (reqCount > 0) {
							// publishProgress runs onProgressUpdate on the main thread, where the
							// request queue is changed.
							publishProgress(publishReqIds);
						}
					} catch (InterruptedException e) {
					}
				}

				return null;
			}

			@Override
			protected void onProgressUpdate(Short... values) {

				for (Short reqId : values) {
					// The sensor-data id sends its request and the time-sync id a time sync. An id already active
					// or waiting is skipped.
					if (reqId != -1 && !hasRequest(reqId)) {
						// During reconnecting or before initialization these calls are refused by
						// checkDefaultCondition and simply return false.
						if (reqId == TTC.BLE_PACKET.CMD.SENSOR_DATA) {
							requestPacketRequestSensorData(false);
						} else if (reqId == TTC.BLE_PACKET.CMD.TIME_SYNC) {
							// Local wall-clock hour, minute and second are each narrowed to a
							// byte.
							Calendar cal = Calendar.getInstance();

							byte hour = (byte) cal.get(Calendar.HOUR_OF_DAY);
							byte min = (byte) cal.get(Calendar.MINUTE);
							byte sec = (byte) cal.get(Calendar.SECOND);

							requestPacketTimeSynch(false, hour, min, sec, true);
						} else if (reqId == TTC.REQUEST_ID.REPEAT_TASK_BATTERY_CHECK) {
							requestPacketGetBattery(false);
						}
					}
				}
			}
		};

		// Runs on the thread pool because the loop occupies its thread until cancelled.
		_repeatRequestTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private void stopRepeatTask() {
		// cancel(true) interrupts the sleeping loop so the task ends promptly.
		if (_repeatRequestTask != null) {
			_repeatRequestTask.cancel(true);
			_repeatRequestTask = null;
		}
	}

	//////
	// etc
	//////
	private void innserDidFinishInitializing() {
		// Marks the link as initialized and sets AUTO and WAIT locally without sending a mode
		// packet, then notifies the listener.
		_isInitializing = true;
		_simulatorMode = TTC.SIMULATOR_MODE.AUTO;
		_swingMode = TTC.SWING_MODE.WAIT;

		// observer
		if (_listener != null) {
			_listener.didFinishInitializing();
		}

		// The periodic sensor-data, time-sync and battery requests start only once initialization
		// is done, because checkDefaultCondition refuses them before.
		if (_useRepeatTastk) {
			startRepeatTask();
		}
	}
}
