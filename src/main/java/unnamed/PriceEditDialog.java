/*
 * Modal dialog that shows one price-list row's name and lets the user change or clear its price. A
 * caller passes the row to edit, which fills the label and the field and then blocks in setVisible
 * until the dialog closes. The OK handler writes the parsed price back into that same row object
 * and sets saved, so after edit returns the caller checks saved to tell OK apart from closing the
 * window. All controls sit at fixed positions inside one panel.
 */
package unnamed;

import java.awt.Dialog;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

import org.netbeans.lib.awtextra.AbsoluteConstraints;
import org.netbeans.lib.awtextra.AbsoluteLayout;

public final class PriceEditDialog extends JDialog {

	/**
	 * Reset to false by each edit call and set true only by OK, so a caller reading it after edit
	 * returns learns whether the window was closed without confirming.
	 */
	public boolean saved = false;
	/**
	 * The same row object the caller passed to edit; OK changes its price in place, so the
	 * caller's list already holds the new value.
	 */
	public PriceList.PriceRow editedRow;

	//вспомогательные методы...........................................................................................

	public final void edit (PriceList.PriceRow priceEdit) {
		// The html wrapper lets a long name wrap inside the label's 460 by 40 pixel area instead
		// of running off on one line.
		descriptionLabel.setText("<html>" + priceEdit.getColumnValue(0) + "</html>");
		editedRow = priceEdit;  saved = false;
		// A null price empties the field, so no earlier text is taken for this row's price.
		priceField.setText(priceEdit.price == null ? "" : Float.toString(priceEdit.price));
		setVisible(true);
	}

	// VARIABLES -------------------------------------------------------------------------------------

	private JPanel contentPanel;
	private JLabel descriptionLabel;
	private JLabel priceLabel;
	private JSeparator topSeparator;
	private JSeparator bottomSeparator;

	private JButton okButton;
	private NumericTextField priceField;
	private JLabel typeLabel;

	public PriceEditDialog(Dialog parentDialog) {
		// Modal, so setVisible in edit blocks until the OK handler or the window close disposes
		// the dialog.
		super(parentDialog, true);
		contentPanel     = new JPanel         ();
		descriptionLabel = new JLabel         ();
		priceLabel       = new JLabel         ();
		topSeparator     = new JSeparator     ();
		bottomSeparator  = new JSeparator     ();
		okButton         = new JButton        ();
		typeLabel        = new JLabel         ();
		priceField       = new NumericTextField((byte) 0);

		setDefaultCloseOperation   (DISPOSE_ON_CLOSE);
		contentPanel.setLayout     (new AbsoluteLayout());

		// LABELS ---------------------------------------------------------------------------------------
		descriptionLabel.setFont   (new Font("Tahoma", 0, 14)); // NOI18N
		descriptionLabel.setText   ("<html>Ультразвуковое исследование органов брюшной полости и других каких то органов</html>");
		descriptionLabel.setVerticalAlignment(SwingConstants.TOP);
		contentPanel    .add(descriptionLabel, new AbsoluteConstraints(10, 30, 460, 40));

		priceLabel.setFont(new Font("Tahoma", 0, 12)); // NOI18N
		priceLabel.setText("Цена");
		contentPanel.add(priceLabel, new AbsoluteConstraints(10, 90, 70, 20));

		// SEPARATORS -----------------------------------------------------------------------------------

		contentPanel.add(bottomSeparator, new AbsoluteConstraints(10, 120, 460, 10));
		contentPanel.add(topSeparator,    new AbsoluteConstraints(10,  80, 460, 10));

		// BUTTONS --------------------------------------------------------------------------------------
		okButton.setText("ОК");
		okButton.addActionListener(new ActionListener() {	public void actionPerformed(ActionEvent evt) {
			// A blank or all-space field stores null; otherwise a comma is turned into a dot
			// before parsing, so "12,5" becomes 12.5f. A text Float.parseFloat rejects throws
			// here, before saved is set and before dispose.
			editedRow.setPrice(   priceField.getText().trim().isEmpty()   ?   null   :   Float.parseFloat(priceField.getText().replace(",", ".")));
			saved = true;
			dispose();
		}});
		contentPanel.add(okButton, new AbsoluteConstraints(300, 130, 170, -1));

		// TEXT FIELDS ----------------------------------------------------------------------------------

		typeLabel.setFont(new Font("Tahoma", 1, 14)); // NOI18N
		typeLabel.setText("Вид обследования:");
		contentPanel.add(typeLabel, new AbsoluteConstraints(10, 0, 150, 30));
		// Replaced by edit before the dialog is shown.
		priceField.setText("sMoneyTextField1");
		contentPanel.add(priceField, new AbsoluteConstraints(60, 90, 410, -1));

		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(contentPanel, GroupLayout.PREFERRED_SIZE,482, GroupLayout.PREFERRED_SIZE));
		layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(contentPanel, GroupLayout.PREFERRED_SIZE,163, GroupLayout.PREFERRED_SIZE));

		pack();
		this.setLocationRelativeTo(parentDialog);
	}
}
