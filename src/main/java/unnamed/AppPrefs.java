/*
 * Shows a modal Swing dialog for the program's search-method, decoding, geotagging, timestamping,
 * XMP and tool-path options, and stores them with java.util.prefs. The constructor builds the
 * widgets, then loadPreferences(true) reads the stored values into plain int, boolean and String
 * fields and pushes those fields into the widgets. While the dialog is open, itemStateChanged
 * copies check-box toggles into the matching fields, and actionPerformed handles the radio buttons
 * and buttons. OK checks the dcraw and ExifTool paths through ToolPaths and writes the fields back
 * only if both pass; Cancel reloads from the store, which drops unsaved edits.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FileDialog;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.ItemSelectable;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * Registered as the ActionListener for the radio buttons, buttons and text fields, and as the
 * ItemListener for the check boxes, so a single instance routes every widget event into its own
 * fields.
 */
public class AppPrefs extends JDialog implements ActionListener, ItemListener {

    /**
     * Loaded once when the class initializes; if the "strings" bundle or one of the keys read in
     * the static block is missing, class initialization fails and the dialog can never be built.
     */
    private static ResourceBundle messages = ResourceBundle.getBundle("strings", Locale.getDefault());
    private JButton okButton;
    private JButton cancelButton;
    private JButton defaultsButton;
    private JCheckBox putAltitudesCheckBox;
    private JCheckBox directTaggingCheckBox;
    private JCheckBox generateGpxCheckBox;
    private JCheckBox tagEvenIfGpsCheckBox;
    private JCheckBox fastModeCheckBox;
    private JCheckBox useDcrawCheckBox;
    private JCheckBox secureModeCheckBox;
    private JCheckBox useDcrawPreviewCheckBox;
    private JPanel dcrawPathPanel;
    private JCheckBox useExifToolDateCheckBox;
    private JCheckBox useExifToolGpsCheckBox;
    private JCheckBox preserveAttributesCheckBox;
    private JCheckBox changeCreationDateCheckBox;
    private JCheckBox correctLocalTimeCheckBox;
    private JTextField dcrawPathField;
    private JTextField exifToolPathField;
    private JCheckBox tryReadXmpCheckBox;
    private JCheckBox writeGpsXmpCheckBox;
    private JCheckBox writeDateXmpCheckBox;
    private JCheckBox ignoreWarningsCheckBox;
    private JCheckBox useOriginalDateCheckBox;
    private JTextField fileFilterField;
    private ButtonGroup searchModeGroup;
    private JRadioButton searchMethod1Button;
    private JRadioButton searchMethod2Button;
    private JRadioButton searchMethod3Button;
    /**
     * Holds 1, 2 or 3 for the three search radio buttons. The initial 0 is replaced in the
     * constructor, where loadPreferences(true) reads the stored value with 1 as its default.
     */
    private int searchMode = 0;
    /**
     * These fields are the dialog's working copy of the options. Widgets change them at once, but
     * they reach the Preferences store only when OK passes validation.
     */
    private boolean putAltitudes = false;
    private boolean directTagging = false;
    private boolean generateGpx = false;
    private boolean tagEvenIfGps = false;
    private boolean fastMode = false;
    private boolean useDcraw = false;
    private boolean useDcrawPreview = false;
    private boolean useExifToolDate = false;
    private boolean useExifToolGps = false;
    private boolean preserveAttributes = false;
    private boolean changeCreationDate = false;
    private boolean correctLocalTime = false;
    private String dcrawPath = null;
    private String exifToolPath = null;
    private boolean tryReadXmp = true;
    private boolean writeGpsXmp = false;
    private boolean writeDateXmp = false;
    private boolean ignoreWarnings = false;
    /**
     * Stored the opposite way from its check box: useOriginalDateCheckBox is ticked when this is
     * false, in both loadPreferences and itemStateChanged.
     */
    private boolean useOriginalDateTime = true;
    private String fileFilter = null;
    /**
     * Public static defaults filled by the static block for the running OS; loadPreferences, the
     * defaults button and the per-field "default" buttons all read them.
     */
    public static String defaultDcrawPath = null;
    public static String defaultExifToolPath = null;
    public static String defaultFileFilter = null;
    /**
     * Label texts read once from the bundle in the static block, so a locale change after class
     * loading does not reach them.
     */
    private static final String dcrawPathLabelText,  exifToolPathLabelText,  fileFilterLabelText;
    private AppWindow owner = null;

    static {
        exifToolPathLabelText = messages.getString("ExifToolPathLbl");
        dcrawPathLabelText = messages.getString("dcrawPathLbl");
        fileFilterLabelText = messages.getString("fileFilterStringLbl");
        defaultFileFilter = "*";
        // Picks bundled relative tool locations by OS type, resolved against the process working
        // directory. Both Mac types share the same pair of paths.
        if (DebugLog.osType == OsType.MACOS || DebugLog.osType == OsType.MACOSG5) {
            defaultDcrawPath = "../dcraw/dcraw";
            defaultExifToolPath = "../exiftool/exiftool";
        } else if (DebugLog.osType == OsType.WINDOWS) {
            defaultDcrawPath = ".\\resources\\dcraw\\dcraw-9.19-ms-32-bit.exe";
            defaultExifToolPath = ".\\resources\\exiftool\\exiftool.exe";
        } else {
            // Any other OS gets empty default paths, so ToolPaths starts with nothing to find
            // until the user types a path.
            defaultDcrawPath = "";
            defaultExifToolPath = "";
        }
    }

