package azure.RXBroker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;

import org.junit.Test;

/**
 * Every service after login, through the broker and the D3 stand-in.
 *
 */
public class D3LineTest
{
	static final String MENU_AGAIN = "navix.showMenuForm();";

	static Rig.Browser loggedIn() throws Exception
	{
		Rig.Browser b = new Rig.Browser();
		b.login( "demo", "secret", "demo" );
		return b;
	}

	static String b64( String s )
	{
		return Base64.getEncoder().encodeToString( s.getBytes() );
	}

	static void has( String got, String... parts )
	{
		for ( String p : parts )
		{
			assertTrue( got, got.contains( p ) );
		}
	}

	@Test
	public void loginShowsTheUserAndTheMenu() throws Exception
	{
		has( new Rig.Browser().login( "demo", "secret", "demo" ), "navix.init()", "navix.setUser('demo",
				"navix.menuDialog(\"Navigation by demo\", 1, \"Account RX\", \"User demo\"", "1 Message|2 Choose|" );
	}

	@Test
	public void wrongPasswordIsRefused() throws Exception
	{
		has( new Rig.Browser().login( "demo", "Secret", "demo" ), "'Login Problem'", "UserCode / Password" );
	}

	@Test
	public void refusedLoginScriptGivesItsReason() throws Exception
	{
		has( new Rig.Browser().login( "demo", "secret", "other" ),
				"The login script failed due to the following reason:<br><br>Account NOSUCH not found<br><br>" );
	}

	@Test
	public void messageThenDialogReply() throws Exception
	{
		Rig.Browser b = loggedIn();
		has( b.post( "service", "menItmSel", "idx", "1" ), "navix.messageDialog(\"Hello demo<br>The time on RX is " );
		has( b.post( "service", "dlgRep", "rpl", "1" ), MENU_AGAIN );
	}

	@Test
	public void chooseFromAList() throws Exception
	{
		Rig.Browser b = loggedIn();
		has( b.post( "service", "menItmSel", "idx", "2" ),
				"navix.selectFromList(\"2\",\"MULTI SELECT: Colours\",\"Pick the colours for demo\",\"Red\\u0005Green\\u0005Blue " );
		has( b.post( "service", "selItmSel", "items", "Green" ), "\"You chose Green\"" );
	}

	@Test
	public void screenButtonAndFocus() throws Exception
	{
		Rig.Browser b = loggedIn();
		has( b.post( "service", "menItmSel", "idx", "3" ), "navix.newScreen(\"012\\u00051\\u0005Screen of demo" );
		has( b.post( "service", "screenButtonPressed", "index", "2", "caption", "Save" ), "\"The screen sent 2|Save\"" );
		has( b.post( "service", "sf", "cur", "F2", "prev", "F1", "val", b64( "typed" ) ), "|F1|typed\"" );
	}

	@Test
	public void documentShownDownloadedAndDone() throws Exception
	{
		Rig.Browser b = loggedIn();
		has( b.post( "service", "menItmSel", "idx", "4" ), "navix.showFile('", "-document.txt');" );
		has( b.get( "service=showFile" ), "Document for demo\r\nMade at " );
		java.net.http.HttpResponse<byte[]> dld = b.send( java.net.http.HttpRequest.newBuilder( b.uri( "service=dldFile" ) ) );
		assertTrue( dld.headers().firstValue( "Content-Disposition" ).get().matches( "attachment; filename=\\d+-document.txt" ) );
		has( new String( dld.body() ), "Document for demo" );
		has( b.post( "service", "doneFile" ), MENU_AGAIN );
	}

	@Test
	public void reportViewerThenDone() throws Exception
	{
		Rig.Browser b = loggedIn();
		has( b.post( "service", "menItmSel", "idx", "5" ), "navix.reportViewer();" );
		has( b.get( "service=showFile" ), "Report for demo" );
		has( b.post( "service", "doneViewer" ), MENU_AGAIN );
	}

	@Test
	public void editPageIsSavedToTheServersFile() throws Exception
	{
		Rig.Browser b = loggedIn();
		has( b.post( "service", "menItmSel", "idx", "6" ), "navix.editHTML(\"\\u003chtml\\u003e\\u000a\\u003cbody\\u003e\\u003ch1\\u003ePage of demo\\u003c\\u002fh1" );
		has( b.body( "service=doneEdit&serviceMode=0&serviceIndex=7", "text/plain", "<p>new</p>".getBytes() ),
				"navix.pressButton('read layout');", "navix.serviceRequestCompleted(7);" );
		has( b.post( "service", "continue" ), "\"The saved page has " + "<html>\n<p>new</p>\n</html>".length() + " bytes\"" );
		b.post( "service", "dlgRep", "rpl", "1" );
		b.post( "service", "menItmSel", "idx", "6" );
		b.chunked( "service=doneEdit&serviceMode=0&serviceIndex=7", "<p>in chunks</p>".getBytes() );
		has( b.post( "service", "continue" ), "\"The saved page has " + "<html>\n<p>in chunks</p>\n</html>".length() + " bytes\"" );
	}

