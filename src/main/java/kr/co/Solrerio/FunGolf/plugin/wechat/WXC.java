/*
 * Holds shared WeChat constants (app id, minimum API level, timeout and expiry values, the web API
 * base address) and two code tables with text lookups. STATE numbers a sequence of steps and turns
 * each into a label. RESULT collects the FAIL_WX_LM codes and re-exports the WXApiManager init and
 * request codes under its own names. It also reserves three numeric bands for WXWebServiceTask
 * results. resultString() turns any of these back into text, delegating to WXApiManager and
 * WXWebServiceTask for the codes they word.
 */
package kr.co.Solrerio.FunGolf.plugin.wechat;

public class WXC {
	public static final String	APP_ID						= "YOUR_WECHAT_APP_ID";
	/**
	 * The minimum that WeChat must report from getWXAppSupportAPI() for WXApiManager.init() to
	 * succeed.
	 */
	public static final int		TIMELINE_SUPPORTED_VERSION	= 0x21020001;
	
	public static final int		REQUEST_TEMP_AUTH_CODE_TIMEOUT	= 30 * 1000; // 30sec
	
	public static final int		REFRESH_TOKEN_EXPIRE_DAY	= 30;
	
	// WeChat web API base address
	static String				s_apiUrl					= "https://api.weixin.qq.com";
	
	/**
	 * Replaces the base address for every later reader of s_apiUrl; the value is stored as given,
	 * without checks.
	 */
	public static void setWXApiUrl(String apiUrl) {
		s_apiUrl								= apiUrl;
	}

	/**
	 * Step numbers 0 to 5; within this file only stateString() reads them.
	 */
	public static class STATE {
		public static final int IDLE							= 0;
		public static final int CHECK_PREV_TOKEN				= 1;
		
		public static final int WX_TEMP_AUTH_CODE				= 2;
		public static final int WX_CREATE_TOKEN					= 3;
		public static final int WX_REFRESH_TOKEN				= 4;
		public static final int WX_CHECK_USER_INFO				= 5;
		
		/**
		 * Returns the label with the number appended, e.g. 3 gives "RequestCreateToken(3)" and 9
		 * gives "Unknown(9)".
		 */
		public static String stateString(int state) {
			String result						= "";
			switch (state) {
				case IDLE:
					result						= "Idle";
					break;
					
				case CHECK_PREV_TOKEN:
					result						= "CheckPrevToken";
					break;
					
				case WX_TEMP_AUTH_CODE:
					result						= "RequestTempAuthCode";
					break;
					
				case WX_CREATE_TOKEN:
					result						= "RequestCreateToken";
					break;
					
				case WX_REFRESH_TOKEN:
					result						= "RequestRefreshToken";
					break;
					
				case WX_CHECK_USER_INFO:
					result						= "RequestGetUserInfo";
					break;
					
				default:
					result						= "Unknown";
					break;
			}
			result				+= "(" + state + ")";
			return result;
		}
	}
	
	/**
	 * 0, 1 and -1 are shared; -2 to -9 and -1000 are FAIL_WX_LM failures; the FAIL_WX_AM names
	 * alias the WXApiManager codes; three bands near -100000, -200000 and -300000 carry task
	 * results. Because all of these are switch labels in resultString(), they must stay distinct
	 * or compilation fails.
	 */
	public static class RESULT {
		public static final int NONE								= 0;
		public static final int SUCCESS								= 1;
		public static final int FAIL_UNKNOWN				        = -1;
		
		// LoginManager
		public static final int FAIL_WX_LM_EMPTY_ACTIVITY					= -2;
		public static final int FAIL_WX_LM_START_CURRENTLY_DOING			= -3;
		public static final int FAIL_WX_LM_EMPTY_SECRET_KEY					= -4;
		public static final int FAIL_WX_LM_INVALID_STATE					= -5;
		public static final int FAIL_WX_LM_INVALID_SUCCESS_TOKEN			= -6;
		public static final int FAIL_WX_LM_UNITY_PARSING					= -7;
		public static final int FAIL_WX_LM_UNITY_PLUGIN_EMPTY				= -8;
		public static final int FAIL_WX_LM_UNITY_SERVER_OFFLINE				= -9;
		public static final int FAIL_WX_LM_TAC_EMPTY_CODE					= -1000;
		
