/*
 * Application object that sets up analytics, notifications and TLS at start and lazily owns the
 * single ShopManager. Screens call start and stop on a transition timer in pause and resume. If no
 * screen resumes within two seconds, the app is flagged as backgrounded, and the next resume runs
 * the migration check. resetApplication restarts the app at the root screen, optionally dropping
 * the current shop.
 */
package ru.bridenia.apps.store.flowersshop;

import android.content.Intent;

import androidx.multidex.MultiDexApplication;

import com.yandex.metrica.YandexMetrica;
import com.yandex.metrica.YandexMetricaConfig;

import java.util.Timer;
import java.util.TimerTask;

import ru.bridenia.apps.store.flowersshop.analytics.FSAnalytics;
import ru.bridenia.apps.store.flowersshop.api.ModernAPIKt;
import ru.bridenia.apps.store.flowersshop.api.ShopManager;
import ru.bridenia.apps.store.flowersshop.messaging.FSNotificationManager;
import ru.bridenia.apps.store.flowersshop.utils.ShopMigrateHelper;

public class FlowersShop extends MultiDexApplication {

    private ShopManager shopManager;
    private FlowersAppActivity currentActivity;

    private Timer mActivityTransitionTimer;
    private TimerTask mActivityTransitionTimerTask;
    /**
     * A gap of up to 2000 ms between one screen pausing and the next resuming counts as an in-app
     * transition.
     */
    private final long MAX_ACTIVITY_TRANSITION_TIME_MS = 2000;

    /**
     * The timer task sets this on the Timer's own thread when no screen resumes in time.
     */
    public boolean wasInBackground;

    @Override
    public void onCreate() {
        super.onCreate();

        YandexMetricaConfig config = YandexMetricaConfig.newConfigBuilder(getString(R.string.yandex_appmetric_key)).build();
        // Initializing the AppMetrica SDK.
        YandexMetrica.activate(getApplicationContext(), config);
        // Automatic tracking of user activity.
        YandexMetrica.enableActivityAutoTracking(this);

        FSNotificationManager.initInstance();
        FSNotificationManager.getInstance().setAppContext(getApplicationContext());

        FSAnalytics.Companion.getInstance().setAppContext(this);

        ModernAPIKt.installTls12(this);

    }

    /**
     * The first call creates the manager and runs the migration check. State is restored on every
     * call until the manager reports itself as initialised.
     */
    public ShopManager getCurrentShop() {

        if (shopManager == null) {
            shopManager = new ShopManager(this);
            appBecomeActive();
        }

        if (!shopManager.getInited()) {
            shopManager.restoreState();
        }

        return shopManager;
    }

    public void setCurrentActivity(FlowersAppActivity activity) {
        currentActivity = activity;
    }


    public void clearActivityReference(FlowersAppActivity activity) {
        // The reference is cleared only if it is still this activity, because the next screen's
        // onResume may already have registered itself before the previous one is paused or
        // destroyed.
        if (activity.equals(currentActivity)) {
            currentActivity = null;
        }
    }

    public void startActivityTransitionTimer() {
        // Each call creates a fresh Timer and task, and stopActivityTransitionTimer cancels the
        // latest ones.
        this.mActivityTransitionTimer = new Timer();
        this.mActivityTransitionTimerTask = new TimerTask() {
            public void run() {
                FlowersShop.this.wasInBackground = true;
            }
        };

        this.mActivityTransitionTimer.schedule(mActivityTransitionTimerTask,
                MAX_ACTIVITY_TRANSITION_TIME_MS);
    }


    public void stopActivityTransitionTimer() {
        if (this.mActivityTransitionTimerTask != null) {
            this.mActivityTransitionTimerTask.cancel();
        }

        if (this.mActivityTransitionTimer != null) {
            this.mActivityTransitionTimer.cancel();
        }

        // For example, after a pause of 3000 ms the task has fired, so this resume triggers
        // migration and then clears the flag.
        if (this.wasInBackground) {
            appBecomeActive();
        }

        this.wasInBackground = false;
    }

    private void appBecomeActive() {
        //  follow up on any deprecations.
        ShopMigrateHelper migrateHelper = new ShopMigrateHelper(shopManager);
        migrateHelper.checkAndMigrate();
    }

    public void resetApplication(Boolean resetShop) {

        // Passing true drops the current shop. The NEW_TASK|CLEAR_TASK flags then discard the
        // whole back stack and start again at RootActivity.
        if (resetShop) {
            shopManager.currentShop = null;
        }

        Intent intent = new Intent(getApplicationContext(), RootActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);

    }
    
}
