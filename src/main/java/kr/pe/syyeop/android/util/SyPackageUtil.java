package kr.pe.syyeop.android.util;

import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.List;

import kr.pe.syyeop.android.util.core.SyAndroidUtil;

public class SyPackageUtil {

    /**
     * Returns false when any signing certificate's subject contains "CN=Android Debug", when there
     * are no signatures, or when ctx is null.
     */
    public static boolean checkSignedApk(Context ctx) {
        boolean signedResult = false;

        if (ctx == null ) {
            return signedResult;
        }

        try {
            PackageManager packageManager = ctx.getPackageManager();
            PackageInfo pinfo = packageManager.getPackageInfo(ctx.getPackageName(), PackageManager.GET_SIGNATURES );

            Signature[] signatures = pinfo.signatures;
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            for (int i = 0; i < signatures.length; i++) {
                ByteArrayInputStream stream = new ByteArrayInputStream(signatures[i].toByteArray());
                X509Certificate cert = (X509Certificate) cf.generateCertificate(stream);
                signedResult = !(cert.getSubjectX500Principal().getName().contains("CN=Android Debug"));
                // One debug certificate is enough to mark the APK as not release-signed, so the
                // loop stops here.
                if (!signedResult) {
                    //debug signed
                    break;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
        } catch (CertificateException e) {
        }

        // After a lookup or certificate failure, this returns whatever result was reached before
        // the failure.
        return signedResult;
    }


	/**
	 * app 설치 여부 확인
	 * @param appPkgName 패키지 명
	 * @return 설치 여부
	 */
	public static boolean isInstalledApp(Context context, String appPkgName) {
		return executeAppOrInstall( context, appPkgName, false, false, true );
	}

    /**
     * 전달 app이 설치되어 있다면 실행한다.
	 *
     * @param context 실행하거나 설치할 수 있는 context
     * @param appPkgName 실행/설치할 패키지 명
     * @return 실행/설치 여부
     */
	public static boolean executeApp( Context context, String appPkgName ) {
		return executeAppOrInstall( context, appPkgName, true, false, true );
	}

	/**
	 * 전달 app이 설치되어 있다면 실행하고, 설치되어 있지 않다면 설치페이지로 이동한다.
	 *
	 * @param context 실행하거나 설치할 수 있는 context
	 * @param appPkgName 실행/설치할 패키지 명
	 * @return 설치 여부
	 */
	public static boolean executeOrInstallApp( Context context, String appPkgName ) {
		return executeAppOrInstall( context, appPkgName, true, true, true );
	}

	/**
	 * 전달 app을 설치하거나 실행한다.
	 *
	 * @param context 실행하거나 설치할 수 있는 context
	 * @param appPkgName 실행/설치할 패키지 명
	 * @param excuteApp app을 실행할지 여부, true : 실행 후 boolean값 반환, false : 설치 여부 확인 후 boolean값 반환
	 * @param movePlayStore 앱이 설치되어 있지 않은 경우 설치를 위해 플레이 스토어로 이동여부
	 * @param usePlayStoreApp 플레이 스토어로 이동시 스토어앱이 설치되어 있다면 사용여부, false인 경우 웹으로 이동
	 * @return 설치 여부
	 */
	public static boolean executeAppOrInstall( Context context, String appPkgName, boolean excuteApp, boolean movePlayStore, boolean usePlayStoreApp ) {
		boolean ret = false;

		PackageManager pm = context.getPackageManager();
		try {
			ApplicationInfo appInfo = pm.getApplicationInfo(appPkgName, PackageManager.GET_META_DATA);
			if ( excuteApp ) {
				Intent intent = pm.getLaunchIntentForPackage(appInfo.packageName);
				// A package without a launcher activity has no launch intent.
				if ( intent != null ) {
					// NEW_TASK lets a non-Activity context start the activity.
					intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
					context.startActivity(intent);
				}
			}
			ret = true;
		} catch (PackageManager.NameNotFoundException e) {
			if ( movePlayStore ) {
				showPlayStoreForApp(context, appPkgName, usePlayStoreApp);
			}
		}
		return ret;
	}

	/**
	 * 전달 app의 구글 플레이 스토어 페이지로 이동
	 * @param context
	 * @param appPkgName 대상 앱 패키지명
	 */
	public static void showPlayStoreForApp( Context context, String appPkgName ) {
		showPlayStoreForApp( context, appPkgName, true );
	}

	/**
	 * 전달 app의 구글 플레이 스토어 페이지로 이동
	 * @param context
	 * @param appPkgName 대상 앱 패키지명
	 * @param usePlayStoreApp 플레이 스토어앱을 사용할지 여부, false면 web으로 이동
	 */
	public static void showPlayStoreForApp( Context context, String appPkgName, boolean usePlayStoreApp ) {
		String uriString;

		// The market: scheme opens the store app; the http form opens in a browser.
		if ( usePlayStoreApp ) {
			uriString = "market://details?id=" + appPkgName;
		} else {
			uriString = "http://play.google.com/store/apps/details?id=" + appPkgName;
		}

		try {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse( uriString ));
			intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
			context.startActivity(intent);
		} catch (ActivityNotFoundException anfe) {
			uriString = "http://play.google.com/store/apps/details?id=" + appPkgName;
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse( uriString ));
			intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
			context.startActivity(intent);
		}
	}

