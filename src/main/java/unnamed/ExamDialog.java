/*
 * Runs a modal three-step flow for starting an examination: a search panel, a person form and an
 * organization picker share one card area and one pair of buttons, and the visible card decides
 * what each button does. Search-panel messages arrive through ChoiceActionHandler and open the
 * person form. On a selected person, the right button opens the organization picker. There, once
 * an organization and a list are chosen, it either saves a new Examination or lets the user pick
 * an unclosed one. Callers read resultCode and examination after the dialog returns, and every
 * path that disposes stops the search table's filler first.
 */
package unnamed;

import java.awt.Component;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Date;
import java.util.List;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

import dorsato.entities.Examination;
import dorsato.entities.Person;
import dorsato.entities.RegisterExaminations;
import dorsato.entities.forTable.PersonForTable;
import dorsato.utilities.CurrentClient;

import ru.medsoftpro.util.InterformListener;
import ru.medsoftpro.util.SUtil;

/** Окно создания осмотра */
public final class ExamDialog extends JDialog {
	/**
	 * Stays 200 when the window is simply closed; set to 210 after a new examination is saved and
	 * to 220 when an existing unclosed one is picked.
	 */
	public int resultCode = 200;
	
	public final SearchPanel searchPanel;
	private final PassportForm personPanel;
	private final OrganizationPickerPanel orgPanel;
	
	/**
	 * Set only on the paths that change resultCode to 210 or 220, so it stays null after a plain
	 * close.
	 */
	public Examination examination = null;
	
	/** Инициализация */
	public ExamDialog(Frame parent) {
		super(parent, true);
		
		// initComponents must run first because it creates leftButton and rightButton, which the
		// search panel and the person form receive in their constructors.
		initComponents();
		
		setLocationRelativeTo(parent);
		addWindowListener(new ChoiceCloseListener());
		
		InterformListener observer = new ChoiceActionHandler();
		
		searchPanel = new SearchPanel(this, observer, leftButton, rightButton);
		personPanel = new PassportForm(this, leftButton, rightButton);
		orgPanel = new OrganizationPickerPanel(parent);
		
		// All three cards stay in cardPanel; only their visibility, switched by showPanel, decides
		// which one shows and which branch each button takes.
		cardPanel.add(searchPanel);
		cardPanel.add(personPanel);
		cardPanel.add(orgPanel);
	}
	
	/** Убрать все панели и показать заданную */
	public void showPanel(JPanel newPanel) {
		// Every child of cardPanel is cast to JPanel, so only JPanel cards may be added there.
		for (Component item : cardPanel.getComponents()) {
			((JPanel) item).setVisible(false);
		}
		newPanel.setVisible(true);
	}
	
	/** Корректировка подписей на кнопках */
	public void setButtonLabels(String stringBtn1, String stringBtn2) {
		// An empty label hides the button instead of showing blank text; for example ("", "Далее")
		// hides the left button and shows the right one.
		if (stringBtn1.isEmpty()) {
			leftButton.setVisible(false);
		}
		else {
			leftButton.setText(stringBtn1);
			leftButton.setVisible(true);
		}
		
		if (stringBtn2.isEmpty()) {
			rightButton.setVisible(false);
		}
		else {
			rightButton.setText(stringBtn2);
			rightButton.setVisible(true);
		}
	}
	
	/** Создание заключения */
	private void createExamination(Person person, RegisterExaminations registerExaminations) {
		// The examination is kept in the field so the caller can read it after the dialog returns.
		// It gets the person, the current time as entry date, the chosen register and the current
		// client before it is saved.
		examination = new Examination();
		examination.setPerson(person);
		examination.setDateEnter(new Date());
		examination.setRegisterExaminations(registerExaminations);
		
		CurrentClient currentClient = CurrentClient.getInstance();
		examination.setClient(currentClient.getClient());
		
		ReportHelper.saveEntity(examination);
	}
	
	/** Закрытие окошка */
	final class ChoiceCloseListener extends WindowAdapter {
		@Override
		public void windowClosing(WindowEvent e) {
			// Default closing is disabled in initComponents, so this listener is the close path
			// and leaves resultCode at 200.
			searchPanel.table.stopFiller();
			dispose();
		}
	}
	
	/** Что-то происходит на панели */
	final class ChoiceActionHandler implements InterformListener {
		@Override
		public void action(Object msg) {
			
			// The message is unboxed by the cast, so it must be an Integer. 100 opens an empty
			// person form; 101 opens the form on the selected person and does nothing when no row
			// is selected.
			switch ((int) msg) {
			case 100:
				personPanel.newPerson();
				showPanel(personPanel);
				setButtonLabels("Назад", "Готово");
				break;
				
			case 101:
				Person person = searchPanel.getSelectedPerson();
				if (person != null) {
					personPanel.setPerson(person);
					showPanel(personPanel);
					setButtonLabels("Назад", "Готово");
				}
				break;

			default:
				break;
			}
			
		}
		
	}
	
