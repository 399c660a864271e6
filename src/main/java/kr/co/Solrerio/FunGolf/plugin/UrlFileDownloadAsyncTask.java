/*
 * Downloads one URL into a file in a given directory as a background task and reports progress and
 * the final file path to a TaskListener. doInBackground checks the parameters, trims trailing
 * separators from the directory, creates it, deletes or keeps an existing file, streams the HTTP
 * body to disk in 100 KB chunks and returns a private RC_ code. onPostExecute turns that code into
 * the file path or null before calling onFinishTask, and onCancelled removes a written file.
 */
package kr.co.Solrerio.FunGolf.plugin;

import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import kr.co.Solrerio.FunGolf.plugin.util.FLog;
import kr.pe.syyeop.android.util.core.SyAsyncTask;
import kr.pe.syyeop.android.util.core.SySimpleUtil;

public class UrlFileDownloadAsyncTask extends SyAsyncTask<Void, Integer, Integer> {
    
    /**
     * Only RC_SUCCESS matters outside this class, because any other code becomes a null path in
     * onPostExecute; toStringWithResult maps the codes to names for the log.
     */
    private static final int RC_SUCCESS = 0xFF00;
    private static final int RC_FAIL_UNKNOWN = 0xFF01;
    private static final int RC_FAIL_STOP = 0xFF02;
    private static final int RC_FAIL_EXIST_DEST_FILE = 0xFF03;
    private static final int RC_FAIL_INVALID_PARAM = 0xFF04;
    private static final int RC_FAIL_CONNECTION = 0xFF05;
    
    /**
     * contentsSize is the server's content length and readSize the bytes read so far; destFilePath
     * is null on failure.
     */
    public interface TaskListener {
        void onProgressUpdate(int contentsSize, int readSize);
        void onFinishTask(UrlFileDownloadAsyncTask downloadAsyncTask, String destFilePath);
    }
    
    private TaskListener _olTaskListener;
    
    /**
     * When true, an existing destination file ends the task with RC_FAIL_EXIST_DEST_FILE instead
     * of being deleted and replaced.
     */
    private boolean _isCancelWhenExistDestFile = false;
    private String _srcUrl;
    private String _destFileFullName;
    private String _destFileDir;
    private String _destFilePath;
    
    public static String toStringWithResult(int resultCode) {
        String negoResultString = "unknown";
        
        switch (resultCode) {
            case RC_SUCCESS: negoResultString = "RC_SUCCESS"; break;
            case RC_FAIL_UNKNOWN: negoResultString = "RC_FAIL_UNKNOWN"; break;
            case RC_FAIL_EXIST_DEST_FILE: negoResultString = "RC_FAIL_EXIST_DEST_FILE"; break;
            case RC_FAIL_STOP: negoResultString = "RC_FAIL_STOP"; break;
            case RC_FAIL_INVALID_PARAM: negoResultString = "RC_FAIL_INVALID_PARAM"; break;
            case RC_FAIL_CONNECTION: negoResultString = "RC_FAIL_CONNECTION"; break;
        }
        
        return negoResultString;
    }
    
    public UrlFileDownloadAsyncTask(String srcUrl, String destFileDir, String destFileFullName,
            TaskListener taskListener) {
        _srcUrl = srcUrl;
        _destFileDir = destFileDir;
        _destFileFullName = destFileFullName;
        _olTaskListener = taskListener;
    }
    
    /**
     * Takes effect only while the task is still PENDING, so the flag cannot change once the
     * download has begun.
     */
    public void setCancelWhenExistDestFile(boolean isCancelWhenExistDestFile) {
        if (getStatus() == AsyncTask.Status.PENDING) {
            _isCancelWhenExistDestFile = isCancelWhenExistDestFile;
        }
    }
    
