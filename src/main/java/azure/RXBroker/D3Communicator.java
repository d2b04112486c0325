/*
 * Frames messages over one socket. send writes a whole message as UTF-8 and flushes it, while
 * nextMessage reads bytes into a pending buffer until an EOC byte arrives and keeps any bytes
 * after it for the next call. connect must come first, and the public methods that use the socket
 * are synchronized, so one thread at a time touches the socket and the buffer. A failed read or
 * write, or the server closing its end, calls close, which nulls socket, in and out; isConnected
 * then turns false, later sends are skipped and reads return null.
 */
package azure.RXBroker;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.Vector;

/**
 * The broker's end of one TCP connection (a line) to a D3 server.
 * Messages end with EOC both ways; the commands inside one server
 * message are separated by CR LF.
 *
 */
public class D3Communicator
{
	/**
	 * Being below 0x80, this byte never occurs inside a UTF-8 multi-byte sequence, so splitting
	 * the raw bytes at it cannot cut a character in two.
	 */
	public static final char EOC = 1;
	public static final char LIN = 2;
	public static final char LOU = 3;

	/** Keep every message sent or received in the comms log */
	public static boolean doCommsLog = false;

	private static final Charset LINE_CHARSET = StandardCharsets.UTF_8;
	private static final int WAIT_TIME = 200;
	private static final int LOGIN_WAIT = 30000;
	private static final int CONNECT_WAIT = 5000;

	private String address;
	private String port;
	private String id;
	private Socket socket = null;
	private InputStream in;
	private OutputStream out;
	/**
	 * Holds a partial message, or the start of following ones, between calls; connect resets it so
	 * a new connection never sees bytes left from an old one.
	 */
	private ByteArrayOutputStream pending = new ByteArrayOutputStream();
	private Vector<ComTimeEntry> comLog = new Vector<ComTimeEntry>();

	/**
	 * @param parent The servlet that keeps the line
	 * @param address The D3 server's host
	 * @param port The D3 server's port
	 * @param id The id of the client's session
	 */
	public D3Communicator( RXBroker parent, String address, String port, String id )
	{
		this.address = address;
		this.port = port;
		this.id = id;
	}

	/**
	 * Open the line
	 * @return false when the server can't be reached
	 */
	public synchronized boolean connect()
	{
		try
		{
			socket = new Socket();
			// Integer.parseInt throws on a port that is not a number, and the catch below treats
			// that like an unreachable host.
			socket.connect( new InetSocketAddress( address, Integer.parseInt( port ) ), CONNECT_WAIT );
			in = socket.getInputStream();
			out = socket.getOutputStream();
			pending.reset();
			return true;
		}
		catch ( Exception e )
		{
			RXBroker.addToLog( "line " + id + ": " + address + ":" + port + " can't be reached, " + e.getMessage() );
			close();
			return false;
		}
	}

	/**
	 * Send the login script and read the server's answer
	 * @param script The login script
	 * @return null when accepted, else the reason it failed
	 */
	public synchronized String login( String script )
	{
		send( LIN + script + EOC );
		// An empty message before EOC means the login was accepted; any other text is the server's
		// reason, e.g. "Account RX not found" followed by EOC is returned as that text.
		String answer = nextMessage( LOGIN_WAIT );
		if ( answer == null )
			return "The server did not answer the login.";
		return answer.isEmpty() ? null : answer;
	}

	/**
	 * Send a message to the server
	 * @param what The message
	 * @param client The client it comes from
	 */
	public synchronized void reply( String what, WebClient client )
	{
		send( what + EOC );
	}

	/**
	 * Wait a short time for the next complete server message
	 * @return Its commands, or null when none has come
	 */
	public synchronized String[] getCommands()
	{
		String message = nextMessage( WAIT_TIME );
		if ( message == null ) return null;
		// An empty message gives an empty array, not null, so callers can tell "nothing yet" from
		// "empty message"; "A\r\nB" gives {"A","B"}.
		return message.isEmpty() ? new String[0] : message.split( "\r\n" );
	}

	/**
	 * Log out and close the line
	 */
	public synchronized void disconnect()
	{
		if ( socket != null ) send( String.valueOf( LOU ) + EOC );
		close();
	}

	/**
	 * @return Whether the line is open
	 */
	public boolean isConnected()
	{
		// Only the field is checked, so a socket the server has closed still counts as connected
		// until a read or write fails and close runs.
		return socket != null;
	}

	/**
	 * @return The messages sent and received, in order, when doCommsLog is set
	 */
	public Vector<ComTimeEntry> getComLog()
	{
		// The live vector is returned, so entries logged later appear in it.
		return comLog;
	}

	/**
	 * Write a whole message
	 * @param message The message, EOC included
	 */
	private void send( String message )
	{
		if ( out == null ) return;
		try
		{
			out.write( message.getBytes( LINE_CHARSET ) );
			out.flush();
			// Logged only after the flush succeeds, so a failed send never shows in the comms log.
			log( message, true );
		}
		catch ( IOException e )
		{
			RXBroker.addToLog( "line " + id + ": send failed, " + e.getMessage() );
			close();
		}
	}

	/**
	 * Read up to the next EOC, keeping what follows it for the next call
	 * @param timeout The most milliseconds to wait
	 * @return The message without its EOC, or null when none came in time
	 *         or the line is closed
	 */
	private String nextMessage( int timeout )
	{
		long end = System.currentTimeMillis() + timeout;
		byte[] buf = new byte[8192];
		while ( true )
		{
			// The whole buffer is scanned first, so a message already buffered by an earlier read
			// is returned without touching the socket.
			byte[] data = pending.toByteArray();
			for ( int i = 0; i < data.length; i++ )
			{
				if ( data[i] == EOC )
				{
					pending.reset();
					// E.g. pending "051", EOC, "122" returns "051" and leaves "122" for the next
					// call.
					pending.write( data, i + 1, data.length - i - 1 );
					String message = new String( data, 0, i, LINE_CHARSET );
					log( message + EOC, false );
					return message;
				}
			}
			// The timeout is one deadline for the whole call: with 200 ms and a read that came
			// after 150 ms, the next read waits at most 50 ms.
			long left = end - System.currentTimeMillis();
			// Stopping at left <= 0 also keeps setSoTimeout from receiving 0, which would mean
			// waiting without limit.
			if ( in == null || left <= 0 ) return null;
			try
			{
				socket.setSoTimeout( (int) left );
				int n = in.read( buf );
				if ( n < 0 )
				{
					close();
					return null;
				}
				pending.write( buf, 0, n );
			}
			catch ( SocketTimeoutException e )
			{
				// A timeout keeps the line and pending as they are, so a message still arriving
				// completes on a later call.
				return null;
			}
			catch ( IOException e )
			{
				close();
				return null;
			}
		}
	}

	/**
	 * Keep a message in the comms log when doCommsLog is set
	 * @param what The message
	 * @param sent true when sent by the broker
	 */
	private void log( String what, boolean sent )
	{
		if ( doCommsLog ) comLog.add( new ComTimeEntry( new Date(), what, sent ) );
	}

	/**
	 * Close the socket, without logging out
	 */
	private void close()
	{
		try
		{
			// Errors while closing are ignored and the fields are cleared anyway, so close may run
			// more than once.
			if ( socket != null ) socket.close();
		}
		catch ( IOException e ) {}
		socket = null;
		in = null;
		out = null;
	}
}
