/*
 * Shows a non-resizable about and registration dialog over a splash image. The constructor builds
 * the absolutely positioned components in initComponents, then packs and centers the window. It
 * then applies state known only at run time: the localized exit-button text, whether the
 * network-version label is visible (from DatabaseConfig), and the two hyperlink labels with their
 * listeners. Two inner listener classes wire the links to actions: one hands the link argument to
 * BrowserControl.displayURL, the other opens a StartReport dialog owned by this window. The exit
 * button runs registration through StartReport and, on success, disables itself and shows the
 * registered-version text.
 */
package unnamed;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JDialog;

import report.main.StartReport;

import ru.medsoftpro.util.BrowserControl;
import ru.medsoftpro.util.InterformListener;
import ru.medsoftpro.util.SUtil;

public final class AboutDialog extends JDialog
{
    /**
     * Диалог с заставкой, ссылками и регистрацией.
     * @param parent parent frame
     */
    public AboutDialog(final java.awt.Frame parent)
    {
        // The instance field initializers, including exitButtonText, run right after this super
        // call and before initComponents, so every StartReport string is already loaded when the
        // body below reads it.
        super(parent);
        initComponents();
        // pack runs before SUtil.setCenter so the dialog already has its packed size when it is
        // positioned.
        pack();
        SUtil.setCenter(this);
        // Replaces the button text set in initComponents with the localized string; the button's
        // action is the registration flow, not closing the dialog.
        exitButton.setText(exitButtonText);
        // Visibility is decided once, at construction; a later DatabaseConfig change does not
        // affect an open dialog.
        if (new DatabaseConfig().isNetworkVersion()) {
            networkVersionLabel.setVisible(true);
        } else {
            networkVersionLabel.setVisible(false);
        }
        // prepareLabel here supersedes the text given in initComponents, and the foreground is set
        // to white again after it, so the label ends up white whatever prepareLabel does to its
        // color.
        manualLink.prepareLabel("https://vendor.example/examination302/instruction.html");
        manualLink.setObserver(new UrlOpenListener());
        manualLink.setForeground(Color.white);
        // The license link keeps the same text it had in initComponents but opens a StartReport
        // dialog through StartDialogListener instead of a browser.
        licenseLink.prepareLabel("Сведения о лицензии");
        licenseLink.setObserver(new StartDialogListener());

    }

