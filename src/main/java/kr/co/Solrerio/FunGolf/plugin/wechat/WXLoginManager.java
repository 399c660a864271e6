package kr.co.Solrerio.FunGolf.plugin.wechat;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import kr.co.Solrerio.FunGolf.plugin.util.FLog;
import kr.pe.syyeop.android.util.SyDelayAsyncTask;
import kr.pe.syyeop.android.util.interfaces.SyOnFinishTaskListener;

/**
 * Runs one WeChat login through the states of WXC.STATE. With autoLogin and a saved token whose
 * refresh token has not expired, the token is checked, refreshed when the check fails, and the
 * user's nickname read. Otherwise WeChat is asked for a temporary auth code, a token is created
 * with it and the app secret, saved, and the nickname read. Every state change and the single
 * finish reach the listener on the main thread; the finish is the last thing a login does.
 */
public class WXLoginManager {
	public interface WXLoginListener {
		void OnChangedState(int oldState, int newState, String oldStateString, String newStateString);
		
		void OnFinishWXLoginFail(int resultCode, String errMsg);
		
		void OnFinishWXLogin(int resultCode, String userWxOpenId, String userNickName);
	}
	
	private final Activity				_activity;
	private final String				_appSecret;
	private final boolean				_autoLogin;
	private final Handler				_mainHandler			= new Handler(Looper.getMainLooper());
	
	private WXLoginListener				_listener				= null;
	private int							_state					= WXC.STATE.IDLE;
	private WXOauth2Token				_token					= null;
	private WXWebServiceTask			_task					= null;
	private SyDelayAsyncTask			_timeoutTask			= null;
	
	public WXLoginManager(Activity activity, String appSecret, boolean autoLogin) {
		_activity							= activity;
		_appSecret							= appSecret;
		_autoLogin							= autoLogin;
	}
	
	public synchronized int getState() {
		return _state;
	}
	
	/**
	 * Failures known at once return false and call no listener. Otherwise the login goes on from
	 * the main thread, after the caller has kept this manager.
	 */
	public synchronized boolean start(WXLoginListener listener) {
		int result							= WXC.RESULT.SUCCESS;
		if (_activity == null)
			result							= WXC.RESULT.FAIL_WX_LM_EMPTY_ACTIVITY;
		else if (TextUtils.isEmpty(_appSecret))
			result							= WXC.RESULT.FAIL_WX_LM_EMPTY_SECRET_KEY;
		else if (_state != WXC.STATE.IDLE || _listener != null)
			result							= WXC.RESULT.FAIL_WX_LM_START_CURRENTLY_DOING;
		
		if (result != WXC.RESULT.SUCCESS) {
			FLog.w("wx login not started:" + WXC.RESULT.resultString(result));
			return false;
		}
		
		_listener							= listener;
		_mainHandler.post(new Runnable() {
			@Override
			public void run() {
				begin();
			}
		});
		return true;
	}
	
	/** Ends the login without a finish callback; later answers are ignored. */
	public synchronized void stop() {
		cancelTasks();
		if (_state != WXC.STATE.IDLE)
			setState(WXC.STATE.IDLE);
		_listener							= null;
	}
	
	public synchronized void clearTokenPref() {
		_token								= null;
		WXOauth2Token.clearPref(_activity);
	}
	
	private synchronized void begin() {
		if (_listener == null)
			return;
		
		if (_autoLogin) {
			setState(WXC.STATE.CHECK_PREV_TOKEN);
			_token							= WXOauth2Token.load(_activity);
			if (_token == null || _token.isRefreshTokenExpired()) {
				clearTokenPref();
				requestTempAuthCode();
			} else {
				startTask(WXWebServiceTask.TASK_ACTION_VERIFY_TOKEN).setParam(_token);
				_task.executeTask();
			}
		} else {
			requestTempAuthCode();
		}
	}
	
	private void requestTempAuthCode() {
		setState(WXC.STATE.WX_TEMP_AUTH_CODE);
		final int initResult				= WXApiManager.getInstance().init(_activity);
		if (initResult != WXApiManager.INIT_RESULT.SUCCESS) {
			finishFail(initResult, null);
			return;
		}
		// WXApiManager has no timeout of its own.
		_timeoutTask						= new SyDelayAsyncTask(WXC.REQUEST_TEMP_AUTH_CODE_TIMEOUT, _timeoutListener);
		_timeoutTask.executeTask();
		WXApiManager.getInstance().requestTempAuthCode(_tempAuthCodeListener);
	}
	
	private final WXApiManager.WXApiTempAuthCodeEventListener _tempAuthCodeListener = new WXApiManager.WXApiTempAuthCodeEventListener() {
		@Override
		public void onRecvTempAuthCode(int requestResult, String requestResultString, String tempAuthCode) {
			synchronized (WXLoginManager.this) {
				// Answers after a stop or a timeout are not this login's.
				if (_state != WXC.STATE.WX_TEMP_AUTH_CODE || _timeoutTask == null)
					return;
				cancelTasks();
				
				if (requestResult != WXApiManager.REQUEST_RESULT.SUCCESS) {
					finishFail(requestResult, null);
				} else if (TextUtils.isEmpty(tempAuthCode)) {
					finishFail(WXC.RESULT.FAIL_WX_LM_TAC_EMPTY_CODE, null);
				} else {
					setState(WXC.STATE.WX_CREATE_TOKEN);
					startTask(WXWebServiceTask.TASK_ACTION_CREATE_TOKEN).setParamForCreateToken(_appSecret, tempAuthCode);
					_task.executeTask();
				}
			}
		}
	};
	
