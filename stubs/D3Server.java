/*
 * Stand-in for a D3 application server, which can't be had here: it speaks
 * the broker's D3 line (shared/d3-line.md) and serves the flows of its menu,
 * so that the broker can be tried and tested. It is not a D3 server.
 *
 * Run as: java stubs/D3Server.java PORT ACCOUNT USER:PASSWORD...
 */

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Accepts lines from the broker, one thread a line.
 *
 */
public class D3Server
{
	static final char SEP = 5;
	static final char EOC = 1;
	static final char LIN = 2;
	static final char LOU = 3;
	static final char LINE = 23;
	static final String CRLF = "\r\n";
	static final String MARKER = "FASTSCREEN::";
	static final String[] OPTIONS = { "1 Message", "2 Choose", "3 Screen", "4 Document", "5 Report",
		"6 Edit page", "7 Memo", "8 Upload", "9 Query" };

	static String account;
	static Map<String, String> users = new HashMap<String, String>();
	static File work;

	/**
	 * @param args PORT ACCOUNT USER:PASSWORD...
	 * @throws IOException When the port can't be opened
	 */
	public static void main( String[] args ) throws IOException
	{
		account = args[1];
		for ( int i = 2; i < args.length; i++ )
		{
			int c = args[i].indexOf( ':' );
			users.put( args[i].substring( 0, c ), args[i].substring( c + 1 ) );
		}
		work = Files.createTempDirectory( "d3server" ).toFile();
		ServerSocket listener = new ServerSocket( Integer.parseInt( args[0] ) );
		System.out.println( "D3 stand-in on port " + args[0] + ", account " + account + ", files in " + work );
		for ( int number = 1; ; number++ )
		{
			Line line = new Line( listener.accept(), number );
			new Thread( line::run ).start();
		}
	}

	/**
	 * One line: the login, then the menu and its flows.
	 *
	 */
	static class Line
	{
		Socket socket;
		InputStream in;
		OutputStream out;
		int number;
		String user;
		String since;
		String state = "menu";
		ByteArrayOutputStream pending = new ByteArrayOutputStream();

		Line( Socket socket, int number ) throws IOException
		{
			this.socket = socket;
			this.number = number;
			in = new BufferedInputStream( socket.getInputStream() );
			out = socket.getOutputStream();
		}

		/**
		 * Serve the line until quit, LOU or its end
		 */
		void run()
		{
			System.out.println( "line " + number + " opened" );
			try
			{
				if ( login() )
				{
					String input;
					while ( ( input = input() ) != null && handle( input ) );
				}
			}
			catch ( Exception e )
			{
				System.out.println( "line " + number + ": " + e );
			}
			try
			{
				socket.close();
			}
			catch ( IOException e ) {}
			System.out.println( "line " + number + " closed" );
		}

		/**
		 * @return Whether the script's account and the user's password are right
		 * @throws IOException When the line fails
		 */
		boolean login() throws IOException
		{
			String script = read();
			if ( script == null || script.isEmpty() || script.charAt( 0 ) != LIN ) return false;
			String name = script.substring( 1 ).split( "\r\n|\r|\n" )[0].trim();
			if ( !name.equals( account ) )
			{
				send( "Account " + name + " not found" );
				return false;
			}
			send( "" );
			send( "137" + SEP + "1" );
			String answer = read();
			if ( answer == null ) return false;
			String[] fields = answer.split( String.valueOf( SEP ), -1 );
			String password = users.get( fields[0] );
			if ( password == null || fields.length < 2 || !password.equals( unCode( fields[1] ) ) )
			{
				System.out.println( "line " + number + ": logon of " + fields[0] + " refused" );
				send( "137" + SEP + "2" );
				return false;
			}
			user = fields[0];
			since = time();
			System.out.println( "line " + number + ": " + user + " logged on" );
			send( "011" + SEP + user + CRLF + "141" );
			send( "122" + SEP + "5" + CRLF + menu() );
			return true;
		}

		/**
		 * Answer one input
		 * @param input The input
		 * @return false when the line is to close
		 * @throws IOException When the line fails
		 */
		boolean handle( String input ) throws IOException
		{
			String flow = state;
			state = "menu";
			if ( input.equals( "quit" ) )
			{
				send( "005" + SEP + user );
				return false;
			}
			if ( flow.equals( "choose" ) )
				message( "You chose " + input );
			else if ( flow.equals( "screen" ) )
				message( "The screen sent " + input );
			else if ( flow.equals( "file" ) && input.startsWith( "file-done" ) )
				send( menu() );
			else if ( flow.equals( "edit" ) && input.equals( "apply-file" ) )
			{
				state = "edited";
				send( "051" );
			}
			else if ( flow.equals( "edited" ) && input.equals( "file-done" ) )
				message( "The saved page has " + file( "page.html" ).length() + " bytes" );
			else if ( flow.equals( "memo" ) )
				message( "The memo reads: " + new String( Files.readAllBytes( file( "memo.txt" ).toPath() ) ) );
			else if ( flow.equals( "upload" ) )
				message( input.equals( "502" + SEP + "notok" ) ? "The upload was cancelled"
						: "The upload brought " + file( "upload.txt" ).length() + " bytes" );
			else if ( flow.equals( "query" ) && input.startsWith( "121" + SEP ) )
				message( "The field has " + input.substring( 4 ) + " lines" );
			else if ( input.startsWith( "001" + SEP ) )
				send( menu() );
			else if ( input.length() == 1 && input.charAt( 0 ) >= '1' && input.charAt( 0 ) <= '9' )
				option( input.charAt( 0 ) - '0' );
			else
				message( "You sent " + input );
			return true;
		}

