/*
 * Lets the user browse six sections of exam protocol record templates, one tab each: complaints,
 * anamnesis, somatic status, psychic status, commission conclusion and commission recommendations.
 * Each tab holds a title label above an ExamSectionPanel. Callers open the dialog with showTab. It
 * first calls loadTable on every section, passing the dialog and that section's index, then
 * selects the requested tab and shows the dialog. Tab indices follow the order of the addTab
 * calls, 0 to 5, and each section's loadTable index matches its own tab's index.
 */
package unnamed;

import java.awt.Dialog;
import java.awt.Window;

import javax.swing.GroupLayout;

public final class ExamProtocolDialog extends javax.swing.JDialog {
    /** Creates new form ExamProtocolDialog */
    public ExamProtocolDialog(Window owner) {
            // Document modality blocks input to the owner's window hierarchy while the dialog is
            // shown, and setVisible(true) does not return to the caller until the dialog is
            // closed.
            super(owner, Dialog.ModalityType.DOCUMENT_MODAL);
            initComponents();
            // Centering needs the final size, which pack() at the end of initComponents sets, so
            // this call must come after initComponents.
            setLocationRelativeTo(owner);
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        tabbedPane = new javax.swing.JTabbedPane();
        complaintsTab = new javax.swing.JPanel();
        complaintsSection = new ExamSectionPanel();
        complaintsTitle = new javax.swing.JLabel();
        anamnesisTab = new javax.swing.JPanel();
        anamnesisSection = new ExamSectionPanel();
        anamnesisTitle = new javax.swing.JLabel();
        somaticTab = new javax.swing.JPanel();
        somaticSection = new ExamSectionPanel();
        somaticTitle = new javax.swing.JLabel();
        psychicTab = new javax.swing.JPanel();
        psychicSection = new ExamSectionPanel();
        psychicTitle = new javax.swing.JLabel();
        conclusionTab = new javax.swing.JPanel();
        conclusionSection = new ExamSectionPanel();
        conclusionTitle = new javax.swing.JLabel();
        recommendationsTab = new javax.swing.JPanel();
        recommendationsTitle = new javax.swing.JLabel();
        recommendationsSection = new ExamSectionPanel();

        // Closing the window disposes the dialog rather than only hiding it.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Шаблоны записей протокола");

        tabbedPane.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N

        // AbsoluteConstraints takes x, y, width and height, and -1 means the preferred size. Every
        // tab uses the same layout: the title at y 7 with height 30, and the section at y 40 with
        // a fixed height of 480.
        complaintsTab.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        complaintsTab.add(complaintsSection, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 40, -1, 480));