    /**
     * Builds the widgets in a fixed order: controls first, then the titled panels, then the
     * nesting panels, then the button row. It loads the stored values only at the end, once every
     * widget that loadPreferences touches exists.
     */
    public AppPrefs(final AppWindow owner) {
        // set the icon displayed in the upper left hand corner of the window
        final JPanel mainPanel, buttonPanel, searchingPanel, decodingPanel, geotaggingPanel, timeStampingPanel, advancedPanel, xmpPanel, northCenterPanel, centerSouthPanel, exifToolPathPanel, fileFilterPanel;
        // The icon is set only when QrCodeUtils.isJavaVersionAtLeast("1.6") returns true. The
        // image path is relative to the working directory.
        if (QrCodeUtils.isJavaVersionAtLeast("1.6")) {
            setIconImage(Toolkit.getDefaultToolkit().getImage("./resources/icon.png"));
        }
        // Must be set before loadPreferences runs: selecting directTaggingCheckBox there fires
        // itemStateChanged, which calls owner.setDirectTaggingMode.
        this.owner = owner;
        // Being modal, a setVisible(true) on this dialog blocks its caller until OK (after
        // validation) or Cancel hides it.
        setModal(true);
// 'searching' panel
        searchModeGroup = new ButtonGroup();
        searchMethod1Button = new JRadioButton(messages.getString("qrcodesSearchRadioButtonMethod1"));
        searchMethod2Button = new JRadioButton(messages.getString("qrcodesSearchRadioButtonMethod2"));
        searchMethod3Button = new JRadioButton(messages.getString("qrcodesSearchRadioButtonMethod3"));
        searchMethod1Button.setToolTipText(messages.getString("qrcodesSearchRadioButtonMethod1TT"));
        searchMethod2Button.setToolTipText(messages.getString("qrcodesSearchRadioButtonMethod2TT"));
        searchMethod3Button.setToolTipText(messages.getString("qrcodesSearchRadioButtonMethod3TT"));
        // The radio buttons use action events, not item events. A user click sets searchMode in
        // actionPerformed, while setSelected calls from loadPreferences change the display without
        // touching searchMode.
        searchMethod1Button.addActionListener(this);
        searchMethod2Button.addActionListener(this);
        searchMethod3Button.addActionListener(this);
        // The ButtonGroup keeps at most one search method selected at a time.
        searchModeGroup.add(searchMethod1Button);
        searchModeGroup.add(searchMethod2Button);
        searchModeGroup.add(searchMethod3Button);
// 'Geotagging' panel
        putAltitudesCheckBox = new JCheckBox(messages.getString("putAltitudesIfAvailableCheckBox"));
        putAltitudesCheckBox.setToolTipText(messages.getString("putAltitudesIfAvailableCheckBoxTT"));
        // Each check box sends its ItemEvents to itemStateChanged, which finds the box by identity
        // with getItemSelectable and updates the field behind it.
        putAltitudesCheckBox.addItemListener(this);
        directTaggingCheckBox = new JCheckBox(messages.getString("directTaggingCheckBox"));
        directTaggingCheckBox.setToolTipText(messages.getString("directTaggingCheckBoxTT"));
        directTaggingCheckBox.addItemListener(this);
        generateGpxCheckBox = new JCheckBox(messages.getString("generateGPXInDirectTaggingCheckBox"));
        generateGpxCheckBox.setToolTipText(messages.getString("generateGPXInDirectTaggingCheckBoxTT"));
        generateGpxCheckBox.addItemListener(this);
        tagEvenIfGpsCheckBox = new JCheckBox(messages.getString("tagEvenIfThereIsAlreadyGPSInfoCheckBox"));
        tagEvenIfGpsCheckBox.setToolTipText(messages.getString("tagEvenIfThereIsAlreadyGPSInfoCheckBoxTT"));
        tagEvenIfGpsCheckBox.addItemListener(this);
// 'Dcraw' section
        fastModeCheckBox = new JCheckBox(messages.getString("fastModeCheckBox"));
        fastModeCheckBox.setToolTipText(messages.getString("fastModeCheckBoxTT"));
        fastModeCheckBox.addItemListener(this);
        useDcrawCheckBox = new JCheckBox(messages.getString("useDcrawCheckBox"));
        useDcrawCheckBox.setToolTipText(messages.getString("useDcrawCheckBoxTT"));
        useDcrawCheckBox.addItemListener(this);
        secureModeCheckBox = new JCheckBox(messages.getString("secureModeCheckBox"));
        secureModeCheckBox.setToolTipText(messages.getString("secureModeCheckBoxTT"));
        secureModeCheckBox.addItemListener(this);
        useDcrawPreviewCheckBox = new JCheckBox(messages.getString("useDcrawForPreviewImageExtractCheckBox"));
        useDcrawPreviewCheckBox.setToolTipText(messages.getString("useDcrawForPreviewImageExtractCheckBoxTT"));
        useDcrawPreviewCheckBox.addItemListener(this);
// 'Exiftool' section
        useExifToolDateCheckBox = new JCheckBox(messages.getString("useExifToolForDateReadingCheckBox"));
        useExifToolDateCheckBox.setToolTipText(messages.getString("useExifToolForDateReadingCheckBoxTT"));
        useExifToolDateCheckBox.addItemListener(this);
        useExifToolGpsCheckBox = new JCheckBox(messages.getString("useExifToolForGPSWritingCheckBox"));
        useExifToolGpsCheckBox.setToolTipText(messages.getString("useExifToolForGPSWritingCheckBoxTT"));
        useExifToolGpsCheckBox.addItemListener(this);
// 'Timestamping' panel
        preserveAttributesCheckBox = new JCheckBox(messages.getString("preserveFileAttributesCheckBox"));
        preserveAttributesCheckBox.setToolTipText(messages.getString("preserveFileAttributesCheckBoxTT"));
        preserveAttributesCheckBox.addItemListener(this);
        changeCreationDateCheckBox = new JCheckBox(messages.getString("changeFileCreationDateCheckBox"));
        changeCreationDateCheckBox.setToolTipText(messages.getString("changeFileCreationDateCheckBoxTT"));
        changeCreationDateCheckBox.addItemListener(this);
        correctLocalTimeCheckBox = new JCheckBox(messages.getString("correctDateToLocalTimeCheckBox"));
        correctLocalTimeCheckBox.setToolTipText(messages.getString("correctDateToLocalTimeCheckBoxTT"));
        correctLocalTimeCheckBox.addItemListener(this);
// 'XMP support' panel
        tryReadXmpCheckBox = new JCheckBox(messages.getString("tryToReadInfoInXMPCheckBox"));
        tryReadXmpCheckBox.setToolTipText(messages.getString("tryToReadInfoInXMPCheckBoxTT"));
        tryReadXmpCheckBox.addItemListener(this);
        writeGpsXmpCheckBox = new JCheckBox(messages.getString("writeGPSInfoInXMPCheckBox"));
        writeGpsXmpCheckBox.setToolTipText(messages.getString("writeGPSInfoInXMPCheckBoxTT"));
        writeGpsXmpCheckBox.addItemListener(this);
        writeDateXmpCheckBox = new JCheckBox(messages.getString("writeDateInfoInXMPCheckBox"));
        writeDateXmpCheckBox.setToolTipText(messages.getString("writeDateInfoInXMPCheckBoxTT"));
        writeDateXmpCheckBox.addItemListener(this);
// 'Advanced' panel
        ignoreWarningsCheckBox = new JCheckBox(messages.getString("ignoreAllWarningsCheckBox"));
        ignoreWarningsCheckBox.setToolTipText(messages.getString("ignoreAllWarningsCheckBoxTT"));
        ignoreWarningsCheckBox.addItemListener(this);
        useOriginalDateCheckBox = new JCheckBox(messages.getString("useOriginalDateTimePriorCheckBox"));
        useOriginalDateCheckBox.setToolTipText(messages.getString("useOriginalDateTimePriorCheckBoxTT"));
        useOriginalDateCheckBox.addItemListener(this);
        fileFilterField = new JTextField();
        // Pressing Enter in this field fires actionPerformed. Its source is no button, so it
        // reaches the action-command tests, where a JTextField reports its own text as the
        // command.
        fileFilterField.addActionListener(this);
        fileFilterField.setToolTipText(messages.getString("filesToTakeIntoAccountSampleTT"));
        final JLabel fileFilterLabel = new JLabel(fileFilterLabelText);
        fileFilterLabel.setLabelFor(fileFilterField);
        fileFilterLabel.setToolTipText(messages.getString("filesToTakeIntoAccountSampleTT"));
// 'Location of tools' panel
        dcrawPathField = new JTextField();
        dcrawPathField.addActionListener(this);
        final JLabel dcrawPathLabel = new JLabel(dcrawPathLabelText);
        dcrawPathLabel.setLabelFor(dcrawPathField);
        final JButton dcrawPathDefaultButton = new JButton(messages.getString("default"));
        // The per-tool buttons have no fields, so actionPerformed recognizes them by these
        // action-command strings rather than by source; the strings must match the tests there
        // exactly.
        dcrawPathDefaultButton.setActionCommand("dcrawPathDefault");
        dcrawPathDefaultButton.addActionListener(this);
        final JButton dcrawPathCheckButton = new JButton(messages.getString("check"));
        dcrawPathCheckButton.setActionCommand("dcrawPathCheck");
        dcrawPathCheckButton.addActionListener(this);
        exifToolPathField = new JTextField();
        exifToolPathField.addActionListener(this);
        final JLabel exifToolPathLabel = new JLabel(exifToolPathLabelText);
        exifToolPathLabel.setLabelFor(exifToolPathField);
        final JButton exifToolPathDefaultButton = new JButton(messages.getString("default"));
        exifToolPathDefaultButton.setActionCommand("exiftoolPathDefault");
        exifToolPathDefaultButton.addActionListener(this);
        final JButton exifToolPathCheckButton = new JButton(messages.getString("check"));
        exifToolPathCheckButton.setActionCommand("exiftoolPathCheck");
        exifToolPathCheckButton.addActionListener(this);
// panels
// 'searching' panel
        searchingPanel = new JPanel(new GridLayout(3, 1, 0, 0));
        searchingPanel.add(searchMethod1Button);
        searchingPanel.add(searchMethod2Button);
        searchingPanel.add(searchMethod3Button);
        searchingPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(messages.getString("searching")), BorderFactory.createEmptyBorder(0, 0, 0, 0)));