		/**
		 * Start a flow of the menu
		 * @param which The option's number
		 * @throws IOException When the line fails
		 */
		void option( int which ) throws IOException
		{
			switch ( which )
			{
				case 1:
					message( "Hello " + user + LINE + "The time on " + account + " is " + time() );
					break;
				case 2:
					state = "choose";
					send( "010" + SEP + "Colours" + SEP + "Pick the colours for " + user
							+ SEP + "0" + SEP + "0" + SEP + "0" + SEP + "0" + SEP + "0" + SEP + "0"
							+ SEP + "2" + SEP + "Red" + SEP + "Green" + SEP + "Blue" + CRLF + "051" );
					break;
				case 3:
					state = "screen";
					send( MARKER + "012" + SEP + "1" + SEP + "Screen of " + user + SEP + "Name" + SEP + user
							+ CRLF + "051" );
					break;
				case 4:
				case 5:
					state = "file";
					File f = write( which == 4 ? "document.txt" : "report.txt",
							( which == 4 ? "Document" : "Report" ) + " for " + user + CRLF + "Made at " + time() + CRLF );
					send( "132" + SEP + f.getPath() + CRLF + ( which == 4 ? "091" : "501" ) + CRLF + "051" );
					break;
				case 6:
					state = "edit";
					File p = write( "page.html", "<html>\n<body><h1>Page of " + user + "</h1></body>\n</html>" );
					send( "132" + SEP + p.getPath() + CRLF + "049" + CRLF + "051" );
					break;
				case 7:
					state = "memo";
					send( "020" + SEP + "1" + SEP + "1" + SEP + write( "memo.txt", "" ).getPath() + CRLF + "051" );
					break;
				case 8:
					state = "upload";
					File u = file( "upload.txt" );
					u.delete();
					send( "502" + SEP + ".txt" + SEP + u.getPath() + CRLF + "051" );
					break;
				default:
					state = "query";
					send( "121" + SEP + "1" + SEP + "1" + CRLF + "051" );
			}
		}

		/**
		 * @return The password from its form on the line, three digits a character
		 */
		static String unCode( String code )
		{
			StringBuilder sb = new StringBuilder();
			for ( int i = 0; i + 3 <= code.length(); i += 3 )
			{
				sb.append( (char) Integer.parseInt( code.substring( i, i + 3 ) ) );
			}
			return sb.toString();
		}

		String menu()
		{
			StringBuilder sb = new StringBuilder( "002" + SEP + "1" + SEP + "Account " + account
					+ SEP + "User " + user + SEP + "Since " + since );
			for ( String o : OPTIONS )
			{
				sb.append( SEP ).append( o );
			}
			return sb.append( CRLF ).append( "051" ).toString();
		}

		/**
		 * Send a message dialog, its lines separated by LINE and SEP shown as |
		 */
		void message( String text ) throws IOException
		{
			text = text.replace( "\r\n", "\n" ).replace( '\r', '\n' ).replace( '\n', LINE ).replace( SEP, '|' );
			send( "001" + SEP + text + SEP + "1" + SEP + "1" + SEP + "D3 " + account + CRLF + "051" );
		}

		/**
		 * @return The next input: an empty message means that the next one is the input
		 */
		String input() throws IOException
		{
			String m = read();
			if ( "".equals( m ) ) m = read();
			return m == null || m.equals( String.valueOf( LOU ) ) ? null : m;
		}

		/**
		 * @return The next message without its EOC, or null at the line's end
		 */
		String read() throws IOException
		{
			int b;
			while ( ( b = in.read() ) != EOC )
			{
				if ( b < 0 ) return null;
				pending.write( b );
			}
			String m = pending.toString( StandardCharsets.UTF_8 );
			pending.reset();
			return m;
		}

		void send( String message ) throws IOException
		{
			out.write( ( message + EOC ).getBytes( StandardCharsets.UTF_8 ) );
			out.flush();
		}

		File file( String name )
		{
			return new File( work, number + "-" + name );
		}

		File write( String name, String text ) throws IOException
		{
			File f = file( name );
			Files.write( f.toPath(), text.getBytes( StandardCharsets.UTF_8 ) );
			return f;
		}

		static String time()
		{
			return new SimpleDateFormat( "HH:mm:ss" ).format( new Date() );
		}
	}
}
