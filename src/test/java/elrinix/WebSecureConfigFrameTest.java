/*
 * Exercises the configuration frame end to end. Each test seeds or removes the proxy and realm
 * files, builds the frame on the Swing event thread, fills its fields and clicks its buttons. It
 * then answers any option dialog the frame opens and checks the list contents, the saved file text
 * and the exit status. A security manager installed for the whole class turns each System.exit
 * into a status recorded in exitStatus plus an exception, so a test survives an exit and can
 * inspect it. Buttons that may open a modal dialog are pressed with invokeLater, and answer then
 * finds and clicks that dialog from the test thread.
 */
package elrinix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;
import java.security.Permission;
import java.util.Arrays;
import java.util.Base64;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class WebSecureConfigFrameTest
{
    /**
     * Last status passed to System.exit, or null when no exit happened; volatile so the test
     * thread sees a value written on the event thread.
     */
    static volatile Integer exitStatus;
    WebSecureConfigFrame frame;

    @BeforeClass
    public static void trapExit()
    {
        // The empty checkPermission grants every other permission, so only exits are intercepted;
        // checkExit records the status and throws, which keeps the JVM running.
        System.setSecurityManager(new SecurityManager()
        {
            public void checkPermission(Permission perm)
            {
            }

            public void checkExit(int status)
            {
                exitStatus = status;
                throw new SecurityException("exit " + status);
            }
        });
    }

    @AfterClass
    public static void releaseExit()
    {
        // Removes the manager so code run after this class can exit normally.
        System.setSecurityManager(null);
    }

    @Before
    public void clean() throws Exception
    {
        // Each test starts with no recorded exit and no saved files; the directory delete only
        // succeeds when it is empty, and its parent is then recreated.
        exitStatus = null;
        WebSecureConfigFrame.proxyFile.delete();
        WebSecureConfigFrame.realmFile.delete();
        new File(WebSecureConfigFrame.saveDir).delete();
        new File(WebSecureConfigFrame.saveDir).getParentFile().mkdirs();
    }

    @After
    public void close() throws Exception
    {
        // Runs after each test on the event thread; frame holds only the most recently opened
        // frame.
        SwingUtilities.invokeAndWait(() -> frame.dispose());
    }

    void open() throws Exception
    {
        // invokeAndWait returns only after the frame is built and shown, so the test can read its
        // fields right away.
        SwingUtilities.invokeAndWait(() ->
        {
            frame = new WebSecureConfigFrame();
            frame.setVisible(true);
        });
    }

    static void write(File file, String text) throws Exception
    {
        // Missing parent directories are created first; Files.writeString writes the text as
        // UTF-8.
        file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), text);
    }

    static void fill(JTextField[] fields, String... values)
    {
        // values needs at least as many entries as fields; any extra values are ignored.
        for (int i = 0; i < fields.length; i++)
        {
            fields[i].setText(values[i]);
        }
    }

    JTextField[] proxyFields()
    {
        // The seven proxy form fields, in the order the tests supply values: the last two are the
        // password and its repeat.
        return new JTextField[] {frame.txtProxyWSHost, frame.txtProxyHost, frame.txtProxyPort, frame.txtProxyRealm, frame.txtProxyUser, frame.pwdProxyPassword, frame.pwdProxyPassword2};
    }

    JTextField[] realmFields()
    {
        // The seven realm form fields in the same order as the proxy form, ending with the
        // password and its repeat.
        return new JTextField[] {frame.txtRealmWSDomain, frame.txtRealmWSHost, frame.txtRealmWSPort, frame.txtRealmName, frame.txtRealmUser, frame.pwdRealmPassword, frame.pwdRealmPassword2};
    }

    static Object[] items(JList list)
    {
        // Copies the list model into an array so the whole list can be compared with
        // assertArrayEquals.
        Object[] items = new Object[list.getModel().getSize()];
        for (int i = 0; i < items.length; i++)
        {
            items[i] = list.getModel().getElementAt(i);
        }
        return items;
    }

    static void assertEmpty(JTextField[] fields)
    {
        for (JTextField field : fields)
        {
            assertEquals("", field.getText());
        }
    }

    // Presses the button on the event thread; it may open a modal dialog
    static void press(JButton button)
    {
        SwingUtilities.invokeLater(button::doClick);
    }

    // Waits for the event thread to finish what is queued
    static void settle() throws Exception
    {
        SwingUtilities.invokeAndWait(() -> { });
    }

    // Answers the showing option dialog with the named button; returns its message
    static Object answer(String buttonText) throws Exception
    {
        // Polls up to 100 times at 50 ms, about five seconds, for a showing dialog before failing.
        for (int i = 0; i < 100; i++)
        {
            for (Window window : Window.getWindows())
            {
                if (window instanceof JDialog && window.isShowing())
                {
                    // Relies on the JOptionPane being the first component in the dialog's content
                    // pane.
                    JOptionPane pane = (JOptionPane) ((JDialog) window).getContentPane().getComponent(0);
                    JButton button = find(pane, buttonText);
                    // Clicking closes the dialog; settle then lets whatever the dialog was
                    // guarding, such as saving or exiting, run before the caller checks results.
                    SwingUtilities.invokeAndWait(button::doClick);
                    settle();
                    // The message is read after the dialog closes, so the caller can assert which
                    // dialog was shown.
                    return pane.getMessage();
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no dialog");
    }

    static JButton find(Container container, String text)
    {
        // Depth-first search through nested containers; returns the first button whose text
        // matches exactly, or null if none does.
        for (Component component : container.getComponents())
        {
            if (component instanceof JButton && text.equals(((JButton) component).getText()))
            {
                return (JButton) component;
            }
            JButton button = component instanceof Container ? find((Container) component, text) : null;
            if (button != null)
            {
                return button;
            }
        }
        return null;
    }

    static String encoded(String userPassword)
    {
        // Builds the stored credential, Base64 of user:password in the platform charset; for
        // example bob:pw gives Ym9iOnB3.
        return Base64.getEncoder().encodeToString(userPassword.getBytes());
    }

    @Test
    public void startShowsBothFiles() throws Exception
    {
        // Proxy lines are host##proxyhost:port, optionally followed by ##realm##credential; the
        // list shows the realm in quotes and the user name, but not the password.
        write(WebSecureConfigFrame.proxyFile, "www.a.com##proxy:8080\nwww.b.com##proxy2:3128##secure##" + encoded("bob:pw") + "\n");
        // Realm lines carry domain##host:port##realm##credential and are listed in the same quoted
        // form.
        write(WebSecureConfigFrame.realmFile, "dom##web:80##area##" + encoded("ann:pw2") + "\n");
        open();
        assertArrayEquals(new Object[] {"www.a.com##proxy:8080", "www.b.com##proxy2:3128##\"secure\"##bob"}, items(frame.lstProxyList));
        assertArrayEquals(new Object[] {"dom##web:80##\"area\"##ann"}, items(frame.lstRealmList));
    }

    @Test
    public void lineThatIsNoEntryExitsWithOne() throws Exception
    {
        // A line without the ## layout is expected to make startup fail.
        write(WebSecureConfigFrame.realmFile, "garbage\n");
        // invokeLater rather than open(), because the constructor shows a modal error dialog that
        // would block invokeAndWait; answer clicks OK, after which exit status 1 is expected.
        SwingUtilities.invokeLater(() -> frame = new WebSecureConfigFrame());
        assertEquals("Invalid information has been read.", answer("OK"));
        assertEquals(Integer.valueOf(1), exitStatus);
    }

    void addProxyAndRealm() throws Exception
    {
        fill(proxyFields(), "www.b.com", "proxy2", "3128", "secure", "bob", "pw", "pw");
        SwingUtilities.invokeAndWait(frame.btnProxyAdd::doClick);
        // The realm password contains a colon; the saved credential must be ann:p:w2, so only the
        // first colon separates user from password.
        fill(realmFields(), "dom", "web", "80", "area", "ann", "p:w2", "p:w2");
        SwingUtilities.invokeAndWait(frame.btnRealmAdd::doClick);
    }

    @Test
    public void addProxyPlainAndWithRealmAndAddRealm() throws Exception
    {
        open();
        // A proxy without realm, user or password is accepted and listed as host##proxy:port.
        fill(proxyFields(), "www.a.com", "proxy", "8080", "", "", "", "");
        SwingUtilities.invokeAndWait(frame.btnProxyAdd::doClick);
        addProxyAndRealm();
        assertArrayEquals(new Object[] {"www.a.com##proxy:8080", "www.b.com##proxy2:3128##\"secure\"##bob"}, items(frame.lstProxyList));
        assertArrayEquals(new Object[] {"dom##web:80##\"area\"##ann"}, items(frame.lstRealmList));
        // After each successful add, both forms are expected to be cleared.
        assertEmpty(proxyFields());
        assertEmpty(realmFields());
    }

    // Each case: the error message, then the values of the seven fields
    void refuse(JTextField[] fields, JButton add, String[][] cases) throws Exception
    {
        for (String[] c : cases)
        {
            // Skips the message at c[0]; the remaining seven values go into the fields.
            fill(fields, Arrays.copyOfRange(c, 1, c.length));
            // press, not invokeAndWait, because the error dialog is modal; answer dismisses it and
            // returns its message for comparison.
            press(add);
            assertEquals(c[0], answer("OK"));
        }
    }

    @Test
    public void addErrorsAddNothing() throws Exception
    {
        open();
        // Proxy rules: an empty proxy host is refused, a realm needs a user, a user needs a
        // password, and the password and its repeat must match.
        String[][] proxyCases = {
            {"Invalid information", "www.a.com", "", "8080", "", "", "", ""},
            {"Invalid user/password pair!", "www.a.com", "proxy", "8080", "secure", "", "", ""},
            {"Invalid user/password pair!", "www.a.com", "proxy", "8080", "secure", "bob", "", ""},
            {"Unmatch password!", "www.a.com", "proxy", "8080", "secure", "bob", "pw", "px"}};
        refuse(proxyFields(), frame.btnProxyAdd, proxyCases);
        // For a realm, an empty user is refused as invalid information, and mismatched passwords
        // as for a proxy.
        String[][] realmCases = {
            {"Invalid information", "dom", "web", "80", "area", "", "pw", "pw"},
            {"Unmatch password!", "dom", "web", "80", "area", "ann", "pw", "px"}};
        refuse(realmFields(), frame.btnRealmAdd, realmCases);
        // None of the refused entries may have reached either list.
        assertEquals(0, frame.lstProxyList.getModel().getSize());
        assertEquals(0, frame.lstRealmList.getModel().getSize());
    }

    @Test
    public void clearEmptiesBothForms() throws Exception
    {
        open();
        fill(proxyFields(), "www.a.com", "proxy", "8080", "secure", "bob", "pw", "pw");
        fill(realmFields(), "dom", "web", "80", "area", "ann", "pw2", "pw2");
        // Together the two Clear buttons must empty all fourteen fields.
        SwingUtilities.invokeAndWait(frame.btnProxyClear::doClick);
        SwingUtilities.invokeAndWait(frame.btnRealmClear::doClick);
        assertEmpty(proxyFields());
        assertEmpty(realmFields());
    }

    @Test
    public void deleteRemovesEverySelectedEntry() throws Exception
    {
        write(WebSecureConfigFrame.proxyFile, "a##p:1\nb##p:2\nc##p:3\n");
        write(WebSecureConfigFrame.realmFile, "d##w:1##r##" + encoded("u:p") + "\ne##w:2##r##" + encoded("u:p") + "\n");
        open();
        // Indices 0 and 2 form a gapped multiple selection; deleting both must leave only b.
        frame.lstProxyList.setSelectedIndices(new int[] {0, 2});
        frame.lstRealmList.setSelectedIndices(new int[] {1});
        SwingUtilities.invokeAndWait(frame.btnProxyDelete::doClick);
        SwingUtilities.invokeAndWait(frame.btnRealmDelete::doClick);
        assertArrayEquals(new Object[] {"b##p:2"}, items(frame.lstProxyList));
        assertArrayEquals(new Object[] {"d##w:1##\"r\"##u"}, items(frame.lstRealmList));
        press(frame.btnOK);
        // Yes saves; the written lines use the file format, with the realm unquoted and the full
        // credential rather than the displayed form.
        answer("Yes");
        assertEquals("b##p:2\n", Files.readString(WebSecureConfigFrame.proxyFile.toPath()));
        assertEquals("d##w:1##r##" + encoded("u:p") + "\n", Files.readString(WebSecureConfigFrame.realmFile.toPath()));
    }

    @Test
    public void okSavesEncodedAndNextStartShowsTheSame() throws Exception
    {
        open();
        addProxyAndRealm();
        press(frame.btnOK);
        // No must neither write the proxy file nor exit.
        assertEquals("Do you want to update information and exit the application?", answer("No"));
        assertFalse(WebSecureConfigFrame.proxyFile.exists());
        assertNull(exitStatus);
        press(frame.btnOK);
        answer("Yes");
        // Yes is expected to write both files and exit with status 0.
        assertEquals(Integer.valueOf(0), exitStatus);
        String proxyText = "www.b.com##proxy2:3128##secure##" + encoded("bob:pw") + "\n";
        String realmText = "dom##web:80##area##" + encoded("ann:p:w2") + "\n";
        assertEquals(proxyText, Files.readString(WebSecureConfigFrame.proxyFile.toPath()));
        assertEquals(realmText, Files.readString(WebSecureConfigFrame.realmFile.toPath()));

        // the next start reads them back, and saving again writes the same passwords
        frame.dispose();
        // A new frame is built from the files just saved; the previous one was disposed above
        // because @After only disposes the latest.
        open();
        assertArrayEquals(new Object[] {"www.b.com##proxy2:3128##\"secure\"##bob"}, items(frame.lstProxyList));
        assertArrayEquals(new Object[] {"dom##web:80##\"area\"##ann"}, items(frame.lstRealmList));
        press(frame.btnOK);
        answer("Yes");
        // Saving the reloaded entries must reproduce the same text, so reading and re-encoding the
        // credentials loses nothing.
        assertEquals(proxyText, Files.readString(WebSecureConfigFrame.proxyFile.toPath()));
        assertEquals(realmText, Files.readString(WebSecureConfigFrame.realmFile.toPath()));
    }

    @Test
    public void cancelAndCloseExitWithoutSaving() throws Exception
    {
        open();
        fill(proxyFields(), "www.a.com", "proxy", "8080", "", "", "", "");
        SwingUtilities.invokeAndWait(frame.btnProxyAdd::doClick);
        press(frame.btnCancel);
        // Cancel asks before exiting; No must keep the application running.
        assertEquals("Do you want to exit the application?", answer("No"));
        assertNull(exitStatus);
        press(frame.btnCancel);
        answer("Yes");
        assertEquals(Integer.valueOf(0), exitStatus);
        // Reset so the window-close check below cannot pass on the earlier exit.
        exitStatus = null;
        // Closing the window is expected to exit with status 0 without any dialog being answered.
        SwingUtilities.invokeLater(() -> frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING)));
        settle();
        assertEquals(Integer.valueOf(0), exitStatus);
        // Neither Cancel nor closing may have saved the added proxy.
        assertFalse(WebSecureConfigFrame.proxyFile.exists());
    }

    @Test
    public void deletingTheLastEntriesEmptiesTheFiles() throws Exception
    {
        write(WebSecureConfigFrame.proxyFile, "a##p:1\n");
        write(WebSecureConfigFrame.realmFile, "d##w:1##r##" + encoded("u:p") + "\n");
        open();
        // Removing every entry and saving must leave files from which the next start shows both
        // lists empty.
        frame.lstProxyList.setSelectedIndex(0);
        frame.lstRealmList.setSelectedIndex(0);
        SwingUtilities.invokeAndWait(frame.btnProxyDelete::doClick);
        SwingUtilities.invokeAndWait(frame.btnRealmDelete::doClick);
        press(frame.btnOK);
        answer("Yes");
        frame.dispose();
        open();
        assertEquals(0, frame.lstProxyList.getModel().getSize());
        assertEquals(0, frame.lstRealmList.getModel().getSize());
    }
}
