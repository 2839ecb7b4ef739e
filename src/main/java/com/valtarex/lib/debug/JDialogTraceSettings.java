/*
 * Shows a Swing dialog that edits the trace logging Properties obtained from Trace.getSettings()
 * and restarts tracing with them. The constructor builds the layout through initComponents, then
 * fills each control from the shared static Properties, using a default for any key that is
 * absent. OK runs saveSettingsAndClose through OkButtonListener, which writes every control back
 * as a property, passes that same Properties object to Trace.startLogging and disposes the dialog.
 * Cancel only disposes, so the Properties stay unchanged. Property keys, defaults and resource
 * keys are all taken by position from the private strings table, and reading and writing one
 * setting use different indices.
 */
package com.valtarex.lib.debug;

import com.valtarex.lib.util.ResourceManager;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

public class JDialogTraceSettings extends JDialog{
    public static final String CNAME = decodeString(encodeChars(""));
    /**
     * Supplies every visible text; getString is called with resource keys such as "check.console"
     * taken from the strings table.
     */
    static ResourceManager res = ResourceManager.getManager("com.valtarex.lib.debug.TraceSettings");
    /**
     * Created in initComponents, not here: titledBorder1 frames the destination panel,
     * titledBorder2 the output fields, titledBorder3 the filters and titledBorder4 the debug
     * levels.
     */
    TitledBorder titledBorder3;
    TitledBorder titledBorder2;
    /**
     * Each panel gets its own layout: 1 buttons, 2 filters, 3 destination, 4 output fields, 5
     * panel1, and gridBagLayout6 below for the debug level panel.
     */
    GridBagLayout gridBagLayout5 = new GridBagLayout();
    GridBagLayout gridBagLayout4 = new GridBagLayout();
    GridBagLayout gridBagLayout3 = new GridBagLayout();
    GridBagLayout gridBagLayout2 = new GridBagLayout();
    GridBagLayout gridBagLayout1 = new GridBagLayout();

    JPanel jPanelButtons = new JPanel();
    JPanel jPanelFilters = new JPanel();
    JPanel jPanelOutputFields = new JPanel();
    JPanel jPanelDestination = new JPanel();

    JButton jButtonCancel = new JButton();
    JButton jButtonOK = new JButton();

    JCheckBox jCheckBoxContext = new JCheckBox();
    JCheckBox jCheckBoxTime = new JCheckBox();
    /**
     * Root panel placed in the content pane; it holds the four group panels and the button row.
     */
    JPanel panel1 = new JPanel();
    JCheckBox jCheckBoxDate = new JCheckBox();
    JCheckBox jCheckBoxAppendFile = new JCheckBox();
    JCheckBox jCheckBoxOutputFile = new JCheckBox();
    JCheckBox jCheckBoxOutputConsole = new JCheckBox();
    JTextField jTextFieldMessage = new JTextField();
    JTextField jTextFieldContext = new JTextField();
    JTextField jTextFieldContextWidth = new JTextField();
    JLabel jLabelMessage = new JLabel();
    JLabel jLabelContext = new JLabel();
    JLabel jLabelFilter = new JLabel();
    JLabel jLabelContextWidth = new JLabel();
    /**
     * Items are added in a fixed order (none, inclusive, exclusive), and the constructor picks the
     * selection by that index, so the order must not change.
     */
    JComboBox<String> jComboBoxFilter = new JComboBox<String>();
    JPanel jPanelDebugLevel = new JPanel();
    GridBagLayout gridBagLayout6 = new GridBagLayout();
    TitledBorder titledBorder1;
    TitledBorder titledBorder4;
    JCheckBox jCheckBoxInfo = new JCheckBox();
    JCheckBox jCheckBoxError = new JCheckBox();
    JCheckBox jCheckBoxStack = new JCheckBox();

    /**
     * Read once when the class is initialized and shared by every dialog instance, so values
     * written by one OK are seen by the next dialog opened in the same JVM.
     */
    static Properties m_propertiesTrace = Trace.getSettings();