    @Override
    protected Integer doInBackground(Void... params) {
        if (SySimpleUtil.isEmpty(_srcUrl) ||
                SySimpleUtil.isEmpty(_destFileDir) || SySimpleUtil.isEmpty(_destFileFullName)) {
            return RC_FAIL_INVALID_PARAM;
        }
        
        // get valid dir path
        int pathEndPos = _destFileDir.length() - 1;
        // Walks back from the last character past every '/' or '\'. For "/sdcard/dl//" it stops at
        // 'l', index 9, so the directory becomes "/sdcard/dl" and the file path
        // "/sdcard/dl/app.apk". A directory made only of separators, such as "/", leaves the index
        // at -1 and is rejected.
        for ( ; pathEndPos >= 0; pathEndPos--) {
            char ch = _destFileDir.charAt(pathEndPos);
            if (ch != '/' && ch != '\\') {
                break;
            }
        }
        if (pathEndPos < 0) {
            return RC_FAIL_INVALID_PARAM;
        }
        
        _destFileDir = _destFileDir.substring(0, pathEndPos + 1);
        
        // create parent path
        File parentFile = new File(_destFileDir);
        // If creation fails, opening the output stream later throws and the task ends with
        // RC_FAIL_UNKNOWN.
        if (!parentFile.exists()) {
            parentFile.mkdirs();
        }
        
        // define dest file
        _destFilePath = _destFileDir + "/" + _destFileFullName;
        FLog.d("destFilePath:" + _destFilePath);
        File destFile = new File(_destFilePath);
        
        // check dest file do exist
        if (destFile.exists()) {
            if (_isCancelWhenExistDestFile) {
                return RC_FAIL_EXIST_DEST_FILE;
            } else {
                //noinspection ResultOfMethodCallIgnored
                destFile.delete();
            }
        }
        
        // download
        InputStream urlInputStream = null;
        OutputStream urlOutputStream = null;
        HttpURLConnection httpConn = null;
        
        try {
            FLog.d("FunGolf", "req url:" + _srcUrl);
            URL url = new URL(_srcUrl);
            httpConn = (HttpURLConnection) url.openConnection();
            httpConn.connect();
            
            // check response code
            if (httpConn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                // Any status other than 200 ends the task with RC_FAIL_CONNECTION before the
                // output file is opened, so no file is written.
                FLog.e("Server returned HTTP " + httpConn.getResponseCode()
                        + " " + httpConn.getResponseMessage());
                return RC_FAIL_CONNECTION;
            }
            
            // get content length
            int contentLength = httpConn.getContentLength();
            
            // read file
            urlInputStream = httpConn.getInputStream();
            urlOutputStream = new FileOutputStream(_destFilePath);
            
            byte[] writBuffer = new byte[1024 * 100];
            int size;
            int totalDownloadedSize = 0;
            
            while ((size = urlInputStream.read(writBuffer)) != -1) {
                // Cancellation is checked once per chunk; returning RC_FAIL_STOP skips the delete
                // at the end of the method, so the partly written file is left for onCancelled to
                // remove.
                if (isCancelled()) {
                    // close input stream
                    urlInputStream.close();
                    return RC_FAIL_STOP;
                }
                
                totalDownloadedSize += size;
                
                // make download progress info
                if (contentLength > 0) {
                    publishProgress(contentLength, totalDownloadedSize);
                    Thread.sleep(10);
                }
                
                // write downloading data to file
                urlOutputStream.write(writBuffer, 0, size);
            }
            
            // print filedownload info!!!
            FLog.w("download file : " + _destFilePath);
            // -1: the server sent no length (chunked), so the whole body has been read at the end of the stream
            if (contentLength == -1 || totalDownloadedSize == contentLength) {
                return RC_SUCCESS;
            }
            
            // Reached when the stream ended early, for example 800000 of 1000000 bytes; execution
            // falls through to the delete and RC_FAIL_UNKNOWN, the same end as any exception.
            FLog.w("download file write fail(" + totalDownloadedSize + "/" + contentLength + ")");
            
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // close streams
            try {
                if (urlOutputStream != null) {
                    urlOutputStream.close();
                }
                if (urlInputStream != null) {
                    urlInputStream.close();
                }
            } catch (IOException ignore) {
            }
            
            if (httpConn != null) {
                httpConn.disconnect();
            }
        }
        
        // a partial file would pass for a finished one with setCancelWhenExistDestFile
        //noinspection ResultOfMethodCallIgnored
        destFile.delete();
        return RC_FAIL_UNKNOWN;
    }
    
    @Override
    protected void onProgressUpdate(Integer... values) {
        // Values come from publishProgress(contentLength, totalDownloadedSize), so exactly two
        // entries are expected and anything else is dropped.
        if (values != null && values.length == 2 && _olTaskListener != null) {
            _olTaskListener.onProgressUpdate(values[0], values[1]);
        }
    }
    
    @Override
    protected void onPostExecute(Integer resultCode) {
        // A cancelled task reports nothing to the listener and only runs the file cleanup.
        if (isCancelled()) {
            onCancelled();
        } else {
            if (resultCode != RC_SUCCESS) {
                FLog.d(toStringWithResult(resultCode));
                // Clearing the path is how failure is signalled, since the listener receives a
                // path but no result code.
                _destFilePath = null;
            }
            
            if (_olTaskListener != null) {
                _olTaskListener.onFinishTask(this, _destFilePath);
            }
        }
    }
    
    @Override
    protected void onCancelled() {
        // The path is set only once doInBackground reaches the destination step, so a parameter
        // failure leaves nothing to delete.
        if (!SySimpleUtil.isEmpty(_destFilePath)) {
            File destFile = new File(_destFilePath);
            if (destFile.exists()) {
                //noinspection ResultOfMethodCallIgnored
                destFile.delete();
            }
        }
    }
}
