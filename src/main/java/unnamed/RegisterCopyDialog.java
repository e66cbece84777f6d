/*
 * Modal dialog that lets the user pick an existing register, of the current company or optionally
 * of all companies, and builds a new register for the current company from it. Typing, the
 * checkbox and the refresh button all rerun search, which hands a query and a row count to a
 * gradually filled table. Done saves an empty, uniquely named register, then CopyRegisterWorker
 * duplicates each examination with its studies on a background thread. The copies are attached on
 * the event thread as they arrive, and done() either saves them all or marks the new register
 * deleted. initAs must be called before searching or copying.
 */
package unnamed;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingWorker;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableCellRenderer;

import org.hibernate.Session;
import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

import dorsato.entities.Company;
import dorsato.entities.Examination;
import dorsato.entities.PersonStudy;
import dorsato.entities.RegisterExaminations;
import dorsato.utilities.HibernateUtil;

import ru.medsoftpro.dialog.ProgressDialog;
import ru.medsoftpro.util.HibernateSession;
import ru.medsoftpro.util.SUtil;
import ru.medsoftpro.util.table.PanelGradualTable;

/**
 * Диалог создания реестра, дополняемый существующим в БД
 *
 */
public final class RegisterCopyDialog extends JDialog {
    
    /**
     * Target company, set by initAs; it filters the search and becomes the owner of the new
     * register.
     */
    Company company;
    /**
     * Both results are written only by CopyRegisterWorker.done(), on the event thread after the
     * copy finishes. copied stays false until then, and when the copy fails.
     */
    RegisterExaminations copiedRegister;
    boolean copied;
    private JButton doneButton;
    private JButton searchButton;
    private JCheckBox includeOthersBox;
    private JLabel titleLabel;
    private JPanel panel;
    private JSeparator bottomSeparator;
    private JSeparator topSeparator;
    /**
     * Table that loads rows gradually from an HQL query, given the total row count up front.
     */
    private PanelGradualTable table;
    private JTextField searchField;