		/**
		 * Each alias has the same value as its WXApiManager constant, so a code produced there
		 * compares equal to these names.
		 */
		public static final int FAIL_WX_AM_REQ_NO_INIT								= WXApiManager.REQUEST_RESULT.FAIL_NO_INIT;
		public static final int FAIL_WX_AM_REQ_FORCE_RELEASE						= WXApiManager.REQUEST_RESULT.FAIL_FORCE_RELEASE;
		public static final int FAIL_WX_AM_REQ_TIMEOUT								= WXApiManager.REQUEST_RESULT.FAIL_TIMEOUT;
		public static final int FAIL_WX_AM_REQ_SEND_REQ								= WXApiManager.REQUEST_RESULT.FAIL_SEND;
		public static final int FAIL_WX_AM_REQ_INVALID_STATE						= WXApiManager.REQUEST_RESULT.FAIL_INVALID_STATE;
		public static final int FAIL_WX_AM_REQ_EMPTY_TEMP_AUTH_CODE				= WXApiManager.REQUEST_RESULT.FAIL_EMPTY_TEMP_AUTH_CODE;
		
		public static final int FAIL_WX_AM_REQ_RESP_ERR_COMM						= WXApiManager.REQUEST_RESULT.FAIL_RESP_ERR_COMM;
		public static final int FAIL_WX_AM_REQ_RESP_ERR_USER_CANCEL					= WXApiManager.REQUEST_RESULT.FAIL_RESP_ERR_USER_CANCEL;
		public static final int FAIL_WX_AM_REQ_RESP_ERR_SENT_FAILED					= WXApiManager.REQUEST_RESULT.FAIL_RESP_ERR_SENT_FAILED;
		public static final int FAIL_WX_AM_REQ_RESP_ERR_AUTH_DENIED					= WXApiManager.REQUEST_RESULT.FAIL_RESP_ERR_AUTH_DENIED;
		public static final int FAIL_WX_AM_REQ_RESP_ERR_UNSUPPORT					= WXApiManager.REQUEST_RESULT.FAIL_RESP_ERR_UNSUPPORT;
		public static final int FAIL_WX_AM_REQ_RESP_ERR_BAN							= WXApiManager.REQUEST_RESULT.FAIL_RESP_ERR_BAN;
		public static final int FAIL_WX_AM_REQ_RESP_ERR_UNKONWN						= WXApiManager.REQUEST_RESULT.FAIL_RESP_ERR_UNKNOWN;
		
		public static final int FAIL_WX_AM_INIT_CREATE_WXAPI						= WXApiManager.INIT_RESULT.FAIL_CREATE_WXAPI;
		public static final int FAIL_WX_AM_INIT_NO_WXAPP							= WXApiManager.INIT_RESULT.FAIL_NO_WXAPP;
		public static final int FAIL_WX_AM_INIT_NOT_SUPPORT_API						= WXApiManager.INIT_RESULT.FAIL_NOT_SUPPORT_API;
		public static final int FAIL_WX_AM_INIT_REGISTER_APP						= WXApiManager.INIT_RESULT.FAIL_REGISTER_APP;
		public static final int FAIL_WX_AM_INIT_AUTO_CLOSED_WX_PAGE					= WXApiManager.INIT_RESULT.FAIL_AUTO_CLOSED_WX_PAGE;
		public static final int FAIL_WX_AM_INIT_TAC_NO_LINK_ONRESUME				= WXApiManager.INIT_RESULT.FAIL_TAC_NOT_LINK_ONRESUME;
		
		// web service task results are offset from these bases
		public static final int FAIL_WX_LM_CT_TASK_RESULT_MIN				= -199999;
		/**
		 * resultString() decodes a code in [MIN, BASE] by subtracting BASE, e.g. -100005 gives
		 * task result -5.
		 */
		public static final int FAIL_WX_LM_CT_TASK_RESULT_BASE				= -100000;
		public static final int FAIL_WX_LM_CT_TASK_RESULT_MAX				= -100100;
		/**
		 * Equals BASE, so the unknown code is the band's top value and the empty-token code sits
		 * one below it.
		 */
		public static final int FAIL_WX_LM_CT_TASK_RESULT_UNKNOWN			= -100000;
		public static final int FAIL_WX_LM_CT_EMPTY_TOKEN					= -100001;
		
