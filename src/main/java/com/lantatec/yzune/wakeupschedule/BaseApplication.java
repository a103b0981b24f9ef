package com.lantatec.yzune.wakeupschedule;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.lantatec.yzune.wakeupschedule.aaa.actions.WebActions;
import com.dradenor.router.RouterConfig;
import com.dradenor.router.ServiceFactory;
import com.dradenor.util.ChannelServiceImpl;
import com.lantatec.yzune.wakeupschedule.aaa.launch.main_task.RLogInitImpl;
import com.lantatec.yzune.wakeupschedule.aaa.launch.utils.ZybAppGlideModule;
import com.syronix.nlog.api.IChannelService;
import com.syronix.rlog.logger.IRLogInit;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's Application: holds the app context for the code that has none at hand, keeps the live
 * activities in start order for {@link #getTopActivity()}, and runs the start-up of each part.
 * Callers reach it in several forms (fields and getters), all served here.
 */
public class BaseApplication extends Application implements androidx.work.Configuration.Provider {
    /**
     * These are set first in onCreate. They are null before onCreate, and all three point to this
     * same object.
     */
    public static BaseApplication instance;
    public static Context context;
    public static Context appContext;

    /**
     * Guard every access with this list's own lock, because lifecycle callbacks and other threads
     * both reach it.
     */
    private static final List<Activity> activities = new ArrayList<>();

    /** Records the settings files the launch reads on the main thread and reads them ahead at the next launch. */
    private final AsyncPrefLoader prefLoader = new AsyncPrefLoader();

    @Override
    public void onCreate() {
        // The static fields are set before any start-up step, so the steps that read the app
        // context through them find it.
        super.onCreate();
        instance = this;
        context = this;
        appContext = this;
        // Registering here means activities created before onCreate are not tracked.
        registerActivityLifecycleCallbacks(new ActivityTracker());
        prefLoader.startPreload();
        // The preload is started before reads are marked as launch reads. The mark lasts until the
        // first activity resumes.
        prefLoader.markStarted();
        WebActions.register();
        // The document library: its files, database and host provider.
        com.dradenor.doc_common.export.ZybDocCommon.init(new com.dradenor.doc_common.export.DefaultDocProvider());
        // Services are registered before any later step that may look up one of them through
        // ServiceFactory.
        registerServices();
        ZybAppGlideModule.registerModule();
        // The ad strategy: the stored one first, then the server's.
        com.homework.fastad.strategy.AlraToStrategyConfig.obtainInstance().loadLocalConfig();
        // The alarms of today's course and calendar reminders.
        com.lantatec.yzune.wakeupschedule.utils.CourseReminderManager.INSTANCE.scheduleTodayRemindersSync(this);
    }

    @Override
    public android.content.SharedPreferences getSharedPreferences(String name, int mode) {
        // prefLoader is final but still null if this runs during the superclass constructor,
        // before field initializers.
        if (prefLoader != null) {
            prefLoader.logEvent(name);
        }
        return super.getSharedPreferences(name, mode);
    }

    /** WorkManager starts on first use with this configuration (the reminder capsule's worker). */
    @Override
    public androidx.work.Configuration getWorkManagerConfiguration() {
        return new androidx.work.Configuration.Builder().build();
    }

    /** The providers that {@link ServiceFactory} finds by their service interface. */
    private void registerServices() {
        // Each provider is a factory, so the class is built only when its interface is first asked
        // for. RLogInitImpl gets this application.
        ServiceFactory.setConfig(new RouterConfig.Builder()
                .context(this)
                .register(IRLogInit.class, () -> new RLogInitImpl(this))
                .register(IChannelService.class, ChannelServiceImpl::new)
                .register(com.syronix.nlog.api.INlogSwitchService.class, com.syronix.impl.NlogSwitchServiceImpl::new)
                .register(com.syronix.nlog.api.INlogLifecycleService.class, com.syronix.impl.NlogLifecycleServiceImpl::new)
                .register(com.baidu.homework.uba.api.IUBAInitService.class, com.homework.lib_uba.impl.UBAInitServiceImpl::new)
                .build());
    }

    public static Context getContext() {
        return context;
    }

    public static Context context() {
        return context;
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static Context appContext() {
        return appContext;
    }

    public static BaseApplication getBaseApplication() {
        return instance;
    }

    public static BaseApplication getApplication() {
        return instance;
    }

    /** The live activities, oldest first. */
    public static List<Activity> getActivities() {
        // Callers get a copy, so they can iterate while activities are created or destroyed.
        synchronized (activities) {
            return new ArrayList<>(activities);
        }
    }

    /** The most recently created activity that is still alive, or null. */
    public static Activity getTopActivity() {
        synchronized (activities) {
            // This is the last one created, which is not always the one in front.
            return activities.isEmpty() ? null : activities.get(activities.size() - 1);
        }
    }

    /** Whether the local log file tells where it is written: only in debuggable builds. */
    public static boolean shouldShowLogHint() {
        // Before onCreate there is no instance, and the answer is false.
        return instance != null && (instance.getApplicationInfo().flags & android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    private static class ActivityTracker implements ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            synchronized (activities) {
                // Activities are added when created and removed when destroyed, so a stopped
                // activity stays in the list.
                activities.add(activity);
            }
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            synchronized (activities) {
                activities.remove(activity);
            }
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        /**
         * This is called on every resume of any activity, not only the first one.
         */
        @Override
        public void onActivityResumed(Activity activity) {
            // The launch is over once the first screen shows.
            instance.prefLoader.markStopped();
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }
    }
}
