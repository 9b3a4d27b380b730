package org.ocpsoft.prettytime.c;

import org.ocpsoft.prettytime.b.c_2;

/**
 * <i>just now</i> representation of time.
 */
public final class e extends c_2 implements org.ocpsoft.prettytime.e
{
   public e()
   {
      // Sixty seconds in milliseconds: 60 * 1000 = 60000, one minute.
      a = 60 * 1000L;
   }

   @Override
   protected final String c()
   {
      return "JustNow";
   }
}