		public static final int FAIL_WX_LM_RT_TASK_RESULT_MIN				= -299999;
		public static final int FAIL_WX_LM_RT_TASK_RESULT_BASE				= -200000;
		public static final int FAIL_WX_LM_RT_TASK_RESULT_MAX				= -200100;
		/**
		 * In this band the order is the reverse of CT: the top value -200000 is the empty-token
		 * code and -200001 is unknown.
		 */
		public static final int FAIL_WX_LM_RT_TASK_RESULT_UNKNOWN			= -200001;
		public static final int FAIL_WX_LM_RT_EMPTY_TOKEN					= -200000;

		public static final int FAIL_WX_LM_CUI_TASK_RESULT_MIN				= -399999;
		public static final int FAIL_WX_LM_CUI_TASK_RESULT_BASE				= -300000;
		public static final int FAIL_WX_LM_CUI_TASK_RESULT_MAX				= -300100;
		public static final int FAIL_WX_LM_CUI_TASK_RESULT_UNKNOWN			= -300001;
		/**
		 * As in RT, the top value -300000 is empty token; -300001 and -300002 are also matched
		 * before the generic subtraction.
		 */
		public static final int FAIL_WX_LM_CUI_EMPTY_TOKEN					= -300000;
		public static final int FAIL_WX_LM_CUI_EMPTY_NICK_NAME				= -300002;
		
