/*
 * Runs one blocking HTTP GET or POST and keeps its status code, body text and an outcome enum on
 * the instance until the next call. A constructor stores the URL, method, parameters and charsets,
 * and the setters add HTTPS, headers, cache and timeout options. request() puts parameters in the
 * query string for GET or in the body for POST, opens the connection, reads the body through
 * streamToString and filteringResponseString, then sets the outcome. didFinishRequest always ends
 * the call by disconnecting. An optional AsyncTask is checked for cancellation before streaming,
 * after writing the body and at the end.
 */
package kr.pe.syyeop.android.util;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.util.Pair;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import kr.pe.syyeop.android.util.core.SyLog;
import kr.pe.syyeop.android.util.core.SySimpleUtil;

/**
 * Each instance holds one request's settings plus the outcome of its latest request() call, which
 * the getters read back.
 */
public class SyWebServiceRequester
{
	/**
	 * HttpURLConnection takes these in milliseconds, so both timeouts are 15 seconds.
	 */
	private static final int DEF_CONNECTION_TIMEOUT = 15000;
	private static final int DEF_READ_TIMEOUT = 15000;
    private static final String DEF_HTTP_METHOD = "GET";
    private static final String DEF_CHAR_SET = "UTF-8";
    public static final String CHAR_SET_EUCKR = "EUC-KR";
    public static final String CHAR_SET_UTF8 = DEF_CHAR_SET;
    /**
     * HTTP method
     */
    public enum HTTP_METHOD
    {
        GET,
        POST
    }
	/**
	 * HTTP 요청 결과 상태 코드
	 *
     */
    public enum RESULT_CODE
    {
    	/** 아직 HTTP 요청을 하지 않았습니다. */
    	NOT_YET,
    	/** HTTP 요청 성공 */
    	SUCCESS,
    	/** 알 수 없음 */
    	UNKNOWN_FAIL,
    	/** AsyncTask의 cancel()이 호출되었습니다. */
    	STOP,
    	/** URL 연결 실패입니다. */
    	INVALID_CONNECTION,
    	/** URL Parameters가 잘못되었습니다. */
    	INVALID_URL_PARAMS,
    	/** URL Parameters를 writing하던 중 exception이 발생하였습니다. */
    	URL_PARAMS_FAIL,
    	/** 연결 요청 시간 초과 */
    	CONNECTION_TIMEOUT,
    	/** 연결 실패 */
    	CONNECTION_FAIL,
    }
    
    /**
     * Url encoded parameters를 만들기 위한 내부 class
     */
    public static class UrlEncodedParam
    {
        /**
         * Used only by URLEncoder on values; it is separate from the requester's
         * _urlParamsCharSet, which converts the finished string to bytes.
         */
        private String _charSet = DEF_CHAR_SET;
        private List<Pair<String, String>> _list = new ArrayList<Pair<String, String>>();
        /**
         * Empty until doUrlEncoding runs, then holds that call's result.
         */
        private String _encodedString = "";
        
        public UrlEncodedParam()
        {
        }
        
        public UrlEncodedParam(String charSet)
        {
            _charSet = charSet;
        }
        
        public String getEncodedString()
        {
        	return _encodedString;
        }
        
        /**
         * Nulls become empty strings, so doUrlEncoding never passes null to URLEncoder.
         */
        public void add(String key, String value)
        {
            if (key == null) key = "";
            if (value == null) value = "";
            _list.add(new Pair<String, String>(key, value));
        }
        
        public void add(String key, boolean value)
        {
            add(key, String.valueOf(value));
        }
        
        public void add(String key, int value)
        {
            add(key, String.valueOf(value));
        }
        
        public void add(String key, long value)
        {
            add(key, String.valueOf(value));
        }
        
        public void add(String key, float value)
        {
            add(key, String.valueOf(value));
        }
        
        public void add(String key, double value)
        {
            add(key, String.valueOf(value));
        }
        
