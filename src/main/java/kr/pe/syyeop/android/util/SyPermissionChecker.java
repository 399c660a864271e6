/*
 * Asks Android for runtime permissions on behalf of an activity and tells a listener whether every
 * requested permission ended up granted. checkPermission registers the checker in a static map
 * keyed by request code before calling requestPermissions. The activity must pass its result to
 * requestPermissionsResultCallback, which finds that checker and hands the result on. didFinish
 * removes the entry and calls the listener. In First mode a SharedPreferences file records each
 * permission once it has been asked, so later checks skip it. A lazily filled static table maps
 * dangerous permissions to group names, which are used to build localized labels for denied
 * permissions.
 */
package kr.pe.syyeop.android.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.PermissionGroupInfo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kr.pe.syyeop.android.util.core.SyAndroidUtil;

public class SyPermissionChecker {
    private static final String DEFAULT_PREF_NAME = "App.Permission";
    /**
     * Name of the preferences file that holds one boolean per permission already asked in First
     * mode. If it is changed after use, earlier records are no longer read, so those permissions
     * are asked again.
     */
    public static String s_firstTypePrefName = DEFAULT_PREF_NAME;

    /**
     * Plain group names used where the version checks below do not pick the Manifest constant. A
     * lookup that throws NameNotFoundException makes getPermissionGroupLabel return the name
     * itself.
     */
    private static final String PERMISSION_GROUP_CALENDAR =  "Calendar";
    private static final String PERMISSION_GROUP_CAMERA = "Camera";
    private static final String PERMISSION_GROUP_CONTACTS = "Contacts";
    private static final String PERMISSION_GROUP_MICROPHONE =  "Microphone";
    private static final String PERMISSION_GROUP_PHONE =  "Phone";
    private static final String PERMISSION_GROUP_SENSORS =  "Sensors";
    private static final String PERMISSION_GROUP_SMS =  "SMS";

    //안드로이드 위험으로 규정된 권한 그룹화 리스트
    private static Map<String, String> s_permissions = new HashMap<String, String>();

