/*
 * Orders NetworkProfile objects so disabled profiles sort before enabled ones; two disabled
 * profiles compare equal, and enabled ones compare by ascending config priority, so in an
 * ascending sort the highest-priority enabled profile ends last.
 */
package com.talrovel.accuroam.service;

import java.util.Comparator;

final class PriorityComparator implements Comparator {

  @Override
  public final int compare(Object first, Object second) {
    NetworkProfile firstProfile = (NetworkProfile)first;
    NetworkProfile secondProfile = (NetworkProfile)second;
    int result;
    if (firstProfile.enabled)
    {
      if (secondProfile.enabled)
      {
        Integer firstPriority = Integer.valueOf(firstProfile.config.priority);
        Integer secondPriority = Integer.valueOf(secondProfile.config.priority);
        result = firstPriority.compareTo(secondPriority);
      }
      else
      {
        result = 1;
      }
    }
    else {
      if (secondProfile.enabled) {
        result = -1;
      } else {
        result = 0;
      }
    }
    return result;
  }

}
