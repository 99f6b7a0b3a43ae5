/*
 * IOException subtype whose message says why the input was rejected.
 */
package com.e.web.base64.encoder;

import java.io.IOException;

public class CEFormatException extends IOException
{
   public CEFormatException(String why)
   {
      super(why);
   }
}