// 'decoding' panel
        dcrawPathPanel = new JPanel(new GridBagLayout());
        dcrawPathPanel.add(dcrawPathLabel);
        final GridBagConstraints c2 = new GridBagConstraints();
        c2.anchor = GridBagConstraints.WEST;
        c2.gridx = 1;
        c2.weightx = 1.0;
        c2.fill = GridBagConstraints.BOTH;
        dcrawPathPanel.add(dcrawPathField, c2);
        // Added with default constraints, whose gridx is RELATIVE, so each button goes just right
        // of the last component added, after the field in column 1.
        dcrawPathPanel.add(dcrawPathDefaultButton);
        dcrawPathPanel.add(dcrawPathCheckButton);
// let's create decoding panel
        decodingPanel = new JPanel(new GridLayout(3, 1, 0, 0));
        decodingPanel.add(fastModeCheckBox);
        decodingPanel.add(useDcrawPreviewCheckBox);
        decodingPanel.add(dcrawPathPanel);
        useDcrawPreview = false;
        decodingPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(messages.getString("decoding")), BorderFactory.createEmptyBorder(0, 0, 0, 0)));
// 'Geotagging' panel
        exifToolPathPanel = new JPanel(new GridBagLayout());
        exifToolPathPanel.add(exifToolPathLabel);
        final GridBagConstraints c3 = new GridBagConstraints();
        c3.anchor = GridBagConstraints.WEST;
        c3.gridx = 1;
        c3.weightx = 1.0;
        c3.fill = GridBagConstraints.BOTH;
        exifToolPathPanel.add(exifToolPathField, c3);
        exifToolPathPanel.add(exifToolPathDefaultButton);
        exifToolPathPanel.add(exifToolPathCheckButton);
        // Five equal rows: four geotagging check boxes and the ExifTool path row built just above
        // with the same GridBag pattern as the dcraw row.
        geotaggingPanel = new JPanel(new GridLayout(5, 1, 0, 0));
        geotaggingPanel.add(putAltitudesCheckBox);
        geotaggingPanel.add(directTaggingCheckBox);
        geotaggingPanel.add(generateGpxCheckBox);
        geotaggingPanel.add(tagEvenIfGpsCheckBox);
        geotaggingPanel.add(exifToolPathPanel);
        geotaggingPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(messages.getString("geotagging")), BorderFactory.createEmptyBorder(0, 0, 0, 0)));
