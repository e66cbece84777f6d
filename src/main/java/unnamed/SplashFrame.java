/*
 * Shows an undecorated splash window: the splash image fills the background and text labels are
 * overlaid at fixed positions. The constructor builds and packs the layout, centers the frame, and
 * clears the version label. It shows the network-version label only when DatabaseConfig reports a
 * network version. Closing the frame ends the application.
 */
package unnamed;

import ru.medsoftpro.util.SUtil;

public final class SplashFrame extends javax.swing.JFrame
{
    public SplashFrame()
    {
        // initComponents ends with pack, so the frame already has its final size before
        // SUtil.setCenter positions it.
        initComponents();
        SUtil.setCenter(this);
        // Empties the version text set in initComponents; nothing shows at that spot unless other
        // code writes into the public versionLabel.
        versionLabel.setText("");
        
        if (new DatabaseConfig().isNetworkVersion()) {
            networkVersionLabel.setVisible(true);
        } else {
            networkVersionLabel.setVisible(false);
        }
    }
    private void initComponents() {
        siteTitleLabel = new ru.medsoftpro.util.NJlabel();
        networkVersionLabel = new ru.medsoftpro.util.NJlabel();
        versionLabel = new ru.medsoftpro.util.NJlabel();
        siteLink = new ru.medsoftpro.util.NJlabel();
        emailLabel = new ru.medsoftpro.util.NJlabel();
        psychiatricLabel = new ru.medsoftpro.util.NJlabel();
        splashIcon = new javax.swing.JLabel();

        // Closing this frame terminates the JVM, not just the window.
        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        // Must be called before pack makes the frame displayable, or setUndecorated throws
        // IllegalComponentStateException.
        setUndecorated(true);
        getContentPane().setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        // The label renders this HTML, with inline color styles on each span.
        siteTitleLabel.setText("<html><p  style=\" text-shadow: 2px 2px;\"><strong><em><span style=\"color: #0000cd;\">v</span><span style=\"color: #000000;\">en</span><span style=\"color: #0000cd;\">d</span><span style=\"color: #000000;\">or</span><span style=\"color: #ff0000;\">.</span><span style=\"color: #000000;\">example</span></em></span></strong></span></p><hnml>");
        siteTitleLabel.setFont(new java.awt.Font("Serif", 2, 58)); // NOI18N
        getContentPane().add(siteTitleLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(20, 35, 410, -1));

        networkVersionLabel.setForeground(new java.awt.Color(10, 10, 10));
        networkVersionLabel.setText("Сетевая версия");
        networkVersionLabel.setFont(new java.awt.Font("Tahoma", 0, 20)); // NOI18N
        getContentPane().add(networkVersionLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(30, 200, 200, -1));

        versionLabel.setForeground(new java.awt.Color(2, 2, 118));
        versionLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        versionLabel.setText("ver. 1.0.29");
        versionLabel.setFont(new java.awt.Font("Tahoma", 0, 24)); // NOI18N
        getContentPane().add(versionLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(330, 153, 230, 30));

        siteLink.setForeground(new java.awt.Color(245, 245, 245));
        siteLink.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        siteLink.setText("https://vendor.example/");
        siteLink.setFont(new java.awt.Font("Tahoma", 0, 18)); // NOI18N
        getContentPane().add(siteLink, new org.netbeans.lib.awtextra.AbsoluteConstraints(350, 300, 220, -1));

        emailLabel.setForeground(new java.awt.Color(245, 245, 245));
        emailLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        emailLabel.setText("admin@vendor.example");
        emailLabel.setFont(new java.awt.Font("Tahoma", 0, 18)); // NOI18N
        getContentPane().add(emailLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(310, 330, 260, -1));

        psychiatricLabel.setText("<html>Психиатрическое освидетельствование 342н</html>");
        psychiatricLabel.setFont(new java.awt.Font("Tahoma", 0, 22)); // NOI18N
        getContentPane().add(psychiatricLabel, new org.netbeans.lib.awtextra.AbsoluteConstraints(30, 130, 300, -1));

        // Added last, so Swing paints it beneath all the labels. With -1 width and height it takes
        // the image's own size, and AbsoluteLayout sizes the packed frame to cover it together
        // with the labels. A null from getResource would make ImageIcon throw.
        splashIcon.setIcon(new javax.swing.ImageIcon(getClass().getResource("/dorsato/res/images/splash.png"))); // NOI18N
        getContentPane().add(splashIcon, new org.netbeans.lib.awtextra.AbsoluteConstraints(0, 0, -1, -1));

        pack();
    }

    private ru.medsoftpro.util.NJlabel emailLabel;
    private ru.medsoftpro.util.NJlabel networkVersionLabel;
    private ru.medsoftpro.util.NJlabel psychiatricLabel;
    private ru.medsoftpro.util.NJlabel siteLink;
    private ru.medsoftpro.util.NJlabel siteTitleLabel;
    private javax.swing.JLabel splashIcon;
    /**
     * Public so code outside the frame can show a version after the constructor clears it.
     */
    public ru.medsoftpro.util.NJlabel versionLabel;

}
