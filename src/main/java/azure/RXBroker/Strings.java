/*
 * Prepares text for JavaScript string literals in generated pages. Escaping goes through
 * RXBroker.jsStringContent; the line-based helpers first split the text into lines and escape each
 * line in joinLines, which then puts BREAK between them, so the BREAK markup itself is never
 * escaped. breakAndDelimit instead cuts the text into fixed-size quoted pieces joined by +. The
 * remaining helpers pad, count, strip and filter plain text.
 */
package azure.RXBroker;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Text helpers for the JavaScript that the broker builds:
 * escaping into string literals, line breaks and padding.
 *
 */
public class Strings
{
	/** The widest line that wrapDeLimitAndBreak leaves whole */
	public static final int WRAP_WIDTH = 80;

	/** How the text to display is broken into lines on the page */
	public static final String BREAK = "<br>";

	/** A line break in the text: CR LF, CR or LF */
	private static final String LINE_BREAK = "\r\n|\r|\n";

	/**
	 * Pad a text on the left up to a length
	 * @param s The text
	 * @param c The padding character
	 * @param len The length to reach
	 * @return The padded text
	 */
	public static String lPad( String s, char c, int len )
	{
		StringBuilder sb = new StringBuilder();
		// Appends len minus s.length() pad characters: lPad("7", '0', 3) gives "007", and a text
		// already len or longer comes back unchanged, never cut.
		for ( int i = s.length(); i < len; i++ )
		{
			sb.append( c );
		}
		return sb.append( s ).toString();
	}

	/**
	 * Replace every occurrence of a text
	 * @param s The text searched
	 * @param from What to replace
	 * @param to What it becomes
	 * @return The new text
	 */
	public static String replace( String s, String from, String to )
	{
		return s.replace( from, to );
	}

	/**
	 * Count a character in a text
	 * @param s The text
	 * @param c The character
	 * @return How often it stands in the text
	 */
	public static int count( String s, char c )
	{
		int n = 0;
		for ( int i = 0; i < s.length(); i++ )
		{
			if ( s.charAt( i ) == c ) n++;
		}
		return n;
	}

	/**
	 * Take an ending off a text
	 * @param s The text
	 * @param end The ending
	 * @return The text without the ending, or as it was when it doesn't end so
	 */
	public static String stripFromEnd( String s, String end )
	{
		// stripFromEnd("a.txt", ".txt") gives "a"; only one ending is taken off.
		return s.endsWith( end ) ? s.substring( 0, s.length() - end.length() ) : s;
	}

	/**
	 * Remove the control characters from a text
	 * @param s The text
	 * @return The text without them
	 */
	public static String clean( String s )
	{
		StringBuilder sb = new StringBuilder( s.length() );
		for ( int i = 0; i < s.length(); i++ )
		{
			// Keeps characters at or above space, dropping codes 0 to 31 such as CR, LF, tab and
			// EOC; DEL and higher characters stay.
			if ( s.charAt( i ) >= ' ' ) sb.append( s.charAt( i ) );
		}
		return sb.toString();
	}

	/**
	 * Escape a text for use inside a quoted JavaScript string literal
	 * @param s The text
	 * @return The escaped text
	 */
	public static String deLimit( String s )
	{
		return RXBroker.jsStringContent( s );
	}

	/**
	 * Escape a text for a JavaScript string literal, each line break
	 * (CR LF, CR or LF) becoming a page line break
	 * @param s The text
	 * @return The escaped text
	 */
	public static String deLimitAndBreak( String s )
	{
		// Limit -1 keeps trailing empty lines, so "a\n" gives "a" then BREAK; the pattern tries CR
		// LF before CR, so CR LF counts as one break.
		return joinLines( s.split( LINE_BREAK, -1 ) );
	}

	/**
	 * As deLimitAndBreak, with lines wider than WRAP_WIDTH
	 * first wrapped at a space
	 * @param s The text
	 * @return The escaped text
	 */
	public static String wrapDeLimitAndBreak( String s )
	{
		List<String> lines = new ArrayList<String>();
		for ( String line : s.split( LINE_BREAK, -1 ) )
		{
			// E.g. a 100-character line whose last space at or before index 80 is at 75 gives a
			// 75-character line, then the remaining 24 characters after dropping that space.
			while ( line.length() > WRAP_WIDTH )
			{
				// Searching back from index WRAP_WIDTH keeps each cut line at most WRAP_WIDTH
				// characters long.
				int cut = line.lastIndexOf( ' ', WRAP_WIDTH );
				// A space at index 0 is treated like no space at all, since cutting there would
				// only emit an empty line; the line is then split hard at WRAP_WIDTH.
				if ( cut > 0 )
				{
					lines.add( line.substring( 0, cut ) );
					line = line.substring( cut + 1 );
				}
				else
				{
					lines.add( line.substring( 0, WRAP_WIDTH ) );
					line = line.substring( WRAP_WIDTH );
				}
			}
			lines.add( line );
		}
		return joinLines( lines.toArray( new String[0] ) );
	}

	/**
	 * Turn a text into a JavaScript expression: quoted string literals
	 * of at most len characters each, joined by + on lines of their own
	 * @param s The text
	 * @param len The most characters of the text in one literal
	 * @return The expression
	 */
	public static String breakAndDelimit( String s, int len )
	{
		// The first piece is always written, so an empty text gives a pair of quotes;
		// breakAndDelimit("abcde", 2) gives "ab", "cd" and "e" on three lines joined by +, each
		// piece escaped on its own.
		StringBuilder sb = new StringBuilder( "\"" + deLimit( s.substring( 0, Math.min( len, s.length() ) ) ) + "\"" );
		for ( int i = len; i < s.length(); i += len )
		{
			sb.append( "+\n\"" ).append( deLimit( s.substring( i, Math.min( i + len, s.length() ) ) ) ).append( '"' );
		}
		return sb.toString();
	}

	/**
	 * Escape a text whose lines are separated by a character for a
	 * JavaScript string literal, each line on a line of the page
	 * @param s The text
	 * @param sep The line separator
	 * @return The escaped text
	 */
	public static String linedText( String s, byte sep )
	{
		// The separator is quoted so a regex character matches literally; split has no limit here,
		// so unlike deLimitAndBreak trailing empty lines are dropped.
		return joinLines( s.split( Pattern.quote( String.valueOf( (char) sep ) ) ) );
	}

	/**
	 * Escape each line, and join them by page line breaks
	 * @param lines The lines
	 * @return The escaped text
	 */
	private static String joinLines( String[] lines )
	{
		StringBuilder sb = new StringBuilder();
		for ( int i = 0; i < lines.length; i++ )
		{
			if ( i > 0 ) sb.append( BREAK );
			sb.append( deLimit( lines[i] ) );
		}
		return sb.toString();
	}
}