		/**
		 * Returns text for any code and appends "(code)", except for WXApiManager codes, whose own
		 * lookups already append it.
		 */
		public static String resultString(int result) {
			String returnString			= "";
			boolean isAppendCode		= true;
			switch (result) {
				case NONE:
					returnString		= "None";
					break;
					
				case SUCCESS:
					returnString		= "Success";
					break;
					
				case FAIL_UNKNOWN:
					returnString		= "Fail : unknown";
					break;
					
				case FAIL_WX_LM_EMPTY_ACTIVITY:
					returnString		= "Fail(WXLM : empty activity)";
					break;
					
				case FAIL_WX_LM_START_CURRENTLY_DOING:
					returnString		= "Fail(WXLM : currently doing)";
					break;
					
				case FAIL_WX_LM_EMPTY_SECRET_KEY:
					returnString		= "Fail(WXLM : empty secret key)";
					break;
					
				case FAIL_WX_LM_INVALID_STATE:
					returnString		= "Fail(WXLM : invalid state)";
					break;
					
				case FAIL_WX_LM_INVALID_SUCCESS_TOKEN:
					returnString		= "Fail(WXLM : invalid success token)";
					break;
					
				case FAIL_WX_LM_UNITY_PARSING:
					returnString		= "Fail(WXLM : unity json parsing)";
					break;
					
				case FAIL_WX_LM_UNITY_PLUGIN_EMPTY:
					returnString		= "Fail(WXLM : unity plugin empty)";
					break;
					
				case FAIL_WX_LM_UNITY_SERVER_OFFLINE:
					returnString		= "Fail(WXLM : unity server offline)";
					break;
				
				case FAIL_WX_LM_TAC_EMPTY_CODE:
					returnString		= "Fail(WXLM_TAC : empty code)";
					break;
					
				// Delegated to REQUEST_RESULT.requestResultString; the calls between the two
				// classes stop there, because that method sends only 0, 1 and -1 back here and
				// those have their own cases.
				case FAIL_WX_AM_REQ_NO_INIT:
				case FAIL_WX_AM_REQ_FORCE_RELEASE:
				case FAIL_WX_AM_REQ_TIMEOUT:
				case FAIL_WX_AM_REQ_SEND_REQ:
				case FAIL_WX_AM_REQ_INVALID_STATE:
				case FAIL_WX_AM_REQ_EMPTY_TEMP_AUTH_CODE:
				
				case FAIL_WX_AM_REQ_RESP_ERR_COMM:
				case FAIL_WX_AM_REQ_RESP_ERR_USER_CANCEL:
				case FAIL_WX_AM_REQ_RESP_ERR_SENT_FAILED:
				case FAIL_WX_AM_REQ_RESP_ERR_AUTH_DENIED:
				case FAIL_WX_AM_REQ_RESP_ERR_UNSUPPORT:
				case FAIL_WX_AM_REQ_RESP_ERR_BAN:
				case FAIL_WX_AM_REQ_RESP_ERR_UNKONWN:
					isAppendCode	= false;
					returnString	= WXApiManager.REQUEST_RESULT.requestResultString(result);
					break;
				
				case FAIL_WX_AM_INIT_CREATE_WXAPI:
				case FAIL_WX_AM_INIT_NO_WXAPP:
				case FAIL_WX_AM_INIT_NOT_SUPPORT_API:
				case FAIL_WX_AM_INIT_REGISTER_APP:
				case FAIL_WX_AM_INIT_AUTO_CLOSED_WX_PAGE:
				case FAIL_WX_AM_INIT_TAC_NO_LINK_ONRESUME:
					isAppendCode	= false;
					returnString	= WXApiManager.INIT_RESULT.initResultString(result);
					break;
					
				default:
					// The bands are tried in order, and each test includes its top value, e.g.
					// -100000 falls in CT and -250000 in RT; anything outside all three gives
					// "Fail(unknown code)".
					if ((result <= FAIL_WX_LM_CT_TASK_RESULT_BASE)
					 && (result >= FAIL_WX_LM_CT_TASK_RESULT_MIN)) {
						if (result == FAIL_WX_LM_CT_TASK_RESULT_BASE) {
							returnString = "Fail(WXLM_CT : task result unknown)";
							// This break leaves the whole switch, not just the if, so the
							// subtraction is skipped but the code suffix is still added after the
							// switch.
							break;
						}
						
						if (result == FAIL_WX_LM_CT_EMPTY_TOKEN) {
							returnString								= "Fail(WXLM_CT : empty token)";
							break;
						}
						
						// E.g. -100005 - (-100000) = -5, which gives "Fail(WXLM_CT : " plus the
						// task's text for -5, then ")(-100005)".
						int subResult										= result - FAIL_WX_LM_CT_TASK_RESULT_BASE;
						returnString										= "Fail(" + "WXLM_CT" + " : " + WXWebServiceTask.resultString(subResult) + ")";
					} else if ((result <= FAIL_WX_LM_RT_TASK_RESULT_BASE)
							&& (result >= FAIL_WX_LM_RT_TASK_RESULT_MIN)) {					
						if (result == FAIL_WX_LM_RT_TASK_RESULT_UNKNOWN) {
							returnString = "Fail(WXLM_RT : task result unknown)";
							break;
						}
						
						if (result == FAIL_WX_LM_RT_EMPTY_TOKEN) {
							returnString								= "Fail(WXLM_RT : empty token)";
							break;
						}
								
						// E.g. -200007 - (-200000) gives task result -7.
						int subResult										= result - FAIL_WX_LM_RT_TASK_RESULT_BASE;
						returnString										= "Fail(" + "WXLM_RT" + " : " + WXWebServiceTask.resultString(subResult) + ")";
					} else if ((result <= FAIL_WX_LM_CUI_TASK_RESULT_BASE)
							&& (result >= FAIL_WX_LM_CUI_TASK_RESULT_MIN)) {					
						if (result == FAIL_WX_LM_CUI_TASK_RESULT_UNKNOWN) {
							returnString = "Fail(WXLM_CUI : task result unknown)";
							break;
						}
								
						if (result == FAIL_WX_LM_CUI_EMPTY_TOKEN) {
							returnString								= "Fail(WXLM_CUI : empty token)";
							break;
						}
						
						if (result == FAIL_WX_LM_CUI_EMPTY_NICK_NAME) {
							returnString								= "Fail(WXLM_CUI : empty user nickname)";
							break;
						}
						
						// E.g. -300003 gives task result -3; -300000 to -300002 never reach this
						// line.
						int subResult										= result - FAIL_WX_LM_CUI_TASK_RESULT_BASE;
						returnString										= "Fail(" + "WXLM_CUI" + " : " + WXWebServiceTask.resultString(subResult) + ")";
					} else
						returnString										= "Fail(unknown code)";
					break;
			}
			
			if (isAppendCode)
				returnString += "(" + result + ")";
			
			return returnString;
		}
	}
}
