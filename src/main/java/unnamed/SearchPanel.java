/*
 * Person search panel. search() passes a query built from the trimmed search text, the matching
 * row count and a SessionOpener to the gradual table. The table then loads rows with its own
 * sessions, in steps of 2000. Each selection change runs updateButtons, which also drives the
 * caller's select button. Deleting sets the person's deleted flag, saves the person and removes
 * the row from the table. changeRow and insertRow let outside code show edits in the table without
 * a new search.
 */
package unnamed;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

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

import dorsato.entities.Person;
import dorsato.entities.forTable.PersonForTable;
import dorsato.utilities.HibernateUtil;

import ru.medsoftpro.util.HibernateSession;
import ru.medsoftpro.util.InterformListener;
import ru.medsoftpro.util.SUtil;
import ru.medsoftpro.util.table.PanelGradualTable;
import ru.medsoftpro.util.table.TableRow;

/**
 * Person list with search and add, edit and delete buttons. Add and edit only pass action codes
 * 100 and 101 to the listener. The select button from the caller is enabled and disabled together
 * with this panel's own edit and delete buttons.
 */
public final class SearchPanel extends JPanel {
    private final InterformListener listener;
    private final JButton selectButton;
    /**
     * Owner of the delete confirmation dialog; it is assigned later in the constructor, before the
     * panel can receive clicks.
     */
    private Window parentWindow;
    private JButton addButton;
    private JButton deleteButton;
    private JButton editButton;
    private JButton refreshButton;
    private JButton searchButton;
    private JLabel titleLabel;
    private JSeparator separator;
    PanelGradualTable table;
    private JTextField searchField;

    public SearchPanel(Window parent, InterformListener listener, JButton backButton, JButton selectButton) {
        this.titleLabel = new JLabel();
        this.searchButton = new JButton();
        this.addButton = new JButton();
        this.editButton = new JButton();
        this.searchField = new JTextField();
        this.deleteButton = new JButton();
        this.separator = new JSeparator();
        this.refreshButton = new JButton();
        this.table = new PanelGradualTable();
        this.setMinimumSize(new Dimension(700, 490));
        this.setPreferredSize(new Dimension(700, 490));
        this.setLayout(new AbsoluteLayout());
        this.titleLabel.setFont(new Font("SansSerif", 0, 16));
        this.titleLabel.setText("Выберите из списка или введите нового");
        this.add(this.titleLabel, new AbsoluteConstraints(0, 10, 500, 26));
        this.searchButton.setIcon(new ImageIcon(this.getClass().getResource("/dorsato/res/images/personSearch_18.png")));
        this.searchButton.setToolTipText("Найти");
        this.searchButton.addActionListener(new ActionListener() {
            @Override
            public final void actionPerformed(ActionEvent evt) {
                SearchPanel.this.search();
            }
        });
        this.add(this.searchButton, new AbsoluteConstraints(600, 74, 50, 23));
        this.addButton.setIcon(new ImageIcon(this.getClass().getResource("/dorsato/res/images/personAdd_32.png")));
        this.addButton.setToolTipText("Добавить");
        this.addButton.addActionListener(new ActionListener() {
            @Override
            public final void actionPerformed(ActionEvent evt) {
                // action code for "add person"
                SearchPanel.this.listener.action(100);
            }
        });
        this.add(this.addButton, new AbsoluteConstraints(0, 60, 50, -1));
        this.editButton.setIcon(new ImageIcon(this.getClass().getResource("/dorsato/res/images/personEdit_32.png")));
        this.editButton.setToolTipText("Редактировать");
        this.editButton.addActionListener(new ActionListener() {
            @Override
            public final void actionPerformed(ActionEvent evt) {
                // action code for "edit person"
                SearchPanel.this.listener.action(101);
            }
        });
        this.add(this.editButton, new AbsoluteConstraints(50, 60, 50, -1));
        this.searchField.setFont(new Font("Tahoma", 0, 12));
        this.searchField.setToolTipText("");
        // Enter in the search field runs the same search as the search button.
        this.searchField.addActionListener(new ActionListener() {
            @Override
            public final void actionPerformed(ActionEvent evt) {
                SearchPanel.this.search();
            }
        });
        this.add(this.searchField, new AbsoluteConstraints(330, 75, 270, -1));
        this.deleteButton.setIcon(new ImageIcon(this.getClass().getResource("/dorsato/res/images/personDelete_32.png")));
        this.deleteButton.setToolTipText("Удалить");
        this.deleteButton.addActionListener(new ActionListener() {
            @Override
            public final void actionPerformed(ActionEvent evt) {
                int answer;
                // Deletion goes ahead only with a selected row and an answer of 1 from
                // MsgboxQuestion. Short-circuit evaluation keeps the question from being shown
                // when nothing is selected.
                if (SearchPanel.this.table.getSelectedRow() != -1 && (answer = SUtil.MsgboxQuestion(SearchPanel.this.parentWindow, "Запись будет удалена без возможности восстановления. Продолжать?", new String[] { "Да", "Отмена" })) == 1) {
                    final Person person = ReportHelper.getEntityById(new Person(), SearchPanel.this.table.getSelectedTableRow().getId());
                    // The record is kept and only flagged as deleted. The table row is then
                    // removed through a PersonForTable built from the same person.
                    person.setDeleted(Boolean.TRUE);
                    ReportHelper.saveEntity(person);
                    SearchPanel.this.table.deleteFromTable(new PersonForTable(person));
                }
            }
        });
        this.add(this.deleteButton, new AbsoluteConstraints(100, 60, 50, -1));
        this.add(this.separator, new AbsoluteConstraints(0, 40, 700, 10));
        this.refreshButton.setIcon(new ImageIcon(this.getClass().getResource("/dorsato/res/images/refresh.png")));
        this.refreshButton.setToolTipText("Найти");
        this.refreshButton.addActionListener(new ActionListener() {
            @Override
            public final void actionPerformed(ActionEvent evt) {
                // Clearing the field before searching makes the query use an empty filter.
                SearchPanel.this.searchField.setText("");
                SearchPanel.this.search();
            }
        });
        this.add(this.refreshButton, new AbsoluteConstraints(650, 74, 50, 23));
        this.table.addComponentListener(new ComponentAdapter() {
            @Override
            public final void componentResized(final ComponentEvent e) {
            }
        });
        this.add(this.table, new AbsoluteConstraints(0, 102, 700, 380));
        this.parentWindow = parent;
        this.selectButton = selectButton;
        this.listener = listener;
        // The three columns are full name, birth date and address, with widths 300, 150 and 450.
        this.table.createTableModel(new String[] { "ФИО", "Дата рождения", "Адрес" }, new Integer[] { 300, 150, 450 });
        // Single selection, so edit, delete and getSelectedPerson always act on exactly one row.
        this.table.getTable().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Every selection change re-evaluates the button states, including the caller's select
        // button.
        this.table.getTable().getSelectionModel().addListSelectionListener(new RowSelectionHandler());
        // This replaces the empty tooltip set earlier; the button below gets the same text.
        this.searchField.setToolTipText("<html>Введите первые буквы фамилии, имени, отчества<br/> и дату рождения без разделителей. Например если вы<br/> ищете Иванова Андрея Михайловича, 21.03.1989 г.р.,<br/> то вы можете ввести такие варианты: 'иам21031989',<br/> 'и', 'иа', 'иам', 'и а', 'иванов андрей', 'ива андр'</html>");
        this.searchButton.setToolTipText("<html>Введите первые буквы фамилии, имени, отчества<br/> и дату рождения без разделителей. Например если вы<br/> ищете Иванова Андрея Михайловича, 21.03.1989 г.р.,<br/> то вы можете ввести такие варианты: 'иам21031989',<br/> 'и', 'иа', 'иам', 'и а', 'иванов андрей', 'ива андр'</html>");
    }
    
