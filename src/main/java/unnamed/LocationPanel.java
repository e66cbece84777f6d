/*
 * Lets the user assign studies and specialists to locations and keep the list of locations,
 * through three sortable tables and seven buttons placed at fixed coordinates. Each button handler
 * reads the id of a selected row, loads the entity through ReportHelper, changes or removes its
 * location link, and saves it. It then replaces the affected table row or reloads whole tables. A
 * selection listener on every table calls updateButtons, which enables only the actions the
 * current selections allow. The constructor loads no rows; refreshTables fills all three tables
 * from ReportHelper.
 */
package unnamed;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

import dorsato.entities.Client;
import dorsato.entities.Location;
import dorsato.entities.Study;
import dorsato.entities.forTable.LocationForTable;
import dorsato.entities.forTable.SpecForTable;
import dorsato.entities.forTable.StudyForTable;

import ru.medsoftpro.util.SUtil;
import ru.medsoftpro.util.table.PanelWithTable;
import ru.medsoftpro.util.table.TableRow;

public final class LocationPanel extends JPanel {

    /*Кнопки*/
    private JButton transferStudyButton;
    private JButton clearStudyButton;
    private JButton clearSpecialistButton;
    private JButton transferSpecialistButton;
    /**
     * addButton stays enabled in every state updateButtons can produce, while editButton and
     * deleteButton need a selected location row.
     */
    private JButton addButton;
    private JButton editButton;
    private JButton deleteButton;
   /*Лейблы*/
    private JLabel locationsTitleLabel;
    private JLabel studiesLabel;
    private JLabel locationsLabel;
    private JLabel specialistsLabel;
   /*Панель-разделитель*/
    private JSeparator separator;
   /*Панели с таблицами*/
    private PanelWithTable locationsPanel;
    /**
     * Holds Client entities, with rows built by SpecForTable; its selected row's id is loaded as a
     * Client by the specialist transfer and clear handlers.
     */
    private PanelWithTable specialistsPanel;
    /**
     * Holds Study entities, with rows built by StudyForTable; its selected row's id is loaded as a
     * Study by the study transfer and clear handlers.
     */
    private PanelWithTable studiesPanel;
   /*Диалог-владелец*/
    private final Dialog owner;
    /*Пороговое значение длины строк в таблицах*/
    public static int tooltipThreshold = 20;
    
