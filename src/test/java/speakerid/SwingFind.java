package speakerid;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

import static org.junit.Assert.fail;

/**
 * Finds the windows and components that the programs open, for the tests that run them.
 */
class SwingFind
{
	/**
	 * Returns the first showing window of that type. If there is none the test fails; the null
	 * after fail is never reached.
	 */
	static <T extends Window> T window(Class<T> type)
	{
		for (Window w : Window.getWindows())
			if (type.isInstance(w) && w.isShowing())
				return type.cast(w);
		fail("no " + type.getSimpleName() + " is showing");
		return null;
	}

	/**
	 * Searches depth first through nested containers. c itself is never included.
	 */
	static <T extends Component> List<T> all(Container c, Class<T> type)
	{
		List<T> found = new ArrayList<T>();
		for (Component child : c.getComponents())
		{
			if (type.isInstance(child))
				found.add(type.cast(child));
			if (child instanceof Container)
				found.addAll(all((Container) child, type));
		}
		return found;
	}

	/** Clicks the button with that text, on the event thread. */
	static void click(Container c, String text) throws Exception
	{
		for (final JButton button : all(c, JButton.class))
			if (button.getText().equals(text))
			{
				// doClick runs on the event thread, and invokeAndWait waits for the button's
				// listeners to finish.
				SwingUtilities.invokeAndWait(new Runnable() { public void run() { button.doClick(); } });
				return;
			}
		fail("no button " + text);
	}
}
