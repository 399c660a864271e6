/*
 * Builds one WeChat OAuth2 web-service request per task, runs it in the background and turns the
 * JSON reply into a result code plus a token, nickname or error message. Callers construct it with
 * a TASK_ACTION_* value, then call the matching setter, which builds _url or leaves it null, then
 * execute the task. doInBackground sends the request and hands the body to parsing, which fills
 * the result fields. onPostExecute then passes the task to the listener, which reads those fields
 * through the getters. Local failures use codes -100 to -105, while server errcodes come back
 * negated.
 */
package kr.co.Solrerio.FunGolf.plugin.wechat;

import android.text.TextUtils;

import kr.co.Solrerio.FunGolf.plugin.util.FLog;
import kr.pe.syyeop.android.util.SyWebServiceRequester;
import kr.pe.syyeop.android.util.core.SyAsyncTask;

import org.json.JSONObject;

public class WXWebServiceTask extends SyAsyncTask<Void, Void, Void>
{
    /**
     * Fixed at construction; it decides which setter is accepted, which endpoint the URL targets
     * and how parsing reads the reply.
     */
    public static final int TASK_ACTION_CREATE_TOKEN = 1;
    public static final int TASK_ACTION_REFRESH_TOKEN = 2;
    public static final int TASK_ACTION_GET_USER_INFO = 3;
    public static final int TASK_ACTION_VERIFY_TOKEN = 4;
    
    /**
     * Local failures sit in -100 to -105 and server errcodes are negated into -200 to -99999, so
     * the two ranges cannot collide; RESULT_NOT_YET means no outcome has been recorded yet.
     */
    public static final int RESULT_FAIL_PARSING = -104;
    public static final int RESULT_FAIL_RESPONSE_EMTPY = -103;
    public static final int RESULT_FAIL_URL_CONNECTION = -102;
    public static final int RESULT_FAIL_URL_CONNECTION_TIMEOUT = -101;
    public static final int RESULT_FAIL_INVALID_URL = -100;
    public static final int RESULT_FAIL_WS_UNKNOWN = -105;
    public static final int RESULT_NOT_YET = 0;
    public static final int RESULT_SUCCESS = 1;

    /**
     * Inclusive bounds for server errcodes that are passed through negated; any other nonzero
     * errcode becomes RESULT_FAIL_WS_UNKNOWN.
     */
    private static final int WS_ERR_MIN = 200;
    private static final int WS_ERR_MAX = 99999;
    
    /**
     * Invoked from onPostExecute only when the task was not cancelled; the listener reads the
     * outcome from the task it receives.
     */
    public interface TaskListener
    {
        public void OnFinishTask(WXWebServiceTask task);
    }
    
    /**
     * Builds log text for a result code; codes without a named case are negated and range-checked.
     * For example -300 gives 300, which lies inside 200..99999, so the text is "wx web error
     * code:-300". RESULT_SUCCESS (1) gives -1 and falls to "unknown wx web error code:1".
     */
    public static String resultString(int code)
    {
        String ret;
        
        switch (code)
        {
            case RESULT_FAIL_URL_CONNECTION_TIMEOUT:
                ret = "url connection timeout";
                break;
            case RESULT_FAIL_URL_CONNECTION:
                ret = "url connection";
                break;
            case RESULT_FAIL_INVALID_URL:
                ret = "invalid url";
                break;
            case RESULT_FAIL_PARSING:
                ret = "response parsing";
                break;
            case RESULT_FAIL_RESPONSE_EMTPY:
                ret = "response empty";
                break;
            case RESULT_FAIL_WS_UNKNOWN:
                ret = "webservice unknown error code";
                break;
            default:
                // web service error codes are stored negated
                int temp = code * -1;
                if (temp >= WS_ERR_MIN && temp <= WS_ERR_MAX)
                    ret = "wx web error code:" + code;
                else
                    ret = "unknown wx web error code:" + code;
                break;
        }
        
        return ret;
    }
    
    /**
     * Stays null unless the setter matching _taskAction received usable parameters; doInBackground
     * treats null as RESULT_FAIL_INVALID_URL.
     */
    private int _taskAction = 0;
    private TaskListener _listener;
    private String _url;

    /**
     * Written by doInBackground and parsing on the worker thread; read these fields once
     * OnFinishTask has fired.
     */
    private int _resultCode = RESULT_NOT_YET;
    private String _resErrorMsg;
    /**
     * Only the create and refresh actions set the token, and only get-user-info sets the nickname;
     * _resErrorMsg holds the server errmsg when the reply carried one.
     */
    private WXOauth2Token _resultToken;
    private String _userNickName;
    
