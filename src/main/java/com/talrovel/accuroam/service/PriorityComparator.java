package com.talrovel.accuroam.service;

import java.util.Comparator;

/**
 * Disabled profiles sort before enabled ones. Enabled profiles sort by ascending priority, and two
 * disabled profiles compare equal.
 */
final class PriorityComparator implements Comparator {

  @Override
  public final int compare(Object first, Object second) {
    NetworkProfile firstProfile = (NetworkProfile)first;
    NetworkProfile secondProfile = (NetworkProfile)second;
    int i;
    if (firstProfile.enabled)
    {
      int k;
      if (secondProfile.enabled)
      {
        Integer firstPriority = Integer.valueOf(firstProfile.config.priority);
        Integer secondPriority = Integer.valueOf(secondProfile.config.priority);
        k = firstPriority.compareTo(secondPriority);
      }
      else
      {
        k = 1;
      }
      i = k;
    }
    else {
      if (secondProfile.enabled) {
        i = -1;
      } else {
        i = 0;
      }
    }
    return i;
  }

}
