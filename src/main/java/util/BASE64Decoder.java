/*
 * Decodes Base64 text after trimming surrounding whitespace, such as a trailing line terminator;
 * malformed input becomes an IOException carrying the decoder's message.
 */
package util;

import java.io.IOException;
import java.util.Base64;

public class BASE64Decoder
{
    public byte[] decodeBuffer(String buffer) throws IOException
    {
        try
        {
            return Base64.getDecoder().decode(buffer.trim());
        }
        catch (IllegalArgumentException e)
        {
            throw new IOException(e.getMessage());
        }
    }
}
