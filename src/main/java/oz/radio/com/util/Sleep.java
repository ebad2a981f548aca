/*
 * Holds one public string constant, LAST, for other classes to read.
 */
package oz.radio.com.util;

public class Sleep
{
	public final static String LAST = "oz.radio.radioz.Sleep";
}
