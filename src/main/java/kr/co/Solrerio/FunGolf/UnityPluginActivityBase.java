/*
 * Sets up a Unity player activity with app-wide helpers and a crash-logging default exception
 * handler on creation, and puts back the previous handler on destroy. Subclasses get hooks to
 * switch FLog on or off and set its level, to ask the user to turn Bluetooth on, and to build
 * share choosers. The Bluetooth answer reaches the caller through the stored _btEnableListener,
 * either at once or later from onActivityResult. The chooser builders query activities that handle
 * a SEND intent, filter and order them by case-insensitive package-name substrings, and clone one
 * intent per target. The last target becomes the chooser's main intent and the rest become its
 * initial intents.
 */
package kr.co.Solrerio.FunGolf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;

import com.unity3d.player.UnityPlayerActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;

import kr.co.Solrerio.FunGolf.plugin.common.C;
import kr.co.Solrerio.FunGolf.plugin.common.EtcHelper;
import kr.co.Solrerio.FunGolf.plugin.util.FLog;
import kr.pe.syyeop.android.util.SyAppStatus;
import kr.pe.syyeop.android.util.SyPermissionChecker;
import kr.pe.syyeop.android.util.core.SyAndroidUtil;

public class UnityPluginActivityBase extends UnityPlayerActivity
{
	/**
	 * Final, so subclasses cannot change the startup order: the Unity player is created by super
	 * first, then the app status, the helper context and the permission preference name are set.
	 */
	@Override
	protected final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		SyAppStatus.initAppOnceCreated();
		SyAppStatus.initBOF(getApplication());
		EtcHelper.init(getApplicationContext());
		SyPermissionChecker.s_firstTypePrefName = C.PN_PERMISSION;
		
		// Log the stack trace of uncaught exceptions, then hand over to the previous handler
		_defaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
		
