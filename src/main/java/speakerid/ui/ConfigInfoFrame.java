package speakerid.ui;

import java.util.Properties;

import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 *	A <code>ConfigInfoFrame</code> displays the contents of a
 *	configuration {@link java.util.Properties}
 *	instance.
 */
public class ConfigInfoFrame extends JFrame
{
	ConfigInfoPanel panel;
	JPanel content;	

	/**
	 *	Creates a ConfigInfoFrame.
	 */
	public ConfigInfoFrame(Properties props)
	{
		// The panel keeps the given Properties reference; nothing is shown until setPrefix or
		// setProperties is called.
		super ("Configuration");
		panel = new ConfigInfoPanel(props);
		setContentPane (panel);
		// The content pane is the panel itself, so the content field stays unset here.
		setSize (500, 350);		
	}

	/**
	 *	Sets the property prefix. Only properties
	 *	which have this prefix will be displayed.
	 */
	public void setPrefix (String prefix)
	{
		panel.setPrefix (prefix);
	}

	/**
	 *	Sets the property list reference
	 *	for this table.
	 */
	public void setProperties(Properties props)
	{
		panel.setProperties(props);
	}
}
