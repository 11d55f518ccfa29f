package com.quavatro.ikpush;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The entry of the push component: holds the push listeners, which the vendor receivers call on
 * their own threads.
 */
public class PushFacade {

  private static final PushFacade INSTANCE = new PushFacade();

  private final List<PushListener> pushListeners = new CopyOnWriteArrayList<>();

  public static PushFacade getInstance() {
    return INSTANCE;
  }

  public void registerPushListener(PushListener listener) {
    pushListeners.add(listener);
  }

  public List<PushListener> getPushListeners() {
    return pushListeners;
  }
}
