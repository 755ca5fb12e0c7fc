package speakerid.ui;

import javax.swing.table.AbstractTableModel;

/**
 *	A <code>ConfigModel</code> holds the rows of name and value
 *	that a {@link ConfigInfoPanel} shows.
 */
public class ConfigModel extends AbstractTableModel
{
	static final String[] COLUMNS = { "Name", "Value" };
	String[][] data = new String[0][2];

	/**
	 *	Replaces the rows and tells the table.
	 */
	public void setData(String[][] data)
	{
		// The array is kept as given, not copied; each row needs at least two entries, the name
		// first and then the value.
		this.data = data;
		fireTableDataChanged();
	}

	public int getRowCount()
	{
		return data.length;
	}

	public int getColumnCount()
	{
		return COLUMNS.length;
	}

	public String getColumnName(int column)
	{
		return COLUMNS[column];
	}

	public Object getValueAt(int row, int column)
	{
		return data[row][column];
	}
}
