/*
 * Runs a modal dialog that finds or enters a person and opens an examination for them in the
 * register held by the public register field. A search panel and a person form share one card area
 * and one pair of buttons. Search-panel messages open the form and the left button returns from
 * it. The right button either saves the form or, on a selected person, creates an examination or
 * picks an unclosed one. Callers read resultCode and examination after the dialog returns, and
 * each path that disposes stops the search table's filler first.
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

/** Окно создания осмотра */
public final class SearchDialog extends JDialog {
	/**
	 * 200 after a plain close, 210 after a new examination is saved, 220 when an existing unclosed
	 * one is picked.
	 */
	public int resultCode = 200;
	
	public final SearchPanel searchPanel;
	private final PassportForm personPanel;
	
	public Examination examination = null;
	/**
	 * Given to every new examination. This class never assigns it, so it stays null unless it is
	 * set from outside before an examination is created.
	 */
	public RegisterExaminations register;
	
	/** Инициализация */
	public SearchDialog(Frame parent) {
		super(parent, true);
		
		// initComponents must run first because it creates the buttons that both panels receive in
		// their constructors.
		initComponents();
		
		setLocationRelativeTo(parent);
		addWindowListener(new SearchCloseListener());
		
		InterformListener observer = new SearchActionHandler();
		
		searchPanel = new SearchPanel(this, observer, leftButton, rightButton);
		personPanel = new PassportForm(this, leftButton, rightButton);
		
		cardPanel.add(searchPanel);
		cardPanel.add(personPanel);
	}
	
	/** Убрать все панели и показать заданную */
	public void showPanel(JPanel newPanel) {
		// Every child of cardPanel is cast to JPanel, so only JPanel cards may be added.
		for (Component item : cardPanel.getComponents()) {
			((JPanel) item).setVisible(false);
		}
		newPanel.setVisible(true);
	}
	
	/** Корректировка подписей на кнопках */
	public void setButtonLabels(String stringBtn1, String stringBtn2) {
		// An empty label hides the button; for example ("", "Далее") leaves only the right button.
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
	private void createExamination(Person person) {
		// The examination is kept in the field so the caller can read it after the dialog returns,
		// and it is saved only after all its values are filled.
		examination = new Examination();
		examination.setPerson(person);
		examination.setDateEnter(new Date());
		examination.setRegisterExaminations(register);
		
		CurrentClient currentClient = CurrentClient.getInstance();
		examination.setClient(currentClient.getClient());

		// The age is computed last, after person, date, register and client are set, because the
		// method receives the whole examination.
		examination.setAge(ReportFormatter.getExamAgeInYears(examination));
		
		ReportHelper.saveEntity(examination);
	}
	
	/** Закрытие окошка */
	final class SearchCloseListener extends WindowAdapter {
		@Override
		public void windowClosing(WindowEvent e) {
			// Default closing is disabled in initComponents, so this is the close path and leaves
			// resultCode at 200.
			searchPanel.table.stopFiller();
			dispose();
		}
	}
	
	/** Что-то происходит на панели */
	final class SearchActionHandler implements InterformListener {
		@Override
		public void action(Object msg) {
			
			// The message is unboxed by the cast, so it must be an Integer. 100 opens an empty
			// person form; 101 opens the selected person and does nothing when no row is selected.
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

		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);

		rootPanel.setLayout(new AbsoluteLayout());
		
		rootPanel.add(cardPanel, new AbsoluteConstraints(10, 7, 700, 490));
		
		leftButton.setFont(new Font("Tahoma", Font.PLAIN, 12));
		leftButton.setText("jButton1");
		leftButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				// If canClose refuses, the form stays open. Otherwise result 105 adds a row to the
				// search table and 106 updates the existing row before search is shown again.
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
			}
		});
		rootPanel.add(leftButton, new AbsoluteConstraints(470, 500, 120, -1));
		
		rightButton.setFont(new Font("Tahoma", Font.PLAIN, 12));
		rightButton.setText("jButton1");
		rightButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				
				// если открыта панель поиска с выбранным человеком, создать карту осмотра
				if (searchPanel.isVisible() && (searchPanel.getSelectedPerson() != null)) {
					// Unclosed examinations of the selected person are checked first; if there are
					// none, the examination is created at once and the dialog closes.
					List<Examination> unclosedExaminations = ReportHelper.findUnclosedExaminations(searchPanel.getSelectedPerson());
					if (unclosedExaminations.isEmpty()) {
						createExamination(searchPanel.getSelectedPerson());
						resultCode = 210;
						searchPanel.table.stopFiller();
						dispose();
					}
					else {
						DuplicateExaminationDialog chooseDuplicateDialog = new DuplicateExaminationDialog(SearchDialog.this);
						chooseDuplicateDialog.show(unclosedExaminations);

						// Result 0 returns with search still shown, 1 creates a new examination
						// anyway, 2 leaves the dialog open, and 3 hands back the examination
						// chosen in the duplicate dialog with resultCode 220.
						switch (chooseDuplicateDialog.result) {
						case 0:
							// отмена
							return;
						case 1:
							createExamination(searchPanel.getSelectedPerson());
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
				// иначе, если открыта панель данных, сохранить данные
				else if (personPanel.isVisible()) {
					// A failed trySave keeps the form open; on success the row is added or updated
					// as on the Back path.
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
	
	private JButton leftButton;
	private JPanel cardPanel;
	private JButton rightButton;
	private JPanel rootPanel;
}