		// The handler is installed process-wide, so it logs crashes from any thread, then chains
		// to the handler saved just above so the usual crash handling still follows the log.
		_crashLogger = new Thread.UncaughtExceptionHandler()
		{
			@Override
			public void uncaughtException(Thread thread, Throwable ex)
			{
				String srcContents = Log.getStackTraceString(ex);
				FLog.e("UncaughtException", srcContents);
				
				_defaultExceptionHandler.uncaughtException(thread, ex);
			}
		};
		Thread.setDefaultUncaughtExceptionHandler(_crashLogger);
	}
	
	/**
	 * The identity check skips the restore when some other handler has since replaced ours, so
	 * that newer handler is not removed.
	 */
	@Override
	protected void onDestroy()
	{
		// The previous handler is put back, so that the next creation does not chain onto this
		// activity's handler and keep the activity.
		if (Thread.getDefaultUncaughtExceptionHandler() == _crashLogger)
		{
			Thread.setDefaultUncaughtExceptionHandler(_defaultExceptionHandler);
		}
		super.onDestroy();
	}
	
	/**
	 * onStart, onPause and onStop are final and only forward to super, so subclasses cannot hook
	 * them; onResume and onDestroy stay overridable.
	 */
	@Override
	protected final void onStart()
	{
		super.onStart();
	}
	
	@Override 
	protected void onResume()
	{
		super.onResume();
	}
	
	@Override 
	protected final void onPause()
	{
		super.onPause();
	}
	
	@Override 
	protected final void onStop()
	{
		super.onStop();
	}
	
	private Thread.UncaughtExceptionHandler _defaultExceptionHandler;
	private Thread.UncaughtExceptionHandler _crashLogger;
	
	/**
	 * Shared by enableBluetooth's startActivityForResult and the switch in onActivityResult; the
	 * two must keep the same value.
	 */
	private static final int REQUEST_ENABLE_BLUETOOTH = 1; 
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Results for any other request code pass through with no action here.
		switch(requestCode)
		{
		case REQUEST_ENABLE_BLUETOOTH:
			if(_btEnableListener != null)
			{
				// The user turned Bluetooth on or declined, with the codes enableBluetooth uses.
				_btEnableListener.onBluetoothStatus((resultCode == RESULT_OK) ? C.BT_STATUS.ENABLED : C.BT_STATUS.DISABLED);
			}
			break;
		}
	}
	
	/**
	 * Enabling initialises FLog only when it is not already enabled, so a repeat call keeps
	 * whatever level was set since; a fresh start uses ALL for debuggable builds and INFO
	 * otherwise.
	 */
	protected void baseSetFLogEnable(boolean enable)
	{
		if(enable)
		{
			if(!FLog.isEnabled())
			{
			    if(EtcHelper.debuggable())
			    {

			    	FLog.init(this, "PluginAndroid", "FunGolf");
					FLog.setLevel(Level.ALL);
				}
				else
				{
					FLog.init(this, "PluginAndroid", "FunGolf");
					FLog.setLevel(Level.INFO);
				}
			}
		}
		else
		{
			FLog.setDisable();
		}
	}
	
	/**
	 * Maps an integer to a java.util.logging level: 0 or below gives ALL, 1 CONFIG, 2 INFO, 3
	 * WARNING, and anything above 3 SEVERE; for example -5 gives ALL and 7 gives SEVERE.
	 */
	protected void baseSetFLogLevel(int aLevel)
	{
		if(aLevel <= 0)
		{
			FLog.setLevel(Level.ALL);
		}
		else if(aLevel == 1)
		{
			FLog.setLevel(Level.CONFIG);
		}
		else if(aLevel == 2)
		{
			FLog.setLevel(Level.INFO);
		}
		else if(aLevel == 3)
		{
			FLog.setLevel(Level.WARNING);
		}
		else
		{
			FLog.setLevel(Level.SEVERE);
		}
	}
	
	/**
	 * Receives one of the C.BT_STATUS values this class passes: ENABLED, DISABLED, NOT_SUPPORT or
	 * NOT_SUPPORT_BLE.
	 */
	interface BluetoothEnableListener
	{
		void onBluetoothStatus(byte aStatus);
	}
	
	/**
	 * Holds the listener while a system enable request is pending; the branches that can answer at
	 * once clear it right after calling back.
	 */
	BluetoothEnableListener _btEnableListener;
	/**
	 * A null listener does nothing. Checks run in order: no adapter gives NOT_SUPPORT, an API
	 * level below 18 gives NOT_SUPPORT_BLE, and an adapter already on gives ENABLED at once. Only
	 * when Bluetooth is off is the system enable dialog started, and the answer then arrives
	 * through onActivityResult.
	 */
	protected void enableBluetooth(BluetoothEnableListener aListener)
	{
		if(aListener != null)
		{
			_btEnableListener = aListener;
			BluetoothAdapter ba = EtcHelper.getBluetoothAdapter(this);
			if(ba == null)
			{
				aListener.onBluetoothStatus(C.BT_STATUS.NOT_SUPPORT);
				_btEnableListener = null;
			}
			else if(SyAndroidUtil.isApiLevel18OrLater() == false)
			{
				aListener.onBluetoothStatus(C.BT_STATUS.NOT_SUPPORT_BLE);
				_btEnableListener = null;
			}
			else
			{
				if(ba.isEnabled())
				{
					aListener.onBluetoothStatus(C.BT_STATUS.ENABLED);
					_btEnableListener = null;
				}
				else
				{
					Intent i = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
					startActivityForResult(i, REQUEST_ENABLE_BLUETOOTH);
				}
			}
		}
	}
	
	/**
	 * 아래 기능은 다른앱의 기능을 행사. (SEND_DATA지원)
	 */
	private void __SendMessageToOtherApp___________________________________________________________________________________________(){};
	
	/**
	 * One resolved share target. A lower weight sorts first, and the default of Integer.MAX_VALUE
	 * sorts last when ordering by weight.
	 */
	protected class ChooserAppInfo
	{
		public String packageName;
		public String className;
		public int weigth = Integer.MAX_VALUE;
		
		/**
		 * The hash uses the same two fields as equals, weight left out, so HashSet deduplication
		 * keeps an activity once, with the weight it was first added with.
		 */
		public int hashCode()
		{
			final int prime = 31;
			int result = 1;
			result = prime * result + ((this.packageName == null) ? 0 : this.packageName.hashCode());
			result = prime * result + ((this.className == null) ? 0 : this.className.hashCode());
			
			return result;
		}
		
		/**
		 * A null name is equal only to null; weight is not compared.
		 */
		public boolean equals(Object object)
		{
			boolean isSame = false;
			if(object != null && object instanceof ChooserAppInfo)
			{
				ChooserAppInfo obj = (ChooserAppInfo)object;
				if( (this.packageName == null && obj.packageName == null || this.packageName != null && obj.packageName != null && this.packageName.equals(obj.packageName)) &&
					(this.className == null && obj.className == null || this.className != null && obj.className != null && this.className.equals(obj.className)))
				{
					isSame = true;
				}
			}
			
			return isSame;
		}
	}
	/**
	 * Returns null when no activity handles a text/plain SEND, when aShowAll is false and
	 * shareAppList is null or empty, or when filtering leaves no target. Otherwise it returns a
	 * chooser whose targets each carry sendMsgTitle as subject and sendMsgBody as text.
	 */
	protected Intent createFunGolfTextChooserIntent(String sendMsgTitle, String sendMsgBody, String chooserTitle, boolean aShowAll, List<String> shareAppList)
	{
		PackageManager pm = getPackageManager();
		Intent prototype = new Intent(android.content.Intent.ACTION_SEND);
        prototype.setType("text/plain");
        
        List<ResolveInfo> resolveInfoList = pm.queryIntentActivities(prototype, 0);
        
        Intent chooserIntent = null;
        
        if(resolveInfoList != null && !resolveInfoList.isEmpty())
		{
			if(aShowAll == false && (shareAppList == null || shareAppList.size() == 0))
			{
				FLog.w("shareAppList is empty");
			}
			else
			{
				List<ChooserAppInfo> intentMetaInfo = new ArrayList<ChooserAppInfo>();
				// Show-all mode keeps every activity with a non-empty package and class name.
				// shareAppList then only sets the order: listed apps first, in list order.
				if(aShowAll)
				{
					//-- 전체 보기.
					boolean isExistFrom_shareAppList = (shareAppList != null && shareAppList.size() > 0);
					for(ResolveInfo ri : resolveInfoList)
			    	{
			    		if(ri.activityInfo != null)
			    		{
			    			final String resPackageName = ri.activityInfo.packageName;
			    			if(resPackageName != null && resPackageName.length() != 0)
			    			{
			    				final String className = ri.activityInfo.name;
			    				if(className != null && className.length() != 0)
			    				{
			    					boolean isInsertedCurrInfo = false;
			    					if(isExistFrom_shareAppList)
			    					{
			    						// The first entry that is a case-insensitive substring of
			    						// the package wins. For example, entry "kakao" at index 4
			    						// matches "com.kakao.talk" and gives it weight 4.
			    						for(int iter=0; iter<shareAppList.size(); ++iter)
			    						{
			    							final String foundPackageName = shareAppList.get(iter).toLowerCase();
			    							if(resPackageName.toLowerCase().contains(foundPackageName))
			    							{
			    								ChooserAppInfo appInfo = new ChooserAppInfo();
			    								appInfo.packageName = resPackageName;
			    								appInfo.className = className;
			    								appInfo.weigth = iter;
			    								intentMetaInfo.add(appInfo);
			    								
			    								isInsertedCurrInfo = true;
			    								break;
			    							}
		    							}
			    					}
			    					
			    					if(!isInsertedCurrInfo)
			    					{
			    						ChooserAppInfo appInfo = new ChooserAppInfo();
		    							appInfo.packageName = resPackageName;
		    							appInfo.className = className;
		    							
		    							if(isExistFrom_shareAppList)
		    							{
		    								// Unlisted targets get the absolute hash of their
		    								// package name, raised to twice the list size when it
		    								// is below the list size. With 3 entries, a hash of -2
		    								// becomes 2 and then 6. Every such weight is therefore
		    								// at least the list size, so these targets sort after
		    								// all listed ones, grouped by package hash.
		    								int stdNumber = resPackageName.hashCode();
		    								if(stdNumber < 0)
		    								{
		    									stdNumber *= -1;
		    								}
		    								if(stdNumber < shareAppList.size())
		    								{
		    									stdNumber = shareAppList.size() + shareAppList.size();
		    								}
		    								appInfo.weigth = stdNumber;
		    							}
		    							
		    							intentMetaInfo.add(appInfo);
			    					}
			    				}
			    			}
			    		}
			    	}
					
					// Without a list every weight stays at MAX_VALUE, so the order falls back to
					// alphabetical package name.
					if(isExistFrom_shareAppList)
					{
						Collections.sort(intentMetaInfo, new Comparator<ChooserAppInfo>()
		        		{
		        			@Override
		        			public int compare(ChooserAppInfo info1, ChooserAppInfo info2)
		        			{
		        				return info1.weigth == info2.weigth ? 0 : info1.weigth > info2.weigth ? 1 : -1;
		        			}
		        		});
					}
					else
					{    					
						Collections.sort(intentMetaInfo, new Comparator<ChooserAppInfo>()
		        		{
		        			@Override
		        			public int compare(ChooserAppInfo info1, ChooserAppInfo info2)
		        			{
		        				return info1.packageName.compareTo(info2.packageName);
		        			}
		        		});
					}
				}
				else
				{
					//-- 공유하기..
					Set<ChooserAppInfo> targetedShareAppInfoSet = new HashSet<ChooserAppInfo>();
					if(shareAppList != null)
					{
						// The outer loop walks the list in order, so a target matching several
						// entries is first added with its lowest index. The set then drops the
						// later duplicates, because equals ignores weight.
						for(int iter=0; iter<shareAppList.size(); ++iter)
			            {
			            	final String foundPackageName = shareAppList.get(iter).toLowerCase();
			            	for(ResolveInfo ri : resolveInfoList)
				        	{
				        		if(ri.activityInfo != null)
				        		{
				        			final String resPackageName = ri.activityInfo.packageName;
				        			if(resPackageName != null && resPackageName.length() != 0)
				        			{
				    					if(resPackageName.toLowerCase().contains(foundPackageName))
				    					{
				    						ChooserAppInfo appInfo = new ChooserAppInfo();
				    						appInfo.packageName = resPackageName;
				    						appInfo.className = ri.activityInfo.name;
				    						appInfo.weigth = iter;
				    						
				    						targetedShareAppInfoSet.add(appInfo);
				    					}
				        			}
				        		}
				        	}
			            }
					}
					intentMetaInfo.addAll(targetedShareAppInfoSet);
					
					// HashSet iteration order is arbitrary, so this weight sort restores list
					// order. Activities that matched the same entry share a weight and keep no
					// defined order among themselves.
					Collections.sort(intentMetaInfo, new Comparator<ChooserAppInfo>()
	        		{
	        			@Override
	        			public int compare(ChooserAppInfo info1, ChooserAppInfo info2)
	        			{
	        				return info1.weigth == info2.weigth ? 0 : info1.weigth > info2.weigth ? 1 : -1;
	        			}
	        		});
				}
				
				// Both branches can end empty, for example when no list entry matches any
				// installed package.
				if(intentMetaInfo.size() == 0)
				{
					FLog.w("share data application count is zero.(intent:" + prototype.toString() + ")");
				}
				else
				{
			        List<Intent> targetedShareIntents = new ArrayList<Intent>();
					
					for(ChooserAppInfo appInfo : intentMetaInfo)
					{
		                // Each target gets its own clone, so setting the package and class on one
		                // does not affect the others.
		                Intent targetedShareIntent = (Intent)prototype.clone();
		                final String packageName = appInfo.packageName;
		                targetedShareIntent.setPackage(packageName);
		                targetedShareIntent.setClassName(packageName, appInfo.className);
		                targetedShareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, sendMsgTitle);
		                targetedShareIntent.putExtra(android.content.Intent.EXTRA_TEXT, sendMsgBody);
		                targetedShareIntents.add(targetedShareIntent);
					}
					
					// The last target is removed to become the chooser's main intent, and the rest
					// become EXTRA_INITIAL_INTENTS. With targets A, B and C, C is the main intent
					// and A and B are the initial intents. The size check above keeps the list
					// non-empty here.
					chooserIntent = Intent.createChooser(targetedShareIntents.remove(targetedShareIntents.size() - 1), chooserTitle);
					chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[]{}));
				}
			}
		}
		else
		{
			FLog.w("ResolveInfo list is empty");
		}
        
        return chooserIntent;
	}
	
	
	/**
	 * Builds sample include and exclude lists and a prototype that already carries subject and
	 * text, then starts the chooser built from them.
	 */
	private void testCreateCustomChooserIntent()
	{
		String chooserTitle = "Test";
		String[] includeApps = {"mms", "android.gm", "facebook", "twitter", "kakao", "telegram", "tencent.mm" };
		String[] excludeApps = {"com.any.package", "net.other.package"};
		
		String text = "some text";
		String subject = "subject";
		Intent prototype = new Intent(Intent.ACTION_SEND);
		prototype.setType("text/plain");
		prototype.putExtra(android.content.Intent.EXTRA_TEXT, text);
		prototype.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
		
		List<String> shareAppIncludeList = Arrays.asList(includeApps);
		List<String> shareApkExcludeList = Arrays.asList(excludeApps);
		
		startActivity(createCustomChooserIntent(chooserTitle, prototype, shareAppIncludeList, shareApkExcludeList));
	}
	
	
	/**
	 * Resolves with a bare intent that carries only the prototype's action and type. The exclude
	 * list is checked first, so a package matching both lists is dropped. A null or empty include
	 * list admits every remaining target. Unlike createFunGolfTextChooserIntent, the extras come
	 * from the prototype itself, and the result is null when nothing resolves or nothing is left
	 * after filtering.
	 */
	private Intent createCustomChooserIntent(String chooserTitle, Intent prototype, List<String> shareAppIncludeList, List<String> shareApkExcludeList)
	{
		PackageManager pm = getPackageManager();
		Intent dummy = new Intent(prototype.getAction());
		dummy.setType(prototype.getType());
		List<ResolveInfo> resolveInfoList = pm.queryIntentActivities(dummy, 0);
		Intent chooserIntent = null;
		
		if(resolveInfoList != null && !resolveInfoList.isEmpty())
		{
			List<Intent> targetedShareIntents = new ArrayList<Intent>();
			
			//- intent meta info insert
			List<HashMap<String, String>> intentMetaInfo = new ArrayList<HashMap<String, String>>();
			for(ResolveInfo resolveInfo : resolveInfoList)
			{
				if(resolveInfo.activityInfo != null)
				{
					boolean isExcludeApp = false;
					String packageName = resolveInfo.activityInfo.packageName;
					
					if(shareApkExcludeList != null && shareApkExcludeList.size() > 0)
					{
						for(String excludePkgName : shareApkExcludeList)
						{
							// The match is a case-insensitive substring, so "com.any.package" also
							// excludes "com.any.package.share".
							if(packageName.toLowerCase().contains(excludePkgName.toLowerCase()))
							{
								isExcludeApp = true;
								break;
							}
						}
					}
					if(!isExcludeApp)
					{
						HashMap<String, String> info = new HashMap<String, String>();
						info.put("packageName", packageName);
						info.put("className", resolveInfo.activityInfo.name);
						
						boolean isIncludeApp = false;
						if(shareAppIncludeList == null || shareAppIncludeList.size() == 0)
						{
							isIncludeApp = true;
						}
						else
						{
							for(String includePkgName : shareAppIncludeList)
							{
								if(packageName.toLowerCase().contains(includePkgName.toLowerCase()))
								{
									isIncludeApp = true;
									break;
								}
							}
						}
						
						if(isIncludeApp)
						{
							intentMetaInfo.add(info);
						}
					}
				}
			}
			
			if(intentMetaInfo.size() == 0)
			{
				FLog.w("share data application count is zero.(intent:" + prototype.toString() + ")");
			}
			else
			{
				// Targets are ordered alphabetically by package name; the include list's order
				// plays no part.
				Collections.sort(intentMetaInfo, new Comparator<HashMap<String, String>>()
				{
					@Override
					public int compare(HashMap<String, String> aHashMap, HashMap<String, String> aHashMap2)
					{
						return aHashMap.get("packageName").compareTo(aHashMap2.get("packageName"));
					}
				});
				
				for(HashMap<String, String> metaInfo : intentMetaInfo)
				{
					Intent targetedShareIntent = (Intent)prototype.clone();
					targetedShareIntent.setPackage(metaInfo.get("packageName"));
					targetedShareIntent.setClassName(metaInfo.get("packageName"), metaInfo.get("className"));
					targetedShareIntents.add(targetedShareIntent);
				}
				
				// Same split as the other builder: the last sorted target becomes the main intent
				// and the others become initial intents. The size check above keeps the list
				// non-empty.
				chooserIntent = Intent.createChooser(targetedShareIntents.remove(targetedShareIntents.size() - 1), chooserTitle);
				chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[] {}));
			}
		}
		else
		{
			FLog.w("ResolveInfo list is empty");
		}
		
		return chooserIntent;
	}
}
