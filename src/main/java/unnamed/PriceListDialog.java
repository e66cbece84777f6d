/*
 * A document-modal dialog for viewing and editing one price list that is passed in and returned as
 * a code string. showForCode clears confirmed, fills the table from a PriceList built from the
 * code, and shows the dialog. Because the dialog is modal, setVisible blocks until it is disposed.
 * Buttons edit or clear the price of the selected row, empty the table, export it, import from a
 * file or create an import template. Only the Close button rebuilds code from the table rows and
 * sets confirmed, which callers then read through isConfirmed and getCode; closing the window any
 * other way leaves confirmed false. updateButtons keeps the button states matched to the selection
 * and hasPrices.
 */
package unnamed;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JSeparator;
import javax.swing.ListSelectionModel;
import javax.swing.WindowConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

import ru.medsoftpro.util.InterformListener;
import ru.medsoftpro.util.table.PanelWithTable;

public final class PriceListDialog extends JDialog {

    /**
     * The result read by getCode. It is set only by Close, where it is rebuilt from the rows or
     * null when there are none, and by Delete, which sets null. The code given to loadPrices and
     * showForCode is not stored here.
     */
    String code = null;
    /**
     * True only after Close. showForCode resets it each time, so a reused dialog does not report
     * an earlier Close.
     */
    boolean confirmed = false;
    /**
     * Records whether a non-empty list was loaded and decides whether Delete and Export are
     * enabled. Only loadPrices and Delete change it; edits and Clear do not.
     */
    private boolean hasPrices = false;

    // Variables declaration - do not modify                     
    private JButton deleteButton;
    private JButton clearButton;
    private JButton closeButton;
    private JButton createTemplateButton;
    private JButton editButton;
    private JButton importButton;
    private JButton exportButton;
    private JLabel titleLabel;
    private JLabel headerLabel;
    private JSeparator separator;
    /**
     * Its rows are PriceList.PriceRow objects, and the handlers below cast them to that type.
     */
    private PanelWithTable priceTable;
    // End of variables declaration                   

    /**
     * Creates new form PriceListDialog
     */
    public PriceListDialog(java.awt.Window parent) {
        super(parent, Dialog.ModalityType.DOCUMENT_MODAL);
        initComponents();
        setLocationRelativeTo(parent);
        // Two columns, 360 and 100 wide. This call must follow initComponents, which creates
        // priceTable.
        priceTable.createTableModel(new String[]{"Название", "Стоимость"}, new Integer[]{360, 100});
        priceTable.useDefaultSorter();
        // Single selection together with the listener keeps Edit and Clear enabled only while one
        // row is selected.
        priceTable.getTable().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        priceTable.getTable().getSelectionModel().addListSelectionListener(new TableSelectionListener());
        // Sets the starting state: with no selection and hasPrices false, only Import, Create
        // template and Close are enabled.
        updateButtons();
    }

    public final void showForCode(final String code) {
        confirmed = false;
        // The shadowing parameter is passed to loadPrices only; the field code keeps its earlier
        // value until Close or Delete.
        loadPrices(code);
        setVisible(true);
    }

    public boolean isConfirmed() {
        return confirmed;
    }

    public String getCode() {
        return code;
    }

    /**
     * A null code returns before updateButtons, leaving table and buttons as they were. An empty
     * list drops hasPrices and empties the table, as Delete does.
     */
    public final void loadPrices(String code) {
        if (code == null) {
            hasPrices = false;
            return;
        }
        // Rows are read under the key st, which is also the key Close uses when it rebuilds the
        // list.
        PriceList p = new PriceList(code);
        if (p.isEmpty()) {
            hasPrices = false;
            priceTable.updateTable(new ArrayList<>());
        } else {
            hasPrices = true;
            priceTable.updateTable(p.getRows("st"));
        }
        updateButtons();
    }

