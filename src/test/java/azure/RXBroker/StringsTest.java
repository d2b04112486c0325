package azure.RXBroker;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The rules by which text goes into the JavaScript that the broker builds.
 *
 */
public class StringsTest
{
	@Test
	public void deLimitEscapesWhatWouldEndOrBreakALiteral()
	{
		assertEquals( "a\\u005cb\\u0022c\\u0027d\\u000d\\u000ae\\u0005f\\u003c\\u002f", Strings.deLimit( "a\\b\"c'd\r\ne\u0005f</" ) );
	}

	@Test
	public void breakAndDelimitMakesLiteralsOfTheGivenLength()
	{
		assertEquals( "\"\"", Strings.breakAndDelimit( "", 3 ) );
		assertEquals( "\"ab\\u0022\"+\n\"de\"", Strings.breakAndDelimit( "ab\"de", 3 ) );
	}

	@Test
	public void lineBreaksBecomePageBreaks()
	{
		assertEquals( "a<br>b<br>c<br>d", Strings.deLimitAndBreak( "a\r\nb\rc\nd" ) );
		assertEquals( "one<br>two \\u00222\\u0022", Strings.linedText( "one\u0017two \"2\"", (byte) 23 ) );
		assertEquals( "one<br>two", Strings.linedText( "one\rtwo\r", (byte) 13 ) );
	}

	@Test
	public void wrapCutsAtASpaceOrElseAtTheWidth()
	{
		String word = "x".repeat( 85 );
		assertEquals( "a".repeat( 78 ) + " b<br>c", Strings.wrapDeLimitAndBreak( "a".repeat( 78 ) + " b c" ) );
		assertEquals( "x".repeat( 80 ) + "<br>xxxxx<br>end", Strings.wrapDeLimitAndBreak( word + "\nend" ) );
	}

	@Test
	public void paddingStrippingCleaningCounting()
	{
		assertEquals( "007", Strings.lPad( "7", '0', 3 ) );
		assertEquals( "1234", Strings.lPad( "1234", '0', 3 ) );
		assertEquals( "a|b", Strings.stripFromEnd( "a|b|", "|" ) );
		assertEquals( "a|b", Strings.stripFromEnd( "a|b", "|" ) );
		assertEquals( "ab", Strings.clean( "a\u0005\r\nb" ) );
		assertEquals( 2, Strings.count( "a\nb\n", '\n' ) );
	}
}