    /**
     * 위험레벨이 Dangerous인 권한이 속한 권한 그룹을 반환
     *
     * @param permission 권한 이름
     * @return 권한 그룹, 위험 권한이 아니면 null
     */
    private static String dangerousPermissionGroupForPermission(String permission) {
        // Double-checked fill: the outer size test skips the lock once the table is filled, and
        // the inner test stops a second waiting thread from filling it again.
        if (s_permissions.size() == 0) {
            synchronized (SyPermissionChecker.class) {
                if (s_permissions.size() == 0) {

                    String calendar = PERMISSION_GROUP_CALENDAR;
                    String camera = PERMISSION_GROUP_CAMERA;
                    String contacts = PERMISSION_GROUP_CONTACTS;
                    String microPhone = PERMISSION_GROUP_MICROPHONE;
                    String phone = PERMISSION_GROUP_PHONE;
                    String sensors = PERMISSION_GROUP_SENSORS;
                    String sms = PERMISSION_GROUP_SMS;

                    // Group constants come from Manifest only when the version check passes.
                    // Otherwise the plain names above stay in effect.
                    if (SyAndroidUtil.isJellyBeanMr1OrLater()) {
                        calendar = Manifest.permission_group.CALENDAR;
                        camera = Manifest.permission_group.CAMERA;
                        microPhone = Manifest.permission_group.MICROPHONE;
                    }

                    if (SyAndroidUtil.isMarshmallowOrLater()) {
                        contacts = Manifest.permission_group.CONTACTS;
                        phone = Manifest.permission_group.PHONE;
                        sensors = Manifest.permission_group.SENSORS;
                        sms = Manifest.permission_group.SMS;
                    }

                    s_permissions.put(Manifest.permission.READ_CALENDAR, calendar);
                    s_permissions.put(Manifest.permission.WRITE_CALENDAR, calendar);
                    s_permissions.put(Manifest.permission.CAMERA, camera);
                    s_permissions.put(Manifest.permission.READ_CONTACTS, contacts);
                    s_permissions.put(Manifest.permission.WRITE_CONTACTS, contacts);
                    s_permissions.put(Manifest.permission.GET_ACCOUNTS, contacts);
                    // The location and storage groups always use the Manifest constants, with no
                    // version check.
                    String location = Manifest.permission_group.LOCATION;
                    s_permissions.put(Manifest.permission.ACCESS_FINE_LOCATION, location);
                    s_permissions.put(Manifest.permission.ACCESS_COARSE_LOCATION, location);
                    s_permissions.put(Manifest.permission.RECORD_AUDIO, microPhone);
                    s_permissions.put(Manifest.permission.READ_PHONE_STATE, phone);
                    s_permissions.put(Manifest.permission.CALL_PHONE, phone);
                    s_permissions.put(Manifest.permission.USE_SIP, phone);
                    s_permissions.put(Manifest.permission.PROCESS_OUTGOING_CALLS, phone);

                    // Permissions gated by a version check are left out on older devices, so
                    // lookups for them return null there, the same as for a permission that is not
                    // dangerous.
                    if (SyAndroidUtil.isIceCreamSandwichOrLater()) {
                        s_permissions.put(Manifest.permission.ADD_VOICEMAIL, phone);
                    }

                    if (SyAndroidUtil.isJellyBeanOrLater()) {
                        s_permissions.put(Manifest.permission.READ_CALL_LOG, phone);
                        s_permissions.put(Manifest.permission.WRITE_CALL_LOG, phone);
                    }

                    if ( SyAndroidUtil.isKitkatWatchOrLater() ) {
                        s_permissions.put(Manifest.permission.BODY_SENSORS, sensors);
                    }

                    s_permissions.put(Manifest.permission.SEND_SMS, sms);
                    s_permissions.put(Manifest.permission.RECEIVE_SMS, sms);
                    s_permissions.put(Manifest.permission.READ_SMS, sms);
                    s_permissions.put(Manifest.permission.RECEIVE_WAP_PUSH, sms);
                    s_permissions.put(Manifest.permission.RECEIVE_MMS, sms);

                    String storage = Manifest.permission_group.STORAGE;
                    s_permissions.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, storage);

                    if ( SyAndroidUtil.isJellyBeanOrLater() ) {
                        s_permissions.put(Manifest.permission.READ_EXTERNAL_STORAGE, storage);
                    }
                }
            }
        }