        /**
         * Values are percent-encoded in _charSet, while keys are appended as given. Example:
         * add("q","a b") then add("n",3) gives "q=a+b&n=3".
         */
        public String doUrlEncoding()
        throws UnsupportedEncodingException
        {
            StringBuilder sb = new StringBuilder();
            if (_list.size() > 0)
            {
                Pair<String, String> currPair = _list.get(0);
                sb.append(currPair.first).append("=");
                sb.append(URLEncoder.encode(currPair.second, _charSet));
            }
            // Starts at index 1 because the first pair was written above without a leading '&'.
            for (int i = 1; i < _list.size(); i++)
            {
            	sb.append("&");
            	Pair<String, String> currPair = _list.get(i);
                sb.append(currPair.first).append("=");
                sb.append(URLEncoder.encode(currPair.second, _charSet));
            }
            _encodedString = sb.toString();
            return _encodedString;
        }
    }
    
    /**
     * Static, so initLogTag changes the tag for every instance.
     */
    private static String s_LogTag = "SyWeb";
    private boolean _isHttps = false;
    private String _reqUrl = "";
    private HTTP_METHOD _httpMethod = HTTP_METHOD.GET;
    /**
     * When set, this takes precedence over _urlParams in both request() and writeParam.
     */
    private UrlEncodedParam _urlEncodedParams = null;
    private String _urlParams = "";
    /**
     * Charset for turning the POST body string into bytes.
     */
    private String _urlParamsCharSet = DEF_CHAR_SET;
    private String _urlResponseCharSet = DEF_CHAR_SET;
    private int _connectTimeout = DEF_CONNECTION_TIMEOUT;
    private int _readTimeout = DEF_READ_TIMEOUT;
    private boolean _useCache = false;
    /**
     * Polled through isCancelled only, and cleared by didFinishRequest after each request.
     */
    private AsyncTask<?, ?, ?> _task;
    /**
     * Created lazily, so null means no custom headers.
     */
    private List<Pair<String, String>> _httpHeaderList;
    
    /**
     * Stays -1 until a status is read from the server.
     */
    private int _resCode = -1;
    private String _resString = null;
    private RESULT_CODE _resultCode = RESULT_CODE.NOT_YET;
    
    public static void initLogTag(String tagName)
    {
    	s_LogTag = tagName;
    }
    
	public static String streamToString(InputStream is)
	throws IOException
	{
		return streamToString(is, DEF_CHAR_SET);
	}
	
	public static String streamToString(InputStream is, String charSet)
	throws IOException
	{
		StringBuilder sb = new StringBuilder();
		charSet = (charSet == null) ? DEF_CHAR_SET : charSet;
		// Read in blocks, so line terminators are kept as sent. A null charSet falls back to UTF-8.
		BufferedReader rd = new BufferedReader(new InputStreamReader(is, charSet));
		char[] buf = new char[4096];
		int len;
		while ((len = rd.read(buf)) != -1)
		{
			sb.append(buf, 0, len);
		}
		return sb.toString();
	}
	
	/**
	 * 생성자
	 * @param reqUrl
	 * @param urlParams
	 */
	public SyWebServiceRequester(String reqUrl,
			HTTP_METHOD httpMethod,
	        String urlParams,
	        String urlParamsCharSet,
	        String resCharSet)
	{
		_reqUrl = reqUrl;
		_httpMethod = httpMethod;
		_urlParams = urlParams;
		// When SySimpleUtil.isEmpty reports a charset as empty, UTF-8 is used instead.
		_urlParamsCharSet = SySimpleUtil.isEmpty(urlParamsCharSet) ? DEF_CHAR_SET : urlParamsCharSet;
		_urlResponseCharSet = SySimpleUtil.isEmpty(resCharSet) ? DEF_CHAR_SET : resCharSet;
	}
	