    /**
     * updateButtons runs right after the search. While the filler is still loading and no row is
     * selected, the buttons keep their current state.
     */
    public final void reload() {
        this.search();
        this.updateButtons();
    }
    
    private void search() {
        // The same trimmed text feeds both the query and the count, so the total matches the rows
        // the filler will fetch.
        this.table.updateFillerGradual(new SessionOpener(), ReportHelper.getPersonQuery(this.searchField.getText().trim()), ReportHelper.countPersonsByFilter(this.searchField.getText().trim()));
        // The step of 2000 is applied to the filler that getFiller returns after the update above.
        this.table.getFiller().setMainStep(2000);
    }
    
    /**
     * Replaces the matching row in place, so an edited person shows without reloading.
     */
    public final void changeRow(final TableRow data) {
        this.table.changeRowInTable(data);
    }
    
    /**
     * Adds the row and selects it; for example, a newly created person appears selected at once.
     */
    public final void insertRow(final TableRow data) {
        this.table.insertToTableAndSelectNewRec(data);
    }
    
    public final void updateButtons() {
        // With no selection, the buttons are disabled only once the filler reports it is done, so
        // they are left unchanged during a gradual load.
        if (this.table.getSelectedRow() == -1) {
            if (this.table.getFiller().isDone()) {
                this.editButton.setEnabled(false);
                this.deleteButton.setEnabled(false);
                this.selectButton.setEnabled(false);
            }
        }
        else {
            this.editButton.setEnabled(true);
            this.deleteButton.setEnabled(true);
            this.selectButton.setEnabled(true);
        }
    }
    
    /**
     * Returns null with no selection. Otherwise it loads the Person by the row's id, so the caller
     * gets the stored record rather than the table text.
     */
    public final Person getSelectedPerson() {
        if (this.table.getSelectedRow() != -1) {
            return ReportHelper.getEntityById(new Person(), this.table.getSelectedTableRow().getId());
        }
        return null;
    }
    
    /**
     * Adapts HibernateUtil to HibernateSession, so the gradual table opens and closes its own
     * sessions while it loads.
     */
    final class SessionOpener implements HibernateSession
    {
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
     * Runs on every selection event, including intermediate ones while the selection is changing.
     */
    final class RowSelectionHandler implements ListSelectionListener
    {
        @Override
        public final void valueChanged(final ListSelectionEvent e) {
            updateButtons();
        }
    }
}
