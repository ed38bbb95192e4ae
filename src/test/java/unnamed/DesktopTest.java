/*
 * Drives the running desktop program through its real Swing components, finding each window,
 * button, label and field by the text the "strings" bundle gives. start clears the stored
 * preferences, launches main and keeps the main window in a static field that every test and
 * helper shares. Each test clicks or types on the event thread, then polls from the test thread
 * until the expected window or message shows, with the poll helpers giving up after about ten
 * seconds. Clicks that open a modal dialog go through invokeLater, because invokeAndWait would
 * block until the dialog closed. After each test the preferences are cleared and the main window
 * and kept dialog are made to reflect that again, so tests do not leak settings into one another.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.FileDialog;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.ResourceBundle;
import java.util.function.Predicate;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The desktop program under Xvfb, through its windows and buttons: the main window, Go's checks,
 * the preferences dialog, the tool checks and the About window.
 */
class DesktopTest {

	/**
	 * Texts are looked up in this bundle rather than written out, so the tests find the same
	 * strings the bundle resolves for the default locale.
	 */
	private static final ResourceBundle bundle = ResourceBundle.getBundle("strings");
	/**
	 * The node is cleared at start, after every test and at the end, so each test begins from the
	 * program's defaults.
	 */
	private static final Preferences prefs = Preferences.userNodeForPackage(AppPrefs.class);
	/**
	 * Set once in start and used by every helper that looks inside the main window.
	 */
	private static Lorvalin window;

	/**
	 * Static, so all tests share one folder; that is why the tests use different subfolder names
	 * such as "in" and "run-in".
	 */
	@TempDir
	static File dir;

	@BeforeAll
	static void start() throws Exception {
		prefs.clear();
		// invokeAndWait returns once main returns, but the window may become visible later, so the
		// next line polls for it.
		onEdt(() -> Lorvalin.main(new String[0]));
		window = waitFor(Lorvalin.class);
	}

	@AfterAll
	static void stop() throws Exception {
		onEdt(() -> {
			for (Window w : Window.getWindows()) {
				// Disposes only the program's own windows; other windows are left to the test
				// framework.
				if (w instanceof AppPrefs || w instanceof AboutWindow || w == window)
					w.dispose();
			}
		});
		prefs.clear();
	}

	@AfterEach
	void cleanPrefs() throws Exception {
		prefs.clear();
		// Clearing the node alone does not change what is on screen, so the kept preferences
		// dialog reloads and the main window reapplies the direct tagging setting.
		onEdt(() -> {
			// the kept dialog shows what it last loaded
			if (window.settingsWindow != null)
				window.settingsWindow.loadPreferences(true);
			window.applyDirectTaggingPreference();
		});
	}

	@Test
	void directTaggingShowsOneFolderRowLiveAndAfterOk() throws Exception {
		// The default layout shows two text fields, the input and the output folder.
		assertEquals(2, folderRows());
		AppPrefs dialog = openPreferences();
		click(dialog, bundle.getString("directTaggingCheckBox"));
		// The checkbox changes the main window at once, before OK or Cancel.
		assertEquals(1, folderRows());
		// The first showing label that is attached to a field must carry the direct tagging
		// wording for the input folder.
		assertEquals(bundle.getString("inputDirStringInDirectTagging"), findAll(window, JLabel.class,
				l -> l.isShowing() && l.getLabelFor() != null).get(0).getText());
		click(dialog, bundle.getString("cancel"));
		// Cancel puts back the two-row layout and stores nothing.
		assertEquals(2, folderRows());
		assertFalse(prefs.getBoolean("PREF_DIRECT_TAGGING", false));

		dialog = openPreferences();
		click(dialog, bundle.getString("directTaggingCheckBox"));
		click(dialog, bundle.getString("ok"));
		assertFalse(dialog.isShowing());
		assertTrue(prefs.getBoolean("PREF_DIRECT_TAGGING", false));
		assertEquals(1, folderRows());
	}