    /**
     * Places every component at fixed pixel coordinates with AbsoluteLayout, where a width or
     * height of -1 means the preferred size. Swing paints later-added components underneath
     * earlier ones, so everything added before splashLabel draws on top of the splash image.
     * licenseLink is added after it but sits below the image's 300-pixel height, so they do not
     * overlap.
     */
    private void initComponents() {
        titleLink = new ru.medsoftpro.util.MsfLink();
        manualLink = new ru.medsoftpro.util.JHyperlinkLabel();
        titleLabel = new ru.medsoftpro.util.NJlabel();
        networkVersionLabel = new ru.medsoftpro.util.NJlabel();
        exitButton = new javax.swing.JButton();
        registeredVersionLabel = new javax.swing.JLabel();
        okButton = new javax.swing.JButton();
        statusLabel = new javax.swing.JLabel();
        splashLabel = new javax.swing.JLabel();
        licenseLink = new ru.medsoftpro.util.JHyperlinkLabel();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setMinimumSize(new java.awt.Dimension(625, 535));
        setResizable(false);
        getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        titleLink.setFont(new java.awt.Font("Serif", 0, 58)); // NOI18N

        // No text is set on titleLink here or in the constructor.
        getContentPane().add(titleLink, new org.netbeans.lib.awtextra.AbsoluteConstraints(20, 40, 410, -1));

        manualLink.setForeground(new java.awt.Color(255, 255, 255));
        manualLink.setHorizontalAlignment(javax.swing.SwingConstants.LEFT);
        manualLink.setText("https://vendor.example/dorsato/instruction.html");
        manualLink.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        getContentPane().add(manualLink, new org.netbeans.lib.awtextra.AbsoluteConstraints(250, 280, 360, -1));

        titleLabel.setText("<html>Психиатрическое освидетельствование 342н</html>");
        titleLabel.setFont(new java.awt.Font("Tahoma", 0, 22)); // NOI18N
        getContentPane().add(titleLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(30, 130, 390, -1));

        networkVersionLabel.setForeground(new java.awt.Color(10, 10, 10));
        networkVersionLabel.setText("Сетевая версия");
        networkVersionLabel.setFont(new java.awt.Font("Tahoma", 0, 20)); // NOI18N
        getContentPane().add(networkVersionLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(30, 200, 200, -1));

        exitButton.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        exitButton.setText("Выход");
        exitButton.setName("btnR"); // NOI18N
        exitButton.setPreferredSize(new java.awt.Dimension(150, 25));
        exitButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(final java.awt.event.ActionEvent evt) {
                // Runs registration with this dialog as owner, and isRightReg is checked right
                // after startRegDialog returns. Only a successful check disables the button and
                // swaps in registeredVersionText, so a failed attempt leaves the button usable for
                // another try.
                StartReport.startRegDialog(AboutDialog.this);
                if (StartReport.isRightReg()) {
                    exitButton.setEnabled(false);
                    registeredVersionLabel.setText(registeredVersionText);
                }
            }
        });

        getContentPane().add(exitButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(20, 350, 200, -1));

        registeredVersionLabel.setFont(new java.awt.Font("Tahoma", 1, 14));
        registeredVersionLabel.setForeground(new java.awt.Color(0, 102, 102));
        registeredVersionLabel.setText("<html>Зарегистрированная версия</html>");
        registeredVersionLabel.setName("lblV"); // NOI18N
        getContentPane().add(registeredVersionLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(20, 320, 370, -1));

        okButton.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        okButton.setText("OK");
        okButton.setPreferredSize(new java.awt.Dimension(100, 25));
        okButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(final java.awt.event.ActionEvent evt) {
                // Has the same effect as the window close button, which is set to
                // DISPOSE_ON_CLOSE.
                AboutDialog.this.dispose();
            }
        });

        getContentPane().add(okButton, new org.netbeans.lib.awtextra.AbsoluteConstraints(320, 470, 290, -1));

        statusLabel.setBackground(new java.awt.Color(255, 255, 255));
        statusLabel.setFont(new java.awt.Font("Tahoma", 0, 12));
        statusLabel.setVerticalAlignment(javax.swing.SwingConstants.TOP);
        // The gray line border wraps 1-pixel top/bottom and 2-pixel left/right padding that keeps
        // the text off the line; setOpaque(true) below is needed for the white background to be
        // painted at all, since a JLabel is not opaque by default.
        statusLabel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(new Color(204, 204, 204)), BorderFactory.createEmptyBorder(1, 2, 1, 2)));
        statusLabel.setMinimumSize(new java.awt.Dimension(488, 66));
        statusLabel.setOpaque(true);
        statusLabel.setPreferredSize(new java.awt.Dimension(488, 66));
        getContentPane().add(statusLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 390, 599, - 1));

        // getResource returns null when the image is not on the classpath, and ImageIcon throws on
        // a null URL, so the dialog cannot be built without this resource.
        splashLabel.setIcon(new javax.swing.ImageIcon(getClass().getResource("/dorsato/res/images/splash.png"))); // NOI18N
        splashLabel.setVerticalAlignment(javax.swing.SwingConstants.TOP);
        getContentPane().add(splashLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 10, 600, 300));

        licenseLink.setText("Сведения о лицензии");
        licenseLink.setFont(new java.awt.Font("Tahoma", 0, 14)); // NOI18N

        getContentPane().add(licenseLink, new org.netbeans.lib.awtextra.AbsoluteConstraints(470, 320, 150, -1));
    }

     /**
      * Sends whatever the link passes in to the browser; arg must be non-null because toString is
      * called on it.
      */
     final class UrlOpenListener implements InterformListener
     {
           @Override
           public final void action(final Object arg) 
           {
               BrowserControl.displayURL(arg.toString());
           } 
     }   
     
     /** Обработчик ссылки «Сведения о лицензии». */
     final class StartDialogListener implements InterformListener
     {
         /**
          * Captured once at construction, so every dialog this listener opens is owned by the
          * AboutDialog that created it.
          */
         private AboutDialog owner;
         
         StartDialogListener()
         {
             owner = AboutDialog.this;
         }
         
           @Override
           public final void action(final Object arg) 
           {
               StartReport.startDialog(owner);
           } 
     }

     /**
      * Looked up from StartReport when the instance is created; registeredVersionText replaces the
      * label text after a successful registration.
      */
     public final String registeredVersionText = StartReport.getString("ZV");
     public final String networkVersionText = StartReport.getString("NZV");
     public final String registerPrompt = StartReport.getString("RP");
     public final String contacts = "https://vendor.example/, admin@vendor.example";
    // Variables declaration - do not modify                     
    private final String exitButtonText = StartReport.getString("R");
    private javax.swing.JButton okButton;
    public javax.swing.JButton exitButton;
    private javax.swing.JLabel splashLabel;
    public javax.swing.JLabel statusLabel;
    private ru.medsoftpro.util.NJlabel networkVersionLabel;
    public javax.swing.JLabel registeredVersionLabel;
    private ru.medsoftpro.util.JHyperlinkLabel licenseLink;
    private ru.medsoftpro.util.JHyperlinkLabel manualLink;
    private ru.medsoftpro.util.MsfLink titleLink;
    private ru.medsoftpro.util.NJlabel titleLabel;
    // End of variables declaration                   
}
