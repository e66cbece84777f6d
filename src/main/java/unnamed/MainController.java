/*
 * Runs the examination program's main window: it handles login, builds the frame and its five
 * panels, keeps optional database backups up to date, and then sends every menu, toolbar and panel
 * event through one controller. Each view change goes through showStatus, which hides all panels,
 * shows one, stores the new Status in currentStatus and then recomputes menu availability with
 * updateMenuState. The constructor must run before startApplication, because startApplication
 * reads panels that the constructor creates. currentStatus, tableStatus, statusHistory and the
 * panel fields are shared state that the three listener classes read and change. Moving between
 * views through a panel pushes a Back entry, and a menu jump clears the Back history.
 */
package unnamed;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.MenuElement;
import javax.swing.RowSorter;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

import dorsato.Status;
import dorsato.entities.Company;
import dorsato.entities.Examination;
import dorsato.entities.RegisterExaminations;
import dorsato.utilities.CurrentClient;
import dorsato.utilities.HibernateUtil;

import report.main.StartReport;
import report.utilities.RepListener;

import ru.medsoftpro.updateProgs.ServerManager;
import ru.medsoftpro.util.InterformListener;
import ru.medsoftpro.util.SOptionPane;
import ru.medsoftpro.util.SUtil;
import ru.medsoftpro.util.table.TableRow;

/**
 * Owns the frame, the panels and the view state; the inner listeners call back into its
 * package-private methods and fields.
 */
public final class MainController {
   ExamMainFrame mainFrame;
   private SplashFrame splashFrame;
   /**
    * The view now on screen; set only by showStatus, and it decides which panel currentPanel,
    * canLeavePanel and currentExamination use.
    */
   Status currentStatus;
   /**
    * Which list view, register or journal, is treated as the main one; it is saved to preferences
    * on exit and read again at startup.
    */
   Status tableStatus;
   ExaminationListPanel registerPanel;
   ExaminationPanel examinationPanel;
   CompanyRegisterPanel companyPanel;
   ExaminationJournalPanel journalPanel;
   private ReportPanel totalFormPanel;
   /**
    * Stays null until ReportUpdateListener.action runs, and the server update branch of the main
    * listener calls it.
    */
   ServerManager serverManager;
   /**
    * Back stack of views entered through panel events; menu navigation empties it.
    */
   final StatusHistory statusHistory;

