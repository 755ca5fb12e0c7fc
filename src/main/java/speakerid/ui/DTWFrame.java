/*
 * Provides a window that loads two HTK feature files, runs a chosen AbstractDTW implementation on
 * them and shows the score, the local and global distance matrices and both feature matrices.
 * Implementations are registered with addAlgo before the first show, which builds the controls and
 * copies the registered list into a combo box. Picking an entry creates an instance of that class.
 * Loaded matrices live in sample and reference and are passed to the current dtw object on every
 * load, algorithm change and compare.
 */
package speakerid.ui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import speakerid.algo.AbstractDTW;
import speakerid.algo.CookbookDTW;
import speakerid.util.ClassWrap;
import speakerid.util.HTKFile;

/**
 *	<code>DTWFrame</code> shows a UI for working with warping
 */
public class DTWFrame extends JFrame
{
	/**
	 * Stays null until an algorithm is picked or Compare is pressed, and Compare then falls back
	 * to CookbookDTW.
	 */
	AbstractDTW dtw;
	float[][] sample, reference;
	String  featureDir;
	ClassWrap[] algos;
	int numAlgos;
	
	JPanel content;
	JFileChooser chooser;
	JLabel scoreLabel;
	MatrixPanel globalPanel, localPanel, smpPanel, refPanel;

	/**
	 *	Creates the DTW window.
	 */
	public DTWFrame()
	{
		super("DTW");
		setSize (800, 600);
		// Fixed room for ten registered implementations.
		algos = new ClassWrap[10];
		numAlgos = 0;
		setDefaultCloseOperation (JFrame.EXIT_ON_CLOSE);
	}

	/**
	 *	Shows the DTW window, building its content on first use.
	 */
	public void show()
	{
		// The content is built only on the first call, so algorithms added after that do not
		// appear in the box.
		if (content == null)
		{
			content = buildContent();
			setContentPane (content);
		}
		super.show();
	}

	/**
	 *	Adds a DTW implementation to the list of available
	 *	implementations, unless its class is already listed.
	 *	The wrapped class should be a subclass of <code>AbstractDTW</code>.
	 */
	public void addAlgo(ClassWrap wrap)
	{
		for (int i=0; i<numAlgos; i++)
			if (algos[i].getWrappedClass().equals(wrap.getWrappedClass()))
				return;
		algos[numAlgos++] = wrap;
	}