	@Test
	void goChecksTheFoldersAndExifToolBeforeStarting() throws Exception {
		File in = new File(dir, "in");
		File out = new File(dir, "out");
		in.mkdir();
		out.mkdir();
		// Fields come in component order: index 0 is the input folder and index 1 the output
		// folder.
		JTextField[] fields = folderFields();

		setText(fields[0], "");
		JOptionPane pane = pressGo();
		assertEquals(bundle.getString("inNotSpecified"), pane.getMessage());
		closeWithButton(pane, "OK");

		String missing = new File(dir, "missing").getPath();
		setText(fields[0], missing);
		pane = pressGo();
		assertEquals(String.format(bundle.getString("inNotExist"), missing), pane.getMessage());
		closeWithButton(pane, "OK");

		setText(fields[0], in.getPath());
		setText(fields[1], out.getPath());
		// Written straight into the node, bypassing the dialog's own check, so the failure comes
		// from Go's check of the tool.
		prefs.put("PREF_EXIFTOOL_PATH", "/nonexistent/exiftool");
		pane = pressGo();
		assertEquals(String.format(bundle.getString("prbWithTool"), "Exiftool"), dialogOf(pane).getTitle());
		// Only the start is compared, because the shown message continues after the formatted
		// text.
		assertTrue(pane.getMessage().toString().startsWith(
				String.format(bundle.getString("toolNotFound"), "/nonexistent/exiftool")));
		closeWithButton(pane, "OK");
		assertTrue(showing(TaggingJob.class).isEmpty());
	}

	@Test
	void goWithGoodFoldersAndToolsOpensTheRun() throws Exception {
		File in = new File(dir, "run-in");
		File out = new File(dir, "run-out");
		in.mkdir();
		out.mkdir();
		JTextField[] fields = folderFields();
		setText(fields[0], in.getPath());
		setText(fields[1], out.getPath());
		// invokeLater frees the test thread to poll for the run window even if the click does not
		// return at once.
		SwingUtilities.invokeLater(() -> findButton(window, bundle.getString("Go")).doClick());
		TaggingJob job = waitFor(TaggingJob.class);
		AbstractButton close = findButton(job, bundle.getString("close"));
		// Waits up to 200 × 50 ms = 10 s for Close to become enabled; if it never does, the click
		// below has no effect and the assertion fails.
		for (int i = 0; i < 200 && !close.isEnabled(); i++)
			Thread.sleep(50);
		onEdt(close::doClick);
		assertFalse(job.isShowing());
	}

	@Test
	void preferencesOkSavesCancelKeepsAndDefaultsRestore() throws Exception {
		AppPrefs dialog = openPreferences();
		click(dialog, bundle.getString("fastModeCheckBox"));
		click(dialog, bundle.getString("ok"));
		assertTrue(prefs.getBoolean("PREF_FAST_MODE", false));

		dialog = openPreferences();
		// This checkbox is checked again after a later reopening, so the test relies on the
		// preferences dialog being the same kept window each time.
		JCheckBox fast = (JCheckBox) findButton(dialog, bundle.getString("fastModeCheckBox"));
		assertTrue(fast.isSelected());
		click(dialog, bundle.getString("fastModeCheckBox"));
		click(dialog, bundle.getString("cancel"));
		assertTrue(prefs.getBoolean("PREF_FAST_MODE", false));

		// OK with an ExifTool path that does not exist shows the tool message and saves nothing
		dialog = openPreferences();
		JTextField exifToolField = (JTextField) labelled(dialog, "ExifToolPathLbl");
		setText(exifToolField, "/nonexistent/exiftool");
		// OK shows a modal message here, so the click must not wait on the event thread.
		SwingUtilities.invokeLater(findButton(dialog, bundle.getString("ok"))::doClick);
		JOptionPane pane = waitForPane();
		assertTrue(pane.getMessage().toString().startsWith(
				String.format(bundle.getString("toolNotFound"), "/nonexistent/exiftool")));
		closeWithButton(pane, "OK");
		assertTrue(dialog.isShowing());
		// The earlier OK stored the default path; the failed OK must leave it untouched.
		assertEquals(AppPrefs.defaultExifToolPath, prefs.get("PREF_EXIFTOOL_PATH", null));
		// Searches only within the ExifTool field's row, since other rows may have a button with
		// the same text.
		click(dialog, bundle.getString("default"), exifToolField.getParent());
		assertEquals(AppPrefs.defaultExifToolPath, exifToolField.getText());

		setText((JTextField) labelled(dialog, "fileFilterStringLbl"), "*.jpg");
		// "back to defaults" is literal text rather than a bundle key.
		click(dialog, "back to defaults");
		assertFalse(fast.isSelected());
		assertEquals(AppPrefs.defaultFileFilter, ((JTextField) labelled(dialog, "fileFilterStringLbl")).getText());
		// Restoring defaults changes only the dialog's fields; nothing is stored until OK.
		assertTrue(prefs.getBoolean("PREF_FAST_MODE", false));
		click(dialog, bundle.getString("ok"));
		assertFalse(prefs.getBoolean("PREF_FAST_MODE", true));
		assertEquals("*", prefs.get("PREF_FILE_FILTER", null));
	}