// 'Time stamping' panel
        timeStampingPanel = new JPanel(new GridLayout(2, 1, 0, 0));
        timeStampingPanel.add(correctLocalTimeCheckBox);
        timeStampingPanel.add(changeCreationDateCheckBox);
        timeStampingPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(messages.getString("timestamping")), BorderFactory.createEmptyBorder(0, 0, 0, 0)));
// 'XMP support' panel
        xmpPanel = new JPanel(new GridLayout(3, 1, 0, 0));
        xmpPanel.add(tryReadXmpCheckBox);
        xmpPanel.add(writeGpsXmpCheckBox);
        xmpPanel.add(writeDateXmpCheckBox);
        xmpPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(messages.getString("xmpSupport")), BorderFactory.createEmptyBorder(0, 0, 0, 0)));
// 'advanced' panel
        final JButton fileFilterDefaultButton = new JButton(messages.getString("default"));
        fileFilterDefaultButton.setActionCommand("fileFilterDefault");
        fileFilterDefaultButton.addActionListener(this);
        fileFilterPanel = new JPanel(new GridBagLayout());
        fileFilterPanel.add(fileFilterLabel);
        final GridBagConstraints c10 = new GridBagConstraints();
        c10.anchor = GridBagConstraints.WEST;
        c10.gridx = 1;
        c10.weightx = 1.0;
        c10.fill = GridBagConstraints.BOTH;
        fileFilterPanel.add(fileFilterField, c10);
        fileFilterPanel.add(fileFilterDefaultButton);
        advancedPanel = new JPanel(new GridLayout(3, 1, 0, 0));
        advancedPanel.add(ignoreWarningsCheckBox);
        advancedPanel.add(useOriginalDateCheckBox);
        advancedPanel.add(fileFilterPanel);
        advancedPanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(messages.getString("advanced")), BorderFactory.createEmptyBorder(0, 0, 0, 0)));
// let's layout the previous panels into the main panel
        northCenterPanel = new JPanel(new BorderLayout(0, 0));
        northCenterPanel.add(decodingPanel, BorderLayout.NORTH);
        northCenterPanel.add(geotaggingPanel, BorderLayout.CENTER);
        northCenterPanel.add(timeStampingPanel, BorderLayout.SOUTH);
        centerSouthPanel = new JPanel(new BorderLayout(0, 0));
        centerSouthPanel.add(northCenterPanel, BorderLayout.NORTH);
        centerSouthPanel.add(xmpPanel, BorderLayout.SOUTH);
        mainPanel = new JPanel(new BorderLayout(0, 0));
        mainPanel.add(searchingPanel, BorderLayout.NORTH);
        mainPanel.add(centerSouthPanel, BorderLayout.CENTER);
        mainPanel.add(advancedPanel, BorderLayout.SOUTH);
        // create buttons panel and buttons
        defaultsButton = new JButton("back to defaults");
        defaultsButton.addActionListener(this);
        cancelButton = new JButton(messages.getString("cancel"));
        cancelButton.addActionListener(this);
        okButton = new JButton(messages.getString("ok"));
        okButton.addActionListener(this);
        buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 10, 10));
        buttonPanel.add(defaultsButton);
        buttonPanel.add(cancelButton);
        buttonPanel.add(okButton);
