/*
 * Draws a float matrix as a grid of zoom-sized squares, colouring each cell from a 256-entry
 * palette by where its value falls between the matrix minimum and maximum. The range is cached and
 * recomputed only after setData, and zoomIn and zoomOut change the square size and repaint.
 */
package speakerid.ui;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;

import javax.swing.JPanel;

/**
 *	<code>MatrixPanel</code> shows a float matrix 
 *	as a coloured image (test)
 */
public class MatrixPanel extends JPanel
{
	int zoom=2;
	/**
	 * When true, the outer array index runs along x instead of y.
	 */
	boolean flipXY;
	float[][] data;
	Color[] colors;
	
	/**
	 *	Creates a new MatrixPanel
	 */
	public MatrixPanel(float[][] data)
	{
		this (data, false);
	}

	/**
	 *	Creates a new MatrixPanel
	 */
	public MatrixPanel(float[][] data, boolean flipXY)
	{
		this.data = data;
		this.flipXY = flipXY;
		colors = new Color[256];
		for (int i=0; i<256; i++)
		{
			// Index 0 gives hue 0.9 at zero brightness, which is black. Brightness rises up to
			// index 127, then saturation rises to 1, ending at hue 0.4 for index 255.
			float s,b,h; // H=Hue, S=Saturation, B=Brightness
			if (i<128)
			{
				b = i / (float) 128;
				s = 0.5f;
			} 
			else
			{
				b = 1.0f;
				s = 0.5f + ((i-128) / (float) 127) * 0.5f;
			}
			h = 0.4f + ((1.0f - (i/(float) 255))/2.0f);
			colors[i] = Color.getHSBColor(h,s,b);
		}
	}

	boolean minMaxDirty = true;
	float minValue=Float.MAX_VALUE;
	float maxValue=-Float.MAX_VALUE;
	
	/**
	 *	paint operation
	 */
	public void paintComponent(Graphics g)
	{
		super.paintComponent (g);
		Graphics2D g2 = (Graphics2D) g;
		Insets insets = getInsets();
		int x0 = insets.left, y0 = insets.top;
		int w = getWidth() - insets.left - insets.right;
		int h = getHeight() - insets.top - insets.bottom;		
		if (data == null || data.length == 0)
		{
			g2.setColor (Color.black);
			g2.fillRect (x0+2,y0+2,w-4,h-4);
			g2.setColor (Color.white);
			g2.drawString("No data", x0+10,y0+20);		
			return;
		}
		
		g2.setColor(Color.white);
		if (flipXY)
			g2.fillRect(x0,y0,data.length*zoom, data[0].length*zoom);
		else
			g2.fillRect(x0,y0,data[0].length*zoom,data.length*zoom);
		if (minMaxDirty)			
			calcMinMax();
		float norm = maxValue - minValue;
		if (norm < 0) norm = -norm;
		float val;
		int c;
		int iTo = flipXY? data[0].length: data.length;
		int kTo = flipXY? data.length: data[0].length;
		for (int i=0; i<iTo; i++)
		{
			for (int k=0; k<kTo; k++)
			{
				val = flipXY? data[k][i]: data[i][k];
				// With min 0 and max 10, a value of 5 maps to 128 and a value of 10 maps to 256,
				// which is clamped to 255. If all values are equal, 0/0 gives NaN, and the cast
				// turns it into 0.
				c = (int) (256.0f * (val - minValue) / norm);
				if (c > 255)
					c = 255;
				if (c < 0)
					c = 0;
				g2.setColor(colors[c]);
				g2.fillRect(x0+k*zoom, y0+i*zoom,zoom,zoom);
			}
		}		
	}
	
	void calcMinMax()
	{
		minValue=Float.MAX_VALUE;
		maxValue=-Float.MAX_VALUE;
		
		for (int i=0; i<data.length; i++)
			for (int k=0; k<data[i].length; k++)
			{
				// Cells holding Float.MAX_VALUE are kept out of the maximum, so they clamp to the
				// last colour when painted.
				if (data[i][k] != Float.MAX_VALUE && data[i][k] >  maxValue)
					maxValue = data[i][k];
				if (data[i][k] < minValue)
					minValue = data[i][k];
			}
		minMaxDirty = false;
		System.out.println("min="+minValue);
		System.out.println("max="+maxValue);
	}
	
	/**
	*	Set the data to paint
	*/
	public void setData(float[][] data)
	{        
		this.data = data;
		minMaxDirty = true;
		repaint();
	}

	/**
	 *	Increases Zoom
	 */
	public void zoomIn()
	{
		zoom ++;
		repaint();
	}

	/**
	 *	Decreases Zoom
	 */
	public void zoomOut()
	{
		// The square size never drops below one pixel.
		if (zoom>1)
			zoom--;
		repaint();
	}
}
