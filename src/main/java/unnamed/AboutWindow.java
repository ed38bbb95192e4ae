/*
 * Builds a modeless, ownerless dialog showing the program's icon, name, version and localized
 * description, laid out once in the constructor; the Close button and the window's close box only
 * hide it, so the same instance can be shown again.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * The About window: the program's icon, name, version and a short description, with a Close button.
 */
public class AboutWindow extends JDialog implements ActionListener {

	/**
	 * Loaded when the class is initialised; a missing bundle, or a missing key used below, throws
	 * MissingResourceException instead of giving a blank label.
	 */
	private static final ResourceBundle bundle = ResourceBundle.getBundle("strings");

	public AboutWindow() {
		super((java.awt.Frame) null, bundle.getString("aboutTitle"), false);
		setDefaultCloseOperation(HIDE_ON_CLOSE);
		// Same icon file as the main window, relative to the working directory.
		JLabel icon = new JLabel(new ImageIcon(Toolkit.getDefaultToolkit().getImage("./resources/icon.png")));
		JLabel name = new JLabel("Lorvalin", SwingConstants.CENTER);
		name.setFont(name.getFont().deriveFont(18f));
		JLabel version = new JLabel(MessageFormat.format(bundle.getString("aboutVersion"), bundle.getString("appVersion")),
				SwingConstants.CENTER);
		// The fixed-width HTML div makes a long description wrap at about 260 pixels instead of
		// widening the dialog.
		JLabel text = new JLabel("<html><div style='width:260px;text-align:center'>" + bundle.getString("aboutText")
				+ "</div></html>", SwingConstants.CENTER);

		JPanel texts = new JPanel(new BorderLayout(0, 6));
		texts.add(name, BorderLayout.NORTH);
		texts.add(version, BorderLayout.CENTER);
		texts.add(text, BorderLayout.SOUTH);

		JButton close = new JButton(bundle.getString("close"));
		close.addActionListener(this);
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.CENTER));
		buttons.add(close);

		JPanel content = new JPanel(new BorderLayout(12, 12));
		content.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
		content.add(icon, BorderLayout.WEST);
		content.add(texts, BorderLayout.CENTER);
		content.add(buttons, BorderLayout.SOUTH);
		setContentPane(content);
		// Makes Enter press Close.
		getRootPane().setDefaultButton(close);
		// pack must come first, because setLocationRelativeTo(null) centres the dialog on the
		// screen using its current size.
		pack();
		setLocationRelativeTo(null);
	}

	/** The Close button hides the window, which is kept for the next opening. */
	public void actionPerformed(ActionEvent e) {
		setVisible(false);
	}

}