    /**
     * No owner, empty title and modeless; initComponents replaces the title with the resource
     * text.
     */
    public JDialogTraceSettings(){
        this(null, "", false);
    }

    public JDialogTraceSettings(java.awt.Frame frame, String title, boolean modal){
        super(frame, title, modal);
        try{
            initComponents();

            // Adding these before setSelectedIndex below is required, since selecting an index
            // that has no item would throw.
            jComboBoxFilter.addItem(res.getString(strings[50]));
            jComboBoxFilter.addItem(res.getString(strings[34]));
            jComboBoxFilter.addItem(res.getString(strings[51]));

            // Boolean(String) is true only for "true" in any letter case; any other stored text
            // reads as false. The console box defaults to checked when the key is absent.
            Boolean b = new Boolean(
                m_propertiesTrace.getProperty(
                    strings[35],
                    strings[47]).trim());
            jCheckBoxOutputConsole.setSelected(b.booleanValue());

            // The file output default is false, so the box starts unchecked when the key is
            // missing.
            b = new Boolean(
                m_propertiesTrace.getProperty(
                    strings[48],
                    strings[57]).trim());
            jCheckBoxOutputFile.setSelected(b.booleanValue());

            // Append also defaults to false.
            b = new Boolean(
                m_propertiesTrace.getProperty(
                    strings[36],
                    strings[49]).trim());
            jCheckBoxAppendFile.setSelected(b.booleanValue());

            // Info and error default to true; stack, below, defaults to false.
            b = new Boolean(
                m_propertiesTrace.getProperty(
                    strings[41],
                    strings[38]).trim());
            jCheckBoxInfo.setSelected(b.booleanValue());

            b = new Boolean(
                m_propertiesTrace.getProperty(
                    strings[46],
                    strings[39]).trim());
            jCheckBoxError.setSelected(b.booleanValue());

            b = new Boolean(
                m_propertiesTrace.getProperty(
                    strings[53],
                    strings[45]).trim());
            jCheckBoxStack.setSelected(b.booleanValue());

            // The width defaults to empty and overwrites the "0" set in initComponents, so an
            // absent key shows an empty field.
            String s = m_propertiesTrace.getProperty(strings[59], "").trim();
            // The default format holds the date, time and context tokens, so all three boxes are
            // checked when the key is absent.
            String s1 = m_propertiesTrace.getProperty(
                strings[54],
                strings[58]).trim();
            jTextFieldContextWidth.setText(s);
            // Substring tests make token order irrelevant: a stored value with only the time and
            // context tokens checks those two boxes and leaves date unchecked.
            if(s1.indexOf(strings[37]) != -1)
                jCheckBoxDate.setSelected(true);
            else
                jCheckBoxDate.setSelected(false);
            if(s1.indexOf(strings[55]) != -1)
                jCheckBoxTime.setSelected(true);
            else
                jCheckBoxTime.setSelected(false);
            if(s1.indexOf(strings[42]) != -1)
                jCheckBoxContext.setSelected(true);
            else
                jCheckBoxContext.setSelected(false);

            // The filter defaults to none. Matching ignores case and any unrecognized value falls
            // back to index 0; for example the exclusive value selects index 2.
            s1 = m_propertiesTrace.getProperty(
                strings[56],
                strings[52]).trim();
            int i = 0;
            if(s1.equalsIgnoreCase(strings[43]))
                i = 1;
            else if(s1.equalsIgnoreCase(strings[40]))
                i = 2;
            jComboBoxFilter.setSelectedIndex(i);
            jTextFieldContext.setText(
                m_propertiesTrace.getProperty(strings[60], "").trim());
            jTextFieldMessage.setText(
                m_propertiesTrace.getProperty(strings[44], "").trim());

            // Packs after the texts are filled in, so the non-resizable dialog is sized to its
            // content.
            pack();
        } catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Creates the borders, sets every text from resources, wires the listeners and places each
     * control with GridBagConstraints; it must run before the constructor fills in values.
     */
    void initComponents() throws Exception{
        titledBorder1
            = new TitledBorder(
                BorderFactory.createEtchedBorder(
                    Color.white,
                    new Color(134, 134, 134)),
                res.getString(strings[71]));
        titledBorder2
            = new TitledBorder(
                BorderFactory.createEtchedBorder(
                    Color.white,
                    new Color(134, 134, 134)),
                res.getString(strings[61]));
        titledBorder3
            = new TitledBorder(
                BorderFactory.createEtchedBorder(
                    Color.white,
                    new Color(134, 134, 134)),
                res.getString(strings[69]));
        // Unlike the other three it has no etched border, and its title is assigned later from the
        // resources.
        titledBorder4 = new TitledBorder("");
        jPanelButtons.setLayout(gridBagLayout1);
        jPanelFilters.setLayout(gridBagLayout2);
        jPanelFilters.setBorder(titledBorder3);
        jPanelOutputFields.setBorder(titledBorder2);
        jPanelOutputFields.setLayout(gridBagLayout4);
        jPanelDestination.setBorder(titledBorder1);
        jPanelDestination.setLayout(gridBagLayout3);
        jButtonCancel.setText(res.getString(strings[79]));
        jButtonCancel.addActionListener(new CancelButtonListener(this));
        jButtonOK.setText(res.getString(strings[80]));
        jButtonOK.addActionListener(new OkButtonListener(this));
        jCheckBoxContext.setText(res.getString(strings[72]));
        jCheckBoxTime.setText(res.getString(strings[82]));
        jCheckBoxTime.addActionListener(new TimeCheckBoxListener(this));
        panel1.setLayout(gridBagLayout5);
        jCheckBoxDate.setText(res.getString(strings[75]));
        jCheckBoxAppendFile.setText(res.getString(strings[67]));
        jCheckBoxOutputFile.setText(res.getString(strings[62]));
        jCheckBoxOutputConsole.setText(res.getString(strings[77]));
        jLabelMessage.setText(res.getString(strings[73]));
        jLabelContext.setText(res.getString(strings[65]));
        jLabelFilter.setText(res.getString(strings[74]));
        jLabelContextWidth.setText(res.getString(strings[66]));
        jComboBoxFilter.addActionListener(new FilterComboListener(this));
        jPanelDebugLevel.setLayout(gridBagLayout6);
        // Not resizable, so the size comes only from pack.
        this.setResizable(false);
        this.setTitle(res.getString(strings[64]));
        jTextFieldContextWidth.setPreferredSize(new Dimension(25, 21));
        // Placeholder only; the constructor replaces it with the stored width.
        jTextFieldContextWidth.setText(strings[76]);
        jPanelDebugLevel.setBorder(titledBorder4);
        titledBorder4.setTitle(res.getString(strings[78]));
        jCheckBoxInfo.setText(res.getString(strings[68]));
        jCheckBoxError.setText(res.getString(strings[81]));
        jCheckBoxStack.setText(res.getString(strings[63]));

        // Labels sit in column 0 and fields in column 1 for rows filter, context and message. This
        // cell's weightx of 0.5 is the largest in column 1, so all horizontally filled fields
        // there widen when wider sibling panels stretch this panel.
        jPanelFilters.add(jTextFieldMessage, new GridBagConstraints(
            1,
            2,
            1,
            1,
            0.5D,
            0.0D,
            GridBagConstraints.WEST,
            GridBagConstraints.HORIZONTAL,
            new Insets(12, 12, 7, 11),
            0,
            0));
        jPanelFilters.add(jLabelFilter, new GridBagConstraints(
            0,
            0,
            1,
            1,
            0.0D,
            0.0D,
            GridBagConstraints.WEST,
            GridBagConstraints.NONE,
            new Insets(7, 12, 0, 0),
            0,
            0));
        jPanelFilters.add(jComboBoxFilter, new GridBagConstraints(
            1,
            0,
            1,
            1,
            0.0D,
            0.0D,
            GridBagConstraints.WEST,
            GridBagConstraints.HORIZONTAL,
            new Insets(7, 12, 0, 11),
            0,
            0));
        jPanelFilters.add(jTextFieldContext, new GridBagConstraints(
            1,
            1,
            1,
            1,
            0.0D,
            0.0D,
            GridBagConstraints.WEST,
            GridBagConstraints.HORIZONTAL,
            new Insets(12, 12, 0, 11),
            0,
            0));
        jPanelFilters.add(jLabelContext, new GridBagConstraints(
            0,
            1,
            1,
            1,
            0.0D,
            0.0D,
            GridBagConstraints.WEST,
            GridBagConstraints.NONE,
            new Insets(12, 12, 0, 0),
            0,
            0));
        jPanelFilters.add(jLabelMessage, new GridBagConstraints(
            0,
            2,
            1,
            1,
            0.0D,
            0.0D,
            GridBagConstraints.WEST,
            GridBagConstraints.NONE,
            new Insets(12, 12, 7, 0),
            0,
            0));
        // In panel1, destination and output fields share row 0; the debug levels, filters and
        // buttons each span both columns in rows 1 to 3.
        panel1.add(jPanelDestination, new GridBagConstraints(
            0,
            0,
            1,
            1,
            0.0D,
            0.0D,
            GridBagConstraints.CENTER,
            GridBagConstraints.BOTH,
            new Insets(12, 12, 0, 0),
            0,
            0));
        panel1.add(jPanelOutputFields, new GridBagConstraints(
            1,
            0,
            1,
            1,
            0.5D,
            0.0D,
            GridBagConstraints.CENTER,
            GridBagConstraints.BOTH,
            new Insets(12, 12, 0, 11),
            0,
            0));
        panel1.add(jPanelDebugLevel, new GridBagConstraints(
            0,
            1,
            2,
            1,
            0.0D,
            0.0D,
            GridBagConstraints.NORTHWEST,
            GridBagConstraints.BOTH,
            new Insets(12, 12, 0, 11),
            0,
            0));
        // The three level checkboxes share one row; only the stack cell has weightx, so it absorbs
        // extra width and the boxes stay packed to the left.
        jPanelDebugLevel.add(jCheckBoxInfo, new GridBagConstraints(
            0,
            0,
            1,
            1,
            0.0D,
            0.0D,
            GridBagConstraints.NORTHWEST,
            GridBagConstraints.NONE,
            new Insets(0, 7, 0, 0),
            0,
            0));
        jPanelDebugLevel.add(jCheckBoxError, new GridBagConstraints(
            1,
            0,
            1,
            1,
            0.0D,
            0.0D,
            GridBagConstraints.NORTHWEST,
            GridBagConstraints.NONE,
            new Insets(0, 12, 0, 0),
            0,
            0));
        jPanelDebugLevel.add(jCheckBoxStack, new GridBagConstraints(
            2,
            0,
            1,
            1,
            0.5D,
            0.0D,
            GridBagConstraints.NORTHWEST,
            GridBagConstraints.NONE,
            new Insets(0, 12, 0, 0),
            0,
            0));
        // Date, time and context occupy rows 0 to 2 across both columns; the context width label
        // and field share row 3.
        jPanelOutputFields.add(jCheckBoxDate, new GridBagConstraints(
            0,
            0,
            2,
            1,
            1.0D,
            0.0D,
            GridBagConstraints.WEST,
            GridBagConstraints.NONE,
            new Insets(7, 7, 0, 0),
            0,
            0));
        jPanelOutputFields.add(jCheckBoxTime, new GridBagConstraints(
            0,
            1,
            2,
            1,
            0.0D,
            0.0D,
            GridBagConstraints.WEST,
            GridBagConstraints.NONE,
            new Insets(0, 7, 0, 0),
            0,
            0));
        jPanelOutputFields.add(jTextFieldContextWidth, new GridBagConstraints(
            1,
            3,
            1,
            1,
            0.0D,
            0.0D,
            GridBagConstraints.WEST,
            GridBagConstraints.HORIZONTAL,
            new Insets(0, 12, 11, 11),
            0,
            0));
        // The left inset of 24 against 7 for the checkboxes indents the width label under the
        // context box, and ipadx 10 adds width to the label.
        jPanelOutputFields.add(jLabelContextWidth, new GridBagConstraints(
            0,
            3,
            1,
            1,
            0.0D,
            0.0D,
            GridBagConstraints.WEST,
            GridBagConstraints.NONE,
            new Insets(0, 24, 11, 0),
            10,
            0));
        jPanelOutputFields.add(jCheckBoxContext, new GridBagConstraints(
            0,
            2,
            2,
            1,
            1.0D,
            0.0D,
            GridBagConstraints.WEST,
            GridBagConstraints.NONE,
            new Insets(0, 7, 0, 0),
            0,
            0));
        jPanelDestination.add(jCheckBoxOutputConsole, new GridBagConstraints(
            0,
            0,
            1,
            1,
            0.5D,
            0.0D,
            GridBagConstraints.WEST,
            GridBagConstraints.NONE,
            new Insets(7, 7, 0, 0),
            0,
            0));
        jPanelDestination.add(jCheckBoxOutputFile, new GridBagConstraints(
            0,
            1,
            1,
            1,
            0.0D,
            0.0D,
            GridBagConstraints.WEST,
            GridBagConstraints.NONE,
            new Insets(0, 7, 0, 0),
            0,
            0));
        // The inset of 24 indents append under the file box. Its weighty with the NORTHWEST anchor
        // keeps all three boxes at the top when the row is made taller by the output fields panel.
        jPanelDestination.add(jCheckBoxAppendFile, new GridBagConstraints(
            0,
            2,
            1,
            1,
            0.0D,
            0.5D,
            GridBagConstraints.NORTHWEST,
            GridBagConstraints.NONE,
            new Insets(0, 24, 7, 0),
            0,
            0));
        // OK's weightx with the EAST anchor takes the spare width on its left, pushing both
        // buttons to the right edge.
        jPanelButtons.add(jButtonOK, new GridBagConstraints(
            0,
            0,
            1,
            1,
            0.5D,
            0.0D,
            GridBagConstraints.EAST,
            GridBagConstraints.NONE,
            new Insets(0, 0, 0, 0),
            0,
            0));
        jPanelButtons.add(jButtonCancel, new GridBagConstraints(
            1,
            0,
            1,
            1,
            0.0D,
            0.0D,
            GridBagConstraints.CENTER,
            GridBagConstraints.NONE,
            new Insets(0, 12, 0, 0),
            0,
            0));
        panel1.add(jPanelFilters, new GridBagConstraints(
            0,
            2,
            2,
            1,
            0.0D,
            0.5D,
            GridBagConstraints.CENTER,
            GridBagConstraints.BOTH,
            new Insets(12, 12, 0, 11),
            0,
            0));
        panel1.add(jPanelButtons, new GridBagConstraints(
            0,
            3,
            2,
            1,
            0.0D,
            0.0D,
            GridBagConstraints.CENTER,
            GridBagConstraints.HORIZONTAL,
            new Insets(12, 12, 11, 11),
            0,
            0));
        // "Center" is the BorderLayout constraint for the content pane, so panel1 fills the
        // dialog.
        this.getContentPane().add(panel1, strings[70]);
    }

    /**
     * Cancel path: disposes without writing anything. Edits in the controls are discarded, since
     * the next dialog reads from the Properties again.
     */
    void closeDialog(ActionEvent e){
        this.dispose();
    }

    /**
     * A modal dialog makes setVisible block until it is disposed, after which the JVM exits. The
     * title passed here is replaced by the resource title.
     */
    public static void main(String args[]){
        JDialogTraceSettings dlg =
            new JDialogTraceSettings(null, strings[0], true);
        dlg.setVisible(true);
        System.exit(0);
    }

    void onCancelClicked(ActionEvent e){
    }

    void onOkClicked(ActionEvent e){
    }

    /**
     * OK path: writes each control into the shared Properties, restarts tracing with them and
     * closes.
     */
    void saveSettingsAndClose(ActionEvent e){
        // Booleans are written as the literals "true" or "false", which the constructor's Boolean
        // parsing reads back.
        m_propertiesTrace.setProperty(
            strings[23],
            jCheckBoxOutputConsole.isSelected()
                                   ? strings[24]
                                   : strings[30]);
        m_propertiesTrace.setProperty(
            strings[8],
            jCheckBoxOutputFile.isSelected()
                                ? strings[13]
                                : strings[28]);
        m_propertiesTrace.setProperty(
            strings[33],
            jCheckBoxAppendFile.isSelected()
                                ? strings[7]
                                : strings[21]);
        m_propertiesTrace.setProperty(
            strings[9],
            jCheckBoxInfo.isSelected()
                          ? strings[20]
                          : strings[10]);
        m_propertiesTrace.setProperty(
            strings[6],
            jCheckBoxError.isSelected()
                           ? strings[5]
                           : strings[22]);
        m_propertiesTrace.setProperty(
            strings[3],
            jCheckBoxStack.isSelected()
                           ? strings[29]
                           : strings[16]);
        // Each selected token is appended with a leading space and trim removes the first one;
        // time and context give the time token, a space, then the context token. With nothing
        // checked the format is stored empty, which reopens with all three boxes unchecked.
        String s = "";
        if(jCheckBoxTime.isSelected())
            s = s + strings[2];
        if(jCheckBoxDate.isSelected())
            s = s + strings[12];
        if(jCheckBoxContext.isSelected())
            s = s + strings[18];
        m_propertiesTrace.setProperty(strings[19], s.trim());
        // Stored exactly as typed; no numeric check is made here.
        m_propertiesTrace.setProperty(strings[14], jTextFieldContextWidth.getText());
        // Compares the displayed text with the resource texts, so the combo items and these
        // lookups must resolve to the same strings. Anything unmatched, including the none item,
        // writes the none filter.
        String s1 = (String) jComboBoxFilter.getSelectedItem();
        if(s1.equalsIgnoreCase(res.getString(strings[31])))
            m_propertiesTrace.setProperty(strings[1], strings[15]);
        else if(s1.equalsIgnoreCase(res.getString(strings[32])))
            m_propertiesTrace.setProperty(strings[17],strings[4]);
        else
            m_propertiesTrace.setProperty(strings[11], strings[25]);
        m_propertiesTrace.setProperty(strings[27], jTextFieldContext.getText());
        m_propertiesTrace.setProperty(strings[26], jTextFieldMessage.getText());
        // Passes the whole Properties object, then disposes the dialog.
        Trace.startLogging(m_propertiesTrace);
        dispose();
    }

    /**
     * Index-addressed constants mixing Trace property keys, literal defaults and resource keys.
     * Many values repeat at several indices (the filter key appears at 1, 11, 17 and 56), so
     * changing one entry affects only the code that uses that index.
     */
    private static final String[] strings = new String[] {
        /* 00 */"Trace settings", Trace.KEY_FILTER,
        " " + Trace.FORMAT_TIME, Trace.KEY_STACK,
        Trace.FILTER_EXCLUSIVE,
            /* 05 */
            "true",
            Trace.KEY_ERROR,
            "true",
            Trace.KEY_FILE,
            Trace.KEY_INFO,
            /* 10 */"false",
            Trace.KEY_FILTER,
            " " + Trace.FORMAT_DATE,
            "true",
            Trace.KEY_CONTEXT_WIDTH,
            /* 15 */Trace.FILTER_INCLUSIVE,
            "false",
            Trace.KEY_FILTER,
            " " + Trace.FORMAT_CONTEXT,
            Trace.KEY_FORMAT,
            /* 20 */"true",
            "false",
            "false",
            Trace.KEY_CONSOLE,
            "true",
            /* 25 */Trace.FILTER_NONE,
            Trace.KEY_FILTER_MESSAGE,
            Trace.KEY_FILTER_CONTEXT,
            "false",
            "true",
            /* 30 */"false",
            "filter.inclusive",
            "filter.exclusive",
            Trace.KEY_APPEND,
            "filter.inclusive",
            /* 35 */Trace.KEY_CONSOLE,
            Trace.KEY_APPEND,
            Trace.FORMAT_DATE,
            "true",
            "true",
            /* 40 */Trace.FILTER_EXCLUSIVE,
            Trace.KEY_INFO,
            Trace.FORMAT_CONTEXT,
            Trace.FILTER_INCLUSIVE,
            Trace.KEY_FILTER_MESSAGE,
            /* 45 */"false",
            Trace.KEY_ERROR,
            "true",
            Trace.KEY_FILE,
            "false",
            /* 50 */"filter.none",
            "filter.exclusive",
            Trace.FILTER_NONE,
            Trace.KEY_STACK,
            Trace.KEY_FORMAT,
            /* 55 */Trace.FORMAT_TIME,
            Trace.KEY_FILTER,
            "false",
            Trace.FORMAT_DATE + " " + Trace.FORMAT_TIME + " " + Trace.FORMAT_CONTEXT,
            Trace.KEY_CONTEXT_WIDTH,
            /* 60 */Trace.KEY_FILTER_CONTEXT,
            "border.fields",
            "check.file",
            "check.stack",
            "title",
            /* 65 */"label.context",
            "label.contextWidth",
            "check.append",
            "check.info",
            "border.filters",
            /* 70 */"Center",
            "border.destination",
            "check.context",
            "label.message",
            "label.filter",
            /* 75 */"check.date",
            "0",
            "check.console",
            "border.levels",
            "button.cancel",
            /* 80 */"button.ok",
            "check.error",
            "check.time",};

    private static char[] encodeChars(String s){
        char ac[] = s.toCharArray();
        if(ac.length == 1)
            ac[0] ^= 31;
        return ac;
    }

    // strings are stored XOR-obfuscated with a five-value key
    private static String decodeString(char ac[]){
        // Changes the given array in place, XORing each char with one of five values chosen by its
        // index modulo 5, then returns the interned String built from it.
        for(int i = 0, k = ac.length; i < k; i++)
            switch(i % 5){
                case 0:
                    ac[i] ^= 32;
                    break;

                case 1:
                    ac[i] ^= 53;
                    break;

                case 2:
                    ac[i] ^= 81;
                    break;

                case 3:
                    ac[i] ^= 24;
                    break;

                default:
                    ac[i] ^= 31;
                    break;
            }
        return new String(ac).intern();
    }
}

/**
 * Forwards OK clicks to saveSettingsAndClose on the dialog it was built with.
 */
class OkButtonListener implements java.awt.event.ActionListener {
    private final JDialogTraceSettings dialog;

    OkButtonListener(JDialogTraceSettings dialog){
        this.dialog = dialog;
    }

    public void actionPerformed(ActionEvent e){
        dialog.saveSettingsAndClose(e);
    }
}

/**
 * Forwards Cancel clicks to closeDialog, which disposes without saving.
 */
class CancelButtonListener implements java.awt.event.ActionListener {
    private final JDialogTraceSettings dialog;

    CancelButtonListener(JDialogTraceSettings dialog){
        this.dialog = dialog;
    }

    public void actionPerformed(ActionEvent e){
        dialog.closeDialog(e);
    }
}

/** The time field has no dependent control: nothing to do. */
class TimeCheckBoxListener implements java.awt.event.ActionListener {
    TimeCheckBoxListener(JDialogTraceSettings dialog){
    }

    public void actionPerformed(ActionEvent e){
    }
}

/** The filter combo has no dependent control: nothing to do. */
class FilterComboListener implements java.awt.event.ActionListener {
    FilterComboListener(JDialogTraceSettings dialog){
    }

    public void actionPerformed(ActionEvent e){
    }
}
