/*
 * Checks that ConfigInfoPanel.setPrefix shows only the keys under the given prefix, with the
 * prefix and dot removed. It also checks that setPrefix filters the list that setProperties last
 * gave, not the one from the constructor. shown reads the rows straight from the panel's model
 * field, which this test can reach because it is in the same package.
 */
package speakerid.ui;

import java.util.Properties;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class ConfigInfoPanelTest
{
	/** The rows that the panel's table shows, name to value. */
	static Properties shown(ConfigInfoPanel panel)
	{
		Properties shown = new Properties();
		// Reads the model directly, so no table or window is needed.
		for (int r = 0; r < panel.model.getRowCount(); r++)
			shown.setProperty((String) panel.model.getValueAt(r, 0), (String) panel.model.getValueAt(r, 1));
		return shown;
	}

	@Test
	public void setPrefixShowsOnlyThatPrefixWithoutIt()
	{
		Properties report = new Properties();
		report.setProperty("1.filename", "cache_a");
		report.setProperty("1.selfresemblance.average", "0.5");
		// "10.filename" starts with the character 1 but must not show: prefix "1" matches only
		// "1." keys.
		report.setProperty("10.filename", "cache_b");
		report.setProperty("2.filename", "cache_c");
		ConfigInfoPanel panel = new ConfigInfoPanel(report);

		panel.setPrefix("1");
		Properties expected = new Properties();
		expected.setProperty("filename", "cache_a");
		expected.setProperty("selfresemblance.average", "0.5");
		assertEquals(expected, shown(panel));
	}

	@Test
	public void setPrefixFiltersTheListThatSetPropertiesGave()
	{
		Properties first = new Properties();
		first.setProperty("1.filename", "cache_a");
		Properties second = new Properties();
		second.setProperty("1.filename", "cache_b");
		ConfigInfoPanel panel = new ConfigInfoPanel(first);
		// This replaces the constructor's list, so "cache_a" must no longer appear.
		panel.setProperties(second);

		panel.setPrefix("1");
		Properties expected = new Properties();
		expected.setProperty("filename", "cache_b");
		assertEquals(expected, shown(panel));
	}
}
