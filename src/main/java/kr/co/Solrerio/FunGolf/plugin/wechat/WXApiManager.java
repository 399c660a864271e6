/*
 * Wraps the WeChat open SDK as a process-wide singleton that sets up the API and runs one
 * temp-auth-code (SendAuth) request at a time. Callers must first call onResumeWithActivity(),
 * which sets a static flag that init() checks, then init() to create and register the API, then
 * requestTempAuthCode() to send the request. The reply arrives through handleIntent(), whose
 * handler checks it and passes the outcome to didFinishRequestTempAuthCode(). That single exit
 * finishes recorded activities, clears the pending flag and verify state, and notifies the
 * listener once.
 */
package kr.co.Solrerio.FunGolf.plugin.wechat;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashSet;
import java.util.Set;

import kr.co.Solrerio.FunGolf.plugin.util.FLog;

public class WXApiManager {
	private static WXApiManager		s_instance				= null;
	
	/**
	 * Creates the instance lazily and checks for null again inside the class lock, so two threads
	 * that both pass the first check still create only one instance.
	 */
	public static WXApiManager getInstance() {
		if (s_instance == null) {
			synchronized (WXApiManager.class) {
				if (s_instance == null)
					s_instance = new WXApiManager();
			}
		}
		return s_instance;
	}
	
	/**
	 * Releases the API and fails any pending request with FAIL_FORCE_RELEASE before dropping the
	 * instance, so a later getInstance() starts with no API, listener or pending request; the
	 * static onResume link flag is not reset.
	 */
	public static void releaseInstance() {
		if (s_instance != null) {
			synchronized (WXApiManager.class) {
				if (s_instance != null)
					s_instance.release();
				s_instance = null;
			}
		}
	}

	/**
	 * Non-null only after init() has passed every check; isInit() and the request and intent paths
	 * depend on it.
	 */
	private IWXAPI					_wxapi					= null;
	
	private WXApiManager() {
	}
	
	/**
	 * Returns whether init() has succeeded since the last release(), and logs an error when it has
	 * not.
	 */
	public boolean isInit() {
		if (_wxapi == null) {
			FLog.e("wx api is not initialized.");
			return false;
		}
		
		return true;
	}
	
	// set once onResumeWithActivity() has been linked; init() requires it
	private static boolean		s_isLinkOnResumeWithActivity	= false;
	
	/**
	 * Init outcomes use -100 to -105, which keeps them apart from REQUEST_RESULT codes and from
	 * the 0, 1 and -1 values shared with WXC.RESULT.
	 */
	public static class INIT_RESULT {
		public static final int NONE							= 0;
		public static final int SUCCESS							= 1;
		public static final int FAIL_UNKNOWN					= -1;
		public static final int FAIL_CREATE_WXAPI				= -100;
		public static final int FAIL_NO_WXAPP					= -101;
		public static final int FAIL_NOT_SUPPORT_API			= -102;
		public static final int FAIL_REGISTER_APP				= -103;
		public static final int FAIL_AUTO_CLOSED_WX_PAGE		= -104;
		public static final int FAIL_TAC_NOT_LINK_ONRESUME		= -105;
		
		/**
		 * Maps an init code to text and appends the numeric code, e.g. -101 gives "Fail(WXAM_IR :
		 * no installed wxapp)(-101)"; the three shared codes take their text from
		 * WXC.RESULT.resultString instead.
		 */
		public static String initResultString(int initResult) {
			String result;
			switch (initResult) {
				case FAIL_TAC_NOT_LINK_ONRESUME:
					result								= "Fail(WXAM_IR : not link onResume() for wx page)";
					break;
				
				case FAIL_AUTO_CLOSED_WX_PAGE:
					result								= "Fail(WXAM_IR : auto closed wx page)";
					break;
					
				case FAIL_REGISTER_APP:
					result								= "Fail(WXAM_IR : register app)";
					break;
				
				case FAIL_NOT_SUPPORT_API:
					result								= "Fail(WXAM_IR : not support api)";
					break;
					
				case FAIL_NO_WXAPP:
					result								= "Fail(WXAM_IR : no installed wxapp)";
					break;
					
				case FAIL_CREATE_WXAPI:
					result								= "Fail(WXAM_IR : create wxapi)";
					break;
					
				case FAIL_UNKNOWN:
				case NONE:
				case SUCCESS:
					result								= WXC.RESULT.resultString(initResult);
					break;
					
				default:
					result								= "Fail(WXAM_IR : Uknown code)";
					break;
			}
			result				+= "(" + initResult + ")";
			return result;			
		}
	}
	
