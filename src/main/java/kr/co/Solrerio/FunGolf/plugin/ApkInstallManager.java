/*
 * Drives one APK download at a time and then hands the file to the system installer.
 * startApkDownload moves the status from IDLE to DOWNLOADING_APK and starts a
 * UrlFileDownloadAsyncTask. That task's callbacks arrive in _olDownloadApkListener, which converts
 * byte counts to a percentage, records the finished file path and result, and forwards both to the
 * optional ApkDownloadListener. Status, result, progress and path are shared fields read by the
 * getters and getCurrentDescription. After a download ends the status stays FINISH_DOWNLOAD_APK,
 * so stop() must run before another download can start, and startApkInstall works from the path
 * left by the last finished download.
 */
package kr.co.Solrerio.FunGolf.plugin;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

import kr.co.Solrerio.FunGolf.plugin.util.FLog;

public class ApkInstallManager {
    
    /**
     * Lifecycle states kept in _status; FINISH_DOWNLOAD_APK is reached on both success and
     * failure, and only _resultCode tells them apart.
     */
    public interface STATUS {
        int IDLE = 0;
        int DOWNLOADING_APK = 1;
        int FINISH_DOWNLOAD_APK = 2;
    }
    
    public interface RESULT {
        int NONE = 0;
        int SUCCESS_APK_DOWNLOAD = 1;
        int FAIL_APK_DOWNLOAD = 2;
        int FAIL_INVALID_APK_FILE = 3;
    }
    
    /**
     * Receives progress as a percentage from 0 to 100 and then, once per download, the final
     * result code with the file path, which is null when the download failed.
     */
    public interface ApkDownloadListener {
        void onProgressUpdate(float progress);
        void didFinishDownload(ApkInstallManager apkInstallManager,
                int result, String downloadFilePath);
    }
    
    private UrlFileDownloadAsyncTask _fileDownloadTask;
    private ApkDownloadListener _apkDownloadListener;
    
    private int _status = STATUS.IDLE;
    private int _resultCode = RESULT.NONE;
    private String _downloadFilePath;
    private float _downloadProgress;
    
    public float getFileDownlaodProgress() {
        return _downloadProgress;
    }
    
    public int getFileDownlaodStatus() {
        return _status;
    }
    
    public int getFileDownloadResult() {
        return _resultCode;
    }
    
    /**
     * Builds a multi-line text for logging; progress appears only while downloading, and
     * unrecognised codes print as unknown(n).
     */
    public String getCurrentDescription() {
        StringBuilder sb = new StringBuilder();
        
        String negoDescription;
        switch (_status) {
            case STATUS.IDLE: negoDescription = "IDLE"; break;
            case STATUS.DOWNLOADING_APK: negoDescription = "DOWNLOADING_APK"; break;
            case STATUS.FINISH_DOWNLOAD_APK: negoDescription = "FINISH_DOWNLOAD_APK"; break;
            default: negoDescription = "unknown(" + _status + ")"; break;
        }
        
        sb.append("status:").append(negoDescription);
        if (_status == STATUS.DOWNLOADING_APK) {
            sb.append("\nprogress:").append(_downloadProgress);
        }
        
        String resultDescription;
        switch (_resultCode) {
            case RESULT.NONE: resultDescription = "None"; break;
            case RESULT.SUCCESS_APK_DOWNLOAD: resultDescription = "success apk download"; break;
            case RESULT.FAIL_APK_DOWNLOAD: resultDescription = "fail apk download"; break;
            case RESULT.FAIL_INVALID_APK_FILE: resultDescription = "invalid apk file"; break;
            default: resultDescription = "unknown(" + _resultCode + ")"; break;
        }
        sb.append("\nresult:").append(resultDescription);
        
        return sb.toString();
    }
    
    /**
     * Ignored unless the status is IDLE, so a running or finished download must be cleared with
     * stop() first. Result and progress are reset before the task is created so the getters never
     * show the previous download's values.
     */
    public void startApkDownload(String apkDownloadUrl,
            String apkDownloadFileParentDirPath, String apkDownloadFileName) {
        if (_status != STATUS.IDLE) {
            FLog.d("stop first and restart");
            return;
        }
        
        _status = STATUS.DOWNLOADING_APK;
        _resultCode = RESULT.NONE;
        _downloadProgress = 0f;
        
        _fileDownloadTask = new UrlFileDownloadAsyncTask(apkDownloadUrl,
                apkDownloadFileParentDirPath, apkDownloadFileName, _olDownloadApkListener);
        _fileDownloadTask.executeParallelTask();
    }
    
    /**
     * Converts raw byte counts into _downloadProgress; for example 512000 of 1024000 bytes gives
     * 512000 / 1024000 * 100 = 50.0. A zero length reports 0 instead of dividing by zero.
     */
    private final UrlFileDownloadAsyncTask.TaskListener _olDownloadApkListener =
            new UrlFileDownloadAsyncTask.TaskListener() {
                @Override
                public void onProgressUpdate(int fileLength, int totalDownloadSize) {
                    if (fileLength == 0) {
                        _downloadProgress = 0f;
                    } else {
                        _downloadProgress = (float) (totalDownloadSize) / (float) fileLength * 100;
                    }
                    
                    if (_apkDownloadListener != null) {
                        _apkDownloadListener.onProgressUpdate(_downloadProgress);
                    }
                }
                
                @Override
                public void onFinishTask(UrlFileDownloadAsyncTask downloadAsyncTask,
                        String downloadFilePath) {
                    // The task passes a null path for every failure, so the path alone decides
                    // between SUCCESS and FAIL. Progress is forced to 100 on success because no
                    // progress updates arrive when the server sent no content length.
                    _status = STATUS.FINISH_DOWNLOAD_APK;
                    _downloadFilePath = downloadFilePath;
                    _fileDownloadTask = null;
                    
                    if (_downloadFilePath == null) {
                        _resultCode = RESULT.FAIL_APK_DOWNLOAD;
                    } else {
                        _downloadProgress = 100f;
                        _resultCode = RESULT.SUCCESS_APK_DOWNLOAD;
                    }
                    
                    if (_apkDownloadListener != null) {
                        _apkDownloadListener.didFinishDownload(ApkInstallManager.this,
                                _resultCode, _downloadFilePath);
                    }
                }
            };
    
    /**
     * Cancels any running task and puts every field back to its initial value; this is the only
     * way back to IDLE after a download has finished.
     */
    public void stop() {
        if (_fileDownloadTask != null) {
            _fileDownloadTask.cancel(true);
            _fileDownloadTask = null;
        }
        
        _status = STATUS.IDLE;
        _resultCode = RESULT.NONE;
        _downloadFilePath = null;
        _downloadProgress = 0f;
    }
    
    /**
     * Opens the system package installer for the downloaded file through a file URI with the APK
     * MIME type, and FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start it. If no path is
     * set or the file is missing, only the result code changes to FAIL_INVALID_APK_FILE and the
     * status stays as it was.
     */
    @SuppressWarnings({"deprecation", "WeakerAccess"})
    public void startApkInstall(Context context) {
        if (_downloadFilePath != null && _downloadFilePath.length() != 0
                && (new File(_downloadFilePath)).exists()) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(new File(_downloadFilePath)),
                    "application/vnd.android.package-archive");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            
            context.startActivity(intent);
        } else {
            _resultCode = RESULT.FAIL_INVALID_APK_FILE;
        }
    }
    
    /**
     * May be set or replaced at any time; a null listener just silences the callbacks.
     */
    public void setApkDownloadListener(ApkDownloadListener apkDownloadListener) {
        _apkDownloadListener = apkDownloadListener;
    }
}