    /**
     * Enables all four buttons and then disables some by rule, so the result depends only on the
     * current selection and hasPrices. Edit and Clear need a selected row; Delete and Export need
     * hasPrices. Example: rows loaded with none selected leaves Delete and Export on and Edit and
     * Clear off.
     */
    private void updateButtons() {
        clearButton.setEnabled(true);
        editButton.setEnabled(true);
        deleteButton.setEnabled(true);
        exportButton.setEnabled(true);

        if (priceTable.getSelectedRow() == -1) {
            clearButton.setEnabled(false);
            editButton.setEnabled(false);
        }

        if (!hasPrices) {
            deleteButton.setEnabled(false);
            exportButton.setEnabled(false);
        }
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">                          
    private void initComponents() {
        headerLabel = new JLabel();
        priceTable = new PanelWithTable();
        editButton = new JButton();
        clearButton = new JButton();
        titleLabel = new JLabel();
        separator = new JSeparator();
        exportButton = new JButton();
        importButton = new JButton();
        closeButton = new JButton();
        deleteButton = new JButton();
        createTemplateButton = new JButton();

        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        setMinimumSize(new Dimension(945, 620));
        getContentPane().setLayout(new AbsoluteLayout());

        headerLabel.setFont(new Font("Tahoma", 0, 12)); // NOI18N
        headerLabel.setText("Список исследований");
        getContentPane().add(headerLabel, new AbsoluteConstraints(10, 80, 250, 20));
        getContentPane().add(priceTable, new AbsoluteConstraints(10, 100, 870, 440));

        editButton.setIcon(new ImageIcon(getClass().getResource("/dorsato/res/images/edit.png"))); // NOI18N
        editButton.setToolTipText("Редактировать цену");
        editButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                // The editor's result is read from pe.saved and pe.editedRow after edit returns;
                // the table row is replaced only for a saved edit.
                if (priceTable.getSelectedRow() != -1) {
                    PriceEditDialog pe = new PriceEditDialog(PriceListDialog.this);
                    pe.edit((PriceList.PriceRow) priceTable.getSelectedTableRow());
                    if (pe.saved) {
                        priceTable.changeRowInTable(pe.editedRow);
                        updateButtons();
                    }
                }
            }
        });
        getContentPane().add(editButton, new AbsoluteConstraints(881, 99, 40, 40));

        clearButton.setIcon(new ImageIcon(getClass().getResource("/dorsato/res/images/edit-clear_32.png"))); // NOI18N
        clearButton.setToolTipText("Очистить цену");
        clearButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                if (priceTable.getSelectedRow() != -1) {
                    PriceList.PriceRow pr = (PriceList.PriceRow) priceTable.getSelectedTableRow();
                    // Changes the row object itself, so the null price is what Close later writes
                    // for this study.
                    pr.setPrice(null);
                    priceTable.changeRowInTable(pr);
                }
            }
        });
        getContentPane().add(clearButton, new AbsoluteConstraints(881, 139, 40, 40));

        titleLabel.setFont(new Font("Tahoma", 1, 14)); // NOI18N
        titleLabel.setText("Прайс-лист на обследования");
        getContentPane().add(titleLabel, new AbsoluteConstraints(10, 10, 240, 30));
        getContentPane().add(separator, new AbsoluteConstraints(10, 70, 910, 10));

        exportButton.setFont(new Font("Tahoma", 0, 12)); // NOI18N
        exportButton.setIcon(new ImageIcon(getClass().getResource("/examinations302/res/images/Excel_16.png"))); // NOI18N
        exportButton.setText("Выгрузить в файл");
        exportButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                // The controller gets the table itself, so it works with the rows as currently
                // edited.
                ExcelExportController exporter = new ExcelExportController(PriceListDialog.this);
                exporter.export(priceTable);
            }
        });
        getContentPane().add(exportButton, new AbsoluteConstraints(550, 40, -1, -1));

        importButton.setFont(new Font("Tahoma", 0, 12)); // NOI18N
        importButton.setIcon(new ImageIcon(getClass().getResource("/examinations302/res/images/Excel_16.png"))); // NOI18N
        importButton.setText("Импортировать из файла...");
        importButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                // The key is stored under this class's name, and the chosen file's folder is saved
                // so the next import starts there.
                File pricefile = ReportHelper.chooseExcelFile(PriceListDialog.this, PreferencesStore.getString(PriceListDialog.this.getClass().getName(), "PATH_TO_IMPORT_EXCEL", ""));
                if (pricefile != null) {
                    PreferencesStore.setString(PriceListDialog.this.getClass().getName(), "PATH_TO_IMPORT_EXCEL", pricefile.getParent());
                    // The importer reports back through PriceImportListener, which reloads the
                    // table.
                    PriceImporter importer = new PriceImporter(PriceListDialog.this, new PriceImportListener());
                    importer.importFile(pricefile);
                }
            }
        });
        getContentPane().add(importButton, new AbsoluteConstraints(710, 40, -1, -1));

        closeButton.setFont(new Font("Tahoma", 0, 12)); // NOI18N
        closeButton.setText("Закрыть");
        closeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                // Every table row goes into a new list under key st, with the name from column 0
                // and the row's price; an empty table produces a null code.
                PriceList pl = new PriceList();
                // The double cast goes through the raw List to get a List<PriceList.PriceRow>; the
                // unchecked warning is suppressed on initComponents.
                for (PriceList.PriceRow r : (List<PriceList.PriceRow>) (List) priceTable.getTable().getObjectTableModel().getList()) {
                    pl.addStudy("st", r.getColumnValue(0).toString(), r.price);
                }
                code = pl.isEmpty() ? null : pl.toCodeString();
                // confirmed is set before dispose, which ends the modal showing, so the caller
                // sees it once showForCode returns.
                confirmed = true;
                dispose();
            }
        });
        getContentPane().add(closeButton, new AbsoluteConstraints(610, 550, 310, 25));

        deleteButton.setFont(new Font("Tahoma", 0, 12)); // NOI18N
        deleteButton.setIcon(new ImageIcon(getClass().getResource("/examinations302/res/images/delete16.png"))); // NOI18N
        deleteButton.setText("Удалить");
        deleteButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                // Only the table and the result are cleared; if Close is pressed afterwards, it
                // rebuilds from the empty table and again gives a null code.
                priceTable.updateTable(new ArrayList<>());
                code = null;
                hasPrices = false;
                updateButtons();
            }
        });
        getContentPane().add(deleteButton, new AbsoluteConstraints(435, 40, 110, -1));

        createTemplateButton.setFont(new Font("Tahoma", 0, 12)); // NOI18N
        createTemplateButton.setForeground(new Color(0, 51, 204));
        createTemplateButton.setText("Создать файл шаблона для импорта");
        createTemplateButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                PriceExporter exporter = new PriceExporter(PriceListDialog.this);
                exporter.export(false);
            }
        });
        getContentPane().add(createTemplateButton, new AbsoluteConstraints(680, 10, -1, -1));

        pack();
    }// </editor-fold>                        

    /**
     * PriceImporter calls this with the imported PriceList. Passing it through toCodeString lets
     * loadPrices rebuild the table and hasPrices the same way as on opening. code and confirmed
     * are left unchanged, so the import takes effect only after Close.
     */
    final class PriceImportListener implements InterformListener {

        @Override
        public void action(Object o) {
            PriceList p = (PriceList) o;
            loadPrices(p.toCodeString());
        }
    }

    /**
     * updateButtons runs on every selection event, including ones where the selection is still
     * adjusting, because none are filtered out.
     */
    final class TableSelectionListener implements ListSelectionListener {

        TableSelectionListener() {

        }

        @Override
        public void valueChanged(ListSelectionEvent e) {
            updateButtons();
        }
    }
}
