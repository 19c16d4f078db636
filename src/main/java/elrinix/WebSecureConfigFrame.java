/*
 * Runs a fixed-size Swing window for editing two lists of connection entries, proxy entries and
 * web-server realm entries. At startup it loads both lists from text files in a configuration
 * directory, and on a confirmed OK it writes them back. Each list is held twice: a Vector of
 * WebSecureInfo objects and a DefaultListModel of display strings. Add, delete and load all change
 * both at the same index, so row i of a JList matches element i of its Vector. Stored lines split
 * fields by "##" and host from port by ":", and pass the user:password pair through BASE64Encoder
 * and BASE64Decoder. Closing the window, confirming Cancel and a successful OK all end the process
 * with System.exit.
 */
package elrinix;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.border.TitledBorder;

import util.BASE64Decoder;
import util.BASE64Encoder;

/**
 * Every panel inside the content pane uses a null layout, so each component's position and size
 * come only from its setBounds call.
 */
public class WebSecureConfigFrame extends JFrame
{
    public static final String SAVE_DIR = "configuration";
    public static final String PROXY_FILENAME = "proxy.config";
    public static final String REALM_FILENAME = "realm.config";
    /**
     * Splits host from port, and user from password, both in the stored lines and in the display
     * strings.
     */
    public static final String DELIMITER1 = ":";
    /**
     * Separates the fields of a stored line and of a list row; StringTokenizer treats each
     * character as a delimiter, so a single '#' also splits a field when a line is read back.
     */
    public static final String DELIMITER2 = "##";
    /**
     * Marks a missing field, both in WebSecureInfo objects and during loading, where it decides
     * which line format was read.
     */
    public static final String NONE = "-";
    /**
     * Ends with a separator so that PROXY_FILENAME and REALM_FILENAME can be concatenated
     * directly; for example, with xs.user.dir set to /opt/app on a system using '/', the result is
     * /opt/app/configuration/.
     */
    public static final String saveDir = new StringBuffer(System.getProperty("xs.user.dir", "")).append(File.separator).append(SAVE_DIR).append(File.separator).toString();
    public static final File proxyFile = new File(saveDir.concat(PROXY_FILENAME));
    public static final File realmFile = new File(saveDir.concat(REALM_FILENAME));

    /**
     * Holds one WebSecureInfo per row of proxyListModel, in the same order; delete removes the
     * same index from both.
     */
    private Vector proxies = new Vector();
    /**
     * Holds one WebSecureInfo per row of realmListModel, kept index-aligned the same way as
     * proxies.
     */
    private Vector realms = new Vector();
    /**
     * Assigned in jbInit by casting lstProxyList's model, because the handlers and getSecureInfo
     * append to it directly.
     */
    private DefaultListModel proxyListModel;
    private DefaultListModel realmListModel;

    JPanel contentPane;
    BorderLayout borderLayout1 = new BorderLayout();
    JPanel mainPane = new JPanel();
    JPanel proxyPane = new JPanel();
    JLabel lblProxyWSHost = new JLabel();
    TitledBorder titledBorder1;
    JLabel lblProxyUser = new JLabel();
    JLabel lblProxyPassword = new JLabel();
    JLabel lblProxyHost = new JLabel();
    JTextField txtProxyWSHost = new JTextField();
    JTextField txtProxyHost = new JTextField();
    JTextField txtProxyUser = new JTextField();
    JLabel lblProxyList = new JLabel();
    JButton btnProxyAdd = new JButton();
    JButton btnProxyDelete = new JButton();
    JPanel realmPane = new JPanel();
    TitledBorder titledBorder2;
    JLabel lblRealmWSHost = new JLabel();
    JLabel lblRealmName = new JLabel();
    JLabel lblRealmUser = new JLabel();
    JLabel lblRealmPassword = new JLabel();
    JTextField txtRealmWSHost = new JTextField();
    JTextField txtRealmName = new JTextField();
    JTextField txtRealmUser = new JTextField();
    JLabel lblRealmList = new JLabel();
    JButton btnRealmAdd = new JButton();
    JButton btnRealmDelete = new JButton();
    JPanel buttonPane = new JPanel();
    TitledBorder titledBorder3;
    JButton btnOK = new JButton();
    JButton btnCancel = new JButton();
    JPasswordField pwdProxyPassword = new JPasswordField();
    JPasswordField pwdRealmPassword = new JPasswordField();
    JScrollPane spProxy = new JScrollPane();
    /**
     * Built with its own DefaultListModel so that jbInit can cast getModel() back to
     * DefaultListModel.
     */
    JList lstProxyList = new JList(new DefaultListModel());
    JScrollPane spRealm = new JScrollPane();
    JList lstRealmList = new JList(new DefaultListModel());
    JPasswordField pwdProxyPassword2 = new JPasswordField();
    JLabel lblProxyPassword2 = new JLabel();
    JPasswordField pwdRealmPassword2 = new JPasswordField();
    JLabel lblRealmPassword2 = new JLabel();
    JLabel lblProxyPort = new JLabel();
    JTextField txtProxyPort = new JTextField();
    JButton btnProxyClear = new JButton();
    JButton btnRealmClear = new JButton();
    JTextField txtProxyRealm = new JTextField();
    JLabel lblProxyRealm = new JLabel();
    JTextField txtRealmWSPort = new JTextField();
    JLabel lblRealmWSPort = new JLabel();
    JTextField txtRealmWSDomain = new JTextField();
    JLabel lblRealmWSDomain = new JLabel();
    