    /**
     * Builds the controls, wires search and copy, lays them out, then defines the table's columns
     * and rendering; no search runs here, so the table is empty until one of the search triggers
     * fires.
     */
    public RegisterCopyDialog(Window parent) {
        // Document modality blocks input to the other windows of the parent's document while this
        // dialog is shown.
        super(parent, Dialog.ModalityType.DOCUMENT_MODAL);
        panel = new JPanel();
        titleLabel = new JLabel();
        topSeparator = new JSeparator();
        bottomSeparator = new JSeparator();
        doneButton = new JButton();
        includeOthersBox = new JCheckBox();
        searchField = new JTextField();
        searchButton = new JButton();
        table = new PanelGradualTable();

        setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

        panel.setLayout(new AbsoluteLayout());

        titleLabel.setFont(new java.awt.Font("SansSerif", 0, 16));
        titleLabel.setText("\u0421\u043E\u0437\u0434\u0430\u043D\u0438\u0435 \u0441\u043F\u0438\u0441\u043A\u0430 \u0440\u0430"
                + "\u0431\u043E\u0442\u043D\u0438\u043A\u043E\u0432 \u043D\u0430 \u043E\u0441\u043D\u043E\u0432\u0435 \u0441\u0443"
                + "\u0449\u0435\u0441\u0442\u0432\u0443\u044E\u0449\u0435\u0433\u043E");
        panel.add(titleLabel, new AbsoluteConstraints(5, 5, 500, 26));
        // The separators span x 5 to 630, framing the table that sits between y 80 and 525.
        panel.add(topSeparator, new AbsoluteConstraints(5, 70, 625, 10));
        panel.add(bottomSeparator, new AbsoluteConstraints(5, 530, 625, 10));

        doneButton.setFont(new java.awt.Font("Tahoma", 0, 12));
        doneButton.setText("\u0413\u043E\u0442\u043E\u0432\u043E");
        // Starts a copy from the selected row: builds and saves the new register, starts the
        // worker, and swaps this dialog for a progress dialog.
        doneButton.addActionListener(new ActionListener() {

            @Override
            public final void actionPerformed(ActionEvent evt) {
                // With no row selected the click does nothing and the dialog stays open.
                if (table.getSelectedTableRow() == null) {
                    return;
                }
                // The source register is reloaded by the selected row's id, so its examinations
                // come from storage rather than from the table.
                RegisterExaminations source = ReportHelper.getEntityById(
                        new RegisterExaminations(),
                        table.getSelectedTableRow().getId());

                RegisterExaminations copy = new RegisterExaminations();
                copy.setCompany(company);
                copy.setCompanyName(company.getCompanyName());
                // The copy is tied to the target company and dated now, whichever company the
                // source belonged to.
                copy.setDateCreate(new Date());
                String newName = RegisterCopyDialog.generateCopyName(
                        company, source.getRegisterName());
                copy.setRegisterName(newName);
                // Saved before copying begins, so it exists even if the copy fails; done() then
                // marks this same register deleted.
                ReportHelper.saveEntity(copy);
                ProgressDialog pDialog = new ProgressDialog(RegisterCopyDialog.this);
                // Cancel is disabled because the copy loop never checks for cancellation.
                pDialog.setEnableBtnCancel(false);
                // The maximum is the number of source examinations.
                pDialog.setMax(source.getExaminations().size());
                CopyRegisterWorker worker = new CopyRegisterWorker(
                        pDialog, source, copy);
                // The worker runs in the background; its process and done steps come back on the
                // event thread.
                worker.execute();
                dispose();
                // The progress dialog stays up until the worker's done() disposes it.
                pDialog.setVisible(true);
            }
        });
        panel.add(doneButton, new AbsoluteConstraints(360, 540, 270, -1));

        includeOthersBox.setFont(new java.awt.Font("Tahoma", 0, 12));
        includeOthersBox.setText("\u0412\u043A\u043B\u044E\u0447\u0438\u0442\u044C "
                + "\u0441\u043F\u0438\u0441\u043A\u0438 \u0434\u0440\u0443\u0433\u0438"
                + "\u0445 \u043E\u0440\u0433\u0430\u043D\u0438\u0437\u0430\u0446\u0438\u0439");
        // Toggling the checkbox either way reruns the search with the new scope.
        includeOthersBox.addItemListener(new ItemListener() {

            @Override
            public final void itemStateChanged(ItemEvent evt) {
                search();
            }
        });
        panel.add(includeOthersBox, new AbsoluteConstraints(5, 40, -1, -1));

        searchField.setFont(new java.awt.Font("Tahoma", 0, 12));
        // Every key release reruns the search, including keys that leave the text unchanged.
        searchField.addKeyListener(new KeyAdapter() {

            @Override
            public final void keyReleased(KeyEvent evt) {
                search();
            }
        });
        panel.add(searchField, new AbsoluteConstraints(330, 40, 250, -1));

        searchButton.setIcon(new ImageIcon(getClass().getResource("/dorsato/res/images/refresh.png")));
        searchButton.setToolTipText("\u041d\u0430\u0439\u0442\u0438");
        searchButton.addActionListener(new ActionListener() {

            @Override
            public final void actionPerformed(ActionEvent evt) {
                // Clearing the text first makes the refresh show the unfiltered list for the
                // current scope.
                searchField.setText("");
                search();
            }
        });
        panel.add(searchButton, new AbsoluteConstraints(580, 39, 40, 23));

        table.setMinimumSize(new Dimension(400, 470));
        table.setPreferredSize(new Dimension(400, 470));
        table.addComponentListener(new ComponentAdapter() {

            @Override
            public final void componentResized(ComponentEvent evt) {
            }
        });
        // The table fills x 5 to 630 and y 80 to 525, between the two separators.
        panel.add(table, new AbsoluteConstraints(5, 80, 625, 445));

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // The panel has a fixed width of 634 but stretches vertically from a preferred height of
        // 568.
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addComponent(panel, GroupLayout.PREFERRED_SIZE, 634, GroupLayout.PREFERRED_SIZE).addGap(0, 0, Short.MAX_VALUE)));
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(panel, GroupLayout.DEFAULT_SIZE, 568, Short.MAX_VALUE));

        pack();
        copied = false;
        setLocationRelativeTo(parent);
        // Headers and widths are paired by position: organization 250, list name 350, creation
        // date 70, person count 50.
        table.createTableModel(new String[]{"Организация",
                    "Название списка",
                    "Дата созд.",
                    "Лиц"},
                new Integer[]{250,
                    350,
                    70,
                    50});
        // Single selection ensures getSelectedTableRow names exactly one register for Done.
        table.getTable().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.useDefaultSorter();
        // One renderer covers every column whose class resolves to Object.
        table.getTable().setDefaultRenderer(Object.class, new SelectedRowRenderer());
    }
    

    /**
     * Only stores the company; it neither clears the table nor runs a search.
     */
    void initAs(Company company) {
        this.company = company;
    }

    boolean isCopied() {
        return copied;
    }

    RegisterExaminations getCopiedRegister() {
        return copiedRegister;
    }

    /**
     * Builds the HQL and the matching row count from the same three inputs (search text, company,
     * checkbox) and passes both to the table, which opens sessions through a new SessionProvider.
     */
    void search() {
        String hql = ReportHelper.getRegisterCopyQuery(
                searchField.getText(),
                company,
                includeOthersBox.isSelected());
        int count = ReportHelper.countRegistersBySearch(
                searchField.getText(),
                company,
                includeOthersBox.isSelected());
        table.updateFillerGradual(new SessionProvider(), hql, count);
    }

    /**
     * Returns the first free name for the company: with prefix P and source name N it tries P + N,
     * then P + N + " (1)", " (2)" and so on, until ReportHelper.hasRegisterNamed reports no
     * register of that company with the name.
     */
    private static String generateCopyName(Company company, String regName) {
        int index = 0;
        String baseName = "Копия - " + regName;
        String name = baseName;
        while (ReportHelper.hasRegisterNamed(company, name)) {
            index++;
            name = baseName + " (" + Integer.toString(index) + ")";
        }
        return name;
    }

    /**
     * Paints selected rows in brand colours and all others in plain text colours.
     */
    final class SelectedRowRenderer implements TableCellRenderer {

        @Override
        public final Component getTableCellRendererComponent(
                JTable table,
                Object value,
                boolean isSelected,
                boolean hasFocus,
                int row,
                int column) {
            // A new text field is made for every cell painted; nothing is cached between calls.
            JTextField lbl = new JTextField();
            lbl.setBorder(new EmptyBorder(1, 2, 1, 2));
            // A null cell value shows as empty text rather than the string "null".
            if (value == null) {
                lbl.setText("");
            } else {
                lbl.setText(value.toString());
            }
            lbl.setBackground(isSelected ? ReportFormatter.BRAND_COLOR
                    : ReportFormatter.LIGHT_TEXT_COLOR);
            lbl.setForeground(isSelected ? ReportFormatter.WHITE_COLOR
                    : ReportFormatter.TEXT_COLOR);
            return lbl;
        }
    }

    /**
     * Adapts HibernateUtil to the session interface the table uses to run its query.
     */
    final class SessionProvider implements HibernateSession {

        @Override
        public final Session openSession() {
            return HibernateUtil.openSession();
        }

        @Override
        public final void closeSession() {
            HibernateUtil.closeSession();
        }
    }

    /**
     * Реализует копирование данных об осмотрах из исходного в дополняемый 
     * реестры
     * 
     */
    final class CopyRegisterWorker extends SwingWorker {

        /**
         * Read-only on the background thread; its examinations are only iterated there.
         */
        private final RegisterExaminations sourceRegister;
        /**
         * Mutated only in process and done, which run on the event thread.
         */
        private final RegisterExaminations copyRegister;
        private final ProgressDialog progressDialog;


        CopyRegisterWorker(ProgressDialog dialog, RegisterExaminations regExam,
                RegisterExaminations newRegExam) {
            progressDialog = dialog;
            sourceRegister = regExam;
            copyRegister = newRegExam;
        }

        /**
         * Runs on the background thread and builds a detached copy of each source examination with
         * its studies, publishing each as it is ready; nothing is attached to the new register or
         * saved here.
         */
        private Integer copyExaminations() throws Exception {
            try {
                Examination exam;
                for (Iterator<Examination> itExam 
                        = sourceRegister.getExaminations().iterator(); 
                        itExam.hasNext();) {
                    exam = itExam.next();
                    Examination nExam = new Examination();
                    nExam.setPerson(exam.getPerson());
                    // The entry date is now, and the age is recomputed from the birth date to
                    // today, not copied from the source.
                    nExam.setDateEnter(new Date());
                    nExam.setAge(ReportFormatter.getYearsBetween(
                            exam.getPerson().getDateBirth(),
                            new Date()));
                    // The deleted flag is copied, so examinations deleted in the source stay
                    // deleted in the copy.
                    nExam.setDeleted(exam.getDeleted());
                    nExam.setProfession(exam.getProfession());
                    nExam.setSubdivision(exam.getSubdivision());

                    PersonStudy nPersonStudy;
                    for (Iterator<PersonStudy> itPS 
                            = exam.getListPersonStudy().iterator(); 
                            itPS.hasNext();) {
                        PersonStudy personStudy = itPS.next();
                        nPersonStudy = new PersonStudy();
                        // Each new study points at the new examination, not the source one.
                        nPersonStudy.setExamination(nExam);
                        nPersonStudy.setStudyName(personStudy.getStudyName());
                        nPersonStudy.setStudy(personStudy.getStudy());
                        nPersonStudy.setIncludePayment(personStudy.getIncludePayment());
                        // Cost comes from the study's current cost, not from the source record, so
                        // a study whose price changed is copied at the new price.
                        nPersonStudy.setCost(personStudy.getStudy().getCost());
                        nExam.getListPersonStudy().add(nPersonStudy);
                    }
                    // publish hands the copy to process on the event thread.
                    publish(nExam);
                }
            } catch (Exception ex) {
                // The exception is logged here and rethrown, so the worker finishes with a failure
                // instead of a normal result.
                Logger.getLogger(getClass().getName()).log(
                        Level.SEVERE, null, ex);
                // done() learns of the failure through get().
                throw ex;
            }
            // The null result is never read as data; done() calls get() only to detect a failure.
            return null;
        }

        @Override
        protected final void process(List chunks) {
            Examination exam;
            for (Iterator<Examination> it = chunks.iterator(); it.hasNext();) {
                exam = it.next();
                copyRegister.getExaminations().add(exam);
                exam.setRegisterExaminations(copyRegister);
            }
            // Advances the progress dialog once for this call.
            progressDialog.next();
        }

        @Override
        protected final void done() {
            // The progress dialog closes first on every path.
            progressDialog.dispose();
            // A failed copy is reported; the new register, saved empty by Done, is marked deleted
            // and nothing is handed to the caller, so copied stays false.
            try {
                get();
            } catch (ExecutionException e) {
                Logger.getLogger(getClass().getName()).log(
                        Level.SEVERE, null, e);
                copyRegister.setDeleted(true);
                ReportHelper.saveEntity(copyRegister);
                SUtil.Msgbox(RegisterCopyDialog.this, "Ошибка при копировании списка, список не создан");
                return;
            } catch (InterruptedException e) {
                // An interrupted wait is only logged; execution then continues down the success
                // path below.
                Logger.getLogger(getClass().getName()).log(
                        Level.SEVERE, null, e);
            }
            copiedRegister = copyRegister;
            copied = true;
            // Saving the register does not cascade, so the examinations and their studies are
            // saved first.
            for (Examination exam : copyRegister.getExaminations()) {
                ReportHelper.saveEntity(exam);
                for (PersonStudy personStudy : exam.getListPersonStudy()) {
                    ReportHelper.saveEntity(personStudy);
                }
            }
            // The register is saved last, after all its examinations and their studies.
            ReportHelper.saveEntity(copiedRegister);
        }

        @Override
        protected final Object doInBackground() throws Exception {
            return copyExaminations();
        }
    }
}
