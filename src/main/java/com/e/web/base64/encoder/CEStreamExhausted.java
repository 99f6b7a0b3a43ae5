/*
 * IOException subtype with no message, so it is recognised by type alone.
 */
package com.e.web.base64.encoder;

import java.io.IOException;

public class CEStreamExhausted extends IOException
{
   public CEStreamExhausted()
   {
      super();
   }
}
