package ru.bridenia.apps.store.flowersshop;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.BitmapFactory;
import android.os.Looper;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import ru.bridenia.apps.store.flowersshop.api.ShopManager;
import ru.bridenia.apps.store.flowersshop.api.partners.Shop;
import stub.StubServer;

/** Starts the stub server for a test class and lets the main looper run until the app has its answer. */
// Native graphics: only then do windows count as visible, so Lottie animations play and end.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public abstract class ShopTestBase {

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    /**
     * The native runtime (android-all's libandroid_runtime) fills its cache of JNI classes (file descriptors, NIO
     * buffers) on the first call that needs one, taking the JNIEnv from a global that every caller overwrites:
     * when a second thread calls in meanwhile (AQuery decodes images on four threads at once), the first goes on
     * with that thread's JNIEnv, a class lookup fails and the VM aborts ("JniConstants: Class not found"). Make
     * that first call here, on the main thread, before the test starts the app's threads (the native runtime is
     * loaded only with a test's environment, so not in @BeforeClass); the cache is filled once per VM.
     */
    @Before
    public void nativeCacheOnMainThread() throws IOException {
        fillNativeCache();
    }

    public static void fillNativeCache() throws IOException {
        File empty = File.createTempFile("native-cache", ".png");
        try (FileInputStream in = new FileInputStream(empty)) {
            BitmapFactory.decodeFileDescriptor(in.getFD());
        } finally {
            empty.delete();
        }
    }

    @AfterClass
    public static void stopServer() {
        StubServer.start().stop();
    }

    /** Runs the main looper (and its clock, for animations and delays) until done holds, for at most 15 s. */
    public static void waitUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static FlowersShop app() {
        return (FlowersShop) RuntimeEnvironment.getApplication();
    }

    /** The partner shop of the stub server with the given id, as the partner list describes it. */
    public static Shop shop(int shopId, int cityId, String city, String name) {
        return new Shop(cityId, shopId, city, name, StubServer.start().root + "/shop/" + shopId);
    }

    /** Chooses Moscow (shop 1) the way the city dialog does and waits for its configuration. */
    public static ShopManager moscow() {
        ShopManager manager = app().getCurrentShop();
        manager.setCurrentShop(shop(1, 77, "Москва", "Цветули Москва"));
        waitUntil(() -> !manager.getCategories().isEmpty());
        return manager;
    }
}
