package com.sohu.passport.shiled.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.sohu.passport.shiled.application.SohuActivity;
import com.sohu.passport.shiled.application.SohuShiledApplication;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import shieldserver.ShieldServer;

/** What the tests share: the stand-in on 127.0.0.1:443, the AsyncTask executor, the intents. */
public class Host {

  private static ShieldServer server;
  private static String serverConfig;
  private static PausedExecutorService executor;

  /** The stand-in, started anew when it is down or offers another version. */
  public static ShieldServer standIn(String offerVersionCode, boolean force) throws Exception {
    String config = offerVersionCode + "/" + force;
    if (server == null || !config.equals(serverConfig)) {
      noServer();
      server = ShieldServer.start(443, offerVersionCode, force);
      serverConfig = config;
    }
    return server;
  }

  public static ShieldServer standIn() throws Exception {
    return standIn(null, false);
  }

  public static void noServer() {
    if (server != null) {
      server.stop();
      server = null;
    }
  }

  /** The application, initialised against the stand-in as its start-up does. */
  public static SohuShiledApplication initialised() throws Exception {
    standIn();
    SohuShiledApplication app = (SohuShiledApplication) RuntimeEnvironment.getApplication();
    app.init();
    return app;
  }

  /** AsyncTasks wait for drain(); the app's static screen state starts fresh. */
  public static void setUp() {
    executor = new PausedExecutorService();
    ShadowPausedAsyncTask.overrideExecutor(executor);
    SohuActivity.isActive = true;
    SohuActivity.isRestarted = false;
  }

  /** Runs queued tasks and the main looper until both are quiet. */
  public static void drain() {
    for (int i = 0; i < 20; i++) {
      shadowOf(Looper.getMainLooper()).idle();
      if (executor.runAll() == 0) {
        shadowOf(Looper.getMainLooper()).idle();
        return;
      }
    }
  }

  /** Drains until the condition holds, for work on the app's own threads. */
  public static void await(BooleanSupplier condition) throws InterruptedException {
    long deadline = System.currentTimeMillis() + 20000;
    while (!condition.getAsBoolean()) {
      if (System.currentTimeMillis() > deadline) {
        throw new AssertionError("timed out");
      }
      drain();
      Thread.sleep(50);
    }
  }

  /** Starts the activity that the given one started last, as the host would. */
  public static <T extends Activity> T follow(Activity from, Class<T> expected) {
    Intent intent = shadowOf(from).getNextStartedActivity();
    if (intent == null || !intent.getComponent().getClassName().equals(expected.getName())) {
      throw new AssertionError("expected " + expected.getSimpleName() + ", started " + intent);
    }
    ActivityController<T> controller = Robolectric.buildActivity(expected, intent).setup();
    drain();
    return controller.get();
  }
}