	@Test
	void checkButtonsReportThatTheToolsCanReadAndTreatASample() throws Exception {
		File sample = new File(dir, "sample.jpg");
		// A 64 × 48 JPEG sample for the tools to read.
		TripPayloads.writeJpeg(sample, new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), new Date());
		AppPrefs dialog = openPreferences();

		// Each row has its own Check button, so it is found through the parent of the labelled
		// path field.
		AbstractButton dcrawCheck = findButton(labelled(dialog, "dcrawPathLbl").getParent(), bundle.getString("check"));
		JOptionPane pane = checkWith(dcrawCheck, sample);
		assertEquals(bundle.getString("gps4camCanRead"), pane.getMessage());
		closeWithButton(pane, "OK");

		AbstractButton exifToolCheck = findButton(labelled(dialog, "ExifToolPathLbl").getParent(), bundle.getString("check"));
		pane = checkWith(exifToolCheck, sample);
		assertEquals(bundle.getString("exiftoolCanTreate"), pane.getMessage());
		assertEquals(bundle.getString("fileTreatmentOk"), dialogOf(pane).getTitle());
		closeWithButton(pane, "OK");
		click(dialog, bundle.getString("cancel"));
	}

	@Test
	void aboutOpensFromTheHelpMenu() throws Exception {
		JMenuItem about = menuItem(bundle.getString("aboutItem"));
		onEdt(about::doClick);
		AboutWindow aboutWindow = waitFor(AboutWindow.class);
		// This entry is formatted with MessageFormat, unlike the String.format entries above.
		String version = java.text.MessageFormat.format(bundle.getString("aboutVersion"), bundle.getString("appVersion"));
		assertFalse(findAll(aboutWindow, JLabel.class, l -> version.equals(l.getText())).isEmpty());
		onEdt(findButton(aboutWindow, bundle.getString("close"))::doClick);
		assertFalse(aboutWindow.isShowing());
	}

	// ---- driving the windows ----

	/** Presses the Check button, picks the sample in the file dialog, and returns the result message. */
	private static JOptionPane checkWith(AbstractButton check, File sample) throws Exception {
		// The file dialog is modal, so the click is queued instead of waited for.
		SwingUtilities.invokeLater(check::doClick);
		FileDialog fd = waitFor(FileDialog.class);
		// A fixed pause after the dialog is seen showing, before its file and directory are set.
		Thread.sleep(300);
		fd.setFile(sample.getName());
		fd.setDirectory(sample.getParent() + File.separator);
		// Hiding the FileDialog ends its modal show, so the program then reads the file and
		// directory set above.
		fd.setVisible(false);
		return waitForPane();
	}

	private static AppPrefs openPreferences() throws Exception {
		JMenuItem item = menuItem(bundle.getString("preferencesItem"));
		SwingUtilities.invokeLater(item::doClick);
		return waitFor(AppPrefs.class);
	}

	private static JOptionPane pressGo() throws Exception {
		SwingUtilities.invokeLater(() -> findButton(window, bundle.getString("Go")).doClick());
		JOptionPane pane = waitForPane();
		assertTrue(showing(TaggingJob.class).isEmpty());
		return pane;
	}

	/** The last menu item of that text: the menu bar is shared, and this window's menus come last. */
	private static JMenuItem menuItem(String text) {
		List<JMenuItem> items = new ArrayList<>();
		for (int i = 0; i < window.getJMenuBar().getMenuCount(); i++) {
			for (Component c : window.getJMenuBar().getMenu(i).getMenuComponents()) {
				if (c instanceof JMenuItem && text.equals(((JMenuItem) c).getText()))
					items.add((JMenuItem) c);
			}
		}
		// Fails with an index exception when no item has that text.
		return items.get(items.size() - 1);
	}

	private static int folderRows() {
		return folderFields().length;
	}

	private static JTextField[] folderFields() {
		// Counts only showing fields, so direct tagging changes the result from two to one.
		return findAll(window, JTextField.class, Component::isShowing).toArray(new JTextField[0]);
	}

	private static Component labelled(Container root, String labelKey) {
		// Takes the first label with the bundle text and returns the component it labels, which
		// may be null if none is attached.
		return findAll(root, JLabel.class, l -> bundle.getString(labelKey).equals(l.getText())).get(0).getLabelFor();
	}

	private static void click(Container root, String text) throws Exception {
		click(root, text, root);
	}

	private static void click(Container root, String text, Container within) throws Exception {
		AbstractButton b = findButton(within, text);
		onEdt(b::doClick);
	}

	private static void setText(JTextField field, String text) throws Exception {
		onEdt(() -> field.setText(text));
	}

	private static void closeWithButton(JOptionPane pane, String text) throws Exception {
		JDialog dialog = dialogOf(pane);
		onEdt(findButton(pane, text)::doClick);
		// Waits up to 100 × 20 ms = 2 s for the dialog to go away.
		for (int i = 0; i < 100 && dialog.isShowing(); i++)
			Thread.sleep(20);
		assertFalse(dialog.isShowing());
	}

	private static JDialog dialogOf(JOptionPane pane) {
		// The cast fails if the pane sits in a window that is not a JDialog.
		return (JDialog) SwingUtilities.getWindowAncestor(pane);
	}

	private static JOptionPane waitForPane() throws Exception {
		// Up to 400 × 25 ms = 10 s; returns the first pane found in any showing dialog, whichever
		// dialog that is.
		for (int i = 0; i < 400; i++) {
			for (JDialog d : showing(JDialog.class)) {
				List<JOptionPane> panes = findAll(d, JOptionPane.class, p -> true);
				if (!panes.isEmpty())
					return panes.get(0);
			}
			Thread.sleep(25);
		}
		throw new AssertionError("no message was shown");
	}

	private static <T extends Window> T waitFor(Class<T> type) throws Exception {
		for (int i = 0; i < 400; i++) {
			List<T> found = showing(type);
			if (!found.isEmpty())
				return found.get(found.size() - 1);
			Thread.sleep(25);
		}
		throw new AssertionError("no " + type.getSimpleName() + " was shown");
	}

	private static <T extends Window> List<T> showing(Class<T> type) {
		List<T> found = new ArrayList<>();
		for (Window w : Window.getWindows()) {
			if (type.isInstance(w) && w.isShowing())
				found.add(type.cast(w));
		}
		return found;
	}

	private static AbstractButton findButton(Container root, String text) {
		List<AbstractButton> found = findAll(root, AbstractButton.class, b -> text.equals(b.getText()));
		// Gives a readable failure naming the text instead of an index exception; otherwise the
		// first match in depth-first order wins.
		assertNotNull(found.isEmpty() ? null : found.get(0), "no button " + text);
		return found.get(0);
	}

	private static <T extends Component> List<T> findAll(Container root, Class<T> type, Predicate<T> p) {
		List<T> found = new ArrayList<>();
		// Depth-first: a matching container is listed before its matching children, and matched
		// containers are still searched.
		for (Component c : root.getComponents()) {
			if (type.isInstance(c) && p.test(type.cast(c)))
				found.add(type.cast(c));
			if (c instanceof Container)
				found.addAll(findAll((Container) c, type, p));
		}
		return found;
	}

	private static void onEdt(Runnable r) throws Exception {
		// Blocks until r has run; an exception in r comes back as an InvocationTargetException,
		// failing the test.
		SwingUtilities.invokeAndWait(r);
	}

}