	/**
	 *	creates frame content
	 */
	protected JPanel buildContent()
	{
		// buttons
		JPanel content = new JPanel(new BorderLayout());
		JPanel controls = new JPanel();
		JButton smp1 = new JButton("Sample 1 ...");
		smp1.addActionListener(new ActionListener() { 
			public void actionPerformed(ActionEvent arg0) { 
				loadAction(1);
			}});
		JButton smp2 = new JButton("Sample 2 ...");
		smp2.addActionListener(new ActionListener() { 
			public void actionPerformed(ActionEvent arg0) { 
				loadAction(2);
			}});
		JButton cmp = new JButton("Compare!");
		cmp.addActionListener(new ActionListener() { 
			public void actionPerformed(ActionEvent arg0) { 
				compareAction();
			}});
		JButton zIn = new JButton("+");
		zIn.addActionListener(new ActionListener() { 
			public void actionPerformed(ActionEvent arg0) { 
				globalPanel.zoomIn(); localPanel.zoomIn(); 
				smpPanel.zoomIn(); refPanel.zoomIn();
			}});
		JButton zOut = new JButton("-");
		zOut.addActionListener(new ActionListener() { 
			public void actionPerformed(ActionEvent arg0) { 
				globalPanel.zoomOut(); localPanel.zoomOut(); 
				smpPanel.zoomOut(); refPanel.zoomOut();
			}});
		
		// Only the filled slots are copied, so the combo box gets no null entries.
		ClassWrap[] algosShort = new ClassWrap[numAlgos];
		System.arraycopy(algos, 0, algosShort, 0, numAlgos);
		final JComboBox algoBox = new JComboBox(algosShort);
		algoBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				ClassWrap wrap = (ClassWrap) algoBox.getSelectedItem();
				setAlgoClass(wrap.getWrappedClass());				
			}});
			
		scoreLabel = new JLabel("Score: ---");
		controls.add(smp1);
		controls.add(smp2);
		controls.add(algoBox);
		controls.add(cmp);
		controls.add(scoreLabel);
		controls.add(zIn);
		controls.add(zOut);
		content.add(controls, BorderLayout.NORTH);
	
		JPanel localGlobal = new JPanel(new GridLayout(1,2));
		globalPanel = new MatrixPanel(null);
		localPanel = new MatrixPanel(null); 
		globalPanel.setBorder(BorderFactory.createTitledBorder("Global distances"));
		localPanel.setBorder(BorderFactory.createTitledBorder("Local distances"));
		localGlobal.add(globalPanel);
		localGlobal.add(localPanel);
		content.add(localGlobal, BorderLayout.CENTER);
		
		JPanel smpRef = new JPanel(new GridLayout(2,1));
		smpPanel = new MatrixPanel(null, true);
		refPanel = new MatrixPanel(null, true);	
		refPanel.setBorder(BorderFactory.createTitledBorder("Sample 1"));
		smpPanel.setBorder(BorderFactory.createTitledBorder("Sample 2"));
		smpRef.add(refPanel);
		smpRef.add(smpPanel);
		smpRef.setPreferredSize(new Dimension(200,200));
		content.add(smpRef, BorderLayout.SOUTH);
		
		return content;
	}


	/**
	 *	sets the current algorithm
	 */
	protected void setAlgoClass(Class algoClass)
	{
		try
		{
			// Needs a public no-argument constructor. dtw is replaced only after the type check,
			// so on any failure the previous instance stays in use.
			Object instance = algoClass.newInstance();
			if (!(instance instanceof AbstractDTW))
				throw new IllegalArgumentException("Not an AbstractDTW subclass");
			dtw = (AbstractDTW) instance; 
			// Passes the current matrices, which are still null if nothing has been loaded yet.
			dtw.setSample(sample);
			dtw.setReference(reference);
		}
		catch (Exception e)
		{   
			e.printStackTrace();
			JOptionPane.showMessageDialog(this,
			  "Could not change to '" + algoClass + "'\n" + e, "Error",
			  JOptionPane.ERROR_MESSAGE);
		}
	}

	protected void compareAction() 
	{		
		if (dtw == null)
			dtw = new CookbookDTW();
		System.err.println("Compare w/ " + dtw);
		// Both matrices are passed again even though loadSample may have set them already, which
		// covers the CookbookDTW instance just created above.
		dtw.setSample(sample);
		dtw.setReference(reference);
		float dist = dtw.getScore();
		// The distance matrices are read after getScore has run on the current pair.
		float[][] local = dtw.getLocalDist();
		float[][] global = dtw.getGlobalDist();

		globalPanel.setData(global);
		localPanel.setData(local); 
		
		scoreLabel.setText("Score: " + dist);
	}

	protected void loadAction(int index) 
	{
		// Created once, so featureDir only takes effect if it is set before the first load, and
		// later dialogs open where the previous one was left.
		if (chooser == null)
			chooser = new JFileChooser(featureDir == null? 
				".": featureDir);
		if (chooser.showOpenDialog(this) != 
		   JFileChooser.APPROVE_OPTION)
			return;
		File file = chooser.getSelectedFile();
		try
		{
			loadSample(index, file.getAbsolutePath()); 
		}
		catch (Exception ex)
		{
			JOptionPane.showMessageDialog(this,
			  "Could not open '" + file.getAbsolutePath() + "'\n" + ex,
			  "Read error",
			  JOptionPane.ERROR_MESSAGE
			);
		}
	}
	
	/**
	 * Index 1 fills reference and the panel titled Sample 1, and any other index fills sample and
	 * the Sample 2 panel. Expects show to have built the panels.
	 */
	public void loadSample(int index, String fileName) throws Exception
	{
		HTKFile htk = new HTKFile(fileName);
		float[][] data = htk.toArray();
		if (index == 1)
			reference = data;
		else
			sample = data;
		if (index == 1)
			refPanel.setData(data);
		else
			smpPanel.setData(data);
		// With no algorithm yet, the data waits in the fields until compareAction or setAlgoClass
		// passes it on.
		if (dtw == null)
			return;
		if (index == 1)
			dtw.setReference(data);
		else
			dtw.setSample(data);
	}	
		
	/**
	 *	Sets the feature repository directory
	 */
	public void setFeatureDir(String featureDir)
	{
		this.featureDir = featureDir;
	}
}
