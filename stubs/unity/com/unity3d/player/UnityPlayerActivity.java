// Stand-in for the Unity engine's UnityPlayerActivity, which the Unity game supplies at run time.
// The engine is not rebuilt here: this is a plain Activity, so its lifecycle methods stay
// protected and overridable for the plug-in's activities.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayerActivity extends Activity {
}
