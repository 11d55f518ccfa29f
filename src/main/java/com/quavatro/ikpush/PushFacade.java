package com.quavatro.ikpush;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.quavatro.ikpush.platform.PushLoader;
import com.quavatro.ikpush.register.RegisterHelper;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The entry of the push component: holds the push listeners, which the vendor receivers call on
 * their own threads, the config, and the channels' loaders, to which it hands login and logout.
 */
public class PushFacade {

  private static final PushFacade INSTANCE = new PushFacade();

  private final List<PushListener> pushListeners = new CopyOnWriteArrayList<>();

  private Application application;

  private PushConfig pushConfig;

  private List<PushLoader> pushLoaders = Collections.emptyList();

  public static PushFacade getInstance() {
    return INSTANCE;
  }

  /**
   * Keeps the config, creates the notification channel (API 26+) and initializes each channel.
   */
  public void init(Application application, PushConfig config) {
    this.application = application;
    this.pushConfig = config;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      config.createNotificationChannel(
          (NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE));
    }
    pushLoaders = config.createPushLoaders();
    for (PushLoader loader : pushLoaders) {
      loader.init(application);
    }
  }

  public PushConfig getPushConfig() {
    return pushConfig;
  }

  public void registerPushListener(PushListener listener) {
    pushListeners.add(listener);
  }

  public List<PushListener> getPushListeners() {
    return pushListeners;
  }

  /** Each channel binds its token to the user (before init there are no channels). */
  public void registerWhenLogin(int uid) {
    for (PushLoader loader : pushLoaders) {
      loader.register(application, uid);
    }
  }

  /** Each channel forgets the user, and the server is told to unbind the user's tokens. */
  public void unRegisterWhenLogout(int uid) {
    for (PushLoader loader : pushLoaders) {
      loader.unRegister(application, uid);
    }
    if (pushConfig != null) {
      RegisterHelper.unRegister(application, uid);
    }
  }

  /** Each channel binds its token to the device. */
  public void registerByDeviceId() {
    for (PushLoader loader : pushLoaders) {
      loader.registerByDeviceId(application);
    }
  }

  /** What the app gives the push component. */
  public interface PushConfig {
    String getAppName();

    String getRegisterUrl();

    String getDeviceRegisterUrl();

    String getSmid();

    Map<String, String> getAtomMap();

    void createNotificationChannel(NotificationManager notificationManager);

    default List<PushLoader> createPushLoaders() {
      return PushConfigDefaults.createPushLoaders(this);
    }
  }
}
