/*
 * Builds the main window, which collects an input folder and, unless direct tagging is on, an
 * output folder. When Go is pressed it checks both folders and the dcraw and ExifTool paths, then
 * opens a TaggingJob window. main picks a look and feel and, on macOS, fetches the Application
 * handle before constructing the frame, so the constructor can register MacAppHandler. The
 * constructor sets up preferences, menus and form widgets, then calls
 * applyDirectTaggingPreference, which lays out one or two folder rows through
 * setDirectTaggingMode. Every handler shares state through the user Preferences node of AppPrefs,
 * read and written under keys such as PREF_INPUT_DIR and PREF_DIRECT_TAGGING.
 */
package unnamed;

import com.apple.eawt.Application;

import java.awt.BorderLayout;
import java.awt.FileDialog;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.WindowConstants;

/**
 * This class implements all the essential capability
 * of the lorvalin application.
 *
 * <p> lorvalin - Software for setting GPS info as EXIF tags
 * in digital cameras image files according to GPX data.</p>
 *
 */
public class Lorvalin extends JFrame
implements AppWindow, ActionListener {

    /**
     * Supplies the text for labels, menus and dialogs from the "strings" bundle for the default
     * locale; a missing key makes getString throw, including inside the static initialisers below.
     */
    private static ResourceBundle bundle =
            ResourceBundle.getBundle("strings", Locale.getDefault());

    /**
     * Both windows start as null, and showAboutWindow and showSettingsWindow dereference them
     * without a check, so they must be assigned before either method is called.
     */
    protected AboutWindow aboutWindow = null;
    protected AppPrefs settingsWindow = null;

    /**
     * Assigned only in main when running on macOS, before the frame is built; otherwise it stays
     * null and the constructor skips the listener registration.
     */
    private static Application macApplication = null;

    /**
     * These three actions are created only on non-macOS systems and stay null on macOS.
     */
    private Action aboutAction;
    private Action preferencesAction;
    private Action quitAction;

    /**
     * This menu bar is static and shared by every instance, and each constructor call on a
     * non-macOS system appends three more menus to it.
     */
    private static JMenuBar menuBar = new JMenuBar();

    /**
     * These are only the initial label texts; setDirectTaggingMode replaces them through setText
     * on every layout pass.
     */
    private static final String inputDirLabelText =
            bundle.getString("inputDirString");
    private static final String outputDirLabelText =
            bundle.getString("outputDirString");

    /**
     * The constructor builds these widgets once, and setDirectTaggingMode re-adds the same objects
     * each time it rebuilds the panel.
     */
    private JPanel formPanel = null;
    private JLabel inputLabel = null;
    private JLabel outputLabel = null;
    private JTextField inputField = null;
    private JTextField outputField = null;
    private JButton inputBrowseButton = null;
    private JButton outputBrowseButton = null;
    private JButton goButton = null;


    /**
     * main window constructor.
     */
    public Lorvalin() {
        // The title starts empty and is set from the bundle once the setup calls below have run.
        super("");
        // The relative path is resolved against the process working directory, not the location of
        // the class files.
        this.setIconImage(Toolkit.getDefaultToolkit().
                getImage("./resources/icon.png"));

        // get app global prefs
        java.util.prefs.Preferences prefs =
                java.util.prefs.Preferences.userNodeForPackage(
                AppPrefs.class);
        // An empty result means the key is absent or was stored empty, so the current appVersion
        // is written only on the first launch and later launches keep it.
        String firstInstalledVersion =
                prefs.get("FIRST_INSTALLED_VERSION", "");
        if (firstInstalledVersion.length() <= 0) {
            prefs.put("FIRST_INSTALLED_VERSION",
                    bundle.getString("appVersion"));
            // flush pushes the new value to the backing store immediately; a BackingStoreException
            // is ignored, so the value may not be persisted.
            try {
                prefs.flush();
            } catch (BackingStoreException ex) {
                // ignored
            }
        }

        // Both setup calls run before any widget is created or any OS-specific branch below is
        // taken.
        StartupConfig.init();

        ResourceSetup.setup();
        // Closing this window ends the whole JVM, including any TaggingJob window opened from it.
        this.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
        this.setTitle(bundle.getString("frameConstructor"));

        // initialize menu actions
        if (DebugLog.osType != OsType.MACOS) {
            // Uses the platform's shortcut modifier, for example Ctrl on Windows, combined with A
            // for About, comma for Preferences and Q for Quit.
            int mask = Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();
            aboutAction = new AboutAction(this, bundle.getString("aboutItem"),
                    KeyStroke.getKeyStroke(KeyEvent.VK_A, mask));
            preferencesAction = new OpenWindowAction(this,
                    bundle.getString("preferencesItem"),
                    KeyStroke.getKeyStroke(KeyEvent.VK_COMMA, mask));
            quitAction = new ExitAction(this, bundle.getString("quitItem"),
                    KeyStroke.getKeyStroke(KeyEvent.VK_Q, mask));
            // append menu entries
            JMenu fileMenu = new JMenu(bundle.getString("fileMenu"));
            // Quit goes in the File menu, Preferences in the menu labelled by toolsMenu, and About
            // in Help.
            fileMenu.add(new JMenuItem(quitAction));
            JMenu editMenu = new JMenu(bundle.getString("toolsMenu"));
            editMenu.add(new JMenuItem(preferencesAction));
            JMenu helpMenu = new JMenu(bundle.getString("helpMenu"));
            helpMenu.add(new JMenuItem(aboutAction));
            menuBar.add(fileMenu);
            menuBar.add(editMenu);
            menuBar.add(helpMenu);
            this.setJMenuBar(menuBar);
        }

        // read the stored in and out directories (values are not used here)
        prefs.get("PREF_INPUT_DIR", "");
        prefs.get("PREF_OUTPUT_DIR", "");

        // Register listener for mac application events
        if (macApplication != null) {
            // macApplication is non-null only when main ran on macOS, where the application menu
            // supplies About, Preferences and Quit instead of the menus above.
            macApplication.setEnabledPreferencesMenu(true);
            macApplication.addApplicationListener(
                    new MacAppHandler(this));
        }

        // The fields and buttons all report to actionPerformed. Pressing Enter in a field sends
        // the field's own text as the action command, so it normally matches no branch.
        inputField = new JTextField();
        inputField.addActionListener(this);
        inputLabel = new JLabel(inputDirLabelText);
        inputLabel.setLabelFor(inputField);
        inputBrowseButton = new JButton(bundle.getString("browse"));
        // These command strings are what actionPerformed compares against to choose its branch.
        inputBrowseButton.setActionCommand("inputBrowse");
        inputBrowseButton.addActionListener(this);

        outputField = new JTextField();
        outputField.addActionListener(this);
        outputLabel = new JLabel(outputDirLabelText);
        outputLabel.setLabelFor(outputField);
        outputBrowseButton = new JButton(bundle.getString("browse"));
        outputBrowseButton.setActionCommand("outputBrowse");
        outputBrowseButton.addActionListener(this);

        goButton = new JButton(bundle.getString("Go"));
        goButton.setActionCommand("Go");
        goButton.addActionListener(this);

        // The panel starts empty; applyDirectTaggingPreference fills it and must run last, because
        // it reads every label, field and button created above.
        formPanel = new JPanel();
        applyDirectTaggingPreference();

        // The width is fixed at 500 while the height set by setDirectTaggingMode is kept.
        this.setSize(500, this.getHeight());
        this.setLocation(300, 200);
        this.setVisible(true);
    }

   /**
   * Reads the applicable preference then works with other methods to set the
   * appropriate GUI.
   */
    public final void applyDirectTaggingPreference() {
        // Get app global prefs
        java.util.prefs.Preferences prefs =
                java.util.prefs.Preferences.userNodeForPackage(
                AppPrefs.class);
        // calls setDirectTaggingMode according to the pref value
        setDirectTaggingMode(prefs.getBoolean("PREF_DIRECT_TAGGING", false));
    }

    /**
     * Depending on the pref this method will show and hide the correct
     * (1 or 2 folder) chooser textbox and folder button component into the
     * frame's window.
     * @param bEnabled whether direct tagging is enabled
     */
    public final void setDirectTaggingMode(boolean bEnabled) {
        // Select variable components to show
        JLabel[] components = null;
        // These are parallel arrays: index i holds the label, text field and Browse button of one
        // form row.
        JTextField[] textfields = null;
        JButton[] buttons = null;
        int rowCount = 0;
        // Direct tagging shows only the input row, with a label for tagging in place; otherwise
        // both the input and output rows are shown.
        if (bEnabled) {
            rowCount = 1;
            components = new JLabel[]{inputLabel};
            textfields = new JTextField[]{inputField};
            buttons = new JButton[]{inputBrowseButton};
            inputLabel.setText(bundle.getString("inputDirStringInDirectTagging"));
        } else {
            rowCount = 2;
            components = new JLabel[]{inputLabel, outputLabel};
            textfields = new JTextField[]{inputField, outputField};
            buttons = new JButton[]{inputBrowseButton, outputBrowseButton};
            Preferences.userNodeForPackage(AppPrefs.class);
            inputLabel.setText(bundle.getString("inputDirString"));
            outputLabel.setText(bundle.getString("outputDirString"));
        }
        // Clearing the panel first lets repeated calls rebuild the rows instead of stacking
        // duplicates beneath the old ones.
        formPanel.removeAll();

        // Configure the grid
        GridBagLayout formLayout = new GridBagLayout();
        formPanel.setLayout(formLayout);

        // Each row spans two grid lines. The label takes a whole line (REMAINDER). The next line
        // holds a spacer, then the text field, which has weightx 1 so it absorbs extra width, then
        // the Browse button, which ends that line.
        for (int i = 0; i < components.length; ++i) {
            components[i].setBorder(
                    BorderFactory.createEmptyBorder(8, 8, 8, 8));
            GridBagConstraints c = new GridBagConstraints();
            c.anchor = GridBagConstraints.WEST;
            c.gridwidth = GridBagConstraints.REMAINDER;
            c.fill = GridBagConstraints.BOTH;
            formPanel.add(components[i], c);
            c = new GridBagConstraints();
            c.anchor = GridBagConstraints.WEST;
            c.fill = GridBagConstraints.BOTH;
            // This blank label indents the text field under its caption.
            formPanel.add(new JLabel("     "), c);
            c = new GridBagConstraints();
            c.anchor = GridBagConstraints.WEST;
            c.gridwidth = GridBagConstraints.RELATIVE;
            c.weightx = 1;
            c.fill = GridBagConstraints.BOTH;
            formPanel.add(textfields[i], c);
            c = new GridBagConstraints();
            c.anchor = GridBagConstraints.EAST;
            c.gridwidth = GridBagConstraints.REMAINDER;
            c.fill = GridBagConstraints.BOTH;
            formPanel.add(buttons[i], c);
        }

        // Insert 'Go' button
        GridBagConstraints c = new GridBagConstraints();
        // An empty label with a 5-pixel border adds vertical space, and then Go sits alone on the
        // last line, centred at its natural size because fill is NONE.
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.weightx = 1;
        c.fill = GridBagConstraints.NONE;
        JLabel l = new JLabel("");
        l.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        formPanel.add(l, c);
        c = new GridBagConstraints();
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.weightx = 1;
        c.fill = GridBagConstraints.NONE;
        formPanel.add(goButton, c);

        // Configure Contentpane 
        this.getContentPane().setLayout(new BorderLayout());
        // The same panel is added again on every call; AWT removes a component from its current
        // parent before adding it, so only one copy stays in the content pane.
        this.getContentPane().add(formPanel, BorderLayout.PAGE_START);

        if (DebugLog.osType == OsType.WINDOWS
                || DebugLog.osType == OsType.MACOSG5) {
            // The height drops by 60 for each missing row from a base of 215 on these systems. For
            // example, direct tagging gives 215 - (2 - 1) * 60 = 155.
            this.setSize(this.getWidth(), 215 - (2 - rowCount) * 60);
        } else {
            // The base height is 185 on other systems, giving 185 for two rows and 125 for one.
            this.setSize(this.getWidth(), 185 - (2 - rowCount) * 60);
        }
    }

    /** 
     * Shows the About window.
     */
    public final void showAboutWindow() {
        // Requires aboutWindow to have been assigned; the About window is shown at a fixed size.
        aboutWindow.setResizable(false);
        aboutWindow.setVisible(true);
    }

    /** 
     * Shows the Preferences window.
     */
    public final void showSettingsWindow() {
        settingsWindow.setResizable(true);
        settingsWindow.setVisible(true);
    }

     /**
     * Exit app Java based
     */
    public static void exitApplication() {
        // Status 0 ends the JVM immediately, whatever windows or jobs are still open.
        System.exit(0);
    } 

    /**
     * the application's main method.
     *
     * @param args command line arguments
     */
    public static void main(String[] args) {
        // try to set the appropriate Look And Feel
        try {
            // Only macOS and Windows get a native look and feel; any failure is swallowed and the
            // default look and feel stays.
            if (DebugLog.osType == OsType.MACOS) {
                UIManager.setLookAndFeel(
                        "apple.laf.AquaLookAndFeel");
            } else if (DebugLog.osType == OsType.WINDOWS) {
                UIManager.setLookAndFeel(
                        "com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
            }
        } catch (InstantiationException | ClassNotFoundException
                | UnsupportedLookAndFeelException | IllegalAccessException ex) {
        }

        // This must run before the constructor, which reads macApplication to decide whether to
        // register MacAppHandler.
        if (DebugLog.osType == OsType.MACOS) {
            // initialize mac application hooks
            macApplication = Application.getApplication();
        }

        // The constructor makes the frame visible itself, so no reference to it is kept here.
        new Lorvalin();
    }

    /**
     * Handles the 'Go' and browse button actions.
     * @param e as the event
     */
    public void actionPerformed(ActionEvent e) {

        // 'Go' button processing starts here

        if (e.getActionCommand().equals("Go")) {
            // The folder texts are saved to preferences before any validation, so even a rejected
            // run remembers what was typed.
            String strInputDir = inputField.getText();
            String strOutputDir = outputField.getText();
            // get app global prefs, that we need later
            java.util.prefs.Preferences prefs =
                    java.util.prefs.Preferences.userNodeForPackage(
                    AppPrefs.class);

            // store prefs
            prefs.put("PREF_INPUT_DIR", strInputDir);
            prefs.put("PREF_OUTPUT_DIR", strOutputDir);
            try {
                prefs.flush();
            } catch (BackingStoreException ex) {
                // ignored
            }

            // get prefs
            boolean directTagging =
                    prefs.getBoolean("PREF_DIRECT_TAGGING", false);
            // Each default applies only when its key is absent, for example altitudes and
            // local-time date correction default to on.
            boolean generateGpx = prefs.getBoolean(
                    "PREF_GENERATE_GPX_IN_DIRECT_TAGGING", false);
            boolean doAltitude =
                    prefs.getBoolean("PREF_DO_PUT_ALTITUDES_IF_AVAILABLE", true);
            boolean tagEvenIfGps = prefs.getBoolean(
                 "PREF_TAG_EVEN_IF_THERE_IS_ALREADY_GPS_INFO", false);
            boolean correctDate = prefs.getBoolean(
                 "PREF_CORRECT_DATE_TO_LOCAL_TIME", true);
            boolean ignoreAllWarnings =
                 prefs.getBoolean("PREF_IGNORE_ALL_WARNINGS", false);
            boolean tryToReadInfoInXmp =
                 prefs.getBoolean("PREF_TRY_TO_READ_INFO_IN_XMP", true);
            boolean writeGpsInfoInXmp =
                 prefs.getBoolean("PREF_WRITE_GPS_INFO_IN_XMP", false);
            boolean writeDateInfoInXmp =
                 prefs.getBoolean("PREF_WRITE_DATE_INFO_IN_XMP", false);
            String fileFilter = prefs.get(
                    "PREF_FILE_FILTER", AppPrefs.defaultFileFilter);

            // set source_dir and destination_dir
            File sourceDir = new File(strInputDir);
            File destinationDir = new File(strOutputDir);

            // check input and output paths
            if (!sourceDir.exists()) {
                // new File("") never exists, so an empty field always reaches this branch and gets
                // the "not specified" message rather than "does not exist".
                if (strInputDir.equals("")) {
                    JOptionPane.showMessageDialog(
                            null, bundle.getString("inNotSpecified"),
                            bundle.getString("inNotFound"),
                            JOptionPane.ERROR_MESSAGE);
                } else {
                    // The inNotExist pattern receives the typed path through String.format.
                    JOptionPane.showMessageDialog(
                            null,
                            String.format(bundle.getString("inNotExist"), strInputDir),
                            bundle.getString("inNotFound"),
                            JOptionPane.ERROR_MESSAGE);
                }
                return;
            }
            // The output folder is checked only in two-folder mode, because direct tagging ignores
            // the output field.
            if (!directTagging && !destinationDir.exists()) {
                if (strOutputDir.equals("")) {
                    JOptionPane.showMessageDialog(
                            null, bundle.getString("outNotSpecified"),
                            bundle.getString("outNotFound"),
                            JOptionPane.ERROR_MESSAGE);
                } else {
                    JOptionPane.showMessageDialog(
                            null,
                            String.format(bundle.getString("outNotExist"), strOutputDir),
                            bundle.getString("outNotFound"),
                            JOptionPane.ERROR_MESSAGE);
                }
                return;
            }
            // File.equals compares pathnames rather than resolved locations. When the two match
            // outside direct tagging, the run goes ahead only after an explicit Yes.
            if (!directTagging && sourceDir.equals(destinationDir)) {
                int userChoice = JOptionPane.showConfirmDialog(null,
                    bundle.getString("directTagging"),
                    bundle.getString("directTaggingTitle"),
                    JOptionPane.YES_NO_OPTION);
                // Both "No" and closing the dialog (-1) abort, so
                // tagging in place needs an explicit yes.
                if (userChoice != JOptionPane.YES_OPTION) {
                    return;
                }
            } else if (directTagging) {
                // In direct tagging the destination is forced to the source folder, whatever the
                // output field contains.
                destinationDir = sourceDir;
            }
            // The search mode defaults to 1; only the value 3 triggers the per-file selection
            // dialog below.
            int searchMode = prefs.getInt("PREF_SEARCH_MODE", 1);
            boolean fastMode = prefs.getBoolean("PREF_FAST_MODE", false);
            boolean useDcrawPreview =
                    prefs.getBoolean("PREF_USE_DCRAW_FOR_PREVIEW_IMAGE_EXTRACT",
                    true);
            boolean changeFileCreationDate = prefs.getBoolean(
                    "PREF_CHANGE_FILE_CREATION_DATE",
                    true);
            String dcrawPathForTool =
                    prefs.get("PREF_DCRAW_PATH", AppPrefs.defaultDcrawPath);
            String exifToolPathForTool =
                    prefs.get("PREF_EXIFTOOL_PATH", AppPrefs.defaultExifToolPath);

            // set Tool Paths and validate them
            ToolPaths pathsOfTools =
                    new ToolPaths(dcrawPathForTool, exifToolPathForTool);
            // dcraw must be present and executable only when dcraw preview extraction is enabled,
            // while ExifTool is always required. A dcraw problem is reported first, so each click
            // shows at most one tool error.
            boolean dcrawFound = pathsOfTools.hasDcraw();
            boolean dcrawExecutable = pathsOfTools.isDcrawExecutable();
            boolean exifToolFound = pathsOfTools.hasExifTool();
            boolean exifToolExecutable = pathsOfTools.isExifToolExecutable();
            if (useDcrawPreview &&
                    !(dcrawFound && dcrawExecutable)) {
                String errorString = "";
                if (!dcrawFound) {
                    // Distinguishes a missing file (toolNotFound) from a file that exists but
                    // cannot be run (toolCannotBeExecuted), each formatted with the configured
                    // path.
                    errorString = String.format(
                            bundle.getString("toolNotFound"),
                            pathsOfTools.getDcrawPath());
                } else {
                    // (!dcrawExecutable)
                    errorString = String.format(
                            bundle.getString("toolCannotBeExecuted"),
                            pathsOfTools.getDcrawPath());
                }
                // The message is the specific error followed by provideValidToolPath with "dcraw"
                // filled in twice, and the title is prbWithTool for dcraw.
                JOptionPane.showMessageDialog(
                        null,
                        errorString
                        + String.format(bundle.getString("provideValidToolPath"),
                        "dcraw", "dcraw"), String.format(
                        bundle.getString("prbWithTool"), "dcraw"),
                        JOptionPane.ERROR_MESSAGE);
                return;
            } else if (!exifToolFound || !exifToolExecutable) {
                String errorString = "";
                if (!exifToolFound) {
                    errorString = String.format(
                            bundle.getString("toolNotFound"),
                            pathsOfTools.getExifToolPath());
                } else {
                    // (!exifToolExecutable)
                    errorString = String.format(
                            bundle.getString("toolCannotBeExecuted"),
                            pathsOfTools.getExifToolPath());
                }
                // This dialog follows the same pattern as the dcraw one, with "Exiftool" filled
                // into both templates.
                JOptionPane.showMessageDialog(
                        null,
                        errorString
                        + String.format(bundle.getString("provideValidToolPath"),
                        "Exiftool", "Exiftool"), String.format(
                        bundle.getString("prbWithTool"), "Exiftool"),
                        JOptionPane.ERROR_MESSAGE);
                return;
            } else // everything's ok, we can start!
            {
                // inputFiles stays null unless search mode 3 selects files, so in every other mode
                // TaggingJob receives null.
                File[] inputFiles = null;
                boolean allOk = true;
                if (searchMode == 3) {
                    // let the user select the individual files here
                    boolean fileDialogWorked = false;
                    // first try the multi-selection FileDialog (Java 1.7+)
                    if (QrCodeUtils.isJavaVersionAtLeast("1.7")) {
                        try {
                            // Setting this property to false makes the macOS FileDialog pick files
                            // rather than folders; the Browse handlers set it to true.
                            System.setProperty("apple.awt.fileDialogForDirectories", "false");
                            final FileDialog fd =
                                    new FileDialog(this,
                                    bundle.getString("selectQRCodesTitle"));
                            // setMultipleMode and getFiles are looked up by reflection. If any
                            // reflection step fails, fileDialogWorked stays false and the
                            // JFileChooser fallback below runs.
                            Method method = fd.getClass().getMethod(
                                    "setMultipleMode", boolean.class);
                            method.invoke(fd, true);
                            fd.setDirectory(sourceDir.getAbsolutePath());
                            fd.setVisible(true);
                            method = fd.getClass().getMethod("getFiles");
                            // If nothing is selected, allOk becomes false. fileDialogWorked is
                            // still set to true, so a cancelled dialog does not also open the
                            // JFileChooser.
                            inputFiles = (File[]) method.invoke(fd);
                            if (inputFiles == null || inputFiles.length <= 0) {
                                allOk = false;
                            }
                            fileDialogWorked = true;
                        } catch (SecurityException ex) {
                            // do nothing, if we have this form of exception
                        // we will use the other code
                        } catch (NoSuchMethodException ex) {
                            // as above
                        } catch (IllegalArgumentException ex) {
                            // as above
                        } catch (IllegalAccessException ex) {
                            // as above
                        } catch (InvocationTargetException ex) {
                            // as above
                        }
                    }

                    // if first method didn't work we use this one
                    if (!fileDialogWorked) {
                        // The fallback chooser opens in the source folder with multi-selection
                        // enabled; any result other than approve cancels the run.
                        JFileChooser qrCodesChooser = new JFileChooser(sourceDir);
                        qrCodesChooser.setDialogTitle(
                                bundle.getString("selectQRCodesTitle"));
                        qrCodesChooser.setMultiSelectionEnabled(true);
                        int retVal = qrCodesChooser.showOpenDialog(this);
                        if (retVal == JFileChooser.APPROVE_OPTION) {
                            inputFiles = qrCodesChooser.getSelectedFiles();
                        } else {
                            allOk = false;
                        }
                    }
                }
                if (allOk) {
                    // The tool paths are saved only when a job is actually about to start, after
                    // both tools have passed validation.
                    pathsOfTools.saveToolPaths();
                    // The five literal boolean arguments are fixed here, while all the others come
                    // from the preferences read above.
                    TaggingJob taggingJob = new TaggingJob(
                            this, sourceDir, destinationDir,
                            inputFiles, fastMode,
                            true, true, true, true, false,
                            changeFileCreationDate,
                            searchMode, generateGpx, doAltitude, tagEvenIfGps,
                            correctDate, ignoreAllWarnings,
                            tryToReadInfoInXmp, writeGpsInfoInXmp,
                            writeDateInfoInXmp, fileFilter);
                    taggingJob.setVisible(true);
                }
            }

            // 'Go' button processing ends here

        } else if (e.getActionCommand().equals("inputBrowse")) {
            // browse initial dir
            if (DebugLog.osType == OsType.MACOS
                    || DebugLog.osType == OsType.MACOSG5) {
                // On macOS this property makes FileDialog select folders instead of files.
                System.setProperty("apple.awt.fileDialogForDirectories",
                        "true");
                FileDialog folderDialog =
                        new FileDialog(this, bundle.getString("selectIn"));
                java.util.prefs.Preferences prefs =
                        java.util.prefs.Preferences.userNodeForPackage(
                        AppPrefs.class);
                // The dialog opens at the input folder stored by the last Go click, not at the
                // current text in the field.
                folderDialog.setDirectory(prefs.get("PREF_INPUT_DIR", ""));
                folderDialog.setVisible(true);
                String chosenFolder;
                if (folderDialog.getFile() != null) {
                    // getFile is null on cancel. The folder path is built as directory plus name,
                    // so "/a/" and "b" give "/a/b".
                    chosenFolder = folderDialog.getDirectory() + folderDialog.getFile();
                    if (chosenFolder != null) {
                        inputField.setText(chosenFolder);
                    }
                }
            } else {
                JFileChooser inFChooser =
                        new JFileChooser(bundle.getString("selectIn"));
                // The chooser accepts only directories; the string passed to its constructor is
                // taken by JFileChooser as a starting path.
                inFChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
                String currentPathString = inputField.getText();
                File currentFile = new File(currentPathString);
                // Starting the chooser in the parent folder shows the current folder as a
                // selectable entry. For example, "/a/b" opens in "/a", and empty text has no
                // parent, so the chooser keeps its own default.
                File currentSelectableFile = currentFile.getParentFile();
                // if we have a current folder, pre-select that folder.
                if (currentSelectableFile != null
                        && currentSelectableFile.exists()) {
                    inFChooser.setCurrentDirectory(currentSelectableFile);
                }
                inFChooser.showOpenDialog(this);
                // The dialog's return value is ignored, and the field changes only when
                // getSelectedFile is non-null.
                File inDir = inFChooser.getSelectedFile();

                if (inDir != null) {
                    inputField.setText(inDir.getAbsolutePath());
                }
            }
            // The layout is rebuilt from the stored direct-tagging preference after every browse,
            // which picks up any change made in the Preferences window.
            applyDirectTaggingPreference();
        } else if (e.getActionCommand().equals("outputBrowse")) {
            if (DebugLog.osType == OsType.MACOS
                    || DebugLog.osType == OsType.MACOSG5) {
                System.setProperty("apple.awt.fileDialogForDirectories",
                        "true");
                FileDialog folderDialog =
                    new FileDialog(this, bundle.getString("selectOut"));
                java.util.prefs.Preferences prefs =
                        java.util.prefs.Preferences.userNodeForPackage(
                        AppPrefs.class);
                // The dialog opens at the output folder stored by the last Go click, not at the
                // current text in the output field.
                folderDialog.setDirectory(prefs.get("PREF_OUTPUT_DIR", ""));
                folderDialog.setVisible(true);
                String chosenFolder;
                if (folderDialog.getFile() != null) {
                    // As with the input folder, the path is the chosen directory concatenated with
                    // the selected name.
                    chosenFolder = folderDialog.getDirectory() + folderDialog.getFile();
                    if (chosenFolder != null) {
                        outputField.setText(chosenFolder);
                    }
                }
            } else {
                JFileChooser outFChoose =
                        new JFileChooser(bundle.getString("selectOut"));
                outFChoose.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
                String currentPathString = outputField.getText();
                File currentFile = new File(currentPathString);
                // The chooser starts in the parent of the current output text, falling back to its
                // default when that parent is null or missing.
                File currentSelectableFile = currentFile.getParentFile();
                // if we have a current folder, pre-select that folder.
                if (currentSelectableFile != null
                        && currentSelectableFile.exists()) {
                    outFChoose.setCurrentDirectory(currentSelectableFile);
                }
                outFChoose.showOpenDialog(this);
                File outDir = outFChoose.getSelectedFile();

                if (outDir != null) {
                    outputField.setText(outDir.getAbsolutePath());
                }
            }
            // Rebuilding the layout here means that switching direct tagging on in preferences
            // hides the output row after the next browse.
            applyDirectTaggingPreference();
        }


    }

}
// vim: noexpandtab