    /**
     * 생성자
     * @param reqUrl
     * @param urlParams
     */
    public SyWebServiceRequester(String reqUrl,
    		HTTP_METHOD httpMethod,
            UrlEncodedParam urlParams, 
            String urlParamsCharSet,
            String resCharSet)
    {
    	_reqUrl = reqUrl;
    	_httpMethod = httpMethod;
    	_urlEncodedParams = urlParams;
    	_urlParamsCharSet = SySimpleUtil.isEmpty(urlParamsCharSet) ? DEF_CHAR_SET : urlParamsCharSet;
        _urlResponseCharSet = SySimpleUtil.isEmpty(resCharSet) ? DEF_CHAR_SET : resCharSet;
    }
    
    public SyWebServiceRequester(String reqUrl)
    {
    	// Plain GET with no parameters.
    	this(reqUrl, HTTP_METHOD.GET, "", DEF_CHAR_SET, DEF_CHAR_SET);
    }
    
    public SyWebServiceRequester(String reqUrl, String urlParams)
    {
    	// The two- and three-argument constructors send a POST.
    	this(reqUrl, HTTP_METHOD.POST, urlParams, DEF_CHAR_SET, DEF_CHAR_SET);
    }
    
    public SyWebServiceRequester(String reqUrl, UrlEncodedParam urlParams)
    {
    	this(reqUrl, HTTP_METHOD.POST, urlParams, DEF_CHAR_SET, DEF_CHAR_SET);
    }
    
    public SyWebServiceRequester(String reqUrl, String urlParams, String responseCharSet)
    {
    	this(reqUrl, HTTP_METHOD.POST, urlParams, DEF_CHAR_SET, responseCharSet);
    }
    
    public SyWebServiceRequester(String reqUrl, UrlEncodedParam urlParams, String responseCharSet)
    {
    	this(reqUrl, HTTP_METHOD.POST, urlParams, DEF_CHAR_SET, responseCharSet);
    }
    
    /**
     * 결과 코드를 얻습니다.
     * @return
     */
    public int getResponseCode()
    {
    	return _resCode;
    }
    
    /**
     * 결과 문자열을 얻습니다.
     * @return
     */
    public String getResponseString()
    {
    	return _resString;
    }
    
    /**
     * 요청 결과를 얻습니다.
     * @return
     */
    public RESULT_CODE getResultCode()
    {
    	return _resultCode;
    }
    
    public String getResultCodeString()
    {
    	return SyWebServiceRequester.getRsultCodeString(_resultCode);
    }
    
    /**
     * 캐시 여부를 얻습니다.
     * @return
     */
    public boolean isUseCache()
    {
    	return _useCache;
    }
    
    /**
     * HTTP request를 HTTPS로 요청할 수 있도록 설정합니다.
     */
    public void setHttpsRequest()
    {
    	_isHttps = true;
    }
    
    /**
     * HTTP response의 문자 집합(charset)을 변경할 수 있도록 설정합니다.
     * @param resCharSet
     */
    public void setResponseCharSet(String resCharSet)
    {
    	// Not normalized here; a null reaches streamToString, which falls back to UTF-8.
    	_urlResponseCharSet = resCharSet;
    }
    
    /**
     * HTTP 사용자 헤더를 설정합니다.
     * @param key
     * @param value
     */
    public void setHttpHeader(String key, String value)
    {
    	// Headers are appended in call order and applied in that order by setupHttpHeaders.
    	if (_httpHeaderList == null)
    	{
    		_httpHeaderList = new ArrayList<Pair<String,String>>();
    	}
    	Pair<String, String> currPair = new Pair<String, String>(key, value);
    	_httpHeaderList.add(currPair);
    }
    
    /**
	 * HTTP connection timeout을 설정합니다.
	 * @param timeout
     */
	public void setConnectionTimeout(int timeout)
	{
		_connectTimeout = timeout;
	}
    
    /**
	 * 캐시 여부를 설정합니다.
	 * @param useCache
     */
	public void setUseCache(boolean useCache)
	{
		_useCache = useCache;
	}
	
	/**
	 * HTTP request를 실행합니다.
	 * @param task
	 * @return
	 */
	public boolean request(AsyncTask<?, ?, ?> task)
	{
		// The task is kept only for this request, because didFinishRequest clears it.
		_task = task;
		return request();
	}
	
