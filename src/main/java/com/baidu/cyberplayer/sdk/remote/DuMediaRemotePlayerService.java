/*
 * Runs as a bound Android service that installs the player core on request, typically in its own
 * process. onBind reads the client ID, install type, PCDN type, connection count and install
 * options from the intent, starts CyberInstaller with a RemoteInstallListener tied to a new
 * binder, and saves those settings. remoteInstallNewType later reuses the saved settings to
 * install a different type. mediaNetInit marks the install as successful and notifies the binder's
 * install callback, and onUnbind ends the process unless TableDao says to keep it.
 */
package com.baidu.cyberplayer.sdk.remote;

import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.baidu.cyberplayer.sdk.AbstractDuMediaRemotePlayerService;
import com.baidu.cyberplayer.sdk.CyberInstallConfig;
import com.baidu.cyberplayer.sdk.CyberInstaller;
import com.baidu.cyberplayer.sdk.CyberLog;
import com.baidu.cyberplayer.sdk.MediaNetManager;
import com.baidu.cyberplayer.sdk.TableDao;

import java.lang.ref.WeakReference;
import java.util.Map;

import remoteimpl.FragmentCourseDetailBinding;
import remoteimpl.InstallCallback;
import remoteimpl.MediaNetInitCallback;
import remoteimpl.RemoteInstallListener;
import remoteimpl.RemoteServiceManager;

public class DuMediaRemotePlayerService extends AbstractDuMediaRemotePlayerService {
    public String clientId;
    public boolean initTurbonet;
    public boolean installSuccess = false;
    public Map installOpts;
    public int installType;
    public int pcdnType;
    /**
     * Weak reference to the binder from the latest onBind, so this field alone does not keep the
     * binder alive.
     */
    public WeakReference serviceBinder;
    public boolean waitTurbonet = false;

    /**
     * Static accessors that let other classes read or change the service's turbonet flags and
     * trigger mediaNetInit; the setter returns the value it was given.
     */
    public static boolean setWaitTurbonet(DuMediaRemotePlayerService service, boolean waitTurbonet) {
        service.waitTurbonet = waitTurbonet;
        return waitTurbonet;
    }

    public static void runMediaNetInit(DuMediaRemotePlayerService service, FragmentCourseDetailBinding binder) throws RemoteException {
        service.mediaNetInit(binder);
    }

    public static boolean isInitTurbonet(DuMediaRemotePlayerService service) {
        return service.initTurbonet;
    }

    @Override
    public long getCacheSize() {
        // Always reports zero, as does getPlayedBytes.
        return 0;
    }

    @Override
    public long getPlayedBytes() {
        return 0;
    }

    @Override
    public boolean isInstallSuccess() {
        return this.installSuccess;
    }

    @Override
    public void remoteInstallNewType(int newInstallType) {
        try {
            // Skips the install when the requested type is already installed or matches the type
            // saved by onBind; otherwise it reuses clientId, installOpts and pcdnType from onBind.
            // Any exception is printed and swallowed.
            if (CyberInstallConfig.isInstalled(newInstallType) || this.installType == newInstallType) {
                CyberLog.i("DuMediaRemotePlayerService", "remoteInstallNewType do nothing: " + this.installType + " => " + newInstallType);
                return;
            }
            CyberLog.i("DuMediaRemotePlayerService", "service remoteInstallNewType: " + this.installType + " => " + newInstallType);
            CyberInstaller.install(getApplicationContext(), newInstallType, this.clientId, new CyberInstallConfig.Builder().setInstallOpts(this.installOpts).setPcdnType(this.pcdnType).build());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Synchronized on the service instance; installSuccess becomes true once MediaNetManager.init
     * returns, and the binder's callback fires only when TableDao enables install callbacks and
     * both binder and callback are non-null.
     */
    public final synchronized void mediaNetInit(FragmentCourseDetailBinding binder) throws RemoteException {
        CyberLog.v("DuMediaRemotePlayerService", "mediaNetInit called initTurbornet:" + this.initTurbonet + " ,waitTurbonet:" + this.waitTurbonet);
        MediaNetManager.init(new MediaNetInitCallback(this));
        this.installSuccess = true;
        CyberLog.v("DuMediaRemotePlayerService", "remote installSuccess");
        if (TableDao.isInstallCallbackEnabled() && binder != null) {
            InstallCallback installCallback = binder.installCallback;
            if (installCallback != null) {
                installCallback.onInstallSuccess();
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        CyberLog.v("DuMediaRemotePlayerService", "onBind called begin");
        Context appContext = getApplicationContext();
        String remoteClientId = intent.getStringExtra("clientID");
        // Missing extras default to install type 1, PCDN type 0 and connection count 1.
        int newInstallType = intent.getIntExtra("installType", 1);
        int newPcdnType = intent.getIntExtra("pcdnType", 0);
        int connectCount = intent.getIntExtra("connectCount", 1);
        CyberLog.d("DuMediaRemotePlayerService", "onBind called, connectCount: " + connectCount);
        RemoteServiceManager.getInstance().setConnectCount(connectCount);
        FragmentCourseDetailBinding binder = new FragmentCourseDetailBinding(this);
        try {
            // The install starts before the settings are saved, so if it throws, the fields keep
            // their earlier values while the binder is still returned below.
            CyberInstaller.install(appContext, newInstallType, remoteClientId, new CyberInstallConfig.Builder().setInstallOpts((Map) intent.getSerializableExtra("installOpts")).setInstallListener(new RemoteInstallListener(this, binder)).setPcdnType(newPcdnType).build());
            this.clientId = remoteClientId;
            this.pcdnType = newPcdnType;
            this.installType = newInstallType;
            this.installOpts = (Map) intent.getSerializableExtra("installOpts");
            CyberLog.v("DuMediaRemotePlayerService", "onBind called end");
        } catch (Exception e2) {
            e2.printStackTrace();
        }
        this.serviceBinder = new WeakReference<>(binder);
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        if (!TableDao.isKeepRemoteProcess()) {
            // Killing its own pid ends this process when it is not configured to persist.
            android.os.Process.killProcess(android.os.Process.myPid());
        }
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