	@Test
	public void memoThroughMemRepAndDoneMemo() throws Exception
	{
		Rig.Browser b = loggedIn();
		has( b.post( "service", "menItmSel", "idx", "7" ), "navix.returnMemoValue(1,1);" );
		has( b.post( "service", "memRep", "val", b64( "first\nsecond" ) ), "\"The memo reads: first<br>second\"" );
		b.post( "service", "dlgRep", "rpl", "1" );
		b.post( "service", "menItmSel", "idx", "7" );
		has( b.body( "service=doneMemo&serviceMode=0&serviceIndex=1", "text/plain", b64( "posted" ).getBytes() ),
				"\"The memo reads: posted\"" );
		b.post( "service", "dlgRep", "rpl", "1" );
		b.post( "service", "menItmSel", "idx", "7" );
		has( b.chunked( "service=doneMemo&serviceMode=0&serviceIndex=1", b64( "in chunks" ).getBytes() ), "\"The memo reads: in chunks\"" );
	}

	@Test
	public void uploadArrivesAndCanBeCancelled() throws Exception
	{
		int logons = Rig.logons();
		Rig.Browser b = loggedIn();
		has( b.post( "service", "menItmSel", "idx", "8" ), "navix.fileUpload(\".txt" );
		has( b.get( "service=uploadContent" ), "accept=\".txt\"" );
		String form = "--XyZ\r\nContent-Disposition: form-data; name=\"file\"; filename=\"a.txt\"\r\n"
				+ "Content-Type: text/plain\r\n\r\nuploaded text\r\n--XyZ--\r\n";
		has( b.body( null, "multipart/form-data; boundary=XyZ", form.getBytes() ), "window.parent.navix.fileUploadDone();" );
		assertEquals( "uploaded text", new String( Files.readAllBytes( Paths.get( Rig.d3Work.toString(),
				Rig.lineAfter( logons ).substring( 5 ) + "-upload.txt" ) ) ) );
		has( b.post( "service", "continue" ), "\"The upload brought 13 bytes\"" );
		b.post( "service", "dlgRep", "rpl", "1" );
		b.post( "service", "menItmSel", "idx", "8" );
		has( b.post( "service", "fileUploadCancelled" ), "\"The upload was cancelled\"" );
	}

	@Test
	public void queryFieldAnswersTheLineCount() throws Exception
	{
		Rig.Browser b = loggedIn();
		has( b.post( "service", "menItmSel", "idx", "9" ), "navix.queryField(\"\",\"1\",\"1" );
		has( b.post( "service", "queryField", "value", b64( "a\nb\nc" ) ), "\"The field has 3 lines\"" );
	}

	@Test
	public void pollAsksForTheNextPoll() throws Exception
	{
		has( loggedIn().post( "service", "poll" ), "navix.timeToPoll = 10000;" );
	}

	@Test
	public void toolGeneralRepliesAndNotifyCache() throws Exception
	{
		Rig.Browser b = loggedIn();
		has( b.post( "service", "toolRep", "index", "3", "key", "F5", "ged", "0" ), "\"You sent 3|F5\"" );
		has( b.post( "service", "genRep", "rpl", "pwd:AB" ), "\"You sent 065066\"" );
		has( b.post( "service", "notifycache", "cache", "a;b" ), "navix.serviceRequestCompleted(1);" );
	}

	@Test
	public void logsShowTheTraffic() throws Exception
	{
		Rig.Browser b = loggedIn();
		b.post( "service", "menItmSel", "idx", "1" );
		b.post( "service", "dlgRep", "rpl", "a<b" );
		String comms = b.get( "service=displog" ), cmds = b.get( "service=dispcmdlog" );
		has( comms, "LIN</span><xmp style=\"display:inline\">RX</xmp>", ">137</xmp>", "a</xmp>&lt;<xmp style=\"display:inline\">b" );
		has( cmds, "[137.1] please logon", "user name = demo", "Menu Item Selected", "which = 1", "what = a&lt;b" );
		assertFalse( comms + cmds, ( comms + cmds ).contains( "a<b" ) );
	}

	@Test
	public void expiredSessionDropsItsLine() throws Exception
	{
		int logons = Rig.logons();
		Rig.Browser b = loggedIn();
		String line = Rig.lineAfter( logons );
		for ( java.net.HttpCookie c : ( (java.net.CookieManager) b.http.cookieHandler().get() ).getCookieStore().getCookies() )
		{
			if ( c.getName().equals( "JSESSIONID" ) ) Rig.context.getManager().findSession( c.getValue() ).expire();
		}
		assertTrue( Rig.closed( line ) );
	}

	@Test
	public void quitRestartAndShutdownDropTheLine() throws Exception
	{
		for ( String how : new String[] { "quit", "restart", "shutdown" } )
		{
			int logons = Rig.logons();
			Rig.Browser b = loggedIn();
			String line = Rig.lineAfter( logons );
			if ( how.equals( "shutdown" ) )
			{
				new Rig.Browser().get( "service=shutdown" );
				has( b.post( "service", "menItmSel", "idx", "1" ), "navix.messageDialog(\"Hello demo" );
				has( b.admin( "service=shutdown" ), "name=\"service\" value=\"login\"" );
			}
			else
				has( b.post( "service", how ), "navix.quit('Goodbye demo');" );
			assertTrue( how, Rig.closed( line ) );
			assertEquals( how, "", b.post( "service", "poll" ).replaceAll( "//.*\n", "" ).replace( "navix.serviceRequestCompleted(1);", "" ) );
		}
	}
}
