/*
 * Time unit for the "just now" case, with a capped maximum quantity and a fixed resource key
 * prefix.
 */
package org.ocpsoft.prettytime.c;

import org.ocpsoft.prettytime.TimeUnit;
import org.ocpsoft.prettytime.impl.ResourcesTimeUnit;

/**
 * <i>just now</i> representation of time.
 */
public final class e extends ResourcesTimeUnit implements TimeUnit
{
   public e()
   {
      // The cap is 60 * 1000 = 60000.
      setMaxQuantity(60 * 1000L);
   }

   @Override
   protected final String getResourceKeyPrefix()
   {
      return "JustNow";
   }
}
