/*
 * Starts the application by creating the configuration frame and showing it.
 */
package elrinix;

public class WebSecureConfig
{
    //Main method
    public static void main(String[] args)
    {
        new WebSecureConfigFrame().setVisible(true);
    }
}