	/**
	 * Returns an INIT_RESULT code; a repeat call after success returns SUCCESS and leaves the
	 * existing API in place. The do/while(false) lets each check break out with its own code, in
	 * this order: SDK object creation, WeChat installed, API level, app registration.
	 */
	public int init(Activity activity) {
		final String logPrefix			= "[WXAPI_INIT]";
		if (_wxapi != null) {
			FLog.i(logPrefix + "wxapi is already initialized");
			return INIT_RESULT.SUCCESS;
		}
		
		// A null activity reports FAIL_UNKNOWN because no more specific code exists for it.
		int ret							= INIT_RESULT.FAIL_UNKNOWN;
		if (activity == null) {
			FLog.w(logPrefix + "activity is null");
			return ret;
		}

		// The flag only shows that onResumeWithActivity() has run once; that method is what
		// reports a request left pending on resume, so init refuses to go on without it.
		if (!s_isLinkOnResumeWithActivity) {
			FLog.w(logPrefix + "not link onResume() for wx page"); 
			return INIT_RESULT.FAIL_TAC_NOT_LINK_ONRESUME;
		}
		
		String warningMessage			= null;
		do {
			IWXAPI wxapi				= WXAPIFactory.createWXAPI(activity, WXC.APP_ID, true);
			if (wxapi == null) {
				ret						= INIT_RESULT.FAIL_CREATE_WXAPI;
				break;
			}
			
			if (wxapi.isWXAppInstalled() == false) {
				ret						= INIT_RESULT.FAIL_NO_WXAPP;
				break;
			}
			
			// An installed WeChat that reports a value below WXC.TIMELINE_SUPPORTED_VERSION fails
			// here, before registration is tried.
			if (wxapi.getWXAppSupportAPI() < WXC.TIMELINE_SUPPORTED_VERSION) {
				ret						= INIT_RESULT.FAIL_NOT_SUPPORT_API;
				break;
			}
			
			if (wxapi.registerApp(WXC.APP_ID) == false) {
				ret						= INIT_RESULT.FAIL_REGISTER_APP;
				break;
			}
			
			// Stored only after registerApp succeeds, so a failed attempt leaves _wxapi null and
			// init() can be retried.
			_wxapi						= wxapi;
			
			ret							= INIT_RESULT.SUCCESS;
			
			// Clears any stale pending flag so the next onResumeWithActivity() does not report a
			// closed page for a request made before this init.
			_isTacReqest				= false;
		} while (false);
		
		if (warningMessage != null)
			FLog.w(warningMessage);
		
		return ret;
	}
	
	/**
	 * Unregisters and drops the API, then always fails any outstanding request with
	 * FAIL_FORCE_RELEASE; with no listener waiting, this only resets request state and finishes
	 * recorded activities.
	 */
	public void release() {
		if (_wxapi != null) {
			_wxapi.unregisterApp();
			_wxapi = null;
		}
		
		didFinishRequestTempAuthCode(REQUEST_RESULT.FAIL_FORCE_RELEASE, null);
	}
	
	public void onResumeWithActivity() {
		s_isLinkOnResumeWithActivity = true;
		
		// a request still pending on resume means the WeChat page was closed without a response
		if (_isTacReqest) {
			// Sends the INIT_RESULT value -104 down the request path, so the listener receives it
			// as its requestResult.
			didFinishRequestTempAuthCode(INIT_RESULT.FAIL_AUTO_CLOSED_WX_PAGE, null);
		}		
	}
	
	/**
	 * Request outcomes: -200 to -205 are local failures, and -300 to -306 are the WeChat BaseResp
	 * errors as onResp maps them.
	 */
	public static class REQUEST_RESULT {
		public static final int NONE						= 0;
		public static final int SUCCESS						= 1;
		public static final int FAIL_UNKNOWN				= -1;
		