// let's add the previous panels into the contentPane
        this.getContentPane().setLayout(new BorderLayout(10, 10));
        this.getContentPane().add(mainPanel, BorderLayout.NORTH);
        this.getContentPane().add(buttonPanel, BorderLayout.SOUTH);
        // Reads the stored values and selects the widgets before pack, so the layout is computed
        // with the real path and filter texts in place.
        loadPreferences(true);
        pack();
        okButton.requestFocusInWindow();
        setLocation(200, 100);
        // setSize after pack overrides the packed size with a fixed size per OS: 700x650 on
        // Windows, 650x735 elsewhere.
        if (DebugLog.osType == OsType.WINDOWS) {
            setSize(700, 650);
        } else {
            setSize(650, 735);
        }
        setTitle(messages.getString("pref"));
    }

    /**
     * With load true, reads every option from the package's user Preferences node into the fields,
     * using built-in defaults for missing keys. With either argument it then copies the fields
     * into the widgets. Passing false lets the defaults button show values already placed in the
     * fields without reading the store.
     */
    public final void loadPreferences(final boolean load) {
        if (load) {
            final Preferences prefs = Preferences.userNodeForPackage(AppPrefs.class);
            // Missing key gives 1, the first search method. Any stored int is accepted here, and
            // the branch below only decides which button appears selected.
            searchMode = prefs.getInt("PREF_SEARCH_MODE", 1);
            putAltitudes = prefs.getBoolean("PREF_DO_PUT_ALTITUDES_IF_AVAILABLE", true);
            directTagging = prefs.getBoolean("PREF_DIRECT_TAGGING", false);
            generateGpx = prefs.getBoolean("PREF_GENERATE_GPX_IN_DIRECT_TAGGING", false);
            tagEvenIfGps = prefs.getBoolean("PREF_TAG_EVEN_IF_THERE_IS_ALREADY_GPS_INFO", false);
            fastMode = prefs.getBoolean("PREF_FAST_MODE", false);
            // These three flags are set to true on each load, whatever is stored, so the OK
            // validation and the changeCreationDate enabling below start from true.
            useDcraw = true;
            useExifToolDate = true;
            useExifToolGps = true;
            useDcrawPreview = prefs.getBoolean("PREF_USE_DCRAW_FOR_PREVIEW_IMAGE_EXTRACT", true);
            preserveAttributes = prefs.getBoolean("PREF_PRESERVE_FILE_ATTRIBUTES", false);
            changeCreationDate = prefs.getBoolean("PREF_CHANGE_FILE_CREATION_DATE", true);
            correctLocalTime = prefs.getBoolean("PREF_CORRECT_DATE_TO_LOCAL_TIME", true);
            // Missing path keys fall back to the OS-specific defaults from the static block. A
            // path stored earlier wins even if it is empty.
            dcrawPath = prefs.get("PREF_DCRAW_PATH", defaultDcrawPath);
            exifToolPath = prefs.get("PREF_EXIFTOOL_PATH", defaultExifToolPath);
            tryReadXmp = prefs.getBoolean("PREF_TRY_TO_READ_INFO_IN_XMP", true);
            writeGpsXmp = prefs.getBoolean("PREF_WRITE_GPS_INFO_IN_XMP", false);
            writeDateXmp = prefs.getBoolean("PREF_WRITE_DATE_INFO_IN_XMP", false);
            ignoreWarnings = prefs.getBoolean("PREF_IGNORE_ALL_WARNINGS", false);
            useOriginalDateTime = prefs.getBoolean("PREF_USE_ORIGINAL_DATE_TIME_PRIOR", true);
            fileFilter = prefs.get("PREF_FILE_FILTER", defaultFileFilter);
        }
        // Maps the numeric mode to the radio buttons. Example: a stored 0 or 7 selects method 1,
        // yet searchMode keeps that value until the user clicks a method, and OK then writes it
        // back unchanged.
        if (searchMode == 2) {
            searchMethod1Button.setSelected(false);
            searchMethod2Button.setSelected(true);
            searchMethod3Button.setSelected(false);
        } else if (searchMode == 3) {
            searchMethod1Button.setSelected(false);
            searchMethod2Button.setSelected(false);
            searchMethod3Button.setSelected(true);
        } else {// when searchMode == 1 or a wrong state
            searchMethod1Button.setSelected(true);
            searchMethod2Button.setSelected(false);
            searchMethod3Button.setSelected(false);
        }
        // Each setSelected that changes a box's state fires itemStateChanged, which writes the
        // same value back into its field, so the fields and widgets agree after this block.
        putAltitudesCheckBox.setSelected(putAltitudes);
        directTaggingCheckBox.setSelected(directTagging);
        // The GPX option can be changed only while direct tagging is on. Its selected state is
        // still restored when it is disabled.
        generateGpxCheckBox.setEnabled(directTagging);
        generateGpxCheckBox.setSelected(generateGpx);
        tagEvenIfGpsCheckBox.setSelected(tagEvenIfGps);
        fastModeCheckBox.setSelected(fastMode);
        useDcrawPreviewCheckBox.setSelected(useDcrawPreview);
        preserveAttributesCheckBox.setSelected(preserveAttributes);
        changeCreationDateCheckBox.setSelected(changeCreationDate);
        correctLocalTimeCheckBox.setSelected(correctLocalTime);
        // The dcraw path row is usable only while dcraw preview extraction is on. itemStateChanged
        // keeps the same rule when that box is toggled.
        setPanelEnabled(dcrawPathPanel, useDcrawPreview);
        dcrawPathField.setText(dcrawPath);
        exifToolPathField.setText(exifToolPath);
        tryReadXmpCheckBox.setSelected(tryReadXmp);
        writeGpsXmpCheckBox.setSelected(writeGpsXmp);
        writeDateXmpCheckBox.setSelected(writeDateXmp);
        ignoreWarningsCheckBox.setSelected(ignoreWarnings);
        // Inverted on purpose: for example, useOriginalDateTime true leaves the box unticked.
        useOriginalDateCheckBox.setSelected(!useOriginalDateTime);
        fileFilterField.setText(fileFilter);
        // With useExifToolGps forced true on load, the creation-date box starts enabled. It is
        // disabled only when useExifToolGpsCheckBox is deselected.
        changeCreationDateCheckBox.setEnabled(useExifToolGps);
    }

    //-----------------------------------------------------------------------
    @Override
    public void itemStateChanged(final ItemEvent ie) {
        // Finds the check box by reference identity and sets its field from the event: DESELECTED
        // gives false and anything else gives true, except useOriginalDateCheckBox, which is
        // inverted. A few boxes also enable or disable other widgets or inform the owner window.
        final ItemSelectable is = ie.getItemSelectable();
        if (is == putAltitudesCheckBox) {
            if (ie.getStateChange() == ItemEvent.DESELECTED) {
                putAltitudes = false;
            } else {
                putAltitudes = true;
            }
        } else if (is == directTaggingCheckBox) {
            if (ie.getStateChange() == ItemEvent.DESELECTED) {
                directTagging = false;
                // Direct tagging is passed to the owner window at once, while the dialog is still
                // open, not only on OK. That is why Cancel must reload, so the reload's item event
                // returns the owner to the stored mode.
                owner.setDirectTaggingMode(false);
                generateGpxCheckBox.setEnabled(false);
            } else {
                directTagging = true;
                owner.setDirectTaggingMode(true);
                generateGpxCheckBox.setEnabled(true);
            }
        } else if (is == generateGpxCheckBox) {
            if (ie.getStateChange() == ItemEvent.DESELECTED) {
                generateGpx = false;
            } else {
                generateGpx = true;
            }
        } else if (is == tagEvenIfGpsCheckBox) {
            if (ie.getStateChange() == ItemEvent.DESELECTED) {
                tagEvenIfGps = false;
            } else {
                tagEvenIfGps = true;
            }
        } else if (is == fastModeCheckBox) {
            if (ie.getStateChange() == ItemEvent.DESELECTED) {
                fastMode = false;
            } else {
                fastMode = true;
            }
        } else if (is == useDcrawPreviewCheckBox) {
            // The panel and the flag change together, so the dcraw path row is enabled exactly
            // while dcraw preview extraction is selected.
            if (ie.getStateChange() == ItemEvent.DESELECTED) {
                setPanelEnabled(dcrawPathPanel, false);
                useDcrawPreview = false;
            } else {
                setPanelEnabled(dcrawPathPanel, true);
                useDcrawPreview = true;
            }
        } else if (is == useDcrawCheckBox) {
            if (ie.getStateChange() == ItemEvent.DESELECTED) {
                useDcraw = false;
            } else {
                useDcraw = true;
            }
        } else if (is == secureModeCheckBox) {
            // Both branches are empty, so toggling this box changes no field.
            if (ie.getStateChange() == ItemEvent.DESELECTED) {
            } else {
            }
        } else if (is == useExifToolDateCheckBox) {
            if (ie.getStateChange() == ItemEvent.DESELECTED) {
                useExifToolDate = false;
            } else {
                useExifToolDate = true;
            }
        } else if (is == useExifToolGpsCheckBox) {
            if (ie.getStateChange() == ItemEvent.DESELECTED) {
                useExifToolGps = false;
                // Turning off ExifTool GPS writing also greys out the creation-date option. Its
                // selected state and changeCreationDate are left as they are.
                changeCreationDateCheckBox.setEnabled(false);
            } else {
                useExifToolGps = true;
                changeCreationDateCheckBox.setEnabled(true);
            }
        } else if (is == preserveAttributesCheckBox) {
            if (ie.getStateChange() == ItemEvent.DESELECTED) {
                preserveAttributes = false;
            } else {
                preserveAttributes = true;
            }
        } else if (is == changeCreationDateCheckBox) {
            if (ie.getStateChange() == ItemEvent.DESELECTED) {
                changeCreationDate = false;
            } else {
                changeCreationDate = true;
            }
        } else if (is == correctLocalTimeCheckBox) {
            if (ie.getStateChange() == ItemEvent.DESELECTED) {
                correctLocalTime = false;
            } else {
                correctLocalTime = true;
            }
        } else if (is == tryReadXmpCheckBox) {
            if (ie.getStateChange() == ItemEvent.DESELECTED) {
                tryReadXmp = false;
            } else {
                tryReadXmp = true;
            }
        } else if (is == writeGpsXmpCheckBox) {
            if (ie.getStateChange() == ItemEvent.DESELECTED) {
                writeGpsXmp = false;
            } else {
                writeGpsXmp = true;
            }
        } else if (is == writeDateXmpCheckBox) {
            if (ie.getStateChange() == ItemEvent.DESELECTED) {
                writeDateXmp = false;
            } else {
                writeDateXmp = true;
            }
        } else if (is == ignoreWarningsCheckBox) {
            if (ie.getStateChange() == ItemEvent.DESELECTED) {
                ignoreWarnings = false;
            } else {
                ignoreWarnings = true;
            }
        } else if (is == useOriginalDateCheckBox) {
            // Inverted mapping: a ticked box means useOriginalDateTime is false.
            if (ie.getStateChange() == ItemEvent.DESELECTED) {
                useOriginalDateTime = true;
            } else {
                useOriginalDateTime = false;
            }
        } else {
            // Reached only if this listener gets an event from a component not tested above.
            // Registering it on another ItemSelectable without adding a branch throws here.
            throw new RuntimeException();
        }
    }

    //-----------------------------------------------------------------------
    @Override
    public void actionPerformed(final ActionEvent ae) {
        // Tests the source against the radio and dialog buttons first, then falls back to action
        // commands for the per-field default and check buttons. The order matters, since the text
        // fields and unnamed buttons have no field to compare by reference.
        final Object src = ae.getSource();
        // Reached only by user clicks, since setSelected does not fire action events. This is the
        // only place searchMode changes apart from loading and resetting to defaults.
        if (src == searchMethod1Button) {
            searchMode = 1;
        } else if (src == searchMethod2Button) {
            searchMode = 2;
        } else if (src == searchMethod3Button) {
            searchMode = 3;
        } else if (src == okButton) {
            // Path and filter texts are read into the fields only on OK. Text typed and then
            // cancelled never reaches these fields, because Cancel reloads them from the store.
            dcrawPath = dcrawPathField.getText();
            exifToolPath = exifToolPathField.getText();
            fileFilter = fileFilterField.getText();
            // ToolPaths is built from the just-read texts, and its four results decide which error
            // is shown, if any.
            final ToolPaths tp = new ToolPaths(dcrawPath, exifToolPath);
            final boolean dcrawFound = tp.hasDcraw();
            final boolean dcrawExecutable = tp.isDcrawExecutable();
            final boolean exifToolFound = tp.hasExifTool();
            final boolean exifToolExecutable = tp.isExifToolExecutable();
            // dcraw is checked first and only when both useDcraw and useDcrawPreview are true. A
            // dcraw error shows alone and leaves the dialog open without the ExifTool check or any
            // save.
            if (useDcraw && useDcrawPreview && (!dcrawFound || !dcrawExecutable)) {
                String st = "";
                if (!dcrawFound) {
                    st = String.format(messages.getString("toolNotFound"), tp.getDcrawPath());
                } else  {
                    st = String.format(messages.getString("toolCannotBeExecuted"), tp.getDcrawPath());
                }
                st += String.format(messages.getString("provideValidToolPath"), "dcraw", "dcraw");
                JOptionPane.showMessageDialog(null, st, String.format(messages.getString("prbWithTool"), "dcraw"), JOptionPane.ERROR_MESSAGE);// Tool not found - Problem with Dcraw
            } else if ((useExifToolDate || useExifToolGps || !useDcrawPreview) && (!exifToolFound || !exifToolExecutable)) {
                String st = "";
                // ExifTool is tested only after the dcraw test passes or is skipped, and only when
                // one of the three flags is true. A missing file gets the not-found message, and
                // an existing but non-executable one gets the cannot-execute message.
                if (!exifToolFound) {
                    st = String.format(messages.getString("toolNotFound"), tp.getExifToolPath());
                } else  {
                    st = String.format(messages.getString("toolCannotBeExecuted"), tp.getExifToolPath());
                }
                st += String.format(messages.getString("provideValidToolPath"), "Exiftool", "Exiftool");
                JOptionPane.showMessageDialog(null, st, String.format(messages.getString("prbWithTool"), "Exiftool"), JOptionPane.ERROR_MESSAGE);// Tool not found - Problem with ExifTool
            } else {
// write preferences to disk
                final Preferences prefs = Preferences.userNodeForPackage(AppPrefs.class);
                prefs.putInt("PREF_SEARCH_MODE", searchMode);
                prefs.putBoolean("PREF_DO_PUT_ALTITUDES_IF_AVAILABLE", putAltitudes);
                prefs.putBoolean("PREF_DIRECT_TAGGING", directTagging);
                prefs.putBoolean("PREF_GENERATE_GPX_IN_DIRECT_TAGGING", generateGpx);
                prefs.putBoolean("PREF_TAG_EVEN_IF_THERE_IS_ALREADY_GPS_INFO", tagEvenIfGps);
                prefs.putBoolean("PREF_FAST_MODE", fastMode);
                prefs.putBoolean("PREF_USE_EXIFTOOL_FOR_TIME", useDcrawPreview);
                prefs.putBoolean("PREF_USE_DCRAW_FOR_PREVIEW_IMAGE_EXTRACT", useDcrawPreview);
                prefs.putBoolean("PREF_PRESERVE_FILE_ATTRIBUTES", preserveAttributes);
                prefs.putBoolean("PREF_CHANGE_FILE_CREATION_DATE", changeCreationDate);
                prefs.putBoolean("PREF_CORRECT_DATE_TO_LOCAL_TIME", correctLocalTime);
                prefs.put("PREF_DCRAW_PATH", dcrawPath);
                prefs.put("PREF_EXIFTOOL_PATH", exifToolPath);
                prefs.putBoolean("PREF_TRY_TO_READ_INFO_IN_XMP", tryReadXmp);
                prefs.putBoolean("PREF_WRITE_GPS_INFO_IN_XMP", writeGpsXmp);
                prefs.putBoolean("PREF_WRITE_DATE_INFO_IN_XMP", writeDateXmp);
                prefs.putBoolean("PREF_IGNORE_ALL_WARNINGS", ignoreWarnings);
                prefs.putBoolean("PREF_USE_ORIGINAL_DATE_TIME_PRIOR", useOriginalDateTime);
                prefs.put("PREF_FILE_FILTER", fileFilter);
                // flush pushes the node to the backing store. On failure the values stay in the
                // in-memory node and the dialog still closes.
                try {
                    prefs.flush();
                } catch (BackingStoreException ex) {
                    // preferences could not be written, go on anyway
                }
                // Lets the owner window act on the saved direct-tagging value before the dialog
                // hides.
                owner.applyDirectTaggingPreference();
                setVisible(false);
            }
        } else if (src == cancelButton) {
            // Reloading undoes changes made while the dialog was open, including a direct-tagging
            // toggle already sent to the owner, because the setSelected calls fire the item events
            // again.
            loadPreferences(true);
            setVisible(false);
            owner.applyDirectTaggingPreference();
        } else if (src == defaultsButton) {
            // These values match the defaults loadPreferences uses for missing keys, except the
            // paths and filter, which come from the static defaults rather than any stored value.
            searchMode = 1;
            putAltitudes = true;
            directTagging = false;
            generateGpx = false;
            tagEvenIfGps = false;
            fastMode = false;
            useDcraw = true;
            useDcrawPreview = true;
            useExifToolDate = true;
            useExifToolGps = true;
            preserveAttributes = false;
            changeCreationDate = true;
            correctLocalTime = true;
            dcrawPath = defaultDcrawPath;
            exifToolPath = defaultExifToolPath;
            tryReadXmp = true;
            writeGpsXmp = false;
            writeDateXmp = false;
            ignoreWarnings = false;
            useOriginalDateTime = true;
            fileFilter = defaultFileFilter;
            // false skips the store and only pushes the reset fields into the widgets.
            loadPreferences(false);
        } else if (ae.getActionCommand().equals("dcrawPathDefault")) {
            // Only the text field changes. The dcrawPath field changes on OK, when the text is
            // read back.
            dcrawPathField.setText(defaultDcrawPath);
        } else if (ae.getActionCommand().equals("exiftoolPathDefault")) {
            exifToolPathField.setText(defaultExifToolPath);
        } else if (ae.getActionCommand().equals("dcrawPathCheck") || ae.getActionCommand().equals("exiftoolPathCheck")) {
            // Both check buttons share this branch, and the action command selects the tool. tp is
            // built from the current field texts, so paths can be tested before OK saves them.
            boolean checkOk = true;
            final ToolPaths tp = new ToolPaths(dcrawPathField.getText(), exifToolPathField.getText());
            if (ae.getActionCommand().equals("dcrawPathCheck")) {
                final boolean dcrawFound = tp.hasDcraw();
                final boolean dcrawExecutable = tp.isDcrawExecutable();
                if (!dcrawFound || !dcrawExecutable) {
                    checkOk = false;
                    String st = "";
                    if (!dcrawFound) {
                        st = String.format(messages.getString("toolNotFound"), tp.getDcrawPath());
                    } else  {
                        st = String.format(messages.getString("toolCannotBeExecuted"), tp.getDcrawPath());
                    }
                    st += String.format(messages.getString("provideValidToolPath"), "dcraw", "dcraw");
                    JOptionPane.showMessageDialog(null, st, String.format(messages.getString("prbWithTool"), "dcraw"), JOptionPane.ERROR_MESSAGE);// Tool not found - Problem with Dcraw
                }
            } else {
                final boolean exifToolFound = tp.hasExifTool();
                final boolean exifToolExecutable = tp.isExifToolExecutable();
                if (!exifToolFound || !exifToolExecutable) {
                    checkOk = false;
                    String st = "";
                    if (!exifToolFound) {
                        st = String.format(messages.getString("toolNotFound"), tp.getExifToolPath());
                    } else  {
                        st = String.format(messages.getString("toolCannotBeExecuted"), tp.getExifToolPath());
                    }
                    st += String.format(messages.getString("provideValidToolPath"), "Exiftool", "Exiftool");
                    JOptionPane.showMessageDialog(null, st, String.format(messages.getString("prbWithTool"), "Exiftool"), JOptionPane.ERROR_MESSAGE);// Tool not found - Problem with ExifTool
                }
            }
            // The file test runs only when the chosen tool's path passed the existence and
            // executable checks. Otherwise the error already shown ends the action.
            if (checkOk) {
                // This system property makes the Mac AWT file dialog pick files rather than
                // folders. It is set globally and left at false afterward.
                System.setProperty("apple.awt.fileDialogForDirectories", "false");// only choose files to check
                String key;
                if (ae.getActionCommand().equals("dcrawPathCheck")) {
                    key = "selectFileToCheckDcraw";
                } else {
                    key = "selectFileToCheckExifTool";
                }
                final FileDialog fileDialog = new FileDialog(this, messages.getString(key));
                // FileDialog is modal, so execution waits here until the user picks a file or
                // cancels.
                fileDialog.setVisible(true);// returns once the dialog is closed
                // getFile is null when the dialog is cancelled, so nothing is tested. Otherwise
                // directory and file name are joined into a full path.
                if (fileDialog.getFile() != null) {
                    final String fullFileName = (fileDialog.getDirectory() + fileDialog.getFile());
                    if (fullFileName != null) {
                        // saveToolPaths is called on tp before the sample file is tested, with the
                        // paths from the text fields, not the saved fields.
                        tp.saveToolPaths();
                        if (ae.getActionCommand().equals("dcrawPathCheck")) {
                            PreviewLoader previewLoader = null;
                            BufferedImage image1 = null;
                            // A null loader means no loader was found for the file, shown as the
                            // dcraw extension message. A DcrawPreviewLoader gets the dcraw
                            // messages, and any other loader gets the gps4cam ones.
                            previewLoader = QrCodeUtils.createPreviewLoader(new File(fullFileName));
                            if (previewLoader == null) {
                                JOptionPane.showMessageDialog(null, messages.getString("dcrawDoesNotKnowExt"), messages.getString("fileReadPrb"), JOptionPane.ERROR_MESSAGE);
                            } else if (previewLoader instanceof DcrawPreviewLoader) {// file read through dcraw
                                // Any exception from load is swallowed and leaves image1 null,
                                // which is reported the same way as a null image.
                                try {
                                    image1 = previewLoader.load();
                                } catch (final IOException ex) {// the file could not be read
                                } catch (final Exception ex) {// an exception occurred when reading the image
                                }
                                if (image1 == null) {
                                    JOptionPane.showMessageDialog(null, messages.getString("dcrawCannotRead"), messages.getString("fileReadPrb"), JOptionPane.ERROR_MESSAGE);
                                } else {
                                    JOptionPane.showMessageDialog(null, messages.getString("dcrawCanRead"), messages.getString("fileReadOk"), JOptionPane.INFORMATION_MESSAGE);
                                }
                            } else {
                                // Same test for a non-dcraw loader, using the gps4cam messages.
                                try {
                                    image1 = previewLoader.load();
                                } catch (final IOException ex) {// the file could not be read
                                } catch (final Exception ex) {// an exception occurred when reading the image
                                }
                                if (image1 == null) {
                                    JOptionPane.showMessageDialog(null, messages.getString("gps4camCannotRead"), messages.getString("fileReadPrb"), JOptionPane.ERROR_MESSAGE);
                                } else {
                                    JOptionPane.showMessageDialog(null, messages.getString("gps4camCanRead"), messages.getString("fileReadOk"), JOptionPane.INFORMATION_MESSAGE);
                                }
                            }
                        } else {
                            new TripTagger();
                            boolean canTreate = false;
                            try {
                                // Any of the three ExifTool exception types leaves canTreate
                                // false, so a failure to run ExifTool reads as the file being
                                // unsupported.
                                canTreate = TripTagger.canTreate(new File(fullFileName));
                            } catch (ExifToolCheckException | ExifToolRunException | ExifToolOutputException ex) {
                            }
                            if (canTreate) {
                                JOptionPane.showMessageDialog(null, messages.getString("exiftoolCanTreate"), messages.getString("fileTreatmentOk"), JOptionPane.INFORMATION_MESSAGE);
                            } else {
                                JOptionPane.showMessageDialog(null, messages.getString("exiftoolCannotTreate"), messages.getString("fileTreatmentPrb"), JOptionPane.ERROR_MESSAGE);
                            }
                        }
                    }
                }
            }
        } else if (ae.getActionCommand().equals("fileFilterDefault")) {
            // Only the field text changes. The fileFilter field takes it on OK.
            fileFilterField.setText(defaultFileFilter);
        }
    }

    //--------------------------------------------------------------------
    private static void setPanelEnabled(final JPanel panel, final boolean isEnabled) {
        // getComponents returns only the panel's direct children, so components nested inside a
        // child panel keep their enabled state. The dcraw path row has only direct children, so
        // all four are switched.
        final Component[] components = panel.getComponents();
        for (int i = 0; i < components.length; i++) {
            components[i].setEnabled(isEnabled);
        }
    }

}
