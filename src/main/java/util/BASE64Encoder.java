package util;

import java.util.Base64;

public class BASE64Encoder
{
    // Base64 text on one line, ended by a line terminator
    public String encodeBuffer(byte[] buffer)
    {
        return Base64.getEncoder().encodeToString(buffer).concat(System.lineSeparator());
    }
}