		public static final int FAIL_NO_INIT				= -200;
		public static final int FAIL_FORCE_RELEASE			= -201;
		public static final int FAIL_TIMEOUT				= -202;
		public static final int FAIL_SEND					= -203;
		public static final int FAIL_INVALID_STATE			= -204;
		public static final int FAIL_EMPTY_TEMP_AUTH_CODE	= -205;
		
		public static final int FAIL_RESP_ERR_COMM			= -300;
		public static final int FAIL_RESP_ERR_USER_CANCEL	= -301;
		public static final int FAIL_RESP_ERR_SENT_FAILED	= -302;
		public static final int FAIL_RESP_ERR_AUTH_DENIED	= -303;
		public static final int FAIL_RESP_ERR_UNSUPPORT		= -304;
		public static final int FAIL_RESP_ERR_BAN			= -305;
		public static final int FAIL_RESP_ERR_UNKNOWN		= -306;
		
		/**
		 * Uses the same scheme as initResultString, e.g. -301 gives "Fail(WXAM_RR :
		 * RESP_ERR_USER_CANCEL)(-301)"; -306 has no case of its own and takes the default text.
		 */
		public static String requestResultString(int requestResult) {
			String result;
			switch (requestResult) {
				case FAIL_NO_INIT:
					result						= "Fail(WXAM_RR : no init)";
					break;
					
				case FAIL_FORCE_RELEASE:
					result						= "Fail(WXAM_RR : force release)";
					break;
					
				case FAIL_TIMEOUT:
					result						= "Fail(WXAM_RR : request timeout)";
					break;
					
				case FAIL_SEND:
					result						= "Fail(WXAM_RR : sendReq)";
					break;
					
				case FAIL_INVALID_STATE:
					result						= "Fail(WXAM_RR : invalid state)";
					break;
					
				case FAIL_EMPTY_TEMP_AUTH_CODE:
					result						= "Fail(WXAM_RR : empty temp auth code)";
					break;
					
				case FAIL_RESP_ERR_COMM:
					result						= "Fail(WXAM_RR : RESP_ERR_COMM)";
					break;
					
				case FAIL_RESP_ERR_USER_CANCEL:
					result						= "Fail(WXAM_RR : RESP_ERR_USER_CANCEL)";
					break;
					
				case FAIL_RESP_ERR_SENT_FAILED:
					result						= "Fail(WXAM_RR : RESP_ERR_SENT_FAILED)";
					break;
					
				case FAIL_RESP_ERR_AUTH_DENIED:
					result						= "Fail(WXAM_RR : RESP_ERR_AUTH_DENIED)";
					break;
					
				case FAIL_RESP_ERR_UNSUPPORT:
					result						= "Fail(WXAM_RR : RESP_ERR_UNSUPPORT)";
					break;
					
				case FAIL_RESP_ERR_BAN:
					result						= "Fail(WXAM_RR : RESP_ERR_BAN)";
					break;
					
				case FAIL_UNKNOWN:
				case NONE:
				case SUCCESS:
					result						= WXC.RESULT.resultString(requestResult);
					break;
					
				default:
					result						= "Fail(WXAM_RR : Uknown code)";
					break;
			}
			result				+= "(" + requestResult + ")";
			return result;
		}
	}
	
	/**
	 * Called at most once per registered listener; tempAuthCode is non-null only when
	 * requestResult is SUCCESS.
	 */
	public interface WXApiTempAuthCodeEventListener {
		void onRecvTempAuthCode(int requestResult, String requestResultString, String tempAuthCode);
	}
	
	/**
	 * Holds the activities that passed an intent to handleIntent(); each one is finished and the
	 * set cleared when the next outcome is reported.
	 */
	private Set<Activity>				_handleIntentActivitySet		= new HashSet<Activity>();
	
