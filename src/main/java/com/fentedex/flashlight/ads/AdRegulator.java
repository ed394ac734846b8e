/*
 * Reads per-position regulation settings from the remote JSON config returned by adRegulateConfig,
 * building each key from the position's name in AdUnitIds. needRegulate is true only when
 * regulation is enabled and Facebook leads the position's priority list; regulateCount and
 * regulateInterval supply the limits. Each reader falls back to its default when reading the
 * config or the name lookup throws.
 */
package com.fentedex.flashlight.ads;

import com.fentedex.flashlight.callflash.RemoteConfig;
import com.fentedex.flashlight.util.CommonUtil;
import com.fentedex.flashlight.util.JsonUtils;

import java.util.List;

import org.json.JSONObject;

public class AdRegulator
{
  private static AdRegulator instance;
  
  private AdRegulator()
  {
  }
  
  /**
   * Reads REG_ENABLE_<posName>; a missing key yields the default false.
   */
  private static boolean isRegulateEnabled(int position)
  {
    boolean enabled = false;
    try
    {
      String config = RemoteConfig.getInstance().adRegulateConfig();
      String posName = (String)AdUnitIds.getInstance().posNames.get(position);
      enabled = JsonUtils.getLionBoolean(new JSONObject(config), "REG_ENABLE_" + posName, false);
    }
    catch (Exception e)
    {
    }
    return enabled;
  }
  
  public static AdRegulator getInstance()
  {
    synchronized (AdRegulator.class)
    {
      if (instance == null) {
        instance = new AdRegulator();
      }
    }
    return instance;
  }
  
  public boolean needRegulate(int position)
  {
    List<String> priorList = AdUnitIds.getInstance().getPriorList(position);
    // An empty priority list also counts as Facebook first.
    boolean facebookFirst = priorList.isEmpty() || CommonUtil.equalsWithoutNull(priorList.get(0), "facebook");
    boolean enabled = isRegulateEnabled(position);
    return facebookFirst && enabled;
  }
  
  public final int regulateCount(int position)
  {
    int count = 3;
    try
    {
      String config = RemoteConfig.getInstance().adRegulateConfig();
      String posName = (String)AdUnitIds.getInstance().posNames.get(position);
      count = JsonUtils.getInt(new JSONObject(config), "REG_COUNT_" + posName, 3);
    }
    catch (Exception e)
    {
    }
    return count;
  }
  
  public final long regulateInterval(int position)
  {
    // Default of 120000 ms, two minutes, used when REG_INTERVAL_<posName> is absent or reading
    // fails.
    long interval = 120000L;
    try
    {
      String config = RemoteConfig.getInstance().adRegulateConfig();
      String posName = (String)AdUnitIds.getInstance().posNames.get(position);
      interval = JsonUtils.getLong(new JSONObject(config), "REG_INTERVAL_" + posName, 120000L);
    }
    catch (Exception e)
    {
    }
    return interval;
  }
}