	/**
	 * Builds an X509TrustManager that defers server checks to the platform's default trust
	 * managers and then checks each certificate's dates. It installs that manager as the default
	 * for HTTPS connections.
	 */
	private void trustAllHosts() throws NoSuchAlgorithmException, KeyManagementException {
		// Create a trust manager that validates certificate chains with the platform defaults
		TrustManager[] trustAllCerts = new TrustManager[] {new X509TrustManager() {
			public java.security.cert.X509Certificate[] getAcceptedIssuers() {
				return new java.security.cert.X509Certificate[] {};
			}

			public void checkClientTrusted(X509Certificate[] chain,
					String authType) throws CertificateException {
			}

			public void checkServerTrusted(X509Certificate[] chain,
					String authType) throws CertificateException {
				try {
					// Initializing with a null KeyStore makes the factory use the platform's
					// default trust store.
					TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
					tmf.init((KeyStore) null);
					// Each default X509 trust manager must accept the chain; the first
					// CertificateException aborts the handshake.
					for (TrustManager tm : tmf.getTrustManagers()) {
						if (tm instanceof X509TrustManager) {
							((X509TrustManager) tm).checkServerTrusted(chain, authType);
						}
					}
				} catch (NoSuchAlgorithmException e) {
					throw new CertificateException(e);
				} catch (KeyStoreException e) {
					throw new CertificateException(e);
				}
				// After the chain is accepted, each certificate is checked against the current
				// time, and checkValidity throws if one is expired or not yet valid.
				Date currDate = new Date();
				for(X509Certificate currCert : chain)
				{
					currCert.checkValidity(currDate);
				}
			}
		}};

		// Install the trust manager
		try {
			SSLContext sc = SSLContext.getInstance("TLS");
			sc.init(null, trustAllCerts, new java.security.SecureRandom());
			// This sets the process-wide default, so it affects every HttpsURLConnection created
			// afterwards, and it is reinstalled on each HTTPS request.
			HttpsURLConnection.setDefaultSSLSocketFactory(sc
					.getSocketFactory());
		} catch (Exception e) {
			// A failure here is only printed, so the connection continues with whatever default
			// factory was already installed.
			e.printStackTrace();
		}

	}
	
	/**
	 * HTTP URL connection의 헤더 정보를 다시 설정합니다.
	 * @param urlConnection
	 * @throws UnsupportedEncodingException 
	 */
	private void setupHttpHeaders(URLConnection urlConnection) 
	throws UnsupportedEncodingException
	{
		// Iterates without a null check; request() calls it only when the header list is
		// non-empty.
		for(Pair<String, String> currPair : _httpHeaderList)
    	{
    		SyLog.d(s_LogTag, "http header : key(" 
    								+ currPair.first 
    								+ "), value(" 
    								+ currPair.second + ")");
    		// setRequestProperty replaces an earlier value for the same key, so when a key
    		// repeats, the last pair added wins.
    		urlConnection.setRequestProperty(currPair.first, currPair.second);
    	}
	}
	
