package azure.RXBroker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The broker's end of the D3 line against a plain socket: the line
 * itself, and a WebClient's commands and replies on it.
 *
 */
public class D3CommunicatorTest
{
	ServerSocket server;
	D3Communicator line;
	Socket peer;
	OutputStream toBroker;

	@Before
	public void open() throws Exception
	{
		server = new ServerSocket( 0 );
		line = new D3Communicator( null, "localhost", "" + server.getLocalPort(), "test" );
		assertTrue( line.connect() );
		peer = server.accept();
		toBroker = peer.getOutputStream();
	}

	@After
	public void close() throws Exception
	{
		peer.close();
		server.close();
	}

	void write( String s ) throws Exception
	{
		toBroker.write( s.getBytes( "UTF-8" ) );
		toBroker.flush();
	}

	String read( int n ) throws Exception
	{
		InputStream in = peer.getInputStream();
		byte[] b = new byte[n];
		for ( int got = 0; got < n; got += in.read( b, got, n - got ) );
		return new String( b, "UTF-8" );
	}

	@Test
	public void messagesComeWholeAndOneACall() throws Exception
	{
		write( "001\u0005Hi" );
		assertNull( line.getCommands() );
		write( " é\r\n051\u0001122\u00055\u0001" );
		assertArrayEquals( new String[] { "001\u0005Hi é", "051" }, line.getCommands() );
		assertArrayEquals( new String[] { "122\u00055" }, line.getCommands() );
		assertNull( line.getCommands() );
	}

	@Test
	public void closedByTheServer() throws Exception
	{
		write( "005\u0005demo\u0001" );
		peer.close();
		assertArrayEquals( new String[] { "005\u0005demo" }, line.getCommands() );
		assertNull( line.getCommands() );
		assertFalse( line.isConnected() );
	}

	@Test
	public void loginAnswers() throws Exception
	{
		write( "\u0001" );
		assertNull( line.login( "RX" ) );
		assertEquals( "\u0002RX\u0001", read( 4 ) );
		write( "Account RX not found\u0001" );
		assertEquals( "Account RX not found", line.login( "RX" ) );
	}

	@Test
	public void replyDisconnectAndTheLog() throws Exception
	{
		D3Communicator.doCommsLog = true;
		line.reply( "1", null );
		write( "051\u0001" );
		line.getCommands();
		line.disconnect();
		assertFalse( line.isConnected() );
		assertEquals( "1\u0001\u0003\u0001", read( 4 ) );
		assertEquals( 3, line.getComLog().size() );
		assertEquals( "051\u0001", line.getComLog().get( 1 ).what );
		assertTrue( line.getComLog().get( 0 ).type && !line.getComLog().get( 1 ).type );
		server.close();
		assertFalse( line.connect() );
	}

	WebClient client()
	{
		WebClient c = new WebClient( null );
		c.setLine( line );
		return c;
	}

	@Test
	public void chartsWithTheDebugLogOff() throws Exception
	{
		boolean debug = WebClient.doDebug;
		WebClient.doDebug = false;
		try
		{
			assertTrue( client().processCommand( "080\u0005Sales" ).startsWith( "navix.chartInWindow('Sales" ) );
			assertTrue( client().processCommand( "181\u0005Costs" ).startsWith( "navix.advancedChartInWindow('Costs" ) );
			assertEquals( "chartexit\u0001chartexit\u0001", read( 20 ) );
		}
		finally
		{
			WebClient.doDebug = debug;
		}
	}

	@Test
	public void heldRepliesGoInTheOrderMade() throws Exception
	{
		WebClient c = client();
		c.handshake_done = true;
		write( "031\u00052\r\n051\u0001051\u0001051\u0001" );
		c.processOnce();
		assertEquals( "\u00012\u0001\u0001", read( 4 ) );
	}

	@Test( timeout = 5000 )
	public void lineClosedWhileWaitingForInput() throws Exception
	{
		write( "001\u0005Bye\u00051\u00051\u0001" );
		peer.close();
		assertTrue( client().processOnce().startsWith( "navix.messageDialog(\"Bye" ) );
	}
}
