/*
 * Shows read-only HTML text in a scrolling pane. The unwrapped body is kept in a field, so text
 * can be replaced or appended and the whole page is rebuilt each time.
 */
package unnamed;

import java.awt.Color;
import java.awt.Font;

import javax.swing.GroupLayout;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;

public final class ResultTextPanel extends JPanel {
	private JScrollPane scrollPane;
	private JTextPane textPane;
	
	/**
	 * The raw body without its HTML wrapper; appendBody adds to it.
	 */
	private String text = "";
	
	public ResultTextPanel() {
		scrollPane = new JScrollPane();
		textPane = new JTextPane();
		textPane.setEditable(false);
		textPane.setBackground(new Color(254, 254, 254));
		textPane.setFont(new Font("Tahoma", 0, 12));
		scrollPane.setViewportView(textPane);

		GroupLayout layout = new GroupLayout(this);
		this.setLayout(layout);
		layout.setHorizontalGroup(
			layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addComponent(scrollPane, GroupLayout.DEFAULT_SIZE, 568, Short.MAX_VALUE)
		);
		layout.setVerticalGroup(
			layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addComponent(scrollPane, GroupLayout.DEFAULT_SIZE, 200, Short.MAX_VALUE)
		);

		// With the HTML content type set, later setText calls parse the markup.
		textPane.setContentType("text/html");
	}
	
	public final void setBody(String txt) {
		text = txt;
		
		textPane.setText("<head><style type='text/css'> body {font: 12pt Tahoma;} </style></head>" + 
				"<body>" + text + "</body></html>");
		
		// The scroll reset is queued with invokeLater so it runs after events already pending from
		// setText, leaving the view at the top.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				scrollPane.getVerticalScrollBar().setValue(0);
			}
		});
	}
	
	public final void appendBody(String txt) {
		// Appending still rewrites the whole page from the stored text, and the view goes back to
		// the top rather than to the new text.
		text += txt;
		
		textPane.setText("<head><style type='text/css'> body {font: 12pt Tahoma;} </style></head>" + 
				"<body>" + text + "</body></html>");
		
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				scrollPane.getVerticalScrollBar().setValue(0);
			}
		});
	}
}