    /**
     * Конструктор. Создаёт все элементы на панели, настраивает таблицы, добавляет для них сортировщики, обработку строк, и всё это прикручивает к кнопкам.
     * @param parentDialog - диалог, на котором расположена эта панель
     */
    public LocationPanel(Dialog parentDialog) {
        // The anonymous listeners below reach the panel's fields through the implicit outer reference.
        transferStudyButton = new JButton();
        studiesLabel = new JLabel();
        locationsLabel = new JLabel();
        clearStudyButton = new JButton();
        addButton = new JButton();
        editButton = new JButton();
        deleteButton = new JButton();
        studiesPanel = new PanelWithTable();
        locationsPanel = new PanelWithTable();
        locationsTitleLabel = new JLabel();
        separator = new JSeparator();
        transferSpecialistButton = new JButton();
        clearSpecialistButton = new JButton();
        specialistsPanel = new PanelWithTable();
        specialistsLabel = new JLabel();
        // Minimum and preferred size are both 870 by 480 to fit the AbsoluteLayout coordinates
        // below; for example, the locations table spans x 510 to 830 and the add, edit and delete
        // buttons start at x 831.
        setMinimumSize(new Dimension(870, 480));
        setPreferredSize(new Dimension(870, 480));
        setLayout(new AbsoluteLayout());

        transferStudyButton.setIcon(new ImageIcon(getClass().getResource("/dorsato/res/images/double_left22.png"))); // NOI18N
        transferStudyButton.setToolTipText("Перенести");
        transferStudyButton.addActionListener(new ActionListener() {
            /**
             * Действие для кнопки переноса исследования в кабинет. Срабатывает в случае, когда выделена одна строки таблицы каибнетов и одна строка таблицы исследований
             */
            public void actionPerformed(ActionEvent evt) {
                // A selected row index of -1 means nothing is selected, so the handler acts only
                // when both a location row and a study row are selected.
                if(locationsPanel.getSelectedRow() != -1 && studiesPanel.getSelectedRow() != -1) {
                    // Both entities are fetched again by the id held in the selected TableRow,
                    // with a fresh instance of each entity class passed alongside.
                    Location location = ReportHelper.getEntityById(new Location(), locationsPanel.getSelectedTableRow().getId());
                    Study study = ReportHelper.getEntityById(new Study(), studiesPanel.getSelectedTableRow().getId());
                    // Both sides of the link are set: the study points to the location and joins
                    // its study list, and then only the location is handed to saveEntity.
                    study.setLocation(location);
                    location.getListStudy().add(study);
                    ReportHelper.saveEntity(location);
                    // Only the study row is replaced, so its location column shows the new
                    // assignment; the locations table is left as it is.
                    studiesPanel.changeRowInTable(new StudyForTable(study));
                }
            }
        });
        // A height of -1 lets AbsoluteLayout use the button's preferred height, while the width is
        // fixed at 88.
        add(transferStudyButton, new AbsoluteConstraints(421, 69, 88, -1));

        studiesLabel.setFont(new Font("Tahoma", 0, 12));
        studiesLabel.setText("Список исследований");
        add(studiesLabel, new AbsoluteConstraints(10, 50, 250, 20));

        locationsLabel.setFont(new Font("Tahoma", 0, 12));
        locationsLabel.setText("Кабинеты");
        add(locationsLabel, new AbsoluteConstraints(510, 50, 150, 20));

        clearStudyButton.setIcon(new ImageIcon(getClass().getResource("/dorsato/res/images/edit-clear_22.png"))); // NOI18N
        clearStudyButton.setToolTipText("Очистить");
        clearStudyButton.addActionListener(new ActionListener() {
            /**
             * Действие для кнопки отсоединения исследования от кабинета. Срабатывает, когда выделено исследование
             */
            public void actionPerformed(ActionEvent evt) {
                // Only a study selection is needed here; whatever is selected in the locations
                // table is ignored.
                if(studiesPanel.getSelectedRow() != -1) {
                    Study study = ReportHelper.getEntityById(new Study(), studiesPanel.getSelectedTableRow().getId());
                    // The study's location is cleared and the study itself is saved; the former
                    // location's study list is not changed by this handler.
                    study.setLocation(null);
                    ReportHelper.saveEntity(study);
                    studiesPanel.changeRowInTable(new StudyForTable(study));
                }
            }
        });
        add(clearStudyButton, new AbsoluteConstraints(421, 100, 40, 40));

        addButton.setIcon(new ImageIcon(getClass().getResource("/dorsato/res/images/add.png"))); // NOI18N
        addButton.setToolTipText("Добавить кабинет");
        addButton.addActionListener(new ActionListener() {
            /**
             * Действие для кнопки создания кабинета. Открывает окошко кабинета, а если кабинет сохранён, заносит его
             * в таблицу кабинетов
             */
            public void actionPerformed(ActionEvent evt) {
                // owner is read when the button is clicked, after the constructor has assigned it
                // near its end, so the dialog gets its parent even though the field is set after
                // this listener.
                LocationEditDialog dialog = new LocationEditDialog(owner);
                // Unlike the edit handler, no existing location is passed; the saved flag and the
                // location are read from the dialog after show returns.
                dialog.show(null);
                if(dialog.saved) {
                    // The new row is inserted and selected, and updateButtons then recomputes the
                    // button states for that selection.
                    locationsPanel.insertToTableAndSelectNewRec(new LocationForTable(dialog.location));
                    updateButtons();
                }
            }
        });
        add(addButton, new AbsoluteConstraints(831, 69, 40, 40));

        editButton.setIcon(new ImageIcon(getClass().getResource("/dorsato/res/images/edit.png"))); // NOI18N
        editButton.setToolTipText("Редактировать кабинет");
        editButton.addActionListener(new ActionListener() {
            /**
             * Действие для кнопки редактирования кабинета. Открывает окошко кабинета, а после сохранения списки исследований и специалистов
             * подгружаются вновь, уже с изменённым кабинетом.
             */
            public void actionPerformed(ActionEvent evt) {
                if(locationsPanel.getSelectedRow() != -1) {
                    LocationEditDialog dialog = new LocationEditDialog(owner);
                    // The location is reloaded by id before editing, and after a save its row is
                    // replaced with one built from dialog.location.
                    Location selRec = ReportHelper.getEntityById(new Location(), locationsPanel.getSelectedTableRow().getId());
                    dialog.show(selRec);
                    if(dialog.saved) {
                        locationsPanel.changeRowInTable(new LocationForTable(dialog.location));
                        // Study and specialist rows display their location, so both lists are
                        // reloaded to show the edited name and placement.
                        studiesPanel.updateTable(ReportHelper.getStudies());
                        specialistsPanel.updateTable(ReportHelper.getSpecialists());
                        updateButtons();
                    }
                }
            }
        });
        add(editButton, new AbsoluteConstraints(831, 109, 40, 40));

        deleteButton.setIcon(new ImageIcon(getClass().getResource("/dorsato/res/images/delete.png"))); // NOI18N
        deleteButton.setToolTipText("Удалить кабинет");
        deleteButton.addActionListener(new ActionListener() {
            /**
             * Действие для кнопки удаления кабинета. Срабатывает в случае, когда выделен кабинет и удаление подтверждено
             */
            public void actionPerformed(ActionEvent evt) {
                if(locationsPanel.getSelectedRow() != -1) {
                    // The question offers two choices; the deletion proceeds only when the call
                    // returns 1, and any other value leaves everything unchanged.
                    int res = SUtil.MsgboxQuestion(owner, "Кабинет будет удален. Продолжать?", new String[]{"Да", "Отмена"});
                    if(res == 1) {
                        // The TableRow is kept so that the same row can be removed from the table
                        // after the entity is deleted.
                        TableRow selTableRec = locationsPanel.getSelectedTableRow();
                        Location loc = ReportHelper.getEntityById(new Location(), selTableRec.getId());
                        // Every linked client and then every linked study has its location cleared
                        // and is saved one by one before the location is deleted, so none is left
                        // pointing at the deleted location.
                        for(Client cli: loc.getListClient()) {
                            cli.setLocation(null);
                            ReportHelper.saveEntity(cli);
                        }
                        for(Study stu: loc.getListStudy()) {
                            stu.setLocation(null);
                            ReportHelper.saveEntity(stu);
                        }
                        ReportHelper.deleteEntity(loc);
                        locationsPanel.deleteFromTable(selTableRec);
                        // refreshTables reloads all three tables, so study and specialist rows
                        // that showed this location lose it; the locations table is re-read even
                        // though its row was already removed.
                        refreshTables();
                        updateButtons();
                    }
                }
            }
        });
        add(deleteButton, new AbsoluteConstraints(831, 149, 40, 40));
        // Studies sit top left (410 by 130), specialists below them and locations in the right
        // column (320 by 400), with the transfer and clear buttons in the gap at x 421.
        add(studiesPanel, new AbsoluteConstraints(10, 70, 410, 130));
        add(locationsPanel, new AbsoluteConstraints(510, 70, 320, 400));

        locationsTitleLabel.setFont(new Font("Tahoma", 1, 14)); // NOI18N
        locationsTitleLabel.setText("Расположение кабинетов");
        add(locationsTitleLabel, new AbsoluteConstraints(10, 10, 200, 30));
        add(separator, new AbsoluteConstraints(10, 40, 860, 10));

        transferSpecialistButton.setIcon(new ImageIcon(getClass().getResource("/dorsato/res/images/double_left22.png"))); // NOI18N
        transferSpecialistButton.setToolTipText("Перенести");
        transferSpecialistButton.addActionListener(new ActionListener() {
            /**
             * Действие для кнопки переноса специалиста в кабинет. Срабатывает в случае, когда выделена одна строки таблицы каибнетов и одна строка таблицы специалистов
             */
            public void actionPerformed(ActionEvent evt) {
                // Works like the study transfer: both a location row and a specialist row must be
                // selected.
                if(locationsPanel.getSelectedRow() != -1 && specialistsPanel.getSelectedRow() != -1) {
                    Location location = ReportHelper.getEntityById(new Location(), locationsPanel.getSelectedTableRow().getId());
                    Client client = ReportHelper.getEntityById(new Client(), specialistsPanel.getSelectedTableRow().getId());
                    client.setLocation(location);
                    // The client is set on the location and added to its client list, and then
                    // only the location is handed to saveEntity.
                    location.getListClient().add(client);
                    ReportHelper.saveEntity(location);
                    specialistsPanel.changeRowInTable(new SpecForTable(client));
                }
            }
        });
        add(transferSpecialistButton, new AbsoluteConstraints(421, 249, 88, -1));

        clearSpecialistButton.setIcon(new ImageIcon(getClass().getResource("/dorsato/res/images/edit-clear_22.png"))); // NOI18N
        clearSpecialistButton.setToolTipText("Очистить");
        clearSpecialistButton.addActionListener(new ActionListener() {
            /**
             * Действие для кнопки отсоединения специалиста от кабинета. Срабатывает, когда выделен специалист
             */
            public void actionPerformed(ActionEvent evt) {
                // Only a specialist selection is needed; the client's location is cleared and the
                // client itself is saved.
                if(specialistsPanel.getSelectedRow() != -1) {
                    Client cli = ReportHelper.getEntityById(new Client(), specialistsPanel.getSelectedTableRow().getId());
                    cli.setLocation(null);
                    ReportHelper.saveEntity(cli);
                    specialistsPanel.changeRowInTable(new SpecForTable(cli));
                }
            }
        });
        add(clearSpecialistButton, new AbsoluteConstraints(421, 280, 40, 40));
        add(specialistsPanel, new AbsoluteConstraints(10, 250, 410, 220));

        specialistsLabel.setFont(new Font("Tahoma", 0, 12));
        specialistsLabel.setText("Список специалистов");
        add(specialistsLabel, new AbsoluteConstraints(10, 230, 250, 20));
        // All listeners are attached before this assignment; they read owner only when a button is
        // clicked.
        this.owner = parentDialog;
        /*Настройка таблиц. Задаёт заголовки и ширину столбцов, включает сортировку, одиночное выделение и подсказки*/
        studiesPanel.createTableModel(new String[]{"Название", "Расположение"}, new Integer[]{300, 150});
        studiesPanel.useDefaultSorter();
        studiesPanel.getTable().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Each table gets its own ButtonStateListener, and all of them call the same
        // updateButtons, so a selection change in any table recomputes all seven buttons.
        studiesPanel.getTable().getSelectionModel().addListSelectionListener(new ButtonStateListener());
        // Registered for Object.class, so every column of the studies table goes through
        // TooltipCellRenderer.
        studiesPanel.getTable().setDefaultRenderer(Object.class, new TooltipCellRenderer());

        specialistsPanel.createTableModel(new String[]{"ФИО", "Должность", "Расположение"}, new Integer[]{300, 300, 300});
        specialistsPanel.useDefaultSorter();
        specialistsPanel.getTable().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        specialistsPanel.getTable().getSelectionModel().addListSelectionListener(new ButtonStateListener());
        specialistsPanel.getTable().setDefaultRenderer(Object.class, new TooltipCellRenderer());

        // The locations table gets no TooltipCellRenderer, so its long values show no tooltip.
        locationsPanel.createTableModel(new String[]{"Название", "Расположение"}, new Integer[]{200, 210});
        locationsPanel.useDefaultSorter();
        locationsPanel.getTable().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        locationsPanel.getTable().getSelectionModel().addListSelectionListener(new ButtonStateListener());
    }