        complaintsTitle.setFont(new java.awt.Font("Tahoma", 0, 14)); // NOI18N
        complaintsTitle.setText("Жалобы освидетельствоваемого");
        complaintsTab.add(complaintsTitle, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 7, 750, 30));

        // addTab order fixes the tab indices, so this first tab is index 0, the one showTab(0)
        // selects.
        tabbedPane.addTab("Жалобы", complaintsTab);

        anamnesisTab.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        anamnesisTab.add(anamnesisSection, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 40, -1, 480));

        anamnesisTitle.setFont(new java.awt.Font("Tahoma", 0, 14)); // NOI18N
        anamnesisTitle.setText("Анамнез жизни и заболевания");
        anamnesisTab.add(anamnesisTitle, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 7, 750, 30));

        tabbedPane.addTab("Анамнез", anamnesisTab);

        somaticTab.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        somaticTab.add(somaticSection, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 40, -1, 480));

        somaticTitle.setFont(new java.awt.Font("Tahoma", 0, 14)); // NOI18N
        somaticTitle.setText("Соматический статус");
        somaticTab.add(somaticTitle, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 7, 750, 30));

        tabbedPane.addTab("Соматический статус", somaticTab);

        psychicTab.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        psychicTab.add(psychicSection, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 40, -1, 480));

        psychicTitle.setFont(new java.awt.Font("Tahoma", 0, 14)); // NOI18N
        psychicTitle.setText("Психический статус");
        psychicTab.add(psychicTitle, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 7, 750, 30));

        tabbedPane.addTab("Психический статус", psychicTab);

        conclusionTab.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        conclusionTab.add(conclusionSection, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 40, -1, 480));

        conclusionTitle.setFont(new java.awt.Font("Tahoma", 0, 14)); // NOI18N
        conclusionTitle.setText("Заключение врачебной комиссии");
        conclusionTab.add(conclusionTitle, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 7, 750, 30));

        tabbedPane.addTab("Заключение ВК", conclusionTab);

        recommendationsTab.setLayout(new org.netbeans.lib.awtextra.AbsoluteLayout());

        recommendationsTitle.setFont(new java.awt.Font("Tahoma", 0, 14)); // NOI18N
        recommendationsTitle.setText("Рекомендации врачебной комиссии");
        // Here the title is added before the section, unlike on the other tabs. The bounds do not
        // overlap, since the title ends at y 37 and the section starts at y 40, so the order does
        // not change what is shown.
        recommendationsTab.add(recommendationsTitle, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 7, 750, 30));
        recommendationsTab.add(recommendationsSection, new org.netbeans.lib.awtextra.AbsoluteConstraints(10, 40, -1, 480));

        tabbedPane.addTab("Рекомендации ВК", recommendationsTab);

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // Horizontally the tabbed pane prefers 884 pixels and may stretch up to Short.MAX_VALUE
        // when the dialog is resized.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(tabbedPane, GroupLayout.DEFAULT_SIZE, 884, Short.MAX_VALUE)
        );
        // Vertically the minimum, preferred and maximum size are all 546, so the tabbed pane keeps
        // that height when the dialog is resized.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(tabbedPane, GroupLayout.PREFERRED_SIZE, 546, GroupLayout.PREFERRED_SIZE)
        );
        // pack() sizes the dialog from these preferred sizes, giving the constructor a real size
        // to center with.
        pack();
    }// </editor-fold>//GEN-END:initComponents

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private ExamSectionPanel anamnesisSection;
    private javax.swing.JPanel anamnesisTab;
    private javax.swing.JLabel anamnesisTitle;
    private ExamSectionPanel complaintsSection;
    private javax.swing.JPanel complaintsTab;
    private javax.swing.JLabel complaintsTitle;
    private ExamSectionPanel conclusionSection;
    private javax.swing.JPanel conclusionTab;
    private javax.swing.JLabel conclusionTitle;
    private ExamSectionPanel psychicSection;
    private javax.swing.JPanel psychicTab;
    private javax.swing.JLabel psychicTitle;
    private ExamSectionPanel recommendationsSection;
    private javax.swing.JPanel recommendationsTab;
    private javax.swing.JLabel recommendationsTitle;
    private ExamSectionPanel somaticSection;
    private javax.swing.JPanel somaticTab;
    private javax.swing.JLabel somaticTitle;
    private javax.swing.JTabbedPane tabbedPane;
    // End of variables declaration//GEN-END:variables

    public void showTab(int idxTab) {
        // Sections are reloaded on every call, so repeated opens show current data. This step must
        // precede setVisible, because the modal setVisible(true) blocks until the dialog closes.
        // idxTab must be 0 to 5, or JTabbedPane throws IndexOutOfBoundsException.
        fillSections();
        tabbedPane.setSelectedIndex(idxTab);
        this.setVisible(true);
    }

    private void fillSections() {
        // The second argument is the section's tab index, from 0 for complaints to 5 for
        // recommendations.
        complaintsSection.loadTable(this, 0);
        anamnesisSection.loadTable(this, 1);
        somaticSection.loadTable(this, 2);
        psychicSection.loadTable(this, 3);
        conclusionSection.loadTable(this, 4);
        recommendationsSection.loadTable(this, 5);
    }
}