	private boolean writeParam(URLConnection urlConnection)
	{
		// Starts true when there is nothing to send, so a POST without parameters still goes on to
		// read the response.
		boolean hasFinishedWriting = SySimpleUtil.isEmpty(_urlParams) && _urlEncodedParams == null;
		if (SySimpleUtil.isEmpty(_urlParams) == false ||
			_urlEncodedParams != null)
		{
			String tParamString = _urlParams;
			// url encoded parameters가 설정된 경우
			// 추가로 encoding을 하여 준다.
			if (_urlEncodedParams != null)
			{
				try
				{
					tParamString = _urlEncodedParams.doUrlEncoding();
				} catch (UnsupportedEncodingException e)
				{
					// Null makes the isEmpty check below true, so nothing is written and false
					// comes back, which request() turns into URL_PARAMS_FAIL.
					tParamString = null;
					e.printStackTrace();
				}
			}
			if (SySimpleUtil.isEmpty(tParamString) == false)
			{
				SyLog.d(s_LogTag, "url params : " + tParamString);
				OutputStream os = null;
				try
				{
					os = urlConnection.getOutputStream();
					os.write(tParamString.getBytes(_urlParamsCharSet));
					os.flush();
					// Set only after both write and flush succeed; an IOException leaves it false.
					hasFinishedWriting = true;
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
				finally
				{
					if (os != null)
					{
						try
						{
							os.close();
						} catch (IOException e)
						{
							e.printStackTrace();
						}
					}
				}
			}
		}
		return hasFinishedWriting;
	}
	
	/**
	 * 요청이 종료되었으므로 모든 자원을 반납(정리)합니다.
	 * @return
	 */
	private boolean didFinishRequest(HttpURLConnection con)
	{
		// Clearing the task keeps a later request() without a task from seeing an old
		// cancellation.
		_task = null;
		if (con != null)
		{
			con.disconnect();
		}
		SyLog.d(s_LogTag, "response code:" + _resCode);
		SyLog.d(s_LogTag, "response string:" + _resString);
		SyLog.d(s_LogTag, "result code:" + getResultCodeString());
		// request() returns this value, so true means the outcome was SUCCESS.
		return _resultCode == RESULT_CODE.SUCCESS ? true : false;
	}
	
	private String getHttpMethodString()
	{
		// Kept only if neither case below matches.
		String ret = DEF_HTTP_METHOD;
		
		switch (_httpMethod)
		{
		case GET:
			ret = "GET";
			break;
			
		case POST:
			ret = "POST";
			break;
		}
		
		return ret;
	}
	
	/**
	 * True only for POST; request() uses it to choose between a body (setDoOutput) and the query
	 * string.
	 */
	private boolean hasUrlConnectionDoInput()
	{
		boolean ret = false;
		
		switch (_httpMethod)
		{
		case POST:
			ret = true;
			break;
			
		default:
		}
		
		return ret;
	}
	
	@SuppressLint("ByteOrderMark")
	private String filteringResponseString(String original)
	{
		if (SySimpleUtil.isEmpty(original) == false)
		{
			// UTF-8 BOM 문자 필터링
			original = original.replaceAll("\\uFEFF", "");
		}
		
		return original;
	}
	
	/**
	 * HTTP request를 실행합니다.
	 * @return
	 */
	public boolean request()
	{
		// Each path below replaces this with a specific outcome before returning.
		_resultCode = RESULT_CODE.UNKNOWN_FAIL;
		// nothing of an earlier request carries over
		_resCode = -1;
		_resString = null;
		InputStream is = null;
		HttpURLConnection urlConnection = null;
		boolean hasDoInput = hasUrlConnectionDoInput();
		try
		{
			SyLog.i(s_LogTag, "reqUrl:" + _reqUrl);
			// GET carries its parameters in the query string.
			String reqUrl = _reqUrl;
			if (hasDoInput == false)
			{
				String params = (_urlEncodedParams != null) ? _urlEncodedParams.doUrlEncoding() : _urlParams;
				if (SySimpleUtil.isEmpty(params) == false)
				{
					reqUrl += (reqUrl.indexOf('?') < 0 ? "?" : "&") + params;
				}
			}
			if (_isHttps)
			{
				// Runs before opening the connection so the new default socket factory applies to
				// it.
				trustAllHosts();
				URL url = new URL(reqUrl);
				HttpsURLConnection httpsUrlCon = (HttpsURLConnection)url.openConnection();
				urlConnection = httpsUrlCon;
			}
			else
			{
				URL url = new URL(reqUrl);
				urlConnection = (HttpURLConnection)url.openConnection();
			}
			urlConnection.setConnectTimeout(_connectTimeout);
			urlConnection.setReadTimeout(_readTimeout);
			urlConnection.setRequestMethod(getHttpMethodString());
			// Output is enabled only for POST, since GET already carried its parameters in the
			// URL.
			urlConnection.setDoOutput(hasDoInput);
			urlConnection.setDoInput(true);
			urlConnection.setDefaultUseCaches(_useCache);
	        urlConnection.setUseCaches(_useCache);
	        if (SySimpleUtil.isEmpty(_httpHeaderList) == false)
	        {
	        	setupHttpHeaders(urlConnection);
	        }
		}
		catch (Exception e)
		{
			// Any setup failure, such as a malformed URL or an encoding error, leaves
			// urlConnection null, which becomes INVALID_CONNECTION below.
			e.printStackTrace();
			if (urlConnection != null)
			{
				urlConnection.disconnect();
			}
			urlConnection = null;
		}
		// First cancellation check, made before any data is sent.
		if (urlConnection == null || (_task != null && _task.isCancelled()))
		{
			_resultCode = urlConnection == null ? RESULT_CODE.INVALID_CONNECTION // urlConnection 객체가 생성되지 않았습니다.
					: RESULT_CODE.STOP; // task가 취소되었습니다.
			return didFinishRequest(urlConnection);
		}
		// Streams
		try
		{
			// GET 요청 외에는 urlParams를 write해야 합니다.
			if (hasDoInput == true)
			{
				// params 설정 중 에러가 발생했거나 사용자가 stop 하였을 때 빠져 나갑니다.
				boolean isWriteParam = writeParam(urlConnection);
				// A POST with no parameters has nothing to write and goes on to the response.
				if (isWriteParam == false || (_task != null && _task.isCancelled()))
				{
					_resultCode = isWriteParam == false ? RESULT_CODE.URL_PARAMS_FAIL
							: RESULT_CODE.STOP;
					return didFinishRequest(urlConnection);
				}
			}
			// An error status (4xx, 5xx) keeps its code and its body, if any, and ends as
			// CONNECTION_FAIL.
			_resCode = urlConnection.getResponseCode();
			boolean isErrorStatus = _resCode >= HttpURLConnection.HTTP_BAD_REQUEST;
			is = isErrorStatus ? urlConnection.getErrorStream() : new BufferedInputStream(urlConnection.getInputStream());
			if (is != null)
			{
				_resString = filteringResponseString(streamToString(is, _urlResponseCharSet));
			}
			// Statuses below 400, including 3xx, count as SUCCESS.
			_resultCode = isErrorStatus ? RESULT_CODE.CONNECTION_FAIL : RESULT_CODE.SUCCESS;
		}
		catch (SocketTimeoutException ste)
		{
			ste.printStackTrace();
			_resultCode = RESULT_CODE.CONNECTION_TIMEOUT;
		}
		catch (IOException ioe)
		{
			ioe.printStackTrace();
			_resultCode = RESULT_CODE.CONNECTION_FAIL;
		}
		finally
		{
			if (is != null)
			{
				try
				{
					is.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
		// Last cancellation check; it overrides any earlier outcome, SUCCESS included.
		if (_task != null && _task.isCancelled())
		{
			_resultCode = RESULT_CODE.STOP;
		}
		return didFinishRequest(urlConnection);
	}
	
	/**
	 * Maps each outcome to its constant name, and anything unmatched reports "UNKNOWN_FAIL".
	 */
	public static String getRsultCodeString(RESULT_CODE code)
	{
		String ret;
		switch (code)
		{
		case NOT_YET:
			ret = "NOT_YET";
			break;
			
		case STOP:
			ret = "STOP";
			break;
			
		case SUCCESS:
			ret = "SUCCESS";
			break;
			
		case INVALID_CONNECTION:
			ret = "INVALID_CONNECTION";
			break;
			
		case INVALID_URL_PARAMS:
			ret = "INVALID_URL_PARAMS";
			break;
			
		case URL_PARAMS_FAIL:
			ret = "URL_PARAMS_FAIL";
			break;
			
		case CONNECTION_TIMEOUT:
			ret = "CONNECTION_TIMEOUT";
			break;
			
		case CONNECTION_FAIL:
			ret = "CONNECTION_FAIL";
			break;
			
		case UNKNOWN_FAIL:
		default:
			ret = "UNKNOWN_FAIL";
		}
		return ret;
	}
}
