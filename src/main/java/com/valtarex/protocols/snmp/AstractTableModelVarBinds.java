package com.valtarex.protocols.snmp;

import javax.swing.table.AbstractTableModel;

public class AstractTableModelVarBinds extends AbstractTableModel {
	VarBindList m_vblist = new VarBindList();
	String[] m_szColumns;

	static private final String[] columnLabels = { 
			"Name", //$NON-NLS-1$
			"Value", //$NON-NLS-1$
			"Syntax" //$NON-NLS-1$
		};

	public AstractTableModelVarBinds() {
		super();

		// set the column headers
		m_szColumns = new String[3];
		m_szColumns[0] = columnLabels[0];
		m_szColumns[1] = columnLabels[2];
		m_szColumns[2] = columnLabels[1];
	}
	public void addVarBind(VarBind varbind) {
		// add the varbind to the list
		m_vblist.addVarBind(varbind);

		// tell the listeners we changed
		fireTableDataChanged();
	}
	public void removeVarBindAt(int nIndex) {
		// remove the varbind from the list; an invalid index is ignored
		try {
			m_vblist.removeVarBindAt(nIndex);
			// tell the listeners we changed
			fireTableDataChanged();
		} catch (ExceptionInvalidIndex e) {
		}

	}
	public int getColumnCount() {
		return m_szColumns.length;
	}
	public Object getValueAt(int nRow, int nColumn) {
		Object Value = ""; //$NON-NLS-1$
		try {
			VarBind varbind = m_vblist.varbindAt(nRow);

			if (nColumn == 0)
				Value = varbind.getName();
			else if (nColumn == 1)
				Value = Integer.toString(varbind.getSyntax());
			else if (nColumn == 2)
				Value = varbind.getStringValue();
		} catch (Exception e) {
		}

		return Value;
	}
	public int getRowCount() {
		return m_vblist.size();
	}
	public String getColumnName(int nColumn) {
		return m_szColumns[nColumn];
	}
	public VarBindList getVarBindList() {
		return m_vblist;
	}
	public void setVarBindList(VarBindList vblist) {
		// replace the list
		m_vblist = vblist;

		// tell the listeners we changed
		fireTableDataChanged();
	}
	private static char[] toChars(String str) {
		char[] cIn = str.toCharArray();
		if (cIn.length == 1) {
			cIn[0] ^= 0x74;
		}
		return cIn;
	}
	private static String decode(char[] cIn) {
		for (int i = 0, length = cIn.length; i < length; ++i) {
			cIn[i] ^= (i % 5 == 0) ? 0x64 : (i % 5 == 1) ? 0x0b : (i % 5 == 2) ? 0x70 : (i % 5 == 3) ? 0x45 : 0x74;
		}
		return (new String(cIn)).intern();
	}
}