	/**
	 * True from a successful sendReq until an outcome is reported; onResumeWithActivity() reads it
	 * to detect a page closed without a reply.
	 */
	private boolean						_isTacReqest					= false;
	/**
	 * The state string sent with the request. A reply is accepted only if it carries the same
	 * string, and the value is reset to null on every outcome so a late reply fails the check.
	 */
	private String						_tacVerifyState					= null;
	private WXApiTempAuthCodeEventListener
										_tacRequestListener				= null;
	
	/**
	 * Replaces the listener before any check, so FAIL_NO_INIT and FAIL_SEND reach the new listener
	 * synchronously, before this returns false. A true return only means the request was sent; the
	 * outcome comes later through handleIntent() or onResumeWithActivity().
	 */
	public boolean requestTempAuthCode(WXApiTempAuthCodeEventListener listener) {
		_tacRequestListener				= listener;
		
		boolean	isSuccess				= false;
		do {
			if (isInit() == false) {
				didFinishRequestTempAuthCode(REQUEST_RESULT.FAIL_NO_INIT, null);
				break;
			}
			
			SendAuth.Req req			= new SendAuth.Req();
			req.scope					= "snsapi_userinfo";
			
			// Uses the current time in milliseconds as the state, e.g. 12345 becomes "12345";
			// onResp rejects a reply whose state differs.
			_tacVerifyState				= "" + System.currentTimeMillis();
			req.state					= _tacVerifyState;
			
			if (_wxapi.sendReq(req) == false) {
				FLog.w("wx requestTempAuthCode fail");
				
				didFinishRequestTempAuthCode(REQUEST_RESULT.FAIL_SEND, null);
				break;
			}
			
			// marks a pending request; cleared in didFinishRequestTempAuthCode()
			_isTacReqest					= true;
			isSuccess						= true;
		} while (false);
		
		return isSuccess;
	}
	
	/**
	 * The one completion path. It resets the pending flag, the activity set and the verify state
	 * before notifying, so a listener that starts a new request sees a clean slate.
	 */
	private void didFinishRequestTempAuthCode(int requestResult, String tempAuthCode) {
		_isTacReqest						= false;
		
		// close the activities that delivered intents for this request
		for (Activity activity : _handleIntentActivitySet) {
			if (activity.isFinishing() == false)
				activity.finish();
		}
		_handleIntentActivitySet.clear();
		
		_tacVerifyState						= null;
		
		if (_tacRequestListener != null) {
			// The field is cleared before the callback so that a listener set by a new request
			// inside the callback is kept, and the old listener cannot be called twice.
			WXApiTempAuthCodeEventListener oldListener = _tacRequestListener;
			_tacRequestListener				= null;
			oldListener.onRecvTempAuthCode(requestResult, REQUEST_RESULT.requestResultString(requestResult), tempAuthCode);
		}
	}
	
