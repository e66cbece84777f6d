/*
 * Shows one person in the passport form inside a modal dialog and reports whether the user saved
 * it. showPerson loads the person, shows only the form and the right button, and blocks in
 * setVisible. The right button saves through trySave, records accepted and the form's birthChanged
 * flag, then disposes. Closing the window disposes with accepted left false.
 */
package unnamed;

import java.awt.Component;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

import dorsato.entities.Person;

/** Просмотр локальных данных человека */
public final class PersonConfirmDialog extends JDialog {
	private final PassportForm personPanel;
	/**
	 * True only after a successful save; each showPerson call resets it to false.
	 */
	public boolean accepted = false;
	/**
	 * Copied from the form on a successful save; showPerson does not reset it.
	 */
	public boolean birthChanged = false;
	
	/** Инициализация */
	public PersonConfirmDialog(Frame parent) {
		super(parent, true);
		
		// initComponents creates the buttons, so it must run before the form that receives them.
		initComponents();
		
		setLocationRelativeTo(parent);
		addWindowListener(new ConfirmCloseListener());
		
		personPanel = new PassportForm(this, leftButton, rightButton);
		
		cardPanel.add(personPanel);
	}
	
	/** Показать карточку человека */
	public final void showPerson(Person person) {
		personPanel.setPerson(person);
		for (Component item : cardPanel.getComponents()) {
			((JPanel) item).setVisible(false);
		}
		personPanel.setVisible(true);
		// The empty first label hides the left button, leaving only the save button.
		setButtonLabels("", "Готово");
		accepted = false;
		// The dialog is modal, so this returns only after dispose and accepted and birthChanged can be
		// read right away.
		setVisible(true);
	}
	
	/** Настроить надписи на кнопках */
	private void setButtonLabels(String stringBtn1, String stringBtn2) {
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
	
	/** Закрытие окошка */
	final class ConfirmCloseListener extends WindowAdapter {
		@Override
		public void windowClosing(WindowEvent e) {
			// Default closing is disabled in initComponents, so closing goes through here and
			// leaves accepted false.
			dispose();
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
		
		rootPanel.add(cardPanel, new AbsoluteConstraints(10, 7, 700, 480));
		
		leftButton.setFont(new Font("Tahoma", Font.PLAIN, 12));
		leftButton.setText("jButton1");
		// The left button stays hidden here and its handler does nothing.
		leftButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
			}
		});
		rootPanel.add(leftButton, new AbsoluteConstraints(470, 500, 120, -1));
		
		rightButton.setFont(new Font("Tahoma", Font.PLAIN, 12));
		rightButton.setText("jButton1");
		rightButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				// если открыта панель данных, сохранить данные
				if (personPanel.isVisible()) {
					// A failed trySave keeps the dialog open with accepted unchanged.
					if (personPanel.trySave()) {
						accepted = true;
						birthChanged = personPanel.birthChanged;
						dispose();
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
