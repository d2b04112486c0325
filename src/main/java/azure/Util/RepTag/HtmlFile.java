/*
 * Fills the %name% tags of template pages from parameter sets held in a static map under numeric
 * handles. CreateParameters comes first, then AddHtmlParameter once per tag, then BuildHtmlFile,
 * which removes the set, so each handle serves one build and a second build with it finds no set.
 */
package azure.Util.RepTag;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * HTML page templates: a page's tags of the form %name% are
 * replaced by the values of a parameter set.
 *
 */
public class HtmlFile
{
	/**
	 * Handles come from an increasing counter, so no two sets share one; the map is concurrent,
	 * but each set's own HashMap is not synchronized.
	 */
	private static final AtomicLong nextSet = new AtomicLong();
	private static final Map<String, Map<String, String>> sets = new ConcurrentHashMap<String, Map<String, String>>();

	/**
	 * Read a page
	 * @param path The page's file
	 * @return The page
	 * @throws IOException When it can't be read
	 */
	public static String NewHtmlFile( String path ) throws IOException
	{
		return new String( Files.readAllBytes( Paths.get( path ) ) );
	}

	/**
	 * Make an empty parameter set
	 * @return The handle of the set
	 */
	public static String CreateParameters()
	{
		String handle = Long.toString( nextSet.incrementAndGet() );
		sets.put( handle, new HashMap<String, String>() );
		return handle;
	}

	/**
	 * Add a parameter to a set
	 * @param set The handle of the set
	 * @param name The tag's name
	 * @param value Its value; null stands for ""
	 */
	public static void AddHtmlParameter( String set, String name, String value )
	{
		sets.get( set ).put( name, value == null ? "" : value );
	}

	/**
	 * Fill a page's tags from a set, which is then let go
	 * @param page The page
	 * @param set The handle of the set
	 * @return The page with each tag of the set replaced by its value
	 */
	public static String BuildHtmlFile( String page, String set )
	{
		Map<String, String> values = sets.remove( set );
		for ( Map.Entry<String, String> e : values.entrySet() )
		{
			// Order follows the HashMap, so a value that itself holds another tag may or may not
			// be expanded; tags with no entry are left as written.
			page = page.replace( "%" + e.getKey() + "%", e.getValue() );
		}
		return page;
	}
}
