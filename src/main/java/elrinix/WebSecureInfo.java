/*
 * Holds one entry's connection settings: domain, host, port kept as text, realm, user and
 * password. They are set once by the constructor and only read through getters.
 */
package elrinix;

public class WebSecureInfo
{
    private String domain;
    private String host;
    private String port;
    private String realm;
    private String user;
    /**
     * The constructor stores the caller's array itself, and getPassword hands out that same array,
     * not a copy.
     */
    private char[] password;

    public WebSecureInfo(String domain, String host, String port, String realm, String user, char[] password)
    {
        this.domain = domain;
        this.host = host;
        this.port = port;
        this.realm = realm;
        this.user = user;
        this.password = password;
    }

    public String getDomain()
    {
        return domain;
    }

    public String getHost()
    {
        return host;
    }

    public String getPort()
    {
        return port;
    }

    public String getRealm()
    {
        return realm;
    }

    public String getUser()
    {
        return user;
    }

    public char[] getPassword()
    {
        return password;
    }
}
