/*
 * Gates an interstitial for type 1 behind the remote enableInstrAdColorLight flag, mapping that
 * type to the Google unit id of position 1006 and handing loading and showing to GoogleAdCache.
 * Any other type is treated as disabled, so both methods do nothing for it.
 */
package com.fentedex.flashlight.ads;

import android.content.Context;

import com.fentedex.flashlight.callflash.RemoteConfig;

public class InstrAdManager
{
  /**
   * Resolved once when the class initializes, so AdUnitIds must already answer for position 1006
   * by then.
   */
  private static final String googleInstId = AdUnitIds.getInstance().getGoogleInstId(1006);
  private static InstrAdManager instance;
  
  private InstrAdManager()
  {
  }
  
  public static InstrAdManager getInstance()
  {
    synchronized (InstrAdManager.class)
    {
      if (instance == null) {
        instance = new InstrAdManager();
      }
    }
    return instance;
  }
  
  private static String resolveInstId(int type)
  {
    // Types other than 1 resolve to an empty string.
    String instId = "";
    switch (type)
    {
    case 1:
      instId = googleInstId;
      break;
    default:
      break;
    }
    return instId;
  }
  
  public void tryLoadAd(Context context, int type)
  {
    boolean enabled = false;
    switch (type)
    {
    case 1:
      enabled = RemoteConfig.getInstance().enableInstrAdColorLight();
      break;
    default:
      break;
    }
    if (enabled)
    {
      String instId = resolveInstId(type);
      // Skips the request while an ad for this id is loading or already loaded.
      if (GoogleAdCache.getInstance().needLoad(instId))
      {
        String loadInstId = resolveInstId(type);
        GoogleAdCache.getInstance().loadAd(context, loadInstId);
      }
    }
  }
  
  public void tryShowAd(int type)
  {
    boolean canShow = false;
    boolean enabled;
    switch (type)
    {
    case 1:
      enabled = RemoteConfig.getInstance().enableInstrAdColorLight();
      break;
    default:
      enabled = false;
      break;
    }
    if (enabled)
    {
      switch (type)
      {
      case 1:
        canShow = GoogleAdCache.getInstance().canShow(googleInstId);
        break;
      default:
        break;
      }
      if (canShow)
      {
        String instId = resolveInstId(type);
        GoogleAdCache.getInstance().showAd(instId);
      }
    }
  }
}
