package azure.RXBroker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;

/**
 * The broker's own pages and the services that need no D3 line.
 *
 */
public class BrokerTest
{
	@Test
	public void mainPageThenInitGivesTheServerList() throws Exception
	{
		Rig.Browser b = new Rig.Browser();
		assertTrue( b.get( null ).contains( "name=\"service\" value=\"login\"" ) );
		String init = b.post( "service", "init" );
		assertTrue( init, init.contains( "rb_login.serverList" ) && init.contains( "<item label=\"demo\" name=\"demo\">" ) );
		assertTrue( init, init.contains( "rb_main.newSession();" ) );
	}

	@Test
	public void statusAdminAndUploadPages() throws Exception
	{
		Rig.Browser b = new Rig.Browser();
		assertTrue( b.get( "service=status" ).contains( "?service=updatestatus" ) );
		String admin = b.get( "service=admin" );
		assertTrue( admin.contains( "?service=displog" ) && admin.contains( "?service=shutdown" ) );
		String upload = b.get( "service=uploadContent" );
		assertTrue( upload, upload.contains( "<input type=\"file\" name=\"file\" accept=\"\">" ) );
	}

	@Test
	public void loginWithNothingListeningIsAConnectionProblem() throws Exception
	{
		String r = new Rig.Browser().login( "demo", "secret", "down" );
		assertTrue( r, r.contains( "az_dialogs.displayDialog('Connection Problem'" ) );
	}

	@Test
	public void unknownServiceIsEscapedInTheAlert() throws Exception
	{
		String r = new Rig.Browser().post( "service", "x'</script>" );
		assertTrue( r, r.contains( "alert('What to do, What to do? x\\u0027\\u003c\\u002fscript\\u003e');" ) );
	}

	@Test
	public void getPictureSendsTheFile() throws Exception
	{
		Path pic = Files.createTempFile( "picture", ".jpg" );
		byte[] bytes = { (byte) 0xff, (byte) 0xd8, 1, 2, 3 };
		Files.write( pic, bytes );
		Rig.Browser b = new Rig.Browser();
		byte[] got = b.send( java.net.http.HttpRequest.newBuilder(
				b.uri( "service=getPicture&filePath=" + URLEncoder.encode( pic.toString(), StandardCharsets.UTF_8 ) ) ) ).body();
		assertArrayEquals( bytes, got );
	}
}