    public WXWebServiceTask(int taskAction, TaskListener listener)
    {
        _taskAction = taskAction;
        _listener = listener;
    }
    
    public int getResultCode()
    {
        return _resultCode;
    }
    
    public String getResultErrorMsg()
    {
        return _resErrorMsg;
    }
    
    public String getResultUserNickName()
    {
        return _userNickName;
    }
    
    public WXOauth2Token getResultToken()
    {
        return _resultToken;
    }
    
    /**
     * Accepted only for TASK_ACTION_CREATE_TOKEN. _url is cleared first so a rejected call cannot
     * leave a URL from an earlier call; the secret and authorization code go into the access_token
     * query together with the app id.
     */
    public void setParamForCreateToken(String secret, String code)
    {
        _url = null;
        if (_taskAction != TASK_ACTION_CREATE_TOKEN)
        {
            FLog.w("invalid task action(" + _taskAction + ")");
            return;
        }
        
        if (!TextUtils.isEmpty(secret) && !TextUtils.isEmpty(code))
        {
            String urlFormat = WXC.s_apiUrl + "/sns/oauth2/access_token?appid=%s&secret=%s&code=%s&grant_type=authorization_code";
            _url = String.format(urlFormat, "YOUR_WECHAT_APP_ID", secret, code);
        }
        else
        {
            FLog.w("param to create token is empty");
        }
    }
    
    /**
     * Same pattern for TASK_ACTION_REFRESH_TOKEN: clear _url, check the action and the refresh
     * token, then build the refresh_token query.
     */
    public void setParamForRefreshToken(String refreshToken)
    {
        _url = null;
        if (_taskAction != TASK_ACTION_REFRESH_TOKEN)
        {
            FLog.w("invalid task action(" + _taskAction + ")");
            return;
        }
        
        if (TextUtils.isEmpty(refreshToken))
        {
            FLog.w("token param is empty");
            return;
        }
        
        switch (_taskAction)
        {
            case TASK_ACTION_REFRESH_TOKEN:
            {
                String urlFormat = WXC.s_apiUrl + "/sns/oauth2/refresh_token?appid=%s&grant_type=refresh_token&refresh_token=%s";
                _url = String.format(urlFormat, "YOUR_WECHAT_APP_ID", refreshToken);
                break;
            }
        }
    }
    
    /**
     * Shared by TASK_ACTION_GET_USER_INFO and TASK_ACTION_VERIFY_TOKEN. Both need a non-empty
     * access token and open id from the token and differ only in the path, /sns/userinfo or
     * /sns/auth. An empty value breaks out of the switch with _url still null.
     */
    public void setParam(WXOauth2Token token)
    {
        _url = null;
        if (_taskAction != TASK_ACTION_GET_USER_INFO && _taskAction != TASK_ACTION_VERIFY_TOKEN)
        {
            FLog.w("invalid task action(" + _taskAction + ")");
            return;
        }
        else
        {
            if (token == null)
            {
                FLog.w("token param is empty");
                return;
            }
        }
        
        switch (_taskAction)
        {
            case TASK_ACTION_GET_USER_INFO:
            {
                String accessToken = token.getAccessToken();
                String openId = token.getOpenId();
                
                if (TextUtils.isEmpty(accessToken))
                {
                    FLog.w("access token is empty");
                    break;
                }
                
                if (TextUtils.isEmpty(openId))
                {
                    FLog.w("open id is empty");
                    break;
                }
                
                String urlFormat = WXC.s_apiUrl + "/sns/userinfo?access_token=%s&openid=%s";
                _url = String.format(urlFormat, accessToken, openId);
                break;
            }
            case TASK_ACTION_VERIFY_TOKEN:
            {
                String accessToken = token.getAccessToken();
                String openId = token.getOpenId();
                
                if (TextUtils.isEmpty(accessToken))
                {
                    FLog.w("access token is empty");
                    break;
                }
                
                if (TextUtils.isEmpty(openId))
                {
                    FLog.w("open id is empty");
                    break;
                }
                
                String urlFormat = WXC.s_apiUrl + "/sns/auth?access_token=%s&openid=%s";
                _url = String.format(urlFormat, accessToken, openId);
                break;
            }
        }
    }
    