    /**
     * Подгрузка таблиц
     */
    void refreshTables() {
        // Each table is replaced with freshly loaded lists, in the order studies, specialists,
        // locations.
        studiesPanel.updateTable(ReportHelper.getStudies());
        specialistsPanel.updateTable(ReportHelper.getSpecialists());
        locationsPanel.updateTable(ReportHelper.getLocations());
    }

    /**
     * Обновление кнопок
     */
    void updateButtons() {
        /*Сначала всё доступно*/
        clearStudyButton.setEnabled(true);
        // Starting from all-enabled and then switching buttons off makes each call depend only on
        // the current selections, not on earlier button states.
        transferStudyButton.setEnabled(true);
        clearSpecialistButton.setEnabled(true);
        transferSpecialistButton.setEnabled(true);
        addButton.setEnabled(true);
        editButton.setEnabled(true);
        deleteButton.setEnabled(true);
        /*Если что-то не выделено, то нельзя это переносить/очищать*/
        if(specialistsPanel.getSelectedRow() == -1) {
            clearSpecialistButton.setEnabled(false);
            transferSpecialistButton.setEnabled(false);
        }
        // Example: with a study selected and no location selected, clearStudyButton stays on and
        // transferStudyButton is switched off by the next block.
        if(studiesPanel.getSelectedRow() == -1) {
            clearStudyButton.setEnabled(false);
            transferStudyButton.setEnabled(false);
        }
        /*Если ничего не выделено в таблице кабинетов, то и дальше некуда*/
        if(locationsPanel.getSelectedRow() == -1) {
            // Transfers need a target, so they go off here even when a study or specialist is
            // selected; the clear buttons need only their own row and stay as set above.
            editButton.setEnabled(false);
            deleteButton.setEnabled(false);
            transferStudyButton.setEnabled(false);
            transferSpecialistButton.setEnabled(false);
        }
    }
    /**
     * Отрисовка ячеек таблицы с подсказкой для длинных значений
     */
    final class TooltipCellRenderer extends DefaultTableCellRenderer {
        /**
         * JTable calls this for every painted cell and DefaultTableCellRenderer returns the same
         * label each time, so the tooltip is set in both branches to keep one cell's text from
         * carrying over to the next.
         */
        public Component getTableCellRendererComponent(JTable table, Object value,
                boolean isSelected, boolean hasFocus, int row, int column) {
            JLabel lbl = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            // The length must be strictly greater than tooltipThreshold: with the default 20, a
            // 21-character value gets a tooltip with the full text and a 20-character one does
            // not. The static threshold is read on every call, so a change applies to all panels
            // at their next repaint.
            if (value != null && value.toString().length() > tooltipThreshold) {
                lbl.setToolTipText(value.toString());
            } else {
                lbl.setToolTipText("");
            }
            return lbl;
        }
    }
    
    /**
     * Класс для прослушки таблиц. Обновляет кнопки при изменении выделения
     */
    final class ButtonStateListener implements ListSelectionListener {

        /**
         * isValueAdjusting is not checked, so this also runs during drag selections; repeated
         * calls give the same result for the same selection.
         */
        public final void valueChanged(ListSelectionEvent e) {
            updateButtons();
        }
    }
}