   /**
    * A failure anywhere in login, panel setup or backup is caught at the end, logged and shown,
    * and the process then exits with status 0.
    */
   public MainController(SplashFrame showFrame) {
      this.statusHistory = new StatusHistory();

      try {
         CurrentClient current = CurrentClient.getInstance();
         DatabaseConfig dbConfig = new DatabaseConfig();
         // With a configured database, an admin client and ADMIN_ALWAYS_PASS set to true, the
         // login dialog opens with the current client preselected; the flag defaults to FALSE.
         if (dbConfig.isConfigured() && current.isAdmin() && Boolean.parseBoolean(ReportHelper.getAnyDataValueOrDefault("ADMIN_ALWAYS_PASS", "FALSE"))) {
            LoginDialog loginDialog = new LoginDialog(this.mainFrame, current.getClient());
            loginDialog.setVisible(true);
            // The chosen client is saved only on confirm; cancelling any of the three login
            // dialogs ends the program before any window is built.
            if (loginDialog.confirmed) {
               current.setClient(loginDialog.selectedClient);
               CurrentClient.saveCurrent();
            } else {
               System.exit(0);
            }
         } else if (current.getLoginStatus().equals(CurrentClient.LOGIN_PASS)) {
            LoginDialog loginDialog = new LoginDialog(this.mainFrame);
            loginDialog.setVisible(true);
            if (loginDialog.confirmed) {
               current.setClient(loginDialog.selectedClient);
               CurrentClient.saveCurrent();
            } else {
               System.exit(0);
            }
         } else if (current.getLoginStatus().equals(CurrentClient.LOGIN_AUTO)) {
            LoginDialog loginDialog = new LoginDialog(this.mainFrame, current.getClient());
            loginDialog.setVisible(true);
            if (loginDialog.confirmed) {
               current.setClient(loginDialog.selectedClient);
               CurrentClient.saveCurrent();
            } else {
               System.exit(0);
            }
         }

         // The frame is built only after login, and its action listener is the inner
         // MainActionListener.
         this.mainFrame = new ExamMainFrame(new MainController.MainActionListener());
         this.splashFrame = showFrame;
         // One listener instance serves the register, examination and journal panels, so all their
         // events go through a single switch.
         ExaminationPanelListener observer = new ExaminationPanelListener();
         this.registerPanel = new ExaminationListPanel(this.mainFrame, observer);
         this.examinationPanel = new ExaminationPanel(this.mainFrame, observer, this.mainFrame.saveButton);
         this.companyPanel = new CompanyRegisterPanel(this.mainFrame, new CompanyPanelListener());
         this.journalPanel = new ExaminationJournalPanel(this.mainFrame, observer);
         this.totalFormPanel = new ReportPanel(this.mainFrame);
         // Each panel is added to the frame and then all of them are hidden; nothing is visible
         // until startApplication calls showStatus.
         this.mainFrame.showPanel(this.registerPanel);
         this.mainFrame.showPanel(this.examinationPanel);
         this.mainFrame.showPanel(this.companyPanel);
         this.mainFrame.showPanel(this.journalPanel);
         this.mainFrame.showPanel(this.totalFormPanel);
         this.mainFrame.hidePanels();
         this.currentStatus = Status.NOTHING;
         Properties user = ProgramOptions.getInstance().getUserProperties();
         DatabaseConfig dbConfig2 = new DatabaseConfig();
         // Backups run only when this second DatabaseConfig reports no configuration and
         // BACKUP_SAVE is true; the folder defaults to Backup_databases under the working
         // directory.
         if (!dbConfig2.isConfigured() && Boolean.parseBoolean(user.getProperty("BACKUP_SAVE", "false"))) {
            String backupsDir = user.getProperty("BACKUP_DBS_FOLDER", new File(System.getProperty("user.dir"), "Backup_databases").getPath());
            BackupSettingsPanel.ensureDirectory(backupsDir);
            BackupManager backupManager = BackupManager.getInstance(backupsDir);
            ProgramOptions programOptions = ProgramOptions.getInstance();
            // The user properties are read again after the backup manager is obtained, so the
            // check below uses the current values.
            user = programOptions.getUserProperties();
            if (Boolean.parseBoolean(user.getProperty("BACKUP_SAVE", "false"))) {
               // The interval defaults to 24; a value that is not a number throws here, and the
               // outer catch then closes the program.
               Integer backupInterval = Integer.parseInt(user.getProperty("BACKUP_DBS_INTERVAL", "24"));
               File latestFile = BackupFiles.latestBackup(backupManager.backupFolder);
               // With no earlier backup file, one is made at once.
               if (latestFile == null) {
                  backupManager.createBackup();
               } else {
                  Date latestSaveDate = BackupFiles.parseBackupDate(latestFile);
                  Calendar latestFileCalendar = Calendar.getInstance();
                  latestFileCalendar.setTime(latestSaveDate);
                  // With BackupScheduler.timeUnit equal to 111 the interval counts seconds,
                  // otherwise hours; for example, a last backup at 10:00 with interval 24 in hours
                  // is due at 10:00 the next day.
                  if (BackupScheduler.timeUnit == 111) {
                     latestFileCalendar.add(Calendar.SECOND, backupInterval);
                  } else {
                     latestFileCalendar.add(Calendar.HOUR, backupInterval);
                  }

                  // A backup is made only when the due time has already passed; a later due time
                  // leaves the existing file in place.
                  if (latestFileCalendar.getTime().before(new Date())) {
                     backupManager.createBackup();
                  }
               }

               // Old backups are pruned whether or not a new one was just made.
               backupManager.deleteOldBackups();
            }

            // Scheduling happens whenever the outer condition held, even if the second BACKUP_SAVE
            // read is false.
            backupManager.schedule();
         }

         Logger.getLogger(this.getClass().getName()).log(Level.INFO, "start horse");
      } catch (Exception ex) {
         Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, "horse init()", ex);
         SOptionPane.msgbox("Произошла критическая ошибка при запуске приложения. Приложение будет закрыто.");
         System.exit(0);
      }

   }

   /**
    * Rebuilds menu availability from scratch each time: everything is enabled, then items are
    * disabled first by user level and then by the current view. Because each call starts again
    * from all-enabled, disabling an item anywhere else lasts only until the next call.
    */
   void updateMenuState() {
      ExamMainFrame frm = this.mainFrame;
      Status status = this.currentStatus;
      // enable every item first, then disable by user level and current view
      for (MenuElement menu : frm.menuBar.getSubElements()) {
         for (MenuElement subMenu : menu.getSubElements()) {
            for (MenuElement sme : subMenu.getSubElements()) {
               if (sme instanceof JMenuItem) {
                  ((JMenuItem) sme).setEnabled(true);
               }
            }
         }
      }

      // Levels other than reader and operator keep every item except those the view rules below
      // turn off.
      Integer currentUserLevel = CurrentClient.getInstance().getClient().getLevel();
      if (currentUserLevel.equals(UserLevel.READER_LEVEL)) {
         frm.configurationItem.setEnabled(false);
         frm.settingsItem.setEnabled(false);
         frm.reportsRadio.setEnabled(false);
         frm.importPatientsExcelItem.setEnabled(false);
         frm.importExcelItem.setEnabled(false);
         frm.importXmlItem.setEnabled(false);
         frm.form025Item.setEnabled(false);
         frm.routeListItem.setEnabled(false);
         frm.importOldDatabaseItem.setEnabled(false);
      }

      // Operators keep the import items, form 025 and route list that readers lose.
      if (currentUserLevel.equals(UserLevel.OPERATOR_LEVEL)) {
         frm.configurationItem.setEnabled(false);
         frm.settingsItem.setEnabled(false);
         frm.reportsRadio.setEnabled(false);
         frm.importOldDatabaseItem.setEnabled(false);
      }

      // View rules add to the level rules; for example, an operator on PANEL_EXAMINATION loses
      // configuration, settings, reports and old-database import by level, plus authorization,
      // journal export and both Excel imports by view.
      switch(status) {
      case TABLE_JOURNAL_EXAMINATION:
         frm.exportJournalExcelItem.setEnabled(false);
         frm.importExcelItem.setEnabled(false);
         frm.importXmlItem.setEnabled(false);
         frm.exportXmlItem.setEnabled(false);
         break;
      case PANEL_EXAMINATION:
         frm.configurationItem.setEnabled(false);
         frm.settingsItem.setEnabled(false);
         frm.authorizationItem.setEnabled(false);
         frm.exportJournalExcelItem.setEnabled(false);
         frm.importPatientsExcelItem.setEnabled(false);
         frm.importExcelItem.setEnabled(false);
         frm.importOldDatabaseItem.setEnabled(false);
         break;
      case PANEL_TOTAL_FORM:
         frm.exportJournalExcelItem.setEnabled(false);
         frm.importPatientsExcelItem.setEnabled(false);
         frm.importExcelItem.setEnabled(false);
         frm.importOldDatabaseItem.setEnabled(false);
         break;
      case COMPANY_PANEL:
         frm.exportJournalExcelItem.setEnabled(false);
         frm.importOldDatabaseItem.setEnabled(false);
         break;
      default:
         break;
      }
   }

   /**
    * Second step of startup, after the constructor: it picks the saved list view, loads data,
    * swaps the splash for the frame and starts the report component.
    */
   public final void startApplication() {
      try {
         // A stored name that no Status constant matches makes valueOf throw, which the catch
         // below turns into a message and exit; the default is the register view.
         this.tableStatus = Status.valueOf(PreferencesStore.getString(this.getClass().getName(), "tableExaminations", Status.TABLE_REGISTER_EXAMINATION.name()));
         // The register panel is always loaded, even when the journal opens, because other
         // branches read its register and company label.
         ExaminationListPanel p = this.registerPanel;
         p.updateButtonStates();
         p.reloadTable();
         p.updateCompanyLabel();
         if (this.tableStatus == Status.TABLE_REGISTER_EXAMINATION) {
            this.showStatus(Status.TABLE_REGISTER_EXAMINATION);
            this.mainFrame.selectContingentList(true);
         } else {
            // the journal is filled here, as the register above, and as the menu does (43)
            this.journalPanel.updateButtonStates();
            this.journalPanel.reloadTable();
            this.showStatus(Status.TABLE_JOURNAL_EXAMINATION);
            this.mainFrame.journalRadio.setSelected(true);
         }

         this.splashFrame.setVisible(false);
         this.mainFrame.setVisible(true);
         // Report menu items stay off until a selection event enables them, and Back starts
         // disabled because the history is empty.
         this.mainFrame.setReportItemsEnabled(false);
         this.mainFrame.backButton.setEnabled(false);
         this.updateMenuState();
         this.mainFrame.setVisibleVersion(Boolean.FALSE, "");
         // StartReport is configured through static setters, so every value must be set before
         // start is called below.
         StartReport.setProgrammName("DorsaTo");
         StartReport.setUserDirectory(new File(ProgramOptions.getInstance().getUserFolder()).getPath());
         StartReport.setRefRegistration("|aHR0cHM6Ly9tZWRzb2Z0cHJvLnJ1L3BzeWNoaWF0cmljZXhhbS9yZWdpc3RyYXRpb24uaHRtbA==");
         StartReport.setKey("|RFNTeXN0ZW1fcHN5Y2g=");
         StartReport.setData("|ZHNyZWdleHBfc3lzMzJfcHN5Y2g=");
         StartReport.setKeyStorePath("/dorsato/res/report/");
         String adress = ReportHelper.getHospitalAddress();
         // The Hibernate session used by the startup reads is closed before the report component
         // starts.
         HibernateUtil.closeSession();
         StartReport report;
         (report = new StartReport()).start(this.mainFrame, new MainController.ReportUpdateListener(adress));
         Logger.getLogger(this.getClass().getName()).log(Level.INFO, "start executed");
      } catch (Exception ex) {
         Logger.getLogger(this.getClass().getName()).log(Level.SEVERE, null, ex);
         SOptionPane.msgbox("Произошла критическая ошибка при запуске приложения. Приложение будет закрыто.");
         System.exit(0);
      }

   }

   /**
    * A status with no case here hides every panel yet is still stored as currentStatus, so
    * currentPanel would then return null.
    */
   void showStatus(Status newStatus) {
      this.mainFrame.hidePanels();
      switch(newStatus) {
      case TABLE_JOURNAL_EXAMINATION:
         this.mainFrame.saveButton.setVisible(false);
         this.mainFrame.exportJournalExcelItem.setEnabled(true);
         this.journalPanel.setVisible(true);
         break;
      case PANEL_EXAMINATION:
         this.mainFrame.saveButton.setVisible(true);
         // The save button is shown but disabled when the examination panel opens.
         this.mainFrame.saveButton.setEnabled(false);
         this.mainFrame.exportJournalExcelItem.setEnabled(false);
         this.examinationPanel.setVisible(true);
         break;
      case COMPANY_PANEL:
         this.mainFrame.saveButton.setVisible(false);
         this.mainFrame.exportJournalExcelItem.setEnabled(false);
         this.companyPanel.setVisible(true);
         break;
      case TABLE_REGISTER_EXAMINATION:
         this.mainFrame.saveButton.setVisible(false);
         this.mainFrame.exportJournalExcelItem.setEnabled(true);
         this.registerPanel.setVisible(true);
         break;
      case PANEL_TOTAL_FORM:
         this.mainFrame.saveButton.setVisible(false);
         this.mainFrame.exportJournalExcelItem.setEnabled(true);
         this.totalFormPanel.setVisible(true);
      }

      // currentStatus changes only after the new panel is visible, and updateMenuState must follow
      // because its view rules read currentStatus.
      this.currentStatus = newStatus;
      this.updateMenuState();
   }

   /**
    * Maps currentStatus to its panel; NOTHING or any unlisted status gives null.
    */
   JPanel currentPanel() {
      switch(this.currentStatus) {
      case TABLE_JOURNAL_EXAMINATION:
         return this.journalPanel;
      case PANEL_EXAMINATION:
         return this.examinationPanel;
      case COMPANY_PANEL:
         return this.companyPanel;
      case TABLE_REGISTER_EXAMINATION:
         return this.registerPanel;
      case PANEL_TOTAL_FORM:
         return this.totalFormPanel;
      default:
         return null;
      }
   }

   /**
    * Only the examination panel can refuse to be left; when its canClose passes, control falls
    * through to the default and returns true.
    */
   boolean canLeavePanel() {
      switch(this.currentStatus) {
      case PANEL_EXAMINATION:
         if (!this.examinationPanel.canClose()) {
            return false;
         }
      default:
         return true;
      }
   }

   /**
    * Returns the examination open in the editor, or the selected row of whichever list is showing;
    * company and total-form views give null.
    */
   public final Examination currentExamination() {
      if (this.currentStatus == Status.PANEL_EXAMINATION) {
         return this.examinationPanel.examination;
      } else if (this.currentStatus == Status.TABLE_REGISTER_EXAMINATION) {
         return this.registerPanel.getSelectedExamination();
      } else {
         return this.currentStatus == Status.TABLE_JOURNAL_EXAMINATION ? this.journalPanel.getSelectedExamination() : null;
      }
   }

   /**
    * Records the view being left, so callers push before showStatus; the current panel must
    * implement Refreshable or the cast fails.
    */
   private void pushHistory() {
      this.statusHistory.items.push(new ExaminationRowsProvider((Refreshable)this.currentPanel(), this.currentStatus));
      this.mainFrame.backButton.setEnabled(true);
   }

   /**
    * Called on menu navigation so that Back only walks through views entered from panels.
    */
   private void clearHistory() {
      this.statusHistory.items.clear();
      this.mainFrame.backButton.setEnabled(false);
   }

   /**
    * Handles the frame's integer action codes; branches that return have finished, while a break
    * leaves the switch with nothing done after it.
    */
   final class MainActionListener implements InterformListener {
      @Override
      public final void action(Object arg) {
         // The argument must be an Integer; any other type throws ClassCastException here.
         switch((Integer)arg) {
         case 3:
            // go back to the previously shown view
            if (statusHistory.hasItems() && canLeavePanel()) {
               // The panel is read before showStatus changes currentStatus, so restore receives
               // the panel being left, and Back disables itself once nothing remains.
               ExaminationRowsProvider entry = statusHistory.items.poll();
               JPanel panel = currentPanel();
               showStatus(entry.getStatus());
               entry.restore(panel);
               if (!statusHistory.hasItems()) {
                  mainFrame.backButton.setEnabled(false);
               }
            }
            return;
         case 5:
            // Every navigation branch first asks canLeavePanel, so an examination panel that
            // refuses to close keeps the user where they are.
            if (canLeavePanel()) {
               clearHistory();
               showStatus(Status.PANEL_TOTAL_FORM);
               return;
            }
            break;
         case 7:
            // The dialog is modal, so the session is closed only after the user has finished with
            // it.
            new SettingsDialog(mainFrame).setVisible(true);
            HibernateUtil.closeSession();
            return;
         case 8:
            // Exit saves the main list view and the id of the register currently shown before
            // exiting; if the panel refuses to close, nothing happens.
            if (canLeavePanel()) {
               PreferencesStore.setString(MainController.this.getClass().getName(), "tableExaminations", tableStatus.name());
               ExaminationRegisterHolder holder = new ExaminationRegisterHolder(registerPanel.register);
               if (holder.register != null) {
                  PreferencesStore.setInt(holder.getClass().getName(), "register_id", holder.register.getId().intValue());
               }

               System.exit(0);
               return;
            }
            break;
         case 9:
            AboutDialog aboutDialog = new AboutDialog(mainFrame);
            // A registered state disables the about dialog's exit button and shows the registered
            // text; otherwise the registration prompt is shown.
            if (StartReport.isReportAccording()) {
               aboutDialog.exitButton.setEnabled(false);
               aboutDialog.registeredVersionLabel.setText(aboutDialog.registeredVersionText);
            } else {
               aboutDialog.exitButton.setEnabled(true);
               aboutDialog.registeredVersionLabel.setText(aboutDialog.registerPrompt);
            }

            // Status text is HTML so that Swing renders the bold labels and line breaks.
            StringBuilder builder = new StringBuilder();
            builder.append("<html>");
            builder.append("<b>Версия продукта: </b>");
            builder.append(ProgramOptions.getInstance().getProgrammProperties().getProperty("UPDATE_KEY"));
            builder.append("<br>");
            builder.append("<b>Контакты: </b>");
            builder.append(aboutDialog.contacts);
            builder.append("<br>");
            builder.append("<b>Система: </b>");
            builder.append(SUtil.getSystemInfo());
            builder.append("<br>");
            builder.append("<b>Java: </b>");
            builder.append(SUtil.getJavaInfo());
            builder.append("<br>");
            builder.append("<br>");
            builder.append("</html>");
            aboutDialog.statusLabel.setText(builder.toString());
            aboutDialog.setVisible(true);
            return;
         case 17:
            serverManager.startServerUpdate();
            return;
         case 19:
            new OptionsDialog(mainFrame).setVisible(true);
            return;
         case 21:
            // After the login settings dialog closes, the user field and rows of the visible list
            // are refreshed to match the client that may have changed; other views only get the
            // menu refresh.
            new LoginSettingsDialog(mainFrame).setVisible(true);
            if (currentStatus == Status.TABLE_REGISTER_EXAMINATION) {
               ExaminationListPanel registerPanel = MainController.this.registerPanel;
               CurrentClient current = CurrentClient.getInstance();
               registerPanel.userField.setText(current.getClient().toString());
               registerPanel.reloadTable();
               registerPanel.updateButtonStates();
            } else if (currentStatus == Status.TABLE_JOURNAL_EXAMINATION) {
               ExaminationJournalPanel journalPanel = MainController.this.journalPanel;
               CurrentClient current = CurrentClient.getInstance();
               journalPanel.userField.setText(current.getClient().toString());
               journalPanel.updateButtonStates();
               journalPanel.reloadTable();
            }

            updateMenuState();
            HibernateUtil.closeSession();
            return;
         case 23:
            // Saving applies only in the examination editor; in other views this code does
            // nothing.
            switch(currentStatus) {
            case PANEL_EXAMINATION:
               examinationPanel.save();
               break;
            default:
               break;
            }
            return;
         case 41:
            // Opens the register list with the search cleared; setting tableStatus here makes exit
            // save the register as the main view.
            if (canLeavePanel()) {
               ExaminationListPanel registerPanel = MainController.this.registerPanel;
               registerPanel.searchField.setText("");
               registerPanel.reloadTable();
               registerPanel.updateButtonStates();
               HibernateUtil.closeSession();
               tableStatus = Status.TABLE_REGISTER_EXAMINATION;
               clearHistory();
               showStatus(Status.TABLE_REGISTER_EXAMINATION);
               return;
            }
            break;
         case 43:
            // Journal counterpart of the register branch above: it clears the search, reloads, and
            // marks the journal as the main view.
            if (canLeavePanel()) {
               ExaminationJournalPanel journalPanel = MainController.this.journalPanel;
               journalPanel.searchField.setText("");
               journalPanel.updateButtonStates();
               journalPanel.reloadTable();
               HibernateUtil.closeSession();
               tableStatus = Status.TABLE_JOURNAL_EXAMINATION;
               clearHistory();
               showStatus(Status.TABLE_JOURNAL_EXAMINATION);
               return;
            }
            break;
         // These codes are accepted and ignored.
         case 45:
            return;
         case 51:
            // Export works only from the register view; in other views the break leaves with no
            // message.
            if (currentStatus == Status.TABLE_REGISTER_EXAMINATION) {
               List<TableRow> rows = registerPanel.tablePanel.getTable().getObjectTableModel().getList();
               JournalExcelExporter exporter = new JournalExcelExporter(mainFrame);
               RowSorter rowSorter = registerPanel.tablePanel.getTable().getRowSorter();
               // An empty list ends the export after a message, before any file dialog opens.
               if (rows.isEmpty()) {
                  SUtil.Msgbox(exporter.frame, "В списке отсутствуют записи. Экспорт будет прерван.");
                  break;
               }

               // rows keyed by their position in the sorted view
               Map map = new HashMap<>();
               int index = 0;
               for (TableRow row : rows) {
                  map.put(rowSorter.convertRowIndexToView(index), row);
                  index++;
               }

               exporter.outputFile = exporter.fileChooser.chooseSaveFile("exportJournal.xls");
               // Cancelling the save dialog leaves outputFile null and nothing is written.
               if (exporter.outputFile != null) {
                  // The workbook is built from a template on the classpath, whose stream the
                  // ExcelWriter receives with the chosen output file.
                  URL resource = exporter.getClass().getResource("/dorsato/res/journal.xls");
                  try {
                     exporter.writer = new ExcelWriter(exporter.frame, resource.openStream(), exporter.outputFile);
                  } catch (IOException ex) {
                     Logger.getLogger(JournalExcelExporter.class.getName()).log(Level.SEVERE, null, ex);
                  }

                  // The sheet and cell format are set before the task starts, since the task
                  // writes through this writer.
                  exporter.writer.setSheet("Лист1");
                  exporter.writer.createLeftFormat();
                  JournalExcelExporter.ExportTask worker = exporter.new ExportTask(map);
                  worker.execute();
                  // The progress window is shown after execute, so the export is already running
                  // when it appears.
                  worker.progress.setVisible(true);
               }
               return;
            }
            break;
         case 55:
            if (canLeavePanel()) {
               CompanyRegisterPanel companyPanel = MainController.this.companyPanel;
               companyPanel.applySearch();
               companyPanel.updateButtonStates();
               companyPanel.setVisible(true);
               clearHistory();
               showStatus(Status.COMPANY_PANEL);
               return;
            }
            break;
         case 61:
            return;
         case 63:
            new PatientImportDialog(mainFrame).setVisible(true);
            return;
         case 65:
            // Import needs a shown register that has a company; otherwise a message explains why
            // nothing is done.
            if (registerPanel.register != null && registerPanel.register.getCompany() != null) {
               ImportDialog importDialog = new ImportDialog(mainFrame);
               if (currentStatus == Status.COMPANY_PANEL) {
                  CompanyRegisterPanel companyPanel = MainController.this.companyPanel;
                  // From the company view the selected company is loaded by id, or null when no
                  // row is selected, and the company panel's selected register is passed
                  // alongside.
                  importDialog.open(companyPanel.companyTable.getSelectedTableRow() != null
                        ? ReportHelper.getEntityById(new Company(), companyPanel.companyTable.getSelectedTableRow().getId()) : null, MainController.this.companyPanel.getSelectedRegister());
                  if (importDialog.changed) {
                     MainController.this.companyPanel.showRegister(importDialog.periodicRegister);
                     break;
                  }
               } else if (currentStatus == Status.TABLE_REGISTER_EXAMINATION
                     || currentStatus == Status.TABLE_JOURNAL_EXAMINATION) {
                  importDialog.open(registerPanel.register.getCompany(), registerPanel.register);
                  // A changed import switches the register panel to the returned register; an
                  // unchanged one just reloads the current table.
                  if (importDialog.changed) {
                     registerPanel.setRegister(importDialog.periodicRegister);
                     break;
                  }

                  registerPanel.reloadTable();
               }
               // In views other than companies and the two lists the dialog is created but never
               // opened.
               return;
            }

            SUtil.Msgbox(mainFrame, "Не выбран список. Импорт невозможен");
            break;
         case 75:
            // Export runs only from the register view with a register shown, and passes just the
            // register id.
            if (currentStatus == Status.TABLE_REGISTER_EXAMINATION && registerPanel.register != null) {
               new ReportHelper(mainFrame).exportRegister(registerPanel.register.getId());
               return;
            }
            break;
         case 77:
            if (currentStatus == Status.TABLE_REGISTER_EXAMINATION && registerPanel.register != null) {
               // The ReportHelper instance is created before ReportHelper.parentFrame is read
               // below as the owner of the chooser and importer.
               new ReportHelper(mainFrame);
               Integer id = registerPanel.register.getId();
               RegisterExaminations examinations = ReportHelper.getEntityById(new RegisterExaminations(), id);
               ExtensionFileFilter filter = new ExtensionFileFilter("xml", "*.xml - файлы");
               // The chooser accepts only files matching the xml filter and starts in the user's
               // home folder.
               JFileChooser chooser = new JFileChooser();
               chooser.setAcceptAllFileFilterUsed(false);
               chooser.addChoosableFileFilter(filter);
               chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
               chooser.setSelectedFile(new File(System.getProperty("user.home")));
               File selectedFile;
               if (chooser.showOpenDialog(ReportHelper.parentFrame) == JFileChooser.APPROVE_OPTION) {
                  selectedFile = chooser.getSelectedFile();
               } else {
                  selectedFile = null;
               }

               boolean imported;
               if (selectedFile != null) {
                  XmlRegisterImporter importer = new XmlRegisterImporter(ReportHelper.parentFrame);
                  Document document;
                  // A file that fails to parse, or that has no RegisterExamination elements, ends
                  // the import with a message and no reload.
                  if ((document = XmlRegisterImporter.parseDocument(selectedFile)) == null) {
                     SUtil.Msgbox(XmlRegisterImporter.owner, "Ошибка в xml-файле, импорт невозможен");
                     imported = false;
                  } else {
                     NodeList elementsByTagName;
                     if ((elementsByTagName = document.getElementsByTagName("RegisterExamination")).getLength() == 0) {
                        SUtil.Msgbox(XmlRegisterImporter.owner, "Ошибка в xml-файле, импорт невозможен");
                        imported = false;
                     } else {
                        // The worker receives the matched elements and the register loaded by id,
                        // then shows its progress.
                        XmlRegisterImporter.ImportWorker worker = importer.new ImportWorker(elementsByTagName, examinations);
                        worker.execute();
                        worker.showProgress();
                        imported = true;
                     }
                  }
               } else {
                  imported = false;
               }

               // The table reloads only when a worker was started.
               if (imported) {
                  registerPanel.reloadTable();
               }
               return;
            }
            break;
         case 181:
            if (currentStatus == Status.PANEL_EXAMINATION) {
               // Inside the editor the panel prints from its own state and applies its own rules.
               examinationPanel.printConclusion();
               return;
            }

            // Outside the examination panel, nothing is printed without a selected examination
            // (none in the company and total-form views), and printing is refused for an
            // examination with no give date when NOT_PRINT_IF_NOT_COMPLETE is true; the flag
            // defaults to FALSE.
            if (currentExamination() == null) {
               return;
            }
            if (Boolean.parseBoolean(ReportHelper.getAnyDataValueOrDefault("NOT_PRINT_IF_NOT_COMPLETE", "FALSE")) && currentExamination().getDateGive() == null) {
               SUtil.Msgbox(mainFrame, "Печать невозможна - освидетельствование незавершено");
               return;
            }

            (new ConclusionReportBuilder(mainFrame, currentExamination())).show();
            return;
         case 183:
            if (currentStatus == Status.PANEL_EXAMINATION) {
               examinationPanel.printNotice();
               return;
            }

            // Same selection and completion rules as the conclusion print.
            if (currentExamination() == null) {
               return;
            }
            if (Boolean.parseBoolean(ReportHelper.getAnyDataValueOrDefault("NOT_PRINT_IF_NOT_COMPLETE", "FALSE")) && currentExamination().getDateGive() == null) {
               SUtil.Msgbox(mainFrame, "Печать невозможна - освидетельствование незавершено");
               return;
            }

            (new NotificationReport(mainFrame, currentExamination())).show();
            return;
         case 185:
            if (currentStatus == Status.PANEL_EXAMINATION) {
               examinationPanel.printProtocol();
               return;
            }

            // Same selection and completion rules as the conclusion print.
            if (currentExamination() == null) {
               return;
            }
            if (Boolean.parseBoolean(ReportHelper.getAnyDataValueOrDefault("NOT_PRINT_IF_NOT_COMPLETE", "FALSE")) && currentExamination().getDateGive() == null) {
               SUtil.Msgbox(mainFrame, "Печать невозможна - освидетельствование незавершено");
               return;
            }

            (new ProtocolReport(mainFrame, currentExamination())).show();
            return;
         case 191:
            // In the editor, printing happens only when the panel's canPrint allows it, and the
            // branch returns either way.
            if (currentStatus == Status.PANEL_EXAMINATION) {
               ExaminationPanel panel = examinationPanel;
               if (panel.canPrint()) {
                  new AgreementReportBuilder(panel.ownerFrame, panel.examination).show();
               }

               return;
            }

            // From a list view the agreement is printed without the completion check, for a
            // selected examination only.
            if (currentExamination() != null) {
               new AgreementReportBuilder(mainFrame, currentExamination()).show();
            }
            return;
         case 301:
            // report items are available only for an examination that is not deleted
            Examination exam;
            // The examination, its register and that register's company must all be non-deleted;
            // any one flagged as deleted turns the items off.
            if ((exam = currentExamination()) != null && !ReportFormatter.isTrue(exam.getDeleted())
                  && !ReportFormatter.isTrue(exam.getRegisterExaminations().getDeleted())
                  && !ReportFormatter.isTrue(exam.getRegisterExaminations().getCompany().getDeleted())) {
               mainFrame.setReportItemsEnabled(true);
               return;
            }

            mainFrame.setReportItemsEnabled(false);
            return;
         case 313:
            JobCodesReport job = new JobCodesReport(mainFrame);
            // The report is filled before its preview starts.
            job.fill();
            job.preview.start();
            return;
         case 317:
            // The template is exported with a fresh, unshown JFrame as its owner.
            new ExcelExporter().exportTemplate(new JFrame(), "Виды деятельности.xls", "/dorsato/res/codes.xls");
            return;
         case 319:
            // Route sheet, card and community card prints share one pattern: the editor's canPrint
            // decides inside the editor, and elsewhere a selected examination is needed.
            if (currentStatus == Status.PANEL_EXAMINATION) {
               ExaminationPanel panel = examinationPanel;
               if (panel.canPrint()) {
                  new RouteSheetPrinter(panel.ownerFrame, panel.examination).print();
               }

               return;
            }

            if (currentExamination() != null) {
               new RouteSheetPrinter(mainFrame, currentExamination()).print();
               return;
            }
            break;
         case 321:
            if (currentStatus == Status.PANEL_EXAMINATION) {
               ExaminationPanel panel = examinationPanel;
               if (panel.canPrint()) {
                  new CardPrinter(panel.ownerFrame, panel.examination).print();
               }

               return;
            }

            if (currentExamination() != null) {
               new CardPrinter(mainFrame, currentExamination()).print();
               return;
            }
            break;
         case 325:
            if (currentStatus == Status.PANEL_EXAMINATION) {
               ExaminationPanel panel = examinationPanel;
               if (panel.canPrint()) {
                  new CommunityCardPrinter(panel.ownerFrame, panel.examination).print();
               }

               return;
            }

            if (currentExamination() != null) {
               new CommunityCardPrinter(mainFrame, currentExamination()).print();
               return;
            }
            break;
         case 333:
            // The protocol dialog opens on its first tab.
            new ExamProtocolDialog(mainFrame).showTab(0);
            return;
         case 337:
            // The path field is prefilled before the dialog is shown.
            DatabasePathDialog databasePathDialog = new DatabasePathDialog(mainFrame);
            databasePathDialog.pathField.setText("C:\\JavaApplications\\DorsaTo\\PsychExam_DB");
            databasePathDialog.setVisible(true);
            break;
         case 1008:
            // The session is closed only after the modal management dialog returns.
            new ManagementDialog(mainFrame).setVisible(true);
            HibernateUtil.closeSession();
            return;
         default:
            break;
         }

      }
   }

   /**
    * Callback given to StartReport.start; it keeps the controller and the address captured at
    * startup.
    */
   final class ReportUpdateListener implements RepListener {
      private String address;
      private MainController owner;

      ReportUpdateListener(String address) {
         this.owner = MainController.this;
         this.address = address;
      }

      /**
       * Each call builds a new ServerManager and replaces the controller's previous one, so the
       * update menu branch always uses the latest manager.
       */
      public final void action(Object event) {
    	  MainController mainController = this.owner;
    	  ServerManager serverManager = new ServerManager(this.owner.mainFrame, ProgramOptions.getInstance()) ;
    	  mainController.serverManager = serverManager ;
    	  
    	  (this.owner).serverManager.putData(1206, this.address);
         (this.owner).serverManager.putData(1201, ReportFormatter.getUserProperty("CODE"));
         (this.owner).serverManager.putData(1204, ReportFormatter.getProgramProperty("PROGRAMM_NAME"));
         (this.owner).serverManager.putData(1200, ReportFormatter.getProgramProperty("UPDATE_KEY"));
         // The registration state is sent as the string "1" or "0".
         if (StartReport.isReportAccording()) {
            (this.owner).serverManager.putData(1210, "1");
         } else {
            (this.owner).serverManager.putData(1210, "0");
         }

         (this.owner).serverManager.putData(1212, StartReport.getRawReport());
         (this.owner).serverManager.start();
         
      }
   }

   /**
    * Handles company panel events that affect the register list or the view.
    */
   final class CompanyPanelListener implements InterformListener {
      @Override
      public final void action(Object event) {
         switch((Integer)event) {
         case 31:
            // Opening a register from the company view pushes history first, so Back returns to
            // the company view.
            registerPanel.setRegister(companyPanel.getSelectedRegister());
            pushHistory();
            showStatus(Status.TABLE_REGISTER_EXAMINATION);
            mainFrame.selectContingentList(true);
            return;
         case 41:
            mainFrame.selectOrganizationsEdit(true);
            return;
         case 55:
            ExaminationListPanel register = registerPanel;
            // Any non-null deletedCompany clears the register panel's register without comparing
            // companies, and the labels and buttons are then updated to match.
            if (companyPanel.deletedCompany != null) {
               register.register = null;
               register.updateCompanyLabel();
               register.updateButtonStates();
            }
            break;
         case 57:
            ExaminationListPanel registerPanel = MainController.this.registerPanel;
            RegisterExaminations removed = companyPanel.deletedRegister;
            // The register is cleared only when its id equals the deleted register's id; for
            // example, a shown register 12 is cleared when 12 is deleted and kept when 7 is
            // deleted.
            if (removed != null && registerPanel.register != null && registerPanel.register.getId().equals(removed.getId())) {
               registerPanel.register = null;
               registerPanel.updateCompanyLabel();
               registerPanel.updateButtonStates();
            }
            return;
         default:
            break;
         }

      }
   }

   /**
    * Handles events from the two lists and the editor: opening an examination, refreshing a row,
    * refreshing menus and jumping to companies.
    */
   final class ExaminationPanelListener implements InterformListener {
      @Override
      public final void action(Object event) {
         switch((Integer)event) {
         case 14:
            // History is pushed while the list is still current, and the examination is set only
            // after the editor panel is shown.
            pushHistory();
            showStatus(Status.PANEL_EXAMINATION);
            examinationPanel.setExamination(registerPanel.getSelectedExamination());
            return;
         case 18:
            // Refreshes the selected register row, so the list matches edits made elsewhere.
            registerPanel.refreshSelectedRow();
            return;
         case 27:
            // Menu availability is recomputed on request from the panels, since updateMenuState
            // depends on current state.
            updateMenuState();
            return;
         case 30:
            pushHistory();
            showStatus(Status.PANEL_EXAMINATION);
            examinationPanel.setExamination(journalPanel.getSelectedExamination());
            return;
         case 43:
            updateMenuState();
            return;
         case 45:
            // The company view opens on the register panel's register, and history is cleared
            // because this counts as a menu jump.
            companyPanel.showRegister(registerPanel.register);
            clearHistory();
            mainFrame.selectOrganizationsEdit(true);
            showStatus(Status.COMPANY_PANEL);
            break;
         default:
            break;
         }

      }
   }
}
