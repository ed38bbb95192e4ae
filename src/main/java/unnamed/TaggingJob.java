package unnamed;

import java.awt.BorderLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * The window of one tagging run over the main window: the phase, a progress bar and a Stop button
 * while the TripRunner works, then its summary and the problems met, with a Close button. It keeps
 * the options of the run.
 */
public final class TaggingJob extends JDialog {

	final File sourceDir;
	final File destinationDir;
	/** the QR photos chosen in search mode 3, else null */
	final File[] inputFiles;
	final boolean fastMode;
	private final boolean useExifToolDate;
	private final boolean preserveAttributes;
	private final boolean changeCreationDate;
	/** 1 QR codes at the end, 2 standard search, 3 chosen QR photos */
	final int searchMode;
	final boolean generateGpx;
	final boolean doAltitude;
	final boolean tagEvenIfGps;
	private final boolean correctLocalTime;
	final boolean ignoreAllWarnings;
	final boolean tryReadXmp;
	final boolean writeGpsXmp;
	final boolean writeDateXmp;
	final String fileFilter;

	final TripRunner runner;
	/** the thread the runner works in */
	final Thread worker;

	final JLabel phaseLabel = new JLabel(" ");
	/**
	 * The bar runs from 0 to 1000, so progress shows in tenths of a percent.
	 */
	private final JProgressBar progressBar = new JProgressBar(0, 1000);
	final JTextArea reportArea = new JTextArea(14, 60);
	final JButton stopButton = new JButton(TripRunner.messages.getString("stop"));
	private final JButton closeButton = new JButton(TripRunner.messages.getString("close"));
	/**
	 * This flag is read and written only on the event thread, in windowClosing and showReport.
	 */
	private boolean finished = false;

	/**
	 * The options in the order the Go button gives them. useDcraw, secureMode and useExifToolGps
	 * are not read by the run: the dcraw preview reads its own preference, and GPS is always
	 * written with ExifTool.
	 */
	public TaggingJob(Lorvalin owner, File sourceDir, File destinationDir, File[] inputFiles, boolean fastMode,
			boolean useDcraw, boolean secureMode, boolean useExifToolDate, boolean useExifToolGps,
			boolean preserveAttributes, boolean changeCreationDate, int searchMode, boolean generateGpx,
			boolean doAltitude, boolean tagEvenIfGps, boolean correctLocalTime, boolean ignoreAllWarnings,
			boolean tryReadXmp, boolean writeGpsXmp, boolean writeDateXmp, String fileFilter) {
		// The window is modal, so setVisible(true) blocks its caller until the window is disposed.
		super(owner, TripRunner.messages.getString("jobTitle"), true);
		this.sourceDir = sourceDir;
		this.destinationDir = destinationDir;
		this.inputFiles = inputFiles;
		this.fastMode = fastMode;
		this.useExifToolDate = useExifToolDate;
		this.preserveAttributes = preserveAttributes;
		this.changeCreationDate = changeCreationDate;
		this.searchMode = searchMode;
		this.generateGpx = generateGpx;
		this.doAltitude = doAltitude;
		this.tagEvenIfGps = tagEvenIfGps;
		this.correctLocalTime = correctLocalTime;
		this.ignoreAllWarnings = ignoreAllWarnings;
		this.tryReadXmp = tryReadXmp;
		this.writeGpsXmp = writeGpsXmp;
		this.writeDateXmp = writeDateXmp;
		this.fileFilter = fileFilter;
		runner = new TripRunner(this);
		// The thread is only made here. setVisible starts it, so that the runner never reports to
		// a window that is not yet laid out.
		worker = new Thread(runner, "TripRunner");

		reportArea.setEditable(false);
		reportArea.setLineWrap(true);
		reportArea.setWrapStyleWord(true);
		// Close stays disabled until showReport, so the window cannot be dismissed while the run
		// works.
		closeButton.setEnabled(false);
		// Stop only sets a flag that the runner checks between steps. The button is disabled at
		// once so the request is not repeated.
		stopButton.addActionListener(e -> {
			stopButton.setEnabled(false);
			runner.stop();
		});
		closeButton.addActionListener(e -> dispose());

		JPanel top = new JPanel(new BorderLayout(0, 6));
		top.add(phaseLabel, BorderLayout.NORTH);
		top.add(progressBar, BorderLayout.CENTER);
		JPanel buttons = new JPanel();
		buttons.add(stopButton);
		buttons.add(closeButton);
		JPanel content = new JPanel(new BorderLayout(0, 8));
		content.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		content.add(top, BorderLayout.NORTH);
		content.add(new JScrollPane(reportArea), BorderLayout.CENTER);
		content.add(buttons, BorderLayout.SOUTH);
		setContentPane(content);

		// Closing the window while the run works asks it to stop; once done, it closes.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				// Window events arrive on the event thread, where showReport sets finished, so no
				// lock is needed.
				if (finished) {
					dispose();
				} else {
					stopButton.setEnabled(false);
					runner.stop();
				}
			}
		});
		pack();
		setLocationRelativeTo(owner);
	}

	/** Starts the run when first shown; the thread starts before a modal show blocks. */
	public void setVisible(boolean visible) {
		// The state check means a second show never restarts the thread; Thread.start on a used
		// thread throws.
		if (visible && worker.getState() == Thread.State.NEW) {
			worker.start();
		}
		super.setVisible(visible);
	}

	boolean isUseExifToolDate() {
		return useExifToolDate;
	}

	boolean isPreserveAttributes() {
		return preserveAttributes;
	}

	boolean isChangeCreationDate() {
		return changeCreationDate;
	}

	boolean isCorrectLocalTime() {
		return correctLocalTime;
	}

	/** progress of the scan and of the decoding, from zero to one */
	void updateProgress(double progress) {
		showProgress(progress);
	}

	/** progress of the tagging, from zero to one */
	void reportProgress(double progress) {
		showProgress(progress);
	}

	private void showProgress(final double progress) {
		// These calls come from the worker thread, so the bar is set on the event thread. For
		// example, 0.4567 shows as 457.
		SwingUtilities.invokeLater(() -> progressBar.setValue((int) Math.round(progress * 1000)));
	}

	/** shows the phase the run is in, and restarts the bar */
	void showPhase(final String text) {
		SwingUtilities.invokeLater(() -> {
			phaseLabel.setText(text);
			progressBar.setValue(0);
		});
	}

	/** shows the last phase text and the report, and lets the window be closed */
	void showReport(final String phase, final String report) {
		SwingUtilities.invokeLater(() -> {
			phaseLabel.setText(phase);
			reportArea.setText(report);
			// Scrolls the report back to its first line.
			reportArea.setCaretPosition(0);
			stopButton.setEnabled(false);
			closeButton.setEnabled(true);
			// Set last, after Close is enabled, so a close request from now on disposes the
			// window.
			finished = true;
		});
	}

}
