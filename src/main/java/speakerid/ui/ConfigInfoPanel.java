/*
 * Shows Properties entries as name/value rows in a JTable backed by a ConfigModel. setProperties
 * and setPrefix each walk the stored Properties, cut every key down to the text after its first
 * dot, and hand the resulting two-column array to the model. setPrefix reads whichever Properties
 * the constructor or the last setProperties call stored.
 */
package speakerid.ui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.Enumeration;
import java.util.Properties;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

/**
 *	A <code>ConfigInfoPanel</code> displays the contents of a
 *	configuration {@link java.util.Properties}
 *	instance.
 */
public class ConfigInfoPanel extends JPanel
{
	Properties props;
	ConfigInfoPanel panel;
	ConfigModel model;
	JTable table;

	/**
	 *	Creates a ConfigInfoPanel.
	 */
	public ConfigInfoPanel(Properties props)
	{
		this.props = props;
		
		setLayout(new BorderLayout());
		model = new ConfigModel();
		table = new JTable(model);
		table.setModel(model);
		JScrollPane scrollPane = new JScrollPane(table);
		table.setPreferredScrollableViewportSize(new Dimension(500, 70));
		add(scrollPane, BorderLayout.CENTER);		
	}

	/**
	 *	Sets the property list reference
	 *	for this table.
	 */
	public void setProperties(Properties props)
	{
		this.props = props;
		int i=0;
		String set[] = new String[1000];
		String key;

		Enumeration en = props.propertyNames();
		while (en.hasMoreElements())
		{
			key = (String) en.nextElement();
			// Keeps the text after the first dot, so "dtw.window" becomes "window"; a key with no
			// dot is kept whole because indexOf gives -1.
			set[i++] = key.substring(key.indexOf('.')+1);
		}
		String[][] ret = new String[i][2];
		for (int k=0; k<i; k++)
		{
			ret[k][0] = set[k];
			ret[k][1] = props.getProperty(set[k]);			
		}
		model.setData(ret);		
	}

	/**
	 *	Sets the property prefix. Only properties
	 *	which have this prefix will be displayed.
	 */
	public void setPrefix (String prefix)
	{
		int i=0;
		String set[] = new String[1000];
		String key;

		Enumeration en = props.propertyNames();
		while (en.hasMoreElements())
		{
			key = (String) en.nextElement();
			// Testing for the prefix plus a dot keeps "dtw.window" for prefix "dtw" but skips
			// "dtwx.a".
			if (!key.startsWith(prefix+'.'))
				continue;
			set[i++] = key.substring(key.indexOf('.')+1);
		}
		String[][] ret = new String[i][2];
		for (int k=0; k<i; k++)
		{
			ret[k][0] = set[k];
			// The value is looked up under the full key again, because set holds only the
			// shortened names.
			ret[k][1] = props.getProperty(prefix+'.'+set[k]);			
		}

		model.setData(ret);		
	}
}