	/**
	 * apk 파일로 부터 설치
	 * @param context
	 * @param apkFilePath 파일 경로
	 * @return 성공여부, 파일이 없는 경우 false 반환
	 */
	public static boolean installFromApkFile( Context context, String apkFilePath ) {
		boolean ret = false;
		// Returns false without starting anything when no file exists at the path.
		if ( new File(apkFilePath).exists() ) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile( new File(apkFilePath) ), "application/vnd.android.package-archive");
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			ret = true;
		}
		return ret;
	}

	/**
	 * 가상화 장치에서 앱이 실행 중인지
	 * @return 가상 장치에서 실행중인지 여부
	 */
	public static boolean isEmulator() {
		// Matches only these exact product names; any other emulator image reports false.
		return "google_sdk".equals(Build.PRODUCT)
				|| "sdk".equals(Build.PRODUCT)
				|| "sdk_x86".equals(Build.PRODUCT)
				|| "vbox86p".equals(Build.PRODUCT);
	}

	/**
	 * 앱에서 요구하는 사용자단말 조건을 설명해주는 문자열 반환
	 * @param context
	 * @return 설명
	 */
	public static String getReqUsesFeature(Context context) {
		StringBuilder sb = new StringBuilder();
		final PackageManager pm = context.getPackageManager();
		try {
			int flag = PackageManager.GET_CONFIGURATIONS;
			PackageInfo pInfo = pm.getPackageInfo(context.getPackageName(), flag);
			// reqFeatures is null when the manifest declares no uses-feature entries, so the text
			// states the flag that was used instead.
			if (pInfo.reqFeatures == null) {
				sb.append("PackageInfo.reqFeatures empty(flag:").append(Integer.toHexString( flag )).append(")");
			} else {
				sb.append("uses feature count:").append(pInfo.reqFeatures.length).append("\n");
				for (FeatureInfo fInfo : pInfo.reqFeatures) {
					sb.append(fInfo.toString()).append("\n");
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			// On a lookup failure the returned string is empty.
			e.printStackTrace();
		}

		return sb.toString();
	}

	/**
	 * 시스템 pk 매니저를 통한 permission 허용여부 확인
	 * @param context
	 * @param permissionName permission 이름
	 * @return 허용되어 있으면 true, 허용되어 있지 않으면 false
	 */
	public static boolean checkPermission( Context context, String permissionName ) {
		PackageManager pm = context.getPackageManager();
		return pm.checkPermission( permissionName, context.getPackageName() ) == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * 현재 실행중인 프로세스 패키지명으로 체크하여 현재 패키지명의 프로세스가 실행중인지 체크
	 * @param activityManager 프로세스 리스트를 조회하기 위한 조회자
	 * @param packageName 패키지 명
	 * @return 해당 패키지 명이 실행 중인지 여부
	 */
	public static boolean isAppRunning( ActivityManager activityManager, String packageName ) {
		boolean ret = false;

		List<ActivityManager.RunningAppProcessInfo> procInfos = activityManager.getRunningAppProcesses();
		if (procInfos != null)
		{
			for (ActivityManager.RunningAppProcessInfo processInfo : procInfos) {
				// Compares the process name, so a process whose name differs from the package name
				// is not counted.
				if (processInfo.processName.equals(packageName)){
					ret = true;
					break;
				}
			}
		}
		return ret;
	}

	/**
	 * 지정된 앱 실행
	 * @param context
	 * @param packageName 실행하려는 앱의 패키지 명
	 * @param moveToInstallWhenNoInstall 미설치 시 미설치 상태로 flag이 있는 경우 구글 플레이 스토어로 이동
	 * @param executeFromLauncher task에서 실행하는 앱의 task를 찾아 화면전환하는 경우 앱 실행의 버그 방지하기 위한 옵션, 비권장
	 * @return 실행 여부
	 */
	public static boolean executeApp( Context context, String packageName, boolean moveToInstallWhenNoInstall, boolean executeFromLauncher ) {
		boolean ret = false;
		boolean installedApp = false;
		PackageManager pm = context.getPackageManager();
		ApplicationInfo appInfo = null;
		try {
			appInfo = pm.getApplicationInfo( packageName, PackageManager.GET_META_DATA );
			// Stays false when the package is missing, so nothing below runs and the method
			// returns false.
			installedApp = appInfo != null ? true : false;
		} catch ( PackageManager.NameNotFoundException e ) {
			if ( moveToInstallWhenNoInstall ) {
				showPlayStoreForApp( context, packageName, true );
			}
		}
		if ( installedApp ) {
			ActivityManager am = ( ActivityManager ) context.getSystemService( Context.ACTIVITY_SERVICE );
			boolean isAppRunning = isAppRunning( am, packageName );
            // Brings an existing task forward instead of relaunching. executeFromLauncher forces
            // the launch-intent path even while the app runs.
            if ( isAppRunning && !executeFromLauncher ) {
                //실행중인 작업리스트 중에서 해당 패키지의 작업만 앞으로 가져와 실행한다.
                try {
                    // From Lollipop on, getAppTasks lists only this app's own tasks; earlier
                    // releases scan up to 50 running tasks.
                    if ( SyAndroidUtil.isLollipopOrLater() ) {
                        List<ActivityManager.AppTask> appTaskList = am.getAppTasks();
                        if ( appTaskList != null && appTaskList.size() > 0 ) {
                            for ( ActivityManager.AppTask appTask : appTaskList ) {
                                ActivityManager.RecentTaskInfo appTaskInfo = appTask.getTaskInfo();
                                // Matches on the task's base intent, whereas the older branch
                                // matches on the top activity.
                                if ( appTaskInfo.baseIntent.getComponent().getPackageName().equals( packageName ) ) {
                                    am.moveTaskToFront( appTask.getTaskInfo().id, 0 );
                                    ret = true;
                                    break;
                                }
                            }
                        }
                    } else {
                        List<ActivityManager.RunningTaskInfo> appTaskList = am.getRunningTasks(50);
                        if ( appTaskList != null && appTaskList.size() > 0 ) {
                            for ( ActivityManager.RunningTaskInfo appTaskinfo : appTaskList ) {
                                if ( appTaskinfo.topActivity.getPackageName().equals( packageName ) ) {
                                    am.moveTaskToFront( appTaskinfo.id, 0);
                                    ret = true;
                                    break;
                                }
                            }
                        }
                    }
                } catch ( Exception e ) {
                    e.printStackTrace();
                }
            }
            // Also when the running app's task was not found, as from Lollipop on for another app.
            if ( !ret ) {
                Intent intent = pm.getLaunchIntentForPackage( appInfo.packageName );
                // A package without a launcher activity has no launch intent.
                if ( intent != null ) {
                    // CLEAR_TOP removes activities above an existing instance of the launch activity
                    // in its task.
                    intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP );
                    context.startActivity(intent);
                    ret = true;
                }
            }
		}
		return ret;
	}
}
