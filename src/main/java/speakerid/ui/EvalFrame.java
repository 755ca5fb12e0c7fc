/*
 * Shows one window that lists the score matrices by their report key "i.filename". Selecting entry
 * i fills the table with the report keys under "i." and puts that matrix's pictures below it. The
 * list index is shared state: index i picks both matrixes[i] for the configuration button and the
 * "i." keys of the report. The constructor builds the content before it selects index 0, which
 * fires the list listener and fills both panels through selectMatrix. Closing the window exits the
 * program.
 */
package speakerid.ui;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Enumeration;
import java.util.Properties;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import speakerid.ScoreMatrix;

/**
 *	<code>EvalFrame</code> shows the evaluators' report
 *	for each of the loaded score matrices
 */
public class EvalFrame extends JFrame
{
	ScoreMatrix[] matrixes;
	Properties report;

	JList matrixList;
	ConfigInfoPanel infoPanel;
	JPanel imagePanel;

	/**
	 *	Creates the evaluation window; the report keys
	 *	of matrix i start with "i.".
	 */
	public EvalFrame(ScoreMatrix[] matrixes, Properties report)
	{
		super("Evaluation");
		this.matrixes = matrixes;
		this.report = report;
		setSize (800, 600);
		setDefaultCloseOperation (JFrame.EXIT_ON_CLOSE);
		setContentPane (buildContent());
		// This must come after setContentPane(buildContent()), because matrixList and infoPanel
		// are created there. Selecting index 0 fires the listener, so the first report shows
		// without a click.
		matrixList.setSelectedIndex(0);
	}

	/**
	 *	creates frame content
	 */
	protected JPanel buildContent()
	{
		JPanel content = new JPanel(new BorderLayout());

		String[] names = new String[matrixes.length];
		// Entry i of the list is the value of "i.filename", so list order follows matrix order; a
		// missing key gives a null entry.
		for (int i=0; i<matrixes.length; i++)
			names[i] = report.getProperty(i + ".filename");
		matrixList = new JList(names);
		matrixList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		matrixList.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent arg0) {
				// This runs on every selection event, adjusting ones included, so selectMatrix may
				// rebuild the same view more than once; it starts from an empty image panel each
				// time, so repeats add no duplicates.
				selectMatrix(matrixList.getSelectedIndex());
			}});
		JButton config = new JButton("Configuration ...");
		config.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				configAction();
			}});
		JPanel matrixPanel = new JPanel(new BorderLayout());
		matrixPanel.add(new JScrollPane(matrixList), BorderLayout.CENTER);
		matrixPanel.add(config, BorderLayout.SOUTH);
		content.add(matrixPanel, BorderLayout.WEST);

		// Two equal rows: the report table on top and the scrolled pictures below.
		JPanel reportPanel = new JPanel(new GridLayout(2,1));
		infoPanel = new ConfigInfoPanel(report);
		imagePanel = new JPanel();
		reportPanel.add(infoPanel);
		reportPanel.add(new JScrollPane(imagePanel));
		content.add(reportPanel, BorderLayout.CENTER);

		return content;
	}

	/**
	 *	shows the report properties and pictures of matrix index
	 */
	protected void selectMatrix(int index)
	{
		// The prefix is the bare index. As its test shows, the panel then lists "1.filename" as
		// "filename" for prefix "1" but leaves out "10.filename".
		infoPanel.setPrefix("" + index);
		// The old pictures are cleared first, so switching matrices does not pile up labels.
		imagePanel.removeAll();
		Enumeration en = report.propertyNames();
		while (en.hasMoreElements())
		{
			// The dot after the index keeps matrix 1 from taking the keys of matrix 10.
			// substring(6) drops the six characters of "image:" and leaves the path.
			String key = (String) en.nextElement();
			String value = report.getProperty(key);
			// "image:" marks the value as the path of a picture
			if (key.startsWith(index + ".") && value.startsWith("image:"))
				imagePanel.add(new JLabel(new ImageIcon(value.substring(6))));
		}
		// revalidate lays out the labels just added and repaint clears the area of the removed
		// ones; without both, the panel can keep showing the previous matrix.
		imagePanel.revalidate();
		imagePanel.repaint();
	}

	/**
	 *	opens the configuration of the chosen matrix, if it has one
	 */
	protected void configAction()
	{
		int index = matrixList.getSelectedIndex();
		// When nothing is selected (-1) or the matrix has no configuration, the button does
		// nothing.
		if (index < 0 || matrixes[index].getConfig() == null)
			return;
		ConfigInfoFrame frame = new ConfigInfoFrame(matrixes[index].getConfig());
		frame.setProperties(matrixes[index].getConfig());
		frame.show();
	}
}
