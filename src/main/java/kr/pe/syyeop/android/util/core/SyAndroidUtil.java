/*
 * Static Android helpers with no state. The version predicates compare the device's
 * Build.VERSION.SDK_INT against a Build.VERSION_CODES constant. toStringWithApiLevel turns an API
 * level into a readable label. checkSignedApk reads the calling app's own signing certificates.
 * Most release-name predicates have an API-number twin that makes exactly the same comparison, so
 * callers can use either spelling. SyAsyncTask uses isHoneyCombOrLater to choose its executor.
 */
package kr.pe.syyeop.android.util.core;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

@SuppressWarnings("unused") public class SyAndroidUtil {
  /**
   * The comparison is inclusive, so a device exactly on N_MR1 (API 25) returns true, as does every
   * later release; the constants are compile-time ints inlined into the caller.
   */
  public static boolean isNougatMr1OrLater() {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1;
  }

  /**
   * Same test as isNougatMr1OrLater, named by API number instead of release name.
   */
  public static boolean isApiLevel25OrLater() {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1;
  }

  public static boolean isNougatOrLater() {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
  }

  public static boolean isApiLevel24OrLater() {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
  }

  public static boolean isMarshmallowOrLater() {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
  }

  public static boolean isApiLevel23OrLater() {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
  }

  public static boolean isLollipopMr1OrLater() {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1;
  }

  public static boolean isApiLevel22OrLater() {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1;
  }

  public static boolean isLollipopOrLater() {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
  }

  public static boolean isApiLevel21OrLater() {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
  }

  public static boolean isKitkatWatchOrLater() {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH;
  }

  public static boolean isApiLevel20OrLater() {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH;
  }

  public static boolean isKitkatOrLater() {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
  }

  public static boolean isApiLevel19OrLater() {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
  }

  public static boolean isJellyBeanMr2OrLater() {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
  }

  public static boolean isApiLevel18OrLater() {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
  }

  public static boolean isJellyBeanMr1OrLater() {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
  }

  public static boolean isApiLevel17OrLater() {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
  }

  public static boolean isJellyBeanOrLater() {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
  }

  public static boolean isApiLevel16OrLater() {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
  }

  public static boolean isIceCreamSandwichMr1OrLater() {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1;
  }

  public static boolean isApiLevel15OrLater() {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1;
  }

  public static boolean isIceCreamSandwichOrLater() {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
  }

  public static boolean isApiLevel14OrLater() {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
  }

  public static boolean isHoneyCombMr2OrLater() {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2;
  }

  public static boolean isApiLevel13OrLater() {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2;
  }

  public static boolean isHoneyCombMr1OrLater() {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1;
  }

  /**
   * SyAsyncTask relies on this to decide whether executeOnExecutor can be called or whether it
   * must fall back to execute.
   */
  public static boolean isHoneyCombOrLater() {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
  }

  public static boolean isApiLevel11OrLater() {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
  }

  public static String toStringWithApiLevel(int apiLevel) {
    // Stays "Unknown" for any level without a case below, including anything under HONEYCOMB or
    // above N_MR1.
    String ret = "Unknown";

    switch (apiLevel) {
      case Build.VERSION_CODES.HONEYCOMB:
        ret = "3.0 Honeycomb";
        break;
      case Build.VERSION_CODES.HONEYCOMB_MR1:
        ret = "3.1 Honeycomb";
        break;
      case Build.VERSION_CODES.HONEYCOMB_MR2:
        ret = "3.2 Honeycomb";
        break;
      case Build.VERSION_CODES.ICE_CREAM_SANDWICH:
        ret = "4.0 IceCreamSandwich";
        break;
      case Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1:
        ret = "4.0.3 IceCreamSandwich";
        break;
      case Build.VERSION_CODES.JELLY_BEAN:
        ret = "4.1 JellyBean";
        break;
      case Build.VERSION_CODES.JELLY_BEAN_MR1:
        ret = "4.2 JellyBean";
        break;
      case Build.VERSION_CODES.JELLY_BEAN_MR2:
        ret = "4.3 JellyBean";
        break;
      case Build.VERSION_CODES.KITKAT:
        ret = "4.4 Kitkat";
        break;
      case Build.VERSION_CODES.KITKAT_WATCH:
        ret = "4.4W Kitkat watch";
        break;
      case Build.VERSION_CODES.LOLLIPOP:
        ret = "5.0 Lollipop";
        break;
      case Build.VERSION_CODES.LOLLIPOP_MR1:
        ret = "5.1 Lollipop";
        break;
      case Build.VERSION_CODES.M:
        ret = "6.0 Marshmallow";
        break;
      case Build.VERSION_CODES.N:
        ret = "7.0 Nougat";
        break;
      case Build.VERSION_CODES.N_MR1:
        ret = "7.1 Nougat";
        break;
    }

    // For apiLevel 23 (M) this yields "Android 6.0 Marshmallow(23)", and for 30 it yields "Android
    // Unknown(30)"; the raw number is always appended, even when the name is known.
    return "Android " + ret + "(" + apiLevel + ")";
  }

  /**
   * Returns true only if every certificate checked has a subject without "CN=Android Debug".
   * Returns false for a null context and for an empty signature array, because the flag starts
   * false and the loop never runs.
   */
  public static boolean checkSignedApk(Context ctx) {
    boolean signedApk = false;
    if (ctx != null) {
      try {
        PackageManager pm = ctx.getPackageManager();
        // GET_SIGNATURES is needed for PackageInfo.signatures to be filled in for the app's own
        // package name.
        PackageInfo pinfo = pm.getPackageInfo(ctx.getPackageName(), PackageManager.GET_SIGNATURES);
        Signature[] signatures = pinfo.signatures;
        CertificateFactory cf = CertificateFactory.getInstance("X.509");
        for (int i = 0; i < signatures.length; i++) {
          // Each Signature's raw bytes are parsed as an X.509 certificate so its subject
          // distinguished name can be read.
          ByteArrayInputStream stream = new ByteArrayInputStream(signatures[i].toByteArray());
          X509Certificate cert = (X509Certificate)cf.generateCertificate(stream);
          // The flag is overwritten on each pass, so its final value reflects the last certificate
          // examined.
          signedApk = !cert.getSubjectX500Principal().getName().contains("CN=Android Debug");
          // Stops at the first debug certificate, so one debug-signed entry makes the whole result
          // false no matter what follows.
          if (!signedApk) { break; }
        }
      } catch (PackageManager.NameNotFoundException ignored) { } catch (CertificateException ignored) { }
    }

    // If getPackageInfo or certificate parsing throws, the caught exception leaves the flag as it
    // stood before the throw. That is false if the first lookup or parse failed, or the verdict of
    // the last certificate fully checked otherwise.
    return signedApk;
  }
}