    @Override
    protected Void doInBackground(Void... params)
    {
        // Marking the failure here makes the request block below skip, because _resultCode is no
        // longer RESULT_NOT_YET.
        if (_url == null)
        {
            _resultCode = RESULT_FAIL_INVALID_URL;
        }
        
        if (_resultCode == RESULT_NOT_YET)
        {
            SyWebServiceRequester requester = new SyWebServiceRequester(_url);
            
            // request returns false when the connection fails, and only a timeout is reported
            // separately; a request that completes without SUCCESS is also reported as a
            // connection failure.
            if (!requester.request(this))
            {
                if (requester.getResultCode() == SyWebServiceRequester.RESULT_CODE.CONNECTION_TIMEOUT)
                    _resultCode = RESULT_FAIL_URL_CONNECTION_TIMEOUT;
                else
                    _resultCode = RESULT_FAIL_URL_CONNECTION;
            }
            else
            {
                if (requester.getResultCode() != SyWebServiceRequester.RESULT_CODE.SUCCESS)
                {
                    _resultCode = RESULT_FAIL_URL_CONNECTION;
                }
                else
                {
                    String resString = requester.getResponseString();
                    
                    // An empty body is rejected before parsing, so parsing always receives text.
                    if (TextUtils.isEmpty(resString))
                    {
                        _resultCode = RESULT_FAIL_RESPONSE_EMTPY;
                    }
                    else
                    {
                        parsing(resString);
                    }
                }
            }
        }
        
        return null;
    }
    
    @Override
    protected void onPostExecute(Void result)
    {
        // A cancelled task never calls the listener, so callers that cancel get no callback.
        if (!isCancelled())
        {
            if (_listener != null)
                _listener.OnFinishTask(this);
        }
    }
    
    /**
     * errorCode starts at -1, meaning nothing usable was found; 0 means success and any other
     * value is the server errcode. JSON exceptions are swallowed, so a malformed body keeps -1 and
     * ends as RESULT_FAIL_PARSING.
     */
    private void parsing(String resString)
    {
        int errorCode = -1;
        
        _resErrorMsg = null;
        
        switch (_taskAction)
        {
            case TASK_ACTION_CREATE_TOKEN:
            case TASK_ACTION_REFRESH_TOKEN:
            {
                // Success depends only on parseAccessToken returning a token; otherwise the same
                // body is read again for errcode and errmsg.
                _resultToken = WXOauth2Token.parseAccessToken(resString);
                
                if (_resultToken == null)
                {
                    // error check
                    try
                    {
                        JSONObject jsonObject = new JSONObject(resString);
                        
                        String key = "errcode";
                        if (jsonObject.has(key))
                            errorCode = jsonObject.getInt(key);
                        
                        key = "errmsg";
                        if (jsonObject.has(key))
                            _resErrorMsg = jsonObject.optString(key);
                    }
                    catch (Exception e)
                    {
                    }
                }
                else
                    errorCode = 0;
                
                break;
            }
            case TASK_ACTION_GET_USER_INFO:
            {
                try
                {
                    _userNickName = null;
                    JSONObject jsonObject = new JSONObject(resString);
                    
                    String key = "nickname";
                    // A nickname alone counts as success; the break leaves the switch with
                    // errorCode 0 and skips the errcode lookup.
                    if (jsonObject.has(key))
                    {
                        _userNickName = jsonObject.getString(key);
                        errorCode = 0;
                        break;
                    }
                    
                    key = "errcode";
                    if (jsonObject.has(key))
                        errorCode = jsonObject.getInt(key);
                    
                    key = "errmsg";
                    if (jsonObject.has(key))
                        _resErrorMsg = jsonObject.optString(key);
                    
                }
                catch (Exception e)
                {
                }
                
                break;
            }
            case TASK_ACTION_VERIFY_TOKEN:
            {
                try
                {
                    // Verification succeeds only when the reply holds errcode 0; a reply without
                    // errcode keeps -1 and becomes RESULT_FAIL_PARSING.
                    JSONObject jsonObject = new JSONObject(resString);
                    
                    String key = "errcode";
                    if (jsonObject.has(key))
                        errorCode = jsonObject.getInt(key);
                    
                    key = "errmsg";
                    if (jsonObject.has(key))
                        _resErrorMsg = jsonObject.optString(key);
                }
                catch (Exception e)
                {
                }
                
                break;
            }
        }
        
        if (errorCode == 0)
        {
            _resultCode = RESULT_SUCCESS;
        }
        else if (errorCode == -1)
        {
            _resultCode = RESULT_FAIL_PARSING;
        }
        else
        {
            // For example errcode 300 becomes -300, while 40 or 100000 becomes
            // RESULT_FAIL_WS_UNKNOWN.
            if (errorCode >= WS_ERR_MIN && errorCode <= WS_ERR_MAX)
                _resultCode = errorCode * -1;
            else
                _resultCode = RESULT_FAIL_WS_UNKNOWN;
        }
    }
}
