/*
 * Lets the user pick a company and then one of its examination lists, in two tables side by side.
 * reload or a search fills the company table gradually through SessionProvider, and each new load
 * first empties the list table. A finished selection in the company table makes
 * CompanySelectionListener fill the list table with that company's registers. getSelectedRegister
 * then returns the chosen list, read again by id. The constructor must run initComponents before
 * it configures the tables, because that method creates both of them.
 */
package unnamed;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.hibernate.Session;
import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

import dorsato.entities.Company;
import dorsato.entities.RegisterExaminations;
import dorsato.utilities.HibernateUtil;

import ru.medsoftpro.util.HibernateSession;
import ru.medsoftpro.util.table.PanelGradualTable;

/**
 * Шаг выбора организации и списка контингента в окне создания осмотра
 */
public final class OrganizationPickerPanel extends JPanel {

    /** Owner of the message boxes shown by the dialog that holds this panel. */
    Window parentWindow;
    /**
     * Single-selection table; its selection listener is what fills listTable.
     */
    PanelGradualTable organizationTable;
    /**
     * Holds only the registers of the company selected in organizationTable, or nothing when no
     * company is selected.
     */
    PanelGradualTable listTable;

    /**
     * Header and width arrays pair by position, so each array must keep the same length: two
     * columns here and three in the list table.
     */
    public OrganizationPickerPanel(Frame parent) {
        parentWindow = parent;
        initComponents();
        organizationTable.createTableModel(new String[]{"Наименование", "Адрес"}, new Integer[]{200, 150});
        organizationTable.getTable().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        organizationTable.useDefaultSorter();
        // Registered after single selection is set, so each event describes one company row.
        organizationTable.getTable().getSelectionModel().addListSelectionListener(new CompanySelectionListener());
        listTable.createTableModel(new String[]{"Название списка", "Дата создания", "Всего лиц"}, new Integer[]{190, 90, 60});
        listTable.getTable().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        listTable.useDefaultSorter();
    }

    /** Loads the companies; the search text is cleared. */
    public final void reload() {
        // Clearing the field makes the refresh button drop any active search filter.
        searchField.setText("");
        // The lists shown belong to the previous company selection, so they are dropped before the
        // companies load again.
        listTable.clearTable();
        // The same false flag goes to both the query and the count, so the count matches the rows
        // the filler loads.
        organizationTable.updateFillerGradual(new SessionProvider(), ReportHelper.getCompanyQuery(false), ReportHelper.countCompanies(false));
    }

    /** The register of the selected list row, reloaded by id, or null. */
    public final RegisterExaminations getSelectedRegister() {
        // With no list row selected, callers get null and must check for it.
        if (listTable.getSelectedTableRow() == null) {
            return null;
        }
        // The entity is read again by the row id, so the caller gets the stored register and not
        // the table row.
        return ReportHelper.getEntityById(new RegisterExaminations(), listTable.getSelectedTableRow().getId());
    }

    private void searchCompanies() {
        // Blank or whitespace-only text, such as "   ", falls back to reload, which also empties
        // the field.
        if (searchField.getText().trim().isEmpty()) {
            reload();
        } else {
            listTable.clearTable();
            // The text is passed as typed and is the same for the query and the count; the list
            // table is emptied first, as in reload.
            organizationTable.updateFillerGradual(new SessionProvider(),
                    ReportHelper.getCompanySearchQuery(searchField.getText(), false),
                    ReportHelper.countCompaniesBySearch(searchField.getText()));
        }
    }

    /** Loads the lists of the selected company. */
    final class CompanySelectionListener implements ListSelectionListener {
        @Override
        public final void valueChanged(ListSelectionEvent e) {
            // Intermediate events are skipped, so the lists load once per finished selection
            // change.
            if (e.getValueIsAdjusting()) {
                return;
            }
            // A cleared selection, as after a reload, leaves the list table empty.
            if (organizationTable.getSelectedTableRow() == null) {
                listTable.clearTable();
                return;
            }
            // The company is read again by id and passed to both the register query and its count.
            Company company = ReportHelper.getEntityById(new Company(), organizationTable.getSelectedTableRow().getId());
            listTable.updateFillerGradual(new SessionProvider(), ReportHelper.getRegisterQuery(company, false), ReportHelper.countRegisters(company, false));
        }
    }

    /**
     * Lets the gradual filler open and close its sessions through HibernateUtil while it loads
     * rows.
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

    private void initComponents() {
        titleLabel = new JLabel();
        separator = new JSeparator();
        searchField = new JTextField();
        searchButton = new JButton();
        refreshButton = new JButton();
        organizationLabel = new JLabel();
        listLabel = new JLabel();
        organizationTable = new PanelGradualTable();
        listTable = new PanelGradualTable();

        // Minimum and preferred size are equal, so the absolute positions below always fit the 700
        // by 470 panel.
        setMinimumSize(new Dimension(700, 470));
        setPreferredSize(new Dimension(700, 470));
        setLayout(new AbsoluteLayout());

        titleLabel.setFont(new java.awt.Font("SansSerif", 0, 16)); // NOI18N
        titleLabel.setText("Выберите организацию и список контингента");
        add(titleLabel, new AbsoluteConstraints(0, 10, 500, 26));
        add(separator, new AbsoluteConstraints(0, 40, 700, 10));

        searchField.setFont(new java.awt.Font("Tahoma", 0, 12)); // NOI18N
        searchField.setToolTipText("Поиск организации");
        // Pressing Enter in the field runs the same search as the button.
        searchField.addActionListener(new ActionListener() {
            @Override
            public final void actionPerformed(ActionEvent evt) {
                searchCompanies();
            }
        });
        add(searchField, new AbsoluteConstraints(0, 55, 270, -1));

        searchButton.setIcon(new ImageIcon(getClass().getResource("/dorsato/res/images/small_binoculars.png"))); // NOI18N
        searchButton.setToolTipText("Найти");
        searchButton.addActionListener(new ActionListener() {
            @Override
            public final void actionPerformed(ActionEvent evt) {
                searchCompanies();
            }
        });
        add(searchButton, new AbsoluteConstraints(270, 54, 40, 23));

        refreshButton.setIcon(new ImageIcon(getClass().getResource("/dorsato/res/images/refresh.png"))); // NOI18N
        refreshButton.setToolTipText("Обновить");
        // Refresh runs reload, so it clears the search text and shows all companies again.
        refreshButton.addActionListener(new ActionListener() {
            @Override
            public final void actionPerformed(ActionEvent evt) {
                reload();
            }
        });
        add(refreshButton, new AbsoluteConstraints(310, 54, 40, 23));

        organizationLabel.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        organizationLabel.setText("Организации");
        add(organizationLabel, new AbsoluteConstraints(0, 85, 200, 20));
        // The company table is 350 wide and the list table starts at x 360, which leaves a 10
        // pixel gap; 360 plus 340 gives exactly the panel width of 700.
        add(organizationTable, new AbsoluteConstraints(0, 105, 350, 365));

        listLabel.setFont(new java.awt.Font("Tahoma", 1, 12)); // NOI18N
        listLabel.setText("Списки контингента работников");
        add(listLabel, new AbsoluteConstraints(360, 85, 300, 20));
        add(listTable, new AbsoluteConstraints(360, 105, 340, 365));
    }

    private JLabel titleLabel;
    private JSeparator separator;
    private JTextField searchField;
    private JButton searchButton;
    private JButton refreshButton;
    private JLabel organizationLabel;
    private JLabel listLabel;
}
