/*
 * Pairs a Class object with a fixed display string that toString returns.
 */
package speakerid.util;

public class ClassWrap
{
	String str;
	Class clazz;

	public ClassWrap(Class clazz,
					 String str)
	{
		this.clazz=clazz;
		this.str=str;
	}
	
	public Class getWrappedClass()
	{ return this.clazz; }
	
	public String toString()
	{ return this.str; }
}