        // Null for any permission not in the table, such as INTERNET. Callers treat null as not
        // dangerous.
        return s_permissions.get(permission);
    }

    /**
     * 권한에 지정된 권한그룹의 표시 라벨을 로컬라이즈된 문자열로 반환
     *
     * @param context
     * @param permission 권한 이름
     * @return 권한그룹 라벨, 위험 권한이 아니면 빈 문자열
     */
    public static String getPermissionGroupLabel(Context context, String permission) {
        // Example: CAMERA maps to its group, and that group's localized label is returned. A
        // permission not in the table leaves the empty string.
        String ret = "";
        PackageManager pm = context.getPackageManager();
        String permGroup = dangerousPermissionGroupForPermission(permission);
        if (permGroup != null) {
            try {
                PermissionGroupInfo info = pm.getPermissionGroupInfo(permGroup, PackageManager.GET_META_DATA);
                if (info != null) {
                    CharSequence label = info.loadLabel(pm);
                    if (label != null) {
                        ret = label.toString();
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                ret = permGroup;//기본값을 권한그룹으로
            }
        }
        return ret;
    }

    //요청 코드별 권한 결과 콜백을 받을 checker
    private static Map<Integer, SyPermissionChecker> s_permCheckerMap = new HashMap<Integer, SyPermissionChecker>();

    /**
     * 권한 요청 콜백 함수
     * 요청 코드를 콜백 대상 checker 추출
     * 해당 checker에게 권한체크 결과 위임
     *
     * @param requestCode  퍼미션 요청 코드
     * @param permissions  퍼미션 요청 배열
     * @param grantResults 퍼미션 요청별 결과
     */
    public static void requestPermissionsResultCallback(int requestCode, String[] permissions, int[] grantResults) {
        // Only a checker still registered under this code gets the result. After its didFinish the
        // entry is gone, so a repeated or unknown code is ignored.
        SyPermissionChecker checker = s_permCheckerMap.get(requestCode);
        if (checker != null) {
            checker.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * 테스트용 권한 체커 상태 확인 로그 함수
     */
    public static String logForCheckerMapState() {
        StringBuilder sb = new StringBuilder();
        sb.append("checker count:").append(s_permCheckerMap.size());
        Set<Integer> keySet = s_permCheckerMap.keySet();
        for (Integer key : keySet) {
            SyPermissionChecker checker = s_permCheckerMap.get(key);
            // Each key is written in hex, followed by that checker's current permission list.
            sb.append(">> request code:").append(Integer.toHexString(key)).append(checker.getRequestPermissions());
        }
        return sb.toString();
    }


    /**
     * 권한 요청 방식
     */
    public enum CheckType {
        First, //처음 확인시 1회만 동작
        Every}; //매번 확인

    /**
     * Defaults to First, so without setCheckType any permission already recorded in the
     * preferences file is not asked again.
     */
    CheckType _checkType = CheckType.First;

    String[] _permissions;
    /**
     * Held weakly, so a pending checker does not keep the activity from being collected. Each use
     * must handle null.
     */
    WeakReference<Activity> _activity;
    PermissionCheckerListener _listener;
    /**
     * Set by checkPermission. It is both the key in s_permCheckerMap and the code matched against
     * incoming results.
     */
    int _requestCode;
    /**
     * Builds up across checkPermission and result calls and is never cleared here, so a reused
     * checker keeps earlier denials.
     */
    Set<String> _deniedPermissions = new HashSet<>();

    public SyPermissionChecker(Activity activity, String[] permissions, PermissionCheckerListener listener) {
        this._activity = new WeakReference<Activity>(activity);
        this._permissions = permissions;
        this._listener = listener;
    }

    /**
     * Must be called before checkPermission to take effect.
     */
    public void setCheckType(CheckType checkType) {
        this._checkType = checkType;
    }

    /**
     * 지정 권한 확인
     *
     * @param requestCode 권한요청 코드
     */
    public void checkPermission(int requestCode) {
        this._requestCode = requestCode;

        // The activity is already gone, so finish at once. allGranted then reflects whatever
        // denials are recorded, which is true on a fresh checker.
        Activity activity = _activity.get();
        if (activity == null) {
            didFinish();
        } else if (SyAndroidUtil.isApiLevel23OrLater()) {
            //최초체크 타입이면 아직 요청한 적이 없는 권한만 요청
            if (_checkType == CheckType.First) {
                SharedPreferences prefs = activity.getSharedPreferences(s_firstTypePrefName, Context.MODE_PRIVATE);
                List<String> tList = new ArrayList<>();
                // Each permission is checked twice over. Its current grant state fills the denied
                // set, and its preference flag decides whether to ask again. A permission already
                // asked and still denied stays in the denied set but is not requested.
                for (String perm : _permissions) {
                    //permission granted, permission denied
                    int permissionCheck = activity.checkSelfPermission(perm);
                    if (permissionCheck == PackageManager.PERMISSION_DENIED) {
                        this._deniedPermissions.add(perm);
                    }

                    if (!prefs.getBoolean(perm, false)) {
                        tList.add(perm);
                    }
                }
                if (tList.size() == 0) {
                    //모든 권한을 이미 요청한 적이 있음
                    didFinish();
                    return;
                }

                // Replaces the constructor array with only the permissions not asked before.
                // Example: [CAMERA, READ_CONTACTS] with CAMERA already recorded becomes
                // [READ_CONTACTS]. Registration and the request use this narrowed list.
                this._permissions = tList.toArray(new String[tList.size()]);
            }

            //결과 콜백을 받기 위해 checker 등록
            s_permCheckerMap.put(_requestCode, this);

            //권한 요청
            activity.requestPermissions(_permissions, _requestCode);
        } else {
            //API 23 미만은 런타임 권한 요청 없음
            didFinish();
        }
    }

    /**
     * 권한 확인 이후 수행 함수
     * 첫 확인 타입인 경우 요청한 권한을 요청 완료로 저장
     * @param requestCode  요청 코드
     * @param permissions  권한 요청한 권한 배열
     * @param grantResults 권한 확인별 취득 결과
     */
    @SuppressLint("CommitPrefEdits")
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results for any other code are ignored. grantResults is read at the same index as
        // permissions, so the two arrays must be the same length.
        if (_requestCode == requestCode) {
            for (int i = 0; i < permissions.length; i++) {
                String perm = permissions[i];
                int result = grantResults[i];
                // A grant removes a denial that checkPermission recorded earlier. Any other result
                // value leaves the set unchanged.
                if (result == PackageManager.PERMISSION_DENIED) {
                    _deniedPermissions.add(perm);
                } else if (result == PackageManager.PERMISSION_GRANTED) {
                    _deniedPermissions.remove(perm);
                }
            }

            // The listener runs before the preferences are written, and this checker is removed
            // from the map before the listener runs.
            didFinish();

            if (_checkType == CheckType.First) {
                Activity activity = this._activity.get();
                if (activity != null) {
                    SharedPreferences prefs = activity.getSharedPreferences(s_firstTypePrefName, Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = prefs.edit();
                    // Only the permissions in this result, which are the ones actually asked, are
                    // marked. commit writes them synchronously.
                    for (String perm : permissions) {
                        editor.putBoolean(perm, true);
                    }
                    editor.commit();
                }
            }
        }
    }

    /**
     * 권한이 부여되지 않은 안드로이드 권한리스트
     */
    public Set<String> deniedPermissions() {
        // Returns the live set, not a copy, so later results change what the caller holds.
        return this._deniedPermissions;
    }

    public Set<String> deniedPermissionGroupLocalizedLabels() {
        Set<String> ret = new HashSet<>();
        // Empty when nothing is denied or the activity is gone. Each denied permission that is not
        // dangerous adds an empty string. Two permissions in the same group give a single label,
        // since the result is a set.
        if (this._deniedPermissions != null && this._deniedPermissions.size() != 0) {
            Activity activity = _activity.get();
            if (activity != null) {
                for (String perm : this._deniedPermissions) {
                    String permissionGroupLabel = getPermissionGroupLabel(activity, perm);
                    ret.add(permissionGroupLabel);
                }
            }
        }
        return ret;
    }

    public String toStringForFirstCheckPermissions() {
        // Lists, one per line, each key marked true in the First-mode preferences file. Returns
        // null when the activity is gone.
        Activity activity = _activity.get();
        if (activity == null) {
            return null;
        }

        StringBuilder sb = new StringBuilder();
        SharedPreferences prefs = activity.getSharedPreferences(s_firstTypePrefName, Context.MODE_PRIVATE);
        Set<String> keySet = prefs.getAll().keySet();
        for (String prefKey : keySet) {
            boolean checked = prefs.getBoolean(prefKey, false);
            if (checked) {
                sb.append(prefKey).append("\n");
            }
        }
        return sb.toString();
    }

    /**
     * 권한 체크 완료 처리함수
     */
    private void didFinish() {
        // Unregisters first, so a later result with the same code is not routed here. allGranted
        // is true exactly when the denied set is empty, which includes the case where nothing was
        // checked.
        s_permCheckerMap.remove(this._requestCode);
        if (_listener != null) {
            boolean allGranted = _deniedPermissions.size() == 0;
            _listener.didFinish(this, allGranted, _requestCode);
        }
    }

    public interface PermissionCheckerListener {
        /**
         * 권한 확인 완료 처리
         *
         * @param checker      권한확인 발송한 Checker
         * @param allGranted   모든 권한 허용 여부
         * @param requestCode  요청 코드
         */
        void didFinish(SyPermissionChecker checker, boolean allGranted, int requestCode);
    }

    /**
     * Describes the current _permissions, which in First mode is the narrowed list once
     * checkPermission has run.
     */
    private String getRequestPermissions() {
        StringBuilder sb = new StringBuilder();
        if (this._permissions == null) {
            sb.append("null");
        } else {
            sb.append("count:").append(this._permissions.length).append("\n");
            for (String perm : _permissions) {
                sb.append(perm).append("\n");
            }
        }
        return sb.toString();
    }
}