	/**
	 * Handler given to IWXAPI.handleIntent(): incoming requests are only logged, and responses
	 * decide the temp-auth-code outcome.
	 */
	private final IWXAPIEventHandler	_weChatWeventHandler				= new IWXAPIEventHandler() {
		public void onReq(BaseReq baseReq) {
			
			String logString				= "";
			logString						+= "wx transaction:" + baseReq.transaction;
			
			FLog.d(logString);
		}
		
		public void onResp(BaseResp baseResp) {
			StringBuilder sb				= new StringBuilder();
			sb.append("openId:").append(baseResp.openId);
			sb.append(", transaction:").append(baseResp.transaction);
			
			sb.append("\nerror code:");
			// Starts as FAIL_RESP_ERR_UNKNOWN so an unlisted errCode reports that value; ERR_OK
			// leaves it unchanged because the success branch does not read it.
			int requestResult				= REQUEST_RESULT.FAIL_RESP_ERR_UNKNOWN;
			String resultString				= "unknown";
			switch (baseResp.errCode) {
				case BaseResp.ErrCode.ERR_OK:
					resultString			= "ok";
					break;
					
				case BaseResp.ErrCode.ERR_USER_CANCEL:
					requestResult			= REQUEST_RESULT.FAIL_RESP_ERR_USER_CANCEL;
					resultString			= "user cancel";					
					break;
					
				case BaseResp.ErrCode.ERR_SENT_FAILED:
					requestResult			= REQUEST_RESULT.FAIL_RESP_ERR_SENT_FAILED;
					resultString			= "sent failed";					
					break;
					
				case BaseResp.ErrCode.ERR_AUTH_DENIED:
					requestResult			= REQUEST_RESULT.FAIL_RESP_ERR_AUTH_DENIED;
					resultString			= "auth denied";					
					break;
					
				case BaseResp.ErrCode.ERR_COMM:
					requestResult			= REQUEST_RESULT.FAIL_RESP_ERR_COMM;
					resultString			= "comm";
					break;
					
				case BaseResp.ErrCode.ERR_UNSUPPORT:
					requestResult			= REQUEST_RESULT.FAIL_RESP_ERR_UNSUPPORT;
					resultString			= "unsupport";					
					break;
					
				case BaseResp.ErrCode.ERR_BAN:
					requestResult			= REQUEST_RESULT.FAIL_RESP_ERR_BAN;
					resultString			= "ban";					
					break;
					
				default:
					break;
			}
			sb.append("BaseResp.ErrCode(" + resultString + ":" + baseResp.errCode + ")");
			
			// Only SendAuth responses finish the request; other response types are logged and
			// leave any pending request in place.
			if (baseResp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
				sb.append("\nbaseresp.getType = ").append(baseResp.getType()).append("(COMMAND_SENDAUTH)");
				
				if (baseResp.errCode != BaseResp.ErrCode.ERR_OK) {
					FLog.d("onResp : ", sb.toString());
					FLog.i("fail request temp auth code : " + resultString);
					didFinishRequestTempAuthCode(requestResult, null);
				} else {
					// The getType() check above is what allows this cast.
					SendAuth.Resp resp		= (SendAuth.Resp) baseResp;
					sb.append("\ncode:").append(resp.code).append(", state:").append(resp.state).append(", lang:").append(resp.lang).append(", country:").append(resp.country).append(", url:").append(resp.url);
					
					boolean	isValidRequest	= false;
					// Checked in order: no request recorded, no state in the reply, then a
					// mismatch; each of these ends as FAIL_INVALID_STATE.
					if (_tacVerifyState == null)
						FLog.i("request verify state is null(no request)");
					else if (resp.state == null)
						FLog.i("response verify state is null");
					else if (_tacVerifyState.equals(resp.state) == false)
						FLog.i("verify state is different(req:" + _tacVerifyState + ", res:" + resp.state + ")");
					else
						isValidRequest		= true;
					
					if (isValidRequest) {
						FLog.d("onResp : ", sb.toString());
						
						// A matching reply with a null or empty code still fails, with
						// FAIL_EMPTY_TEMP_AUTH_CODE.
						if (TextUtils.isEmpty(resp.code)) {
							didFinishRequestTempAuthCode(REQUEST_RESULT.FAIL_EMPTY_TEMP_AUTH_CODE, null);
							return;
						}
						
						didFinishRequestTempAuthCode(REQUEST_RESULT.SUCCESS, resp.code);
					} else {
						FLog.d("onResp : ", sb.toString());
						didFinishRequestTempAuthCode(REQUEST_RESULT.FAIL_INVALID_STATE, null);
					}
				}
			} else {
				sb.append("\nbaseresp.getType = ").append(baseResp.getType());
				FLog.i("unknown request command : " + sb.toString());
				FLog.d("onResp : ", sb.toString());
			}
		}
	};
	
	/**
	 * Returns false without recording the activity when the API is not set up or the intent is
	 * null; otherwise it returns the SDK's handleIntent result.
	 */
	public boolean handleIntent(Intent intent, Activity activity) {
		boolean	isSuccess				= false;
		do {
			if (isInit() == false)
				break;
			
			if (intent == null) {
				FLog.w("intent is null");
				break;
			}
			
			// Recorded before dispatch, so an outcome reported while this intent is handled also
			// finishes this activity.
			_handleIntentActivitySet.add(activity);
			
			isSuccess					= _wxapi.handleIntent(intent, _weChatWeventHandler);
			if (isSuccess == false) {
				FLog.w("fail to wx handleIntent");
				break;
			}
		} while (false);

		return isSuccess;
	}
}