    //Construct the frame
    public WebSecureConfigFrame()
    {
        // register interest in important events, otherwise they get discarded
        enableEvents(AWTEvent.WINDOW_EVENT_MASK);
        // If jbInit throws, the exception is only printed, and the frame stays partly built with
        // possibly empty lists.
        try
        {
            // initialize the components
            jbInit();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    //Component initialization
    private void jbInit() throws Exception
    {
        // The cast holds because the default content pane Swing creates for a JFrame is a JPanel.
        contentPane = (JPanel) this.getContentPane();
        titledBorder1 = new TitledBorder(BorderFactory.createEtchedBorder(Color.white,new Color(134, 134, 134)),"Proxy");
        titledBorder2 = new TitledBorder(BorderFactory.createEtchedBorder(Color.white,new Color(134, 134, 134)),"Web Server Realm");
        titledBorder3 = new TitledBorder("");

        // The content pane use border layout    
        contentPane.setLayout(borderLayout1);

        // Resizing is disabled because every child uses absolute bounds; the bottom button panel
        // ends at y 740, inside the 773-pixel height.
        this.setResizable(false);
        this.setSize(new Dimension(649, 773));
        this.setTitle("Proxy & Realm configuration");
        contentPane.setBorder(BorderFactory.createRaisedBevelBorder());
        contentPane.setMinimumSize(new Dimension(639, 570));
        // With a null layout, a component without setBounds has zero size, so each child added
        // below sets bounds first.
        mainPane.setLayout(null);
        proxyPane.setBorder(titledBorder1);
        proxyPane.setBounds(new Rectangle(12, 8, 619, 330));
        proxyPane.setLayout(null);
        lblProxyWSHost.setToolTipText("");
        lblProxyWSHost.setText("Enter webserver host/domain:");
        lblProxyWSHost.setBounds(new Rectangle(23, 40, 184, 18));
        lblProxyUser.setText("Enter proxy user:");
        lblProxyUser.setBounds(new Rectangle(23, 178, 168, 18));
        lblProxyPassword.setText("Enter proxy password:");
        lblProxyPassword.setBounds(new Rectangle(23, 214, 168, 18));
        // The setNextFocusableComponent calls form the Tab order: proxy host/domain, host, port,
        // realm, user, both passwords, Add, list, Delete. The chain then moves to the realm pane
        // and ends at OK and Cancel.
        txtProxyWSHost.setNextFocusableComponent(txtProxyHost);
        txtProxyWSHost.grabFocus();
        txtProxyWSHost.setBounds(new Rectangle(205, 42, 160, 21));
        txtProxyUser.setNextFocusableComponent(pwdProxyPassword);
        txtProxyUser.setBounds(new Rectangle(204, 174, 160, 21));
        lblProxyList.setText("Proxy list:");
        lblProxyList.setBounds(new Rectangle(376, 15, 63, 17));
        btnProxyAdd.setNextFocusableComponent(lstProxyList);
        btnProxyAdd.setText("Add");
        btnProxyAdd.setBounds(new Rectangle(202, 279, 79, 27));
        // Each button's anonymous listener only forwards the event to a package-private handler
        // method of this frame.
        btnProxyAdd.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                btnProxyAdd_actionPerformed(e);
            }
        });
        btnProxyDelete.setNextFocusableComponent(txtRealmWSHost);
        btnProxyDelete.setText("Delete");
        btnProxyDelete.setBounds(new Rectangle(445, 280, 79, 27));
        btnProxyDelete.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                btnProxyDelete_actionPerformed(e);
            }
        });
        realmPane.setBorder(titledBorder2);
        realmPane.setBounds(new Rectangle(12, 346, 619, 330));
        realmPane.setLayout(null);
        lblRealmWSHost.setText("Enter realm host:");
        lblRealmWSHost.setBounds(new Rectangle(24, 72, 184, 17));
        lblRealmUser.setText("Enter realm user:");
        lblRealmUser.setBounds(new Rectangle(24, 174, 178, 17));
        lblRealmPassword.setText("Enter realm password:");
        lblRealmPassword.setBounds(new Rectangle(24, 209, 178, 17));
        txtRealmWSHost.setNextFocusableComponent(txtRealmWSPort);
        txtRealmWSHost.setBounds(new Rectangle(202, 73, 164, 22));
        txtRealmUser.setNextFocusableComponent(pwdRealmPassword);
        txtRealmUser.setBounds(new Rectangle(202, 175, 164, 21));
        lblRealmList.setText("Realm list:");
        lblRealmList.setBounds(new Rectangle(375, 18, 73, 17));
        btnRealmAdd.setNextFocusableComponent(lstRealmList);
        btnRealmAdd.setText("Add");
        btnRealmAdd.setBounds(new Rectangle(193, 283, 79, 27));
        btnRealmAdd.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                btnRealmAdd_actionPerformed(e);
            }
        });
        btnRealmDelete.setNextFocusableComponent(btnOK);
        btnRealmDelete.setText("Delete");
        btnRealmDelete.setBounds(new Rectangle(440, 282, 79, 27));
        btnRealmDelete.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                btnRealmDelete_actionPerformed(e);
            }
        });
        buttonPane.setLayout(null);
        btnOK.setNextFocusableComponent(btnCancel);
        btnOK.setText("OK");
        btnOK.setBounds(new Rectangle(403, 9, 79, 27));
        btnOK.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                btnOK_actionPerformed(e);
            }
        });
        btnCancel.setText("Cancel");
        btnCancel.setBounds(new Rectangle(497, 9, 79, 27));
        btnCancel.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                btnCancel_actionPerformed(e);
            }
        });
        mainPane.setMinimumSize(new Dimension(635, 550));
        mainPane.setPreferredSize(new Dimension(635, 550));
        pwdProxyPassword.setNextFocusableComponent(pwdProxyPassword2);
        pwdProxyPassword.setBounds(new Rectangle(203, 208, 160, 21));
        pwdRealmPassword.setNextFocusableComponent(pwdRealmPassword2);
        pwdRealmPassword.setBounds(new Rectangle(202, 209, 164, 21));
        txtProxyHost.setNextFocusableComponent(txtProxyPort);
        txtProxyHost.setBounds(new Rectangle(205, 74, 160, 21));
        lblProxyHost.setText("Enter proxy host:");
        lblProxyHost.setBounds(new Rectangle(23, 75, 164, 17));
        txtRealmName.setNextFocusableComponent(txtRealmUser);
        txtRealmName.setBounds(new Rectangle(202, 142, 164, 21));
        lblRealmName.setText("Enter realm name:");
        lblRealmName.setBounds(new Rectangle(24, 140, 163, 17));
        spProxy.setBounds(new Rectangle(377, 38, 217, 226));
        lstProxyList.setBackground(SystemColor.info);
        lstProxyList.setBorder(BorderFactory.createEtchedBorder());
        lstProxyList.setNextFocusableComponent(btnProxyDelete);
        spRealm.setBounds(new Rectangle(378, 40, 220, 226));
        lstRealmList.setBackground(UIManager.getColor("info"));
        lstRealmList.setBorder(BorderFactory.createEtchedBorder());
        lstRealmList.setNextFocusableComponent(btnRealmDelete);
        pwdProxyPassword2.setNextFocusableComponent(btnProxyAdd);
        pwdProxyPassword2.setBounds(new Rectangle(202, 241, 160, 21));
        lblProxyPassword2.setText("Reenter proxy password:");
        lblProxyPassword2.setBounds(new Rectangle(23, 249, 175, 17));
        pwdRealmPassword2.setNextFocusableComponent(btnRealmAdd);
        pwdRealmPassword2.setBounds(new Rectangle(202, 242, 164, 21));
        lblRealmPassword2.setText("Reenter realm password:");
        lblRealmPassword2.setBounds(new Rectangle(24, 244, 170, 17));
        buttonPane.setBounds(new Rectangle(13, 695, 619, 45));
        lblProxyPort.setText("Enter proxy port:");
        lblProxyPort.setBounds(new Rectangle(23, 110, 136, 17));
        txtProxyPort.setNextFocusableComponent(txtProxyRealm);
        txtProxyPort.setBounds(new Rectangle(204, 107, 160, 21));
        btnProxyClear.setText("Clear");
        btnProxyClear.setBounds(new Rectangle(289, 279, 79, 27));
        btnProxyClear.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                btnProxyClear_actionPerformed(e);
            }
        });
        btnRealmClear.setText("Clear");
        btnRealmClear.setBounds(new Rectangle(284, 283, 79, 27));
        btnRealmClear.addActionListener(new java.awt.event.ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                btnRealmClear_actionPerformed(e);
            }
        });
        txtProxyRealm.setNextFocusableComponent(txtProxyUser);
        txtProxyRealm.setBounds(new Rectangle(204, 140, 160, 21));
        lblProxyRealm.setText("Enter proxy realm name:");
        lblProxyRealm.setBounds(new Rectangle(23, 144, 161, 17));
        txtRealmWSPort.setBounds(new Rectangle(203, 107, 164, 22));
        txtRealmWSPort.setNextFocusableComponent(txtRealmName);
        lblRealmWSPort.setBounds(new Rectangle(23, 107, 150, 17));
        lblRealmWSPort.setText("Enter realm port:");
        txtRealmWSDomain.setBounds(new Rectangle(203, 39, 164, 22));
        txtRealmWSDomain.setNextFocusableComponent(txtRealmWSHost);
        lblRealmWSDomain.setBounds(new Rectangle(25, 38, 131, 17));
        lblRealmWSDomain.setText("Enter realm domain:");
        // All components are created before the lists are loaded, so a failure during loading
        // never finds a field uninitialised.
        contentPane.add(mainPane, BorderLayout.CENTER);
        mainPane.add(proxyPane, null);
        proxyPane.add(lblProxyList, null);
        proxyPane.add(spProxy, null);
        proxyPane.add(lblProxyWSHost, null);
        proxyPane.add(txtProxyWSHost, null);
        proxyPane.add(lblProxyPassword2, null);
        proxyPane.add(txtProxyHost, null);
        proxyPane.add(lblProxyPort, null);
        proxyPane.add(lblProxyPassword, null);
        proxyPane.add(txtProxyPort, null);
        proxyPane.add(txtProxyRealm, null);
        proxyPane.add(txtProxyUser, null);
        proxyPane.add(pwdProxyPassword, null);
        proxyPane.add(pwdProxyPassword2, null);
        proxyPane.add(btnProxyDelete, null);
        proxyPane.add(btnProxyAdd, null);
        proxyPane.add(btnProxyClear, null);
        proxyPane.add(lblProxyHost, null);
        proxyPane.add(lblProxyUser, null);
        proxyPane.add(lblProxyRealm, null);
        spProxy.getViewport().add(lstProxyList, null);
        mainPane.add(buttonPane, null);
        buttonPane.add(btnCancel, null);
        buttonPane.add(btnOK, null);
        mainPane.add(realmPane, null);
        realmPane.add(lblRealmList, null);
        realmPane.add(spRealm, null);
        realmPane.add(btnRealmClear, null);
        realmPane.add(btnRealmAdd, null);
        realmPane.add(btnRealmDelete, null);
        realmPane.add(lblRealmWSDomain, null);
        realmPane.add(txtRealmWSDomain, null);
        realmPane.add(lblRealmWSHost, null);
        realmPane.add(txtRealmWSHost, null);
        realmPane.add(lblRealmWSPort, null);
        realmPane.add(txtRealmWSPort, null);
        realmPane.add(lblRealmName, null);
        realmPane.add(txtRealmName, null);
        realmPane.add(lblRealmUser, null);
        realmPane.add(txtRealmUser, null);
        realmPane.add(lblRealmPassword, null);
        realmPane.add(pwdRealmPassword, null);
        realmPane.add(lblRealmPassword2, null);
        realmPane.add(pwdRealmPassword2, null);
        spRealm.getViewport().add(lstRealmList, null);

        // The models must be fetched before getSecureInfo runs, because loading appends display
        // strings to them.
        realmListModel = (DefaultListModel)lstRealmList.getModel();
        proxyListModel = (DefaultListModel)lstProxyList.getModel();

        // Loading runs inside construction; a malformed line makes getSecureInfo call
        // System.exit(1) before the frame is ever shown.
        getSecureInfo(proxyFile, proxies, proxyListModel);
        getSecureInfo(realmFile, realms, realmListModel);
    }
    // Overridden so we can exit when window is closed
    protected void processWindowEvent(WindowEvent e)
    {
        // The superclass runs first so registered WindowListeners still receive the event before
        // the process exits.
        super.processWindowEvent(e);
        if (e.getID() == WindowEvent.WINDOW_CLOSING)
        {          
                System.exit(0);
        }
    }

    /**
     * Adds one proxy entry after validation. Proxy host/domain, proxy host and port are required.
     * A realm is optional, but if one is given, both user and password must be non-empty. The two
     * password fields must always match character by character. Only when all checks pass is the
     * entry appended to both proxies and proxyListModel; otherwise an error dialog is shown and
     * the fields keep their input.
     */
    void btnProxyAdd_actionPerformed(ActionEvent e)
    {
        boolean isValidPwd = true;
        boolean isValidAuth = true;

        String proxyWSHost = txtProxyWSHost.getText();
        String proxyHost = txtProxyHost.getText();
        String proxyPort = txtProxyPort.getText();
        String proxyRealm = txtProxyRealm.getText();
        String proxyUser = txtProxyUser.getText();

        char proxyPwd[] = pwdProxyPassword.getPassword();
        char proxyPwd2[] = pwdProxyPassword2.getPassword();

        // Any empty host/domain, host or port skips every other check and shows "Invalid
        // information".
        if( !((proxyWSHost.length() == 0) || (proxyHost.length() == 0) || (proxyPort.length() == 0)))
        {
            // Together, the two branches reject a realm entry whenever the user or the password is
            // empty, because only "both present" leaves isValidAuth true.
            if(proxyRealm.length() != 0)
            {
                if( (proxyUser.length() != 0) && (proxyPwd.length == 0) || (proxyUser.length() == 0) && (proxyPwd.length != 0))
                {
                    isValidAuth = false;
                }
                else if((proxyUser.length() == 0) && (proxyPwd.length == 0))
                {
                    isValidAuth = false;
                }
            }

            // The match check also runs without a realm; for example, with no realm and "abc"
            // typed only in the first password field, lengths 3 and 0 differ and "Unmatch
            // password!" is shown.
            if(proxyPwd.length == proxyPwd2.length)
            {
                for(int i=0; i<proxyPwd.length;i++)
                {
                    if(proxyPwd[i] != proxyPwd2[i])
                    {
                        isValidPwd = false;
                        break;
                    }
                }
            }
            else
            {
                 isValidPwd = false;
            }

            if(isValidPwd && isValidAuth)
            {
                // Without a realm, any typed user and password are dropped: NONE and a null
                // password are stored, and the row reads like host.example##proxy1:3128.
                if(proxyRealm.length() == 0)
                {
                    proxies.addElement(new WebSecureInfo(proxyWSHost, proxyHost, proxyPort, NONE, NONE, null));

                    proxyListModel.addElement(new StringBuffer().append(proxyWSHost).append(DELIMITER2).append(proxyHost).append(DELIMITER1).append(proxyPort).toString());
                }
                else
                {
                    proxies.addElement(new WebSecureInfo(proxyWSHost, proxyHost, proxyPort, proxyRealm, proxyUser, proxyPwd));
                    // The row format, such as host.example##proxy1:3128##"Office"##bob, matches
                    // what getSecureInfo builds for realm lines, so loaded and added rows look the
                    // same.
                    proxyListModel.addElement(new StringBuffer().append(proxyWSHost).append(DELIMITER2).append(proxyHost).append(DELIMITER1).append(proxyPort).append(DELIMITER2).append("\"").append(proxyRealm).append("\"").append(DELIMITER2).append(proxyUser).toString());
                }

                // Fields are cleared only after a successful add, so a rejected entry can be
                // corrected in place.
                txtProxyWSHost.setText("");
                txtProxyWSHost.grabFocus();
                txtProxyHost.setText("");
                txtProxyPort.setText("");
                txtProxyRealm.setText("");
                txtProxyUser.setText("");
                pwdProxyPassword.setText("");
                pwdProxyPassword2.setText("");
            }
            else
            {
                // When both checks fail, the password mismatch is reported rather than the
                // user/password rule.
                if(!isValidPwd)
                {
                    JOptionPane.showMessageDialog(mainPane, "Unmatch password!", "Error", JOptionPane.ERROR_MESSAGE);
                }
                else
                {
                    JOptionPane.showMessageDialog(mainPane, "Invalid user/password pair!", "Error", JOptionPane.ERROR_MESSAGE);
                }
            }
        }
        else
        {
            JOptionPane.showMessageDialog(mainPane, "Invalid information", "Error", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Adds one realm entry. All six inputs are required, and the two password fields must match by
     * length and character. The entry goes into realms and realmListModel at the same new last
     * index.
     */
    void btnRealmAdd_actionPerformed(ActionEvent e)
    {
        boolean isValidPwd = true;
        boolean isValidAuth = true;

        String realmWSDomain = txtRealmWSDomain.getText();
        String realmWSHost = txtRealmWSHost.getText();
        String realmWSPort = txtRealmWSPort.getText();
        String realmName = txtRealmName.getText();
        String realmUser = txtRealmUser.getText();

        char realmPwd[] = pwdRealmPassword.getPassword();
        char realmPwd2[] = pwdRealmPassword2.getPassword();

        if( !((realmWSDomain.length() == 0) || (realmWSHost.length() ==0) || (realmWSPort.length() == 0) || (realmName.length() ==0) || (realmUser.length() ==0) || (realmPwd.length == 0)))
        {
            if( (realmUser.length() != 0) && (realmPwd.length == 0) || (realmUser.length() == 0) && (realmPwd.length != 0))
            {
                isValidAuth = false;
            }

            // Lengths are compared first so the loop never indexes past the shorter array.
            if(realmPwd.length == realmPwd2.length)
            {
                for(int i=0; i<realmPwd.length; i++)
                    if(realmPwd[i] != realmPwd2[i])
                    {
                        isValidPwd = false;
                        break;
                    }
            }
            else
            {
                 isValidPwd = false;
            }

            if(isValidPwd && isValidAuth)
            {
                // The password is stored as the char array read from the field, not as a String.
                realms.addElement(new WebSecureInfo(realmWSDomain, realmWSHost, realmWSPort, realmName, realmUser, realmPwd));
                // Produces rows such as example.org##web1:8080##"Admin"##bob; the password is
                // never shown in the list.
                realmListModel.addElement(new StringBuffer().append(realmWSDomain).append(DELIMITER2).append(realmWSHost).append(DELIMITER1).append(realmWSPort).append(DELIMITER2).append("\"").append(realmName).append("\"").append(DELIMITER2).append(realmUser).toString());

                txtRealmWSDomain.setText("");
                txtRealmWSDomain.grabFocus();
                txtRealmWSHost.setText("");
                txtRealmWSPort.setText("");
                txtRealmName.setText("");
                txtRealmUser.setText("");
                pwdRealmPassword.setText("");
                pwdRealmPassword2.setText("");
            }
            else
            {
                if(!isValidPwd)
                {
                    JOptionPane.showMessageDialog(mainPane, "Unmatch password!", "Error", JOptionPane.ERROR_MESSAGE);
                }
                else
                {
                    JOptionPane.showMessageDialog(mainPane, "Invalid user/password pair!", "Error", JOptionPane.ERROR_MESSAGE);
                }
            }
        }
        else
        {
            JOptionPane.showMessageDialog(mainPane, "Invalid information", "Error", JOptionPane.ERROR_MESSAGE);
        }
    }

    void btnProxyDelete_actionPerformed(ActionEvent e)
    {
        // Removes every selected row, not just one.
        int index = -1;
        
        if(!lstProxyList.isSelectionEmpty())
        {
            // Each pass removes the lowest selected index. JList shifts its selection when model
            // rows are removed, so the next lowest selection moves into place. The loop ends when
            // no selection remains. Removing the same index from the Vector keeps both lists
            // aligned.
            while ((index = lstProxyList.getMinSelectionIndex()) != -1)
            {
                proxyListModel.removeElementAt(index);
                proxies.removeElementAt(index);
            }
        }
    }

    void btnRealmDelete_actionPerformed(ActionEvent e)
    {
        int index = -1;
                
        if(!lstRealmList.isSelectionEmpty())
        {
            while ((index = lstRealmList.getMinSelectionIndex()) != -1)
            {
                realmListModel.removeElementAt(index);
                realms.removeElementAt(index);
            }
        }
    }

    /**
     * Reads one entry per line from file into list and model; if the file does not exist, nothing
     * is added. Tokens are taken by position: 0 domain, 1 host:port, 2 realm, 3 encoded
     * user:password, and any further tokens are ignored. A line with domain, host and port becomes
     * a full entry, with or without a realm. A line with domain, realm, user and password but no
     * host/port becomes an entry with NONE host and port. Any other line, including a blank one,
     * shows an error and ends the program with exit code 1.
     */
    private void getSecureInfo(File file, Vector list, DefaultListModel model)
    {
        BufferedReader reader = null;
	BASE64Decoder decoder = new BASE64Decoder();
        String domain = NONE;
        String host = NONE;
        String port = NONE;
        String realm = NONE;
        String user = NONE;
        char[] pwd = null;

        try
        {
            if(file.exists() == true)
            {
                reader = new BufferedReader(new FileReader(file));
                String infoStr = null;

                while((infoStr = reader.readLine()) != null)
                {
                    // For example, office.example##proxy1:3128##Office##ENCODED yields four
                    // tokens; runs of '#' are skipped, so empty fields cannot be represented.
                    StringTokenizer tokens = new StringTokenizer(infoStr, DELIMITER2);
                    int numToken = tokens.countTokens();

                    for(int i=0; i<numToken;i++)
                    {
                        switch(i)
                        {
                            case 0: // web server domain
                                domain = tokens.nextToken();
                                break;

                            case 1: // web server host, port
                                // For example, "proxy1:3128" gives host proxy1 and port 3128;
                                // "proxy1" alone leaves port as NONE, and the line is then judged
                                // by the second rule.
                                StringTokenizer subTokens = new StringTokenizer(tokens.nextToken(), DELIMITER1);
                                if(subTokens.hasMoreTokens() != false)
                                {
                                    host = subTokens.nextToken();
                                }
                                if(subTokens.hasMoreTokens() != false)
                                {
                                    port = subTokens.nextToken();
                                }
                                break;

                            case 2: // realm
                                // The realm is kept as written; quotes are added only in display
                                // strings, and save writes it back without them.
                                realm = tokens.nextToken();
                                break;

                            case 3: // user, password
                                byte decodedBytes[] = null;

                                try
                                {
                                    decodedBytes = decoder.decodeBuffer(tokens.nextToken());
                                }
                                catch(IOException ioE)
                                {
                                    ioE.printStackTrace();
                                }

                                // Decoded bytes become a String using the platform default
                                // charset, the same charset save uses with getBytes.
                                StringTokenizer subTokens2 = new StringTokenizer(new String(decodedBytes), DELIMITER1);
                                if(subTokens2.hasMoreTokens() != false)
                                {
                                    user = subTokens2.nextToken();
                                }
                                if(subTokens2.hasMoreTokens() != false)
                                {
                                    // For example, a decoded "bob:pa:ss" gives user bob, and the
                                    // remaining text ":pa:ss" becomes the password "pa:ss".
                                    pwd = subTokens2.nextToken("").substring(1).toCharArray(); // all after the first ':', as a password may hold ':'
                                }
                                break;

                            default:
                                break;
                        }
                    }

                    // A line is accepted as a host/port entry when domain, host and port were all
                    // read, whatever the other fields hold.
                    if((domain.equalsIgnoreCase(NONE) == false) &&
                       (host.equalsIgnoreCase(NONE) == false) &&
                       (port.equalsIgnoreCase(NONE) == false) )
                    {
                        if(realm.equalsIgnoreCase(NONE) == false)
                        {
                            model.addElement(new StringBuffer().append(domain).append(DELIMITER2).append(host).append(DELIMITER1).append(port).append(DELIMITER2).append("\"").append(realm).append("\"").append(DELIMITER2).append(user).toString());
                        }
                        else
                        {
                            model.addElement(new StringBuffer().append(domain).append(DELIMITER2).append(host).append(DELIMITER1).append(port).toString());
                        }
                        // For a line without a realm, user stays NONE and pwd stays null, the same
                        // values the proxy Add handler stores.
                        list.addElement(new WebSecureInfo(domain, host, port, realm, user, pwd));
                    }
                    else if((domain.equalsIgnoreCase(NONE) == false) &&
                            (realm.equalsIgnoreCase(NONE) == false) &&
                            (user.equalsIgnoreCase(NONE) == false) &&
                            (pwd != null) )
                    {
                        // Entries without host and port are shown as domain##"realm"##user and
                        // stored with NONE for both, which save writes back as -:-; reading "-:-"
                        // again gives NONE twice, so the line returns to this branch.
                        model.addElement(new StringBuffer().append(domain).append(DELIMITER2).append("\"").append(realm).append("\"").append(DELIMITER2).append(user).toString());
                        list.addElement(new WebSecureInfo(domain, NONE, NONE, realm, user, pwd));
                    }
                    else
                    {
                        // Any other mix of fields stops the program, and lines after this one are
                        // never read.
                        JOptionPane.showMessageDialog(mainPane, "Invalid information has been read.", "Error", JOptionPane.ERROR_MESSAGE);
                        System.exit(1);
                    }

                    // Resetting every field stops values from one line from filling gaps in the
                    // next.
                    domain = NONE;
                    host = NONE;
                    port = NONE;
                    realm = NONE;
                    user = NONE;
                    pwd = null;
                
               
                }
                // The reader is closed here after the last line has been read.
                reader.close();
            }

        }
        catch(SecurityException sE)
        {
            sE.printStackTrace();
        }
        catch(IOException ioE)
        {
            ioE.printStackTrace();
        }
    }

    /**
     * Exits without writing anything, so all additions and deletions since startup are lost.
     */
    void btnCancel_actionPerformed(ActionEvent e)
    {
            int option = 0;
            
            option = JOptionPane.showConfirmDialog(mainPane,"Do you want to exit the application?","Information",JOptionPane.YES_NO_OPTION,JOptionPane.INFORMATION_MESSAGE);
            
            if(option == JOptionPane.YES_OPTION)
            {
                System.exit(0);
            }
    }

    /**
     * Saves both lists and exits, after confirmation. Each file is rewritten in full from its
     * Vector, one line per entry. The process exits only if both writes finish; on an IO error a
     * dialog is shown and the window stays open, so the user can retry.
     */
    void btnOK_actionPerformed(ActionEvent e)
    {
        int option = 0;

        option = JOptionPane.showConfirmDialog(mainPane,"Do you want to update information and exit the application?","Information",JOptionPane.YES_NO_OPTION,JOptionPane.INFORMATION_MESSAGE);

        if(option == JOptionPane.YES_OPTION)
        {

	        BASE64Encoder encoder = new BASE64Encoder();
	        PrintWriter proxyWriter = null;
	        PrintWriter realmWriter = null;
	        Enumeration elements = null;
	        WebSecureInfo secureInfo = null;

	        // mkdir creates only the last directory level, so the directory named by xs.user.dir
	        // must already exist.
	        File dir = new File(saveDir);

	        if(dir.exists() == false)
	        {
	            try
	            {
	                dir.mkdir();
	            }
	            catch(SecurityException sE)
	            {
	                JOptionPane.showMessageDialog(mainPane, "Unable to create new directory.", "Error", JOptionPane.ERROR_MESSAGE);
	            }
	        }

	        try
	        {
	            // A file is written when its list has entries or the file already exists. Deleting
	            // every entry therefore empties an existing file, and an empty list never creates
	            // a new one.
	            if(proxies.size() > 0 || proxyFile.exists())
	            {
	                // FileWriter truncates the file, so the content is exactly what the loop
	                // writes from proxies.
	                proxyWriter = new PrintWriter(new FileWriter(proxyFile));
	                elements = proxies.elements();

	                while(elements.hasMoreElements() != false)
	                {
	                    secureInfo = (WebSecureInfo)elements.nextElement();
	                    // Only entries with a realm carry credentials. They are written as
	                    // domain##host:port##realm##encoded, where the encoded part is
	                    // user:password passed through encodeBuffer.
	                    if(secureInfo.getRealm().equalsIgnoreCase(NONE) == false)
	                    {
	                        // For example, user bob with password secret is joined as "bob:secret"
	                        // before encoding; getPassword is read only for entries that have a
	                        // realm.
	                        String encodeString = new StringBuffer().append(secureInfo.getUser()).append(DELIMITER1).append(new String(secureInfo.getPassword())).toString();
	                        byte[] encodeBytes = encodeString.getBytes();
	                        String encodedString = encoder.encodeBuffer(encodeBytes);
	                        proxyWriter.print(new StringBuffer().append(secureInfo.getDomain()).append(DELIMITER2).append(secureInfo.getHost()).append(DELIMITER1).append(secureInfo.getPort()).append(DELIMITER2).append(secureInfo.getRealm()).append(DELIMITER2).append(encodedString).toString());
	                    }
	                    else
	                    {
	                        // An entry without a realm is written as domain##host:port on its own
	                        // line, which getSecureInfo reads back with realm, user and password
	                        // unset.
	                        proxyWriter.println(new StringBuffer().append(secureInfo.getDomain()).append(DELIMITER2).append(secureInfo.getHost()).append(DELIMITER1).append(secureInfo.getPort()).toString());
	                    }
	                }
	                proxyWriter.flush();
	                proxyWriter.close();
	            }
	            // The same rule as for the proxy file decides whether the realm file is rewritten
	            // or left untouched.
	            if(realms.size() > 0 || realmFile.exists())
	            {
	                realmWriter = new PrintWriter(new FileWriter(realmFile));
	                elements = realms.elements();

	                while(elements.hasMoreElements() != false)
	                {
	                    secureInfo = (WebSecureInfo)elements.nextElement();

	                    // Every realm line gets an encoded user:password part, built the same way
	                    // as for proxy entries with a realm.
	                    String encodeString = new StringBuffer().append(secureInfo.getUser()).append(DELIMITER1).append(new String(secureInfo.getPassword())).toString();
	                    byte[] encodeBytes = encodeString.getBytes();
	                    String encodedString = encoder.encodeBuffer(encodeBytes);
	                    realmWriter.print(new StringBuffer().append(secureInfo.getDomain()).append(DELIMITER2).append(secureInfo.getHost()).append(DELIMITER1).append(secureInfo.getPort()).append(DELIMITER2).append(secureInfo.getRealm()).append(DELIMITER2).append(encodedString).toString());
	                }
	                realmWriter.flush();
	                realmWriter.close();
	            }
	            // Reached only after both files have been closed, so the process never exits
	            // part-way through a save that did not throw.
	            System.exit(0);
	        }
	        catch(FileNotFoundException fE)
	        {
	            JOptionPane.showMessageDialog(mainPane, "Unable to fine files", "Error", JOptionPane.ERROR_MESSAGE);
	            fE.printStackTrace();
	        }
	        catch(IOException ioE)
	        {
	            JOptionPane.showMessageDialog(mainPane, "Problem writing to file", "Error", JOptionPane.ERROR_MESSAGE);
	            ioE.printStackTrace();
	        }
        }
    }

    /**
     * Resets only the proxy input fields and returns focus to the first one; the list and proxies
     * are unchanged.
     */
    void btnProxyClear_actionPerformed(ActionEvent e)
    {
        txtProxyWSHost.setText("");
        txtProxyWSHost.grabFocus();
        txtProxyHost.setText("");
        txtProxyPort.setText("");
        txtProxyRealm.setText("");
        txtProxyUser.setText("");
        pwdProxyPassword.setText("");
        pwdProxyPassword2.setText("");
    }

    /**
     * Resets only the realm input fields and focuses the realm domain field; realms and its list
     * keep their entries.
     */
    void btnRealmClear_actionPerformed(ActionEvent e)
    {
        txtRealmWSDomain.setText("");
        txtRealmWSDomain.grabFocus();
        txtRealmWSHost.setText("");
        txtRealmWSPort.setText("");
        txtRealmName.setText("");
        txtRealmUser.setText("");
        pwdRealmPassword.setText("");
        pwdRealmPassword2.setText("");
    }
}