	private final SyOnFinishTaskListener _timeoutListener = new SyOnFinishTaskListener() {
		@Override
		public void onFinishTask(AsyncTask<?, ?, ?> task, int resultCode) {
			synchronized (WXLoginManager.this) {
				if (task != _timeoutTask || _state != WXC.STATE.WX_TEMP_AUTH_CODE)
					return;
				_timeoutTask				= null;
				// Releasing drops the pending request; its FAIL_FORCE_RELEASE answer is ignored.
				WXApiManager.releaseInstance();
				finishFail(WXC.RESULT.FAIL_WX_AM_REQ_TIMEOUT, null);
			}
		}
	};
	
	private WXWebServiceTask startTask(int taskAction) {
		_task								= new WXWebServiceTask(taskAction, _taskListener);
		return _task;
	}
	
	private final WXWebServiceTask.TaskListener _taskListener = new WXWebServiceTask.TaskListener() {
		@Override
		public void OnFinishTask(WXWebServiceTask task) {
			synchronized (WXLoginManager.this) {
				if (task != _task)
					return;
				_task						= null;
				onTaskFinished(task);
			}
		}
	};
	
	private void onTaskFinished(WXWebServiceTask task) {
		final int taskResult				= task.getResultCode();
		final boolean success				= (taskResult == WXWebServiceTask.RESULT_SUCCESS);
		switch (_state) {
			case WXC.STATE.CHECK_PREV_TOKEN:
				// A token the check rejects is refreshed.
				if (success) {
					checkUserInfo();
				} else {
					setState(WXC.STATE.WX_REFRESH_TOKEN);
					startTask(WXWebServiceTask.TASK_ACTION_REFRESH_TOKEN).setParamForRefreshToken(_token.getRefreshToken());
					_task.executeTask();
				}
				break;
				
			case WXC.STATE.WX_CREATE_TOKEN:
				onTokenTaskFinished(task, WXC.RESULT.FAIL_WX_LM_CT_TASK_RESULT_BASE, WXC.RESULT.FAIL_WX_LM_CT_TASK_RESULT_UNKNOWN, WXC.RESULT.FAIL_WX_LM_CT_EMPTY_TOKEN);
				break;
				
			case WXC.STATE.WX_REFRESH_TOKEN:
				if (!success) {
					// The saved token can no longer be refreshed, so the next login starts afresh.
					clearTokenPref();
				}
				onTokenTaskFinished(task, WXC.RESULT.FAIL_WX_LM_RT_TASK_RESULT_BASE, WXC.RESULT.FAIL_WX_LM_RT_TASK_RESULT_UNKNOWN, WXC.RESULT.FAIL_WX_LM_RT_EMPTY_TOKEN);
				break;
				
			case WXC.STATE.WX_CHECK_USER_INFO:
				if (!success) {
					finishFail(taskFailCode(taskResult, WXC.RESULT.FAIL_WX_LM_CUI_TASK_RESULT_BASE, WXC.RESULT.FAIL_WX_LM_CUI_TASK_RESULT_UNKNOWN), task.getResultErrorMsg());
				} else if (TextUtils.isEmpty(task.getResultUserNickName())) {
					finishFail(WXC.RESULT.FAIL_WX_LM_CUI_EMPTY_NICK_NAME, null);
				} else {
					final WXLoginListener listener = _listener;
					final String openId		= _token.getOpenId();
					stop();
					listener.OnFinishWXLogin(WXC.RESULT.SUCCESS, openId, task.getResultUserNickName());
				}
				break;
				
			default:
				finishFail(WXC.RESULT.FAIL_WX_LM_INVALID_STATE, null);
				break;
		}
	}
	
	private void onTokenTaskFinished(WXWebServiceTask task, int base, int unknown, int emptyToken) {
		final int taskResult				= task.getResultCode();
		if (taskResult != WXWebServiceTask.RESULT_SUCCESS) {
			finishFail(taskFailCode(taskResult, base, unknown), task.getResultErrorMsg());
		} else if (task.getResultToken() == null) {
			finishFail(emptyToken, null);
		} else if (!task.getResultToken().isValid()) {
			finishFail(WXC.RESULT.FAIL_WX_LM_INVALID_SUCCESS_TOKEN, null);
		} else {
			_token							= task.getResultToken();
			_token.save(_activity);
			checkUserInfo();
		}
	}
	
	/** A failed task's own code, offset into its step's group; codes above -100 have no place there. */
	private static int taskFailCode(int taskResult, int base, int unknown) {
		return (taskResult <= WXWebServiceTask.RESULT_FAIL_INVALID_URL) ? base + taskResult : unknown;
	}
	
	private void checkUserInfo() {
		if (_token == null) {
			finishFail(WXC.RESULT.FAIL_WX_LM_CUI_EMPTY_TOKEN, null);
			return;
		}
		setState(WXC.STATE.WX_CHECK_USER_INFO);
		startTask(WXWebServiceTask.TASK_ACTION_GET_USER_INFO).setParam(_token);
		_task.executeTask();
	}
	
	private void finishFail(int resultCode, String serverErrMsg) {
		String errMsg						= WXC.RESULT.resultString(resultCode);
		if (!TextUtils.isEmpty(serverErrMsg))
			errMsg							+= " " + serverErrMsg;
		final WXLoginListener listener		= _listener;
		stop();
		if (listener != null)
			listener.OnFinishWXLoginFail(resultCode, errMsg);
	}
	
	private void cancelTasks() {
		if (_task != null) {
			_task.cancel(true);
			_task							= null;
		}
		if (_timeoutTask != null) {
			_timeoutTask.cancel(true);
			_timeoutTask					= null;
		}
	}
	
	private void setState(int newState) {
		final int oldState					= _state;
		_state								= newState;
		if (_listener != null)
			_listener.OnChangedState(oldState, newState, WXC.STATE.stateString(oldState), WXC.STATE.stateString(newState));
	}
}
