package com.quavatro.ikpush.platform;

import android.content.Context;

/**
 * One push channel (a vendor's SDK): PushFacade initializes each loader once and hands it the
 * user's login and logout.
 */
public abstract class PushLoader {

  public abstract void init(Context context);

  /** Binds the channel's token to the user, now if the token is known, else when it arrives. */
  public abstract void register(Context context, int uid);

  public abstract void registerByDeviceId(Context context);

  public abstract void unRegister(Context context, int uid);

  public abstract void unRegisterByDeviceId(Context context);
}
