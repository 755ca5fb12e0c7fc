/*
 * Builds the example caches with BatchComparison, stores the script, starts InteractiveEvaluator
 * on it and then drives the EvalFrame it opens through SwingFind. For each of the two list
 * entries, it checks that the table shows that matrix's report rows. It also checks that the
 * picture labels show exactly the report's two image values. It then opens the configuration
 * window from the button and disposes both windows, the main frame in finally, so later tests find
 * no leftover window.
 */
package speakerid;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import speakerid.ui.ConfigInfoFrame;
import speakerid.ui.EvalFrame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class InteractiveEvaluatorTest
{
	@Rule
	public TemporaryFolder dir = new TemporaryFolder(new File("."));

	/** The rows of the window's table, name to value. */
	static Map<String, String> rows(JTable table)
	{
		// When two rows share a name, the last value wins.
		Map<String, String> rows = new HashMap<String, String>();
		for (int r = 0; r < table.getRowCount(); r++)
			rows.put((String) table.getValueAt(r, 0), (String) table.getValueAt(r, 1));
		return rows;
	}

	@Test
	public void windowShowsTheReportOfEachMatrix() throws Exception
	{
		// the caches go into the working directory, where InteractiveEvaluator looks for them
		Properties props = BatchComparisonTest.exampleScript(
			new File(BatchComparisonTest.EXAMPLE, "mfcc"), dir.getRoot(), ".ie_cache_");
		new BatchComparison(props).compare();
		File script = new File(dir.getRoot(), "ie.script");
		// The stored script has the same keys as the compare run, the cache prefix included.
		props.store(new FileOutputStream(script), null);

		InteractiveEvaluator.main(new String[] { script.getPath() });
		// window fails the test unless an EvalFrame is already showing when main returns.
		EvalFrame frame = SwingFind.window(EvalFrame.class);
		try
		{
			final JList list = SwingFind.all(frame, JList.class).get(0);
			JTable table = SwingFind.all(frame, JTable.class).get(0);
			assertEquals(2, list.getModel().getSize());
			// This is the selection of index 0 made by the EvalFrame constructor.
			assertEquals(0, list.getSelectedIndex());
			Set<String> averages = new HashSet<String>();
			for (int i = 0; i < 2; i++)
			{
				final int index = i;
				// The selection is set on the event thread and waited for, so the table and
				// pictures are updated before they are read.
				SwingUtilities.invokeAndWait(new Runnable() { public void run() { list.setSelectedIndex(index); } });
				Map<String, String> rows = rows(table);
				assertEquals(list.getModel().getElementAt(i), rows.get("filename"));
				// The table shows keys with their "i." prefix removed. "Anzahl der Fehlzuweisung"
				// is a MatrixAnalysator key and is 0 for both example matrices.
				assertEquals("0", rows.get("Anzahl der Fehlzuweisung"));
				assertTrue(Float.parseFloat(rows.get("selfresemblance.average")) > 0);
				averages.add(rows.get("selfresemblance.average"));

				Set<String> pictures = new HashSet<String>();
				for (JLabel label : SwingFind.all(frame, JLabel.class))
					if (label.getIcon() instanceof ImageIcon)
					{
						ImageIcon icon = (ImageIcon) label.getIcon();
						assertTrue(icon.getIconWidth() > 0);
						// An ImageIcon made from a file name takes that name as its description,
						// so adding "image:" back gives the report's value.
						pictures.add("image:" + icon.getDescription());
					}
				Set<String> expected = new HashSet<String>();
				expected.add(rows.get("distance.overview"));
				expected.add(rows.get("matrix.image"));
				assertEquals(expected, pictures);
			}
			// Two different averages show that the table really changed between the two
			// selections.
			assertEquals(2, averages.size());

			// Index 1 is still selected, so this opens the second matrix's configuration.
			SwingFind.click(frame, "Configuration ...");
			ConfigInfoFrame config = SwingFind.window(ConfigInfoFrame.class);
			assertEquals("MFCC", rows(SwingFind.all(config, JTable.class).get(0)).get("TARGETKIND"));
			config.dispose();
		}
		finally
		{
			frame.dispose();
		}
	}
}