	/** Инициализация */
	private void initComponents() {
		rootPanel = new JPanel();
		cardPanel = new JPanel();
		leftButton = new JButton();
		rightButton = new JButton();

		// Closing is left to ChoiceCloseListener so the filler is stopped before dispose.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);

		rootPanel.setLayout(new AbsoluteLayout());
		
		rootPanel.add(cardPanel, new AbsoluteConstraints(10, 7, 700, 480));
		
		leftButton.setFont(new Font("Tahoma", Font.PLAIN, 12));
		leftButton.setText("jButton1");
		leftButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				// If canClose refuses, the form stays open. Otherwise a form result of 105 adds a
				// row to the search table and 106 updates the existing row, and then search is
				// shown again.
				if (personPanel.isVisible()) {
					if (personPanel.canClose()) {
						if (personPanel.person != null) {
							if (personPanel.result == 105) {
								searchPanel.insertRow(new PersonForTable(personPanel.person));
							}
							else if (personPanel.result == 106) {
								searchPanel.changeRow(new PersonForTable(personPanel.person));
							}
						}
						setButtonLabels("", "Далее");
						showPanel(searchPanel);
						searchPanel.updateButtons();
					}
				}
				else if (orgPanel.isVisible()) {
					// Back from the organization picker returns to search without changing
					// anything.
					setButtonLabels("", "Далее");
					showPanel(searchPanel);
					searchPanel.updateButtons();
				}
			}
		});
		rootPanel.add(leftButton, new AbsoluteConstraints(470, 500, 120, -1));
		
		rightButton.setFont(new Font("Tahoma", Font.PLAIN, 12));
		rightButton.setText("jButton1");
		rightButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				
				
				// если открыта панель поиска с выбранным человеком, открыть панель выбора организации
				if (searchPanel.isVisible() && (searchPanel.getSelectedPerson() != null)) {
					orgPanel.reload();
					orgPanel.setVisible(true);
					setButtonLabels("Назад", "Готово");
					showPanel(orgPanel);
				}
				// иначе, если открыта панель данных, сохранить данные
				else if (personPanel.isVisible()) {
					// A failed trySave keeps the form open; on success the table row is added or
					// updated as on the Back path.
					if (personPanel.trySave()) {
						if (personPanel.result == 105) {
							searchPanel.insertRow(new PersonForTable(personPanel.person));
						}
						else if (personPanel.result == 106) {
							searchPanel.changeRow(new PersonForTable(personPanel.person));
						}
						setButtonLabels("", "Далее");
						showPanel(searchPanel);
						searchPanel.updateButtons();
					}
				}
				// иначе, если открыта панель выбора организации, создать осмотр
				else if (orgPanel.isVisible()) {
					
					boolean canCreate = true;
					// Only the first missing selection is reported, and the organization is
					// checked before the list.
					if (orgPanel.organizationTable.getSelectedRow() == -1) {
						SUtil.Msgbox(orgPanel.parentWindow, "Не выбрана организация");
						canCreate = false;
					}
					else if (orgPanel.listTable.getSelectedRow() == -1) {
						SUtil.Msgbox(orgPanel.parentWindow, "Не выбран список");
						canCreate = false;
					}
					if (canCreate) {
						// Unclosed examinations of the selected person are looked up first; if
						// there are none, a new one is created and the dialog closes at once.
						List<Examination> unclosedExaminations = ReportHelper.findUnclosedExaminations(searchPanel.getSelectedPerson());
						if (unclosedExaminations.isEmpty()) {
							createExamination(searchPanel.getSelectedPerson(), orgPanel.getSelectedRegister());
							resultCode = 210;
							searchPanel.table.stopFiller();
							dispose();
						}
						else {
							DuplicateExaminationDialog chooseDuplicateDialog = new DuplicateExaminationDialog(ExamDialog.this);
							chooseDuplicateDialog.show(unclosedExaminations);

							// Result 0 returns and leaves the picker open, 1 creates a new
							// examination anyway, 2 also leaves the dialog open, and 3 hands back
							// the examination chosen in the duplicate dialog with resultCode 220.
							switch (chooseDuplicateDialog.result) {
							case 0:
								// отмена
								return;
							case 1:
								createExamination(searchPanel.getSelectedPerson(), 
										orgPanel.getSelectedRegister());
								resultCode = 210;
								searchPanel.table.stopFiller();
								dispose();
								break;
							case 2:
								break;
							case 3:
								examination = chooseDuplicateDialog.selectedExamination;
								resultCode = 220;
								searchPanel.table.stopFiller();
								dispose();
								break;
							}
						}
					}
				}
			}
		});
		rootPanel.add(rightButton, new AbsoluteConstraints(591, 500, 120, -1));

		GroupLayout layout = new GroupLayout(getContentPane());
		this.getContentPane().setLayout(layout);
		layout.setHorizontalGroup(
			layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addComponent(rootPanel, GroupLayout.DEFAULT_SIZE, 723, Short.MAX_VALUE)
		);
		layout.setVerticalGroup(
			layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addComponent(rootPanel, GroupLayout.DEFAULT_SIZE, 533, Short.MAX_VALUE)
		);

		this.pack();
	}
	
	private JPanel rootPanel;
	private JPanel cardPanel;
	private JButton leftButton;
	private JButton rightButton;
}
