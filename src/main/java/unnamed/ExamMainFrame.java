/*
 * Builds the application's main window: a toolbar, a status label, a hidden session button, one
 * content area and a menu bar whose items mostly pass a fixed integer code to the
 * InterformListener supplied at construction. Outside code switches screens by calling hidePanels
 * and then showPanel, which adds a panel to the inner content area. Outside code adjusts the menus
 * through setReportItemsEnabled, selectContingentList, selectOrganizationsEdit and
 * setVisibleVersion. The update item collects user and program properties from ProgramOptions and
 * gives them to a ServerManager, and closing the window sends the same code as the exit menu item
 * instead of disposing the frame.
 */
package unnamed;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.imageio.ImageIO;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.border.MatteBorder;

import dorsato.utilities.HibernateUtil;

import ru.medsoftpro.updateProgs.FrameVersion;
import ru.medsoftpro.updateProgs.ServerManager;
import ru.medsoftpro.util.InterformListener;
import ru.medsoftpro.util.SUtil;

/**
 * Some components have package access, so classes in the same package can reach them directly; the
 * private ones change only through this class's methods.
 */
public final class ExamMainFrame extends JFrame implements FrameVersion {
    /**
     * Every component is created first, then laid out and wired, and the listener field is set
     * only near the end. The anonymous handlers below capture the constructor parameter, not the
     * field, so they work even though the field is still null while they are registered.
     */
    public ExamMainFrame(InterformListener listener) {
        buttonGroup = new ButtonGroup();
        jPanel1 = new JPanel();
        jToolBar1 = new JToolBar();
        backButton = new JButton();
        saveButton = new JButton();
        sessionButton = new JButton();
        statusLabel = new JLabel();
        menuBar = new JMenuBar();
        fileMenu = new JMenu();
        journalRadio = new JRadioButtonMenuItem();
        contingentListRadio = new JRadioButtonMenuItem();
        organizationsRadio = new JRadioButtonMenuItem();
        reportsRadio = new JRadioButtonMenuItem();
        fileSeparator = new javax.swing.JPopupMenu.Separator();
        exitItem = new JMenuItem();
        dataMenu = new JMenu();
        exportJournalExcelItem = new JMenuItem();
        importExcelItem = new JMenuItem();
        importPatientsExcelItem = new JMenuItem();
        dataSeparator1 = new javax.swing.JPopupMenu.Separator();
        exportXmlItem = new JMenuItem();
        importXmlItem = new JMenuItem();
        dataSeparator2 = new javax.swing.JPopupMenu.Separator();
        importOldDatabaseItem = new JMenuItem();
        printMenu = new JMenu();
        conclusionItem = new JMenuItem();
        notificationItem = new JMenuItem();
        protocolItem = new JMenuItem();
        agreementItem = new JMenuItem();
        form025Item = new JMenuItem();
        form025CombinedItem = new JMenuItem();
        routeListItem = new JMenuItem();
        printSeparator = new javax.swing.JPopupMenu.Separator();
        printIdentifiersItem = new JMenuItem();
        excelIdentifiersItem = new JMenuItem();
        serviceMenu = new JMenu();
        configurationItem = new JMenuItem();
        settingsItem = new JMenuItem();
        templatesItem = new JMenuItem();
        serviceSeparator = new javax.swing.JPopupMenu.Separator();
        authorizationItem = new JMenuItem();
        helpMenu = new JMenu();
        aboutItem = new JMenuItem();
        helpSeparator = new javax.swing.JPopupMenu.Separator();
        updateProgramItem = new JMenuItem();
        updateMenu = new JMenu();
        versionItem = new JMenuItem();

        // The close button does nothing by itself; WindowCloseListener, registered below, turns a
        // close request into listener code 8 and leaves the decision to the listener.
        setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        // The minimum is smaller than the content panel's preferred 1005x680, so pack() opens the
        // window larger than this floor and the user can shrink it down to 800x550.
        setMinimumSize(new Dimension(800, 550));
        getContentPane().setLayout(new GridBagLayout());

        jPanel1.setBorder(new MatteBorder(null));
        // jPanel1 is the single container that showPanel fills and hidePanels clears, so every
        // screen shares this size and position.
        jPanel1.setMinimumSize(new Dimension(1005, 680));
        jPanel1.setPreferredSize(new Dimension(1005, 680));
        jPanel1.setLayout(new GridBagLayout());
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        // Grid row 2 lies below the toolbar, which takes rows 0 and 1, and the three columns span
        // the toolbar, session button and status label so the content runs the full width.
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 3;
        // With both weights at 1.0 this panel takes all extra space as the frame grows.
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        // Five-pixel margins on the left, right and bottom, none on top, so the panel sits right
        // under the toolbar row.
        gridBagConstraints.insets = new Insets(0, 5, 5, 5);
        getContentPane().add(jPanel1, gridBagConstraints);

        // A fixed, non-floating toolbar keeps the back and save buttons always in the top-left
        // cell.
        jToolBar1.setFloatable(false);
        jToolBar1.setRollover(true);

        // Icons load from the classpath when the frame is built, so each image path must exist in
        // the packaged resources.
        backButton.setIcon(new ImageIcon(getClass().getResource("/dorsato/res/images/btn_back.png"))); // NOI18N
        backButton.setFocusable(false);
        // Any text would sit centered under the icon.
        backButton.setHorizontalTextPosition(SwingConstants.CENTER);
        backButton.setMinimumSize(new Dimension(40, 35));
        backButton.setName("[40, 35]"); // NOI18N
        backButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        // The back button does no work here; it only passes code 3 to the listener, which decides
        // what going back means.
        backButton.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent evt) {
                listener.action(3);
            }
        });
        jToolBar1.add(backButton);

        saveButton.setIcon(new ImageIcon(getClass().getResource("/dorsato/res/images/save.png"))); // NOI18N
        saveButton.setFocusable(false);
        saveButton.setHorizontalTextPosition(SwingConstants.CENTER);
        saveButton.setMinimumSize(new Dimension(40, 35));
        saveButton.setName("[40, 35]"); // NOI18N
        saveButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        // As with the back button, saving is left entirely to the listener through code 23.
        saveButton.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent evt) {
                listener.action(23);
            }
        });
        jToolBar1.add(saveButton);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        // Spanning rows 0 and 1 lets the toolbar stand as tall as the session button and status
        // label beside it; ipady -3 trims three pixels from its height.
        gridBagConstraints.gridheight = 2;
        gridBagConstraints.ipady = -3;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        getContentPane().add(jToolBar1, gridBagConstraints);

        // The session button writes HibernateUtil's session status into the status label; it is
        // hidden at the end of the constructor, so it only works if made visible again.
        sessionButton.setText("Сессия");
        sessionButton.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent evt) {
                statusLabel.setText(HibernateUtil.getSessionStatus());
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.ipady = -3;
        // LINE_END pushes the session button against the status label in column 2.
        gridBagConstraints.anchor = GridBagConstraints.LINE_END;
        gridBagConstraints.insets = new Insets(0, 5, 0, 0);
        getContentPane().add(sessionButton, gridBagConstraints);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        // ipadx 290 keeps the status label at least 290 pixels wider than its text, so it has room
        // even while empty.
        gridBagConstraints.ipadx = 290;
        // ipady 20 adds 20 pixels to the label's height, so the top row stays tall even when the
        // label is empty.
        gridBagConstraints.ipady = 20;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new Insets(0, 5, 0, 5);
        getContentPane().add(statusLabel, gridBagConstraints);

        fileMenu.setText("Файл");
        fileMenu.setFont(new java.awt.Font("SansSerif", Font.PLAIN, 12));

        journalRadio.setFont(new java.awt.Font("SansSerif", Font.PLAIN, 12));
        // Each of the four radio items is set selected here; only when they join buttonGroup at
        // the end of the constructor does one of them remain selected.
        journalRadio.setSelected(true);
        journalRadio.setText("Журнал осмотров");
        // Each view radio sends its own code (43, 41, 55, 5) when the user picks it; selecting an
        // item in code through setSelected sends no action event, so no code is sent then.
        journalRadio.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent evt) {
                listener.action(43);
            }
        });
        fileMenu.add(journalRadio);

        contingentListRadio.setFont(new java.awt.Font("SansSerif", Font.PLAIN, 12));
        contingentListRadio.setSelected(true);
        contingentListRadio.setText("Список контингента");
        contingentListRadio.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent evt) {
                listener.action(41);
            }
        });
        fileMenu.add(contingentListRadio);

        organizationsRadio.setFont(new java.awt.Font("SansSerif", Font.PLAIN, 12));
        organizationsRadio.setSelected(true);
        organizationsRadio.setText("Редактирование организаций");
        organizationsRadio.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent evt) {
                listener.action(55);
            }
        });
        fileMenu.add(organizationsRadio);

        reportsRadio.setFont(new java.awt.Font("SansSerif", Font.PLAIN, 12));
        reportsRadio.setSelected(true);
        reportsRadio.setText("Отчеты");
        reportsRadio.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent evt) {
                listener.action(5);
            }
        });
        fileMenu.add(reportsRadio);
        fileMenu.add(fileSeparator);

        // Code 8 is the same code WindowCloseListener sends, so the Exit item and the window's
        // close button reach the listener the same way.
        exitItem.setFont(new java.awt.Font("SansSerif", Font.PLAIN, 12));
        exitItem.setText("Выход");
        exitItem.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent evt) {
                listener.action(8);
            }
        });
        fileMenu.add(exitItem);

        menuBar.add(fileMenu);

        dataMenu.setText("Данные");
        dataMenu.setFont(new java.awt.Font("SansSerif", Font.PLAIN, 12));
        dataMenu.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent evt) {
            }
        });

        // The data items only send codes (51, 65, 63, 75, 77, 337); file choice and the import or
        // export work happen in the listener.
        exportJournalExcelItem.setFont(new java.awt.Font("SansSerif", Font.PLAIN, 12));
        exportJournalExcelItem.setText("Экспорт журнала в Excel-файл");
        exportJournalExcelItem.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent evt) {
                listener.action(51);
            }
        });
        dataMenu.add(exportJournalExcelItem);

        importExcelItem.setFont(new java.awt.Font("SansSerif", Font.PLAIN, 12));
        importExcelItem.setText("Импорт списка из Excel-файла...");
        importExcelItem.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent evt) {
                listener.action(65);
            }
        });
        dataMenu.add(importExcelItem);

        importPatientsExcelItem.setFont(new java.awt.Font("SansSerif", Font.PLAIN, 12));
        importPatientsExcelItem.setText("Импорт пациентов из Excel-файла...");
        importPatientsExcelItem.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent evt) {
                listener.action(63);
            }
        });
        dataMenu.add(importPatientsExcelItem);
        dataMenu.add(dataSeparator1);

        exportXmlItem.setFont(new java.awt.Font("SansSerif", Font.PLAIN, 12));
        exportXmlItem.setText("Экспорт списка в xml");
        exportXmlItem.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent evt) {
                listener.action(75);
            }
        });
        dataMenu.add(exportXmlItem);

        importXmlItem.setFont(new java.awt.Font("SansSerif", Font.PLAIN, 12));
        importXmlItem.setText("Импорт списка из xml");
        importXmlItem.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent evt) {
                listener.action(77);
            }
        });
        dataMenu.add(importXmlItem);
        dataMenu.add(dataSeparator2);

        importOldDatabaseItem.setFont(new java.awt.Font("SansSerif", Font.PLAIN, 12));
        importOldDatabaseItem.setText("Импорт из старой базы данных...");
        importOldDatabaseItem.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent evt) {
                listener.action(337);
            }
        });
        dataMenu.add(importOldDatabaseItem);

        menuBar.add(dataMenu);

        printMenu.setText("Печать");
        printMenu.setFont(new java.awt.Font("SansSerif", Font.PLAIN, 12));
        // Opening the Print menu sends code 301 every time, before its items appear;
        // setReportItemsEnabled is the method here that changes those items' state.
        printMenu.addMenuListener(new javax.swing.event.MenuListener() {
            public final void menuCanceled(javax.swing.event.MenuEvent evt) {
            }
            public final void menuDeselected(javax.swing.event.MenuEvent evt) {
            }
            public final void menuSelected(javax.swing.event.MenuEvent evt) {
                listener.action(301);
            }
        });
        printMenu.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent evt) {
            }
        });

        // The seven document items from here through the route list are the set that
        // setReportItemsEnabled turns on and off together.
        conclusionItem.setFont(new java.awt.Font("SansSerif", Font.PLAIN, 12));
        conclusionItem.setText("Заключение");
        conclusionItem.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent evt) {
                listener.action(181);
            }
        });
        printMenu.add(conclusionItem);

        notificationItem.setFont(new java.awt.Font("SansSerif", Font.PLAIN, 12));
        notificationItem.setText("Уведомление");
        notificationItem.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent evt) {
                listener.action(183);
            }
        });
        printMenu.add(notificationItem);

        protocolItem.setFont(new java.awt.Font("SansSerif", Font.PLAIN, 12));
        protocolItem.setText("Протокол");
        protocolItem.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent evt) {
                listener.action(185);
            }
        });
        printMenu.add(protocolItem);

        agreementItem.setFont(new java.awt.Font("SansSerif", Font.PLAIN, 12));
        agreementItem.setText("C\u043e\u0433\u043b\u0430\u0441\u0438\u0435");
        agreementItem.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent evt) {
                listener.action(191);
            }
        });
        printMenu.add(agreementItem);

        form025Item.setFont(new java.awt.Font("SansSerif", Font.PLAIN, 12));
        form025Item.setText("Медицинская карта форма №025/у");
        form025Item.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent evt) {
                listener.action(321);
            }
        });
        printMenu.add(form025Item);

        form025CombinedItem.setFont(new java.awt.Font("SansSerif", Font.PLAIN, 12));
        form025CombinedItem.setText("Форма №025/у объединенная");
        form025CombinedItem.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent evt) {
                listener.action(325);
            }
        });
        printMenu.add(form025CombinedItem);

        routeListItem.setFont(new java.awt.Font("SansSerif", Font.PLAIN, 12));
        routeListItem.setText("Маршрутный лист");
        routeListItem.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent evt) {
                listener.action(319);
            }
        });
        printMenu.add(routeListItem);
        printMenu.add(printSeparator);

        // The two identifier items share the same text and differ only in icon, print versus
        // Excel, and in the code they send (313 and 317); setReportItemsEnabled does not affect
        // them.
        printIdentifiersItem.setFont(new java.awt.Font("SansSerif", Font.PLAIN, 12));
        printIdentifiersItem.setIcon(new ImageIcon(getClass().getResource("/dorsato/res/images/print_16.png"))); // NOI18N
        printIdentifiersItem.setText("Идентификаторы");
        printIdentifiersItem.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent evt) {
                listener.action(313);
            }
        });
        printMenu.add(printIdentifiersItem);

        excelIdentifiersItem.setFont(new java.awt.Font("SansSerif", Font.PLAIN, 12));
        excelIdentifiersItem.setIcon(new ImageIcon(getClass().getResource("/dorsato/res/images/Excel_16.png"))); // NOI18N
        excelIdentifiersItem.setText("Идентификаторы");
        excelIdentifiersItem.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent evt) {
                listener.action(317);
            }
        });
        printMenu.add(excelIdentifiersItem);

        menuBar.add(printMenu);

        serviceMenu.setText("Сервис");
        serviceMenu.setFont(new java.awt.Font("SansSerif", Font.PLAIN, 12));

        configurationItem.setFont(new java.awt.Font("SansSerif", Font.PLAIN, 12));
        configurationItem.setText("Конфигурация");
        configurationItem.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent evt) {
                // Service items send codes 7, 1008, 333 and 21 to the listener, the same way the
                // menus above do.
                listener.action(7);
            }
        });
        serviceMenu.add(configurationItem);

        settingsItem.setFont(new java.awt.Font("SansSerif", Font.PLAIN, 12));
        settingsItem.setText("Настройки программы");
        settingsItem.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent evt) {
                listener.action(1008);
            }
        });
        serviceMenu.add(settingsItem);

        templatesItem.setFont(new java.awt.Font("SansSerif", Font.PLAIN, 12));
        templatesItem.setText("Шаблоны");
        templatesItem.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent evt) {
                listener.action(333);
            }
        });
        serviceMenu.add(templatesItem);
        serviceMenu.add(serviceSeparator);

        authorizationItem.setFont(new java.awt.Font("SansSerif", Font.PLAIN, 12));
        authorizationItem.setText("Авторизация...");
        authorizationItem.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent evt) {
                listener.action(21);
            }
        });
        serviceMenu.add(authorizationItem);

        menuBar.add(serviceMenu);

        helpMenu.setText("Справка");
        helpMenu.setFont(new java.awt.Font("SansSerif", Font.PLAIN, 12));

        aboutItem.setFont(new java.awt.Font("SansSerif", Font.PLAIN, 12));
        aboutItem.setText("О программе...");
        aboutItem.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent evt) {
                listener.action(9);
            }
        });
        helpMenu.add(aboutItem);
        helpMenu.add(helpSeparator);

        updateProgramItem.setFont(new java.awt.Font("SansSerif", Font.PLAIN, 12));
        updateProgramItem.setText("Обновить программу");
        // Unlike the other items, the program update runs here directly rather than through the
        // listener: it reads the shared ProgramOptions, prepares a ServerManager and starts a
        // forced update.
        updateProgramItem.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent evt) {
                ProgramOptions config = ProgramOptions.getInstance();
                ServerManager sm = new ServerManager(null, config);
                // This frame is passed to the ServerManager as its parent frame.
                sm.setFrameParent(ExamMainFrame.this);
                // The key joins two user properties with ", "; a missing property comes back as
                // null and is written as the word null, for example REGION absent and
                // CORPORATE_NAME "X" gives "null, X".
                String key = getUserProperty("REGION") + ", " + getUserProperty("CORPORATE_NAME");
                // The numeric keys are passed to putData as given; every putData call comes before
                // startServerForceUpdate.
                sm.putData(1206, key);
                sm.putData(1201, getUserProperty("CODE"));
                sm.putData(1204, getProgrammProperty("PROGRAMM_NAME"));
                sm.putData(1200, getProgrammProperty("UPDATE_KEY"));
                sm.startServerForceUpdate();
            }
        });
        helpMenu.add(updateProgramItem);

        menuBar.add(helpMenu);

        // The update menu is shown by default and only setVisibleVersion hides it or changes the
        // text of its single item.
        updateMenu.setText("Обновление!");
        updateMenu.setFont(new java.awt.Font("SansSerif", Font.PLAIN, 12));

        versionItem.setFont(new java.awt.Font("SansSerif", Font.PLAIN, 12));
        // This text is only the starting label; setVisibleVersion replaces it with whatever the
        // caller passes.
        versionItem.setText("Версия 1.4.41");
        versionItem.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent evt) {
                listener.action(17);
            }
        });
        updateMenu.add(versionItem);

        menuBar.add(updateMenu);

        setJMenuBar(menuBar);

        // pack() sizes the frame from the preferred sizes of its contents, mainly the 1005x680
        // panel, before it is centered.
        pack();
        SUtil.setCenter(this);
        // The field is set only here, after every anonymous handler is in place;
        // WindowCloseListener reads the field, so it is registered below, after this assignment.
        this.listener = listener;
        Image im = null;
        // If the icon resource is missing, getResource returns null and ImageIO.read throws
        // IllegalArgumentException; the catch prints it, im stays null and setIconImage(null)
        // leaves the default window icon.
        try {
            im = ImageIO.read(getClass().getResource("/dorsato/res/images/exam_302.png"));
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        setIconImage(im);
        addWindowListener(new WindowCloseListener());
        // The session button is built and placed but hidden, so its grid cell takes no space when
        // the window opens.
        sessionButton.setVisible(false);
        // ButtonGroup.add keeps the first selected button it sees and deselects any later selected
        // one, so journalRadio, added first, stays selected and the other three, all set selected
        // above, are cleared.
        buttonGroup.add(journalRadio);
        buttonGroup.add(contingentListRadio);
        buttonGroup.add(organizationsRadio);
        buttonGroup.add(reportsRadio);
    }

    /**
     * Enables or disables the seven document items in one call; the identifier items and all other
     * menus keep their state.
     */
    public final void setReportItemsEnabled(boolean val) {
        agreementItem.setEnabled(val);
        conclusionItem.setEnabled(val);
        notificationItem.setEnabled(val);
        protocolItem.setEnabled(val);
        routeListItem.setEnabled(val);
        form025Item.setEnabled(val);
        form025CombinedItem.setEnabled(val);
    }

    /**
     * The argument is not read: every call selects the contingent radio item, and the button group
     * deselects whichever view item was selected before.
     */
    public final void selectContingentList(boolean val) {
        contingentListRadio.setSelected(true);
    }

    /**
     * As with selectContingentList, the argument is not read and the organizations radio item
     * becomes the only selected view item.
     */
    public final void selectOrganizationsEdit(boolean val) {
        organizationsRadio.setSelected(true);
    }

    /**
     * val is unboxed to boolean for setVisible, so it must not be null; the item text is replaced
     * whether the menu is being shown or hidden.
     */
    public final void setVisibleVersion(Boolean val, String itemText) {
        updateMenu.setVisible(val);
        versionItem.setText(itemText);
    }

    /**
     * Returns the frame itself, giving callers that only hold a FrameVersion a JFrame to use.
     */
    public final JFrame getJFrame() {
        return this;
    }

    /**
     * The panel goes into jPanel1's row 2 and fills it; nothing is removed first, so each call
     * adds another child to the same cell and the caller should hide the others with hidePanels.
     */
    public final void showPanel(JPanel panel) {
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        // Four columns here versus three for jPanel1 in the frame: this grid belongs to jPanel1
        // itself, and every panel added through showPanel gets the same constraints.
        gridBagConstraints.gridwidth = 4;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        // Three-pixel margins on the left, right and bottom separate the screen from jPanel1's
        // border.
        gridBagConstraints.insets = new Insets(0, 3, 3, 3);
        jPanel1.add(panel, gridBagConstraints);
    }

    /**
     * Hides every visible child of jPanel1 but keeps it attached, so a later setVisible(true) on a
     * panel shows it again without adding it again.
     */
    public final void hidePanels() {
        Component[] panels = jPanel1.getComponents();
        for (Component panel : panels) {
            // The cast requires every child of jPanel1 to be a JPanel; showPanel, the only method
            // here that adds to jPanel1, accepts only JPanel.
            if (((JPanel) panel).isVisible()) {
                ((JPanel) panel).setVisible(false);
            }
        }
    }

    /**
     * Looks the key up in the shared ProgramOptions user properties and returns its toString(), or
     * null when the key is absent, so the update handler gets text or null.
     */
    private static String getUserProperty(String property) {
        Object res = ProgramOptions.getInstance().getUserProperties().get(property);
        if (null == res) {
            return null;
        } else {
            return res.toString();
        }
    }

    /**
     * A member class rather than an anonymous one, so listener here means the field, which is set
     * before this listener is registered.
     */
    final class WindowCloseListener extends WindowAdapter {
        public final void windowClosing(WindowEvent e) {
            // Code 8 matches the Exit menu item, so closing the window and choosing Exit reach the
            // listener the same way.
            listener.action(8);
        }
    }

    /**
     * Same lookup as getUserProperty but in the program properties; the update handler uses it for
     * PROGRAMM_NAME and UPDATE_KEY.
     */
    private static String getProgrammProperty(String property) {
        Object res = ProgramOptions.getInstance().getProgrammProperties().get(property);
        if (null == res) {
            return null;
        } else {
            return res.toString();
        }
    }

    /**
     * Set at the end of the constructor and read only by WindowCloseListener; the anonymous
     * handlers use the constructor parameter instead.
     */
    private InterformListener listener;
    /**
     * Holds every screen added through showPanel; it is private, so only showPanel adds to it and
     * only hidePanels hides its children.
     */
    private JPanel jPanel1;
    JButton backButton;
    JButton saveButton;
    private JButton sessionButton;
    /**
     * Makes the four view radio items in the File menu mutually exclusive.
     */
    private ButtonGroup buttonGroup;
    private JMenuItem aboutItem;
    private JMenuItem agreementItem;
    private JMenuItem conclusionItem;
    JMenuItem exportJournalExcelItem;
    private JMenuItem exitItem;
    JMenuItem exportXmlItem;
    private JMenuItem printIdentifiersItem;
    private JMenuItem excelIdentifiersItem;
    JMenuItem importExcelItem;
    JMenuItem importPatientsExcelItem;
    JMenuItem importXmlItem;
    JMenuItem authorizationItem;
    private JMenuItem notificationItem;
    JMenuItem importOldDatabaseItem;
    JMenuItem settingsItem;
    JMenuItem configurationItem;
    JMenuItem form025Item;
    private JMenuItem form025CombinedItem;
    JMenuItem routeListItem;
    private JMenuItem protocolItem;
    private JMenuItem templatesItem;
    private JMenuItem updateProgramItem;
    private JMenuItem versionItem;
    private JMenu fileMenu;
    private JMenu serviceMenu;
    private JMenu helpMenu;
    private JMenu dataMenu;
    private javax.swing.JPopupMenu.Separator dataSeparator1;
    private javax.swing.JPopupMenu.Separator printSeparator;
    private javax.swing.JPopupMenu.Separator fileSeparator;
    private javax.swing.JPopupMenu.Separator dataSeparator2;
    private javax.swing.JPopupMenu.Separator helpSeparator;
    private JToolBar jToolBar1;
    /**
     * Empty until the session button, hidden by default, writes the session status into it.
     */
    private JLabel statusLabel;
    JMenuBar menuBar;
    private JMenu printMenu;
    /**
     * Hidden or shown, and its single item relabeled, only through setVisibleVersion.
     */
    private JMenu updateMenu;
    private JRadioButtonMenuItem organizationsRadio;
    JRadioButtonMenuItem journalRadio;
    private JRadioButtonMenuItem contingentListRadio;
    JRadioButtonMenuItem reportsRadio;
    private javax.swing.JPopupMenu.Separator serviceSeparator;
}
