/*
 * Tracks two process-wide facts in static fields: whether initAppOnceCreated has run, and whether
 * the app is in the background. The background state is worked out from the activity start and
 * stop callbacks that initBOF registers. isAppBackground reads that state and reports background
 * until a start has been seen. Each init method can start an optional log task that polls every
 * 500 ms. That task is cancelled on the next init call or when an activity is destroyed while no
 * activity is started.
 */
package kr.pe.syyeop.android.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import kr.pe.syyeop.android.util.core.SyAsyncTask;
import kr.pe.syyeop.android.util.core.SyLog;

public class SyAppStatus
{
    /**
     * Null until the first init call; nothing here resets it, so appOnceCreated stays true for the
     * rest of the process.
     */
    private static Boolean s_appOnceCreated = null;
    
    private static SyAsyncTask<Void, Void, Void> s_appOnceCreatedLogTask = null;
    
    public static void initAppOnceCreated()
    {
        initAppOnceCreated(false);
    }
    
    public static void initAppOnceCreated(boolean showLog)
    {
        s_appOnceCreated = true;
        
        // Cancelling any earlier log task first leaves at most one running after repeated calls.
        if(s_appOnceCreatedLogTask != null)
        {
            s_appOnceCreatedLogTask.cancel(true);
            s_appOnceCreatedLogTask = null;
        }
        
        if (showLog)
        {
            // 로그 확인용임
            s_appOnceCreatedLogTask = new SyAsyncTask<Void, Void, Void>()
            {
                @Override
                protected Void doInBackground(Void... params)
                {
                    try
                    {
                        // The loop has no exit condition; it ends only when sleep throws
                        // InterruptedException.
                        while (true)
                        {
                            SyLog.d("app running...");
                            Thread.sleep(500L);
                        }
                    }
                    catch (InterruptedException e)
                    {
                        e.printStackTrace();
                    }
                    
                    return null;
                }
                
            };
            
            s_appOnceCreatedLogTask.executeParallelTask();
        }
    }

    public static boolean appOnceCreated()
    {
        return (s_appOnceCreated != null);
    }
    
    
    /**
     * RETURNED_TO_FOREGROUND marks the first started activity and FOREGROUND any further one;
     * isAppBackground treats both as foreground.
     */
    private enum BOF
    {
        BACKGROUND, RETURNED_TO_FOREGROUND, FOREGROUND
    }
    
    private static BOF s_appBOFStatus = null;
    
    private static SyAsyncTask<Void, Void, Void> s_bofLogTask = null;
    
    public static void initBOF(Application application)
    {
        initBOF(application, false);
    }
    
    public static void initBOF(Application application, boolean showLog)
    {
        // Each call registers another callback object with its own counter, and all of them write
        // the same s_appBOFStatus.
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks()
        {
            // Counts activities started but not yet stopped. Opening A then B, then closing A then
            // B, gives 1 (returned), 2 (foreground), 1 (still foreground), 0 (background).
            private int _running = 0;
            
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState)
            {
            }
            
            @Override
            public void onActivityResumed(Activity activity)
            {
            }
            
            @Override
            public void onActivityStarted(Activity activity)
            {
                // Locking on the class keeps the counter update and the status write together, and
                // matches the lock in isAppBackground.
                synchronized (SyAppStatus.class)
                {
                    if (++_running == 1)
                    {
                        // returned to foreground
                        s_appBOFStatus = BOF.RETURNED_TO_FOREGROUND;
                    }
                    else if (_running > 1)
                    {
                        // foreground
                        s_appBOFStatus = BOF.FOREGROUND;
                    }
                }
            }
            
            @Override
            public void onActivityPaused(Activity activity)
            {
            }
            
            @Override
            public void onActivityStopped(Activity activity)
            {
                synchronized (SyAppStatus.class)
                {
                    if (--_running == 0)
                    {
                        s_appBOFStatus = BOF.BACKGROUND;
                    }
                }
            }
            
            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState)
            {
            }
            
            @Override
            public void onActivityDestroyed(Activity activity)
            {
                // A zero count here means no activity is started, so both log tasks are stopped.
                if (_running == 0)
                {
                    // app destroy
                    if (s_bofLogTask != null)
                    {
                        s_bofLogTask.cancel(true);
                        s_bofLogTask = null;
                    }
                    
                    if(s_appOnceCreatedLogTask != null)
                    {
                        s_appOnceCreatedLogTask.cancel(true);
                        s_appOnceCreatedLogTask = null;
                    }
                }
            }
        });
        
        // Any earlier BOF log task is cancelled before a new one may start.
        if (s_bofLogTask != null)
        {
            s_bofLogTask.cancel(true);
            s_bofLogTask = null;
        }
        
        if (showLog)
        {
            // 로그 확인 용임
            s_bofLogTask = new SyAsyncTask<Void, Void, Void>()
            {
                @Override
                protected Void doInBackground(Void... params)
                {
                    try
                    {
                        while (true)
                        {
                            SyLog.d("app background : " + isAppBackground());
                            Thread.sleep(500L);
                        }
                    }
                    catch (InterruptedException e)
                    {
                        e.printStackTrace();
                    }
                    
                    return null;
                }
                
            };
            
            s_bofLogTask.executeParallelTask();
        }
    }
    
    public static boolean isAppBackground()
    {
        // Before initBOF has seen any start the status is null; the method then warns and reports
        // background.
        if (s_appBOFStatus == null)
        {
            SyLog.w("no setup app BOF Status");
        }
        
        synchronized (SyAppStatus.class)
        {
            // Comparing ordinals gives the same answer as comparing the enum values directly.
            return (s_appBOFStatus == null || s_appBOFStatus.ordinal() == BOF.BACKGROUND.ordinal());
        }
    }
}
