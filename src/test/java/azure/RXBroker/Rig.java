/*
 * Starts the D3 server process and an embedded Tomcat once, on the first Browser, with a copied
 * webapp whose sessions.xml lists three servers. The process's output is read on a daemon thread
 * into standIn, which logons, lineAfter and closed poll to learn what the process did. Each
 * Browser has its own cookie store and so its own HTTP session with the broker.
 */
package azure.RXBroker;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.CookieManager;
import java.net.ServerSocket;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Stream;

import org.apache.catalina.Context;
import org.apache.catalina.startup.Tomcat;

/**
 * The broker deployed in embedded Tomcat 9 from a copy of src/main/webapp
 * under target/, and the D3 stand-in run from stubs/D3Server.java; both
 * started once for all tests.
 *
 */
public class Rig
{
	static final Path BASE = Paths.get( "target", "rig" ).toAbsolutePath();
	/**
	 * Copy-on-write, so the reader thread can append while tests iterate the list without a
	 * ConcurrentModificationException.
	 */
	static final List<String> standIn = new CopyOnWriteArrayList<String>();
	static int brokerPort;
	static int d3Port;
	static Path d3Work;
	static Context context;

	static synchronized void start() throws Exception
	{
		// brokerPort is set only at the very end, so nonzero means a full start; synchronized
		// keeps two Browsers from starting everything twice.
		if ( brokerPort != 0 ) return;
		// The port is free at this moment, and the D3 process is then told to bind it itself.
		d3Port = freePort();
		Process d3 = new ProcessBuilder( Paths.get( System.getProperty( "java.home" ), "bin", "java" ).toString(),
				"stubs/D3Server.java", "" + d3Port, "RX", "demo:secret" ).redirectErrorStream( true ).start();
		Runtime.getRuntime().addShutdownHook( new Thread( d3::destroy ) );
		BufferedReader out = new BufferedReader( new InputStreamReader( d3.getInputStream() ) );
		// readLine blocks until the process prints its first line, which must contain "files in "
		// followed by its work directory; the +9 skips those nine characters.
		String first = out.readLine();
		d3Work = Paths.get( first.substring( first.indexOf( "files in " ) + 9 ) );
		// Without this reader the process could block once its output pipe fills.
		Thread reader = new Thread( () -> out.lines().forEach( standIn::add ) );
		reader.setDaemon( true );
		reader.start();

		Path webapp = BASE.resolve( "webapps/RXBroker" );
		copy( Paths.get( "src/main/webapp" ), webapp );
		copy( Paths.get( "src/template" ), BASE.resolve( "template" ) );
		// demo reaches the D3 process, down points at a free port where nothing listens, and other
		// reaches the process with a login script it refuses.
		Files.write( webapp.resolve( "WEB-INF/sessions.xml" ), ( "<sessions>\n"
				+ server( "demo", d3Port, "RX" ) + server( "down", freePort(), "RX" ) + server( "other", d3Port, "NOSUCH" )
				+ "</sessions>\n" ).getBytes() );
		Tomcat tomcat = new Tomcat();
		tomcat.setBaseDir( BASE.resolve( "tomcat" ).toString() );
		// Port 0 lets the system choose; the chosen port is read back after start.
		tomcat.setPort( 0 );
		tomcat.getConnector();
		tomcat.setAddDefaultWebXmlToWebapp( false );
		// The admin role lets Browser.admin pass the broker's Basic authentication.
		tomcat.addUser( "admin", "letmein" );
		tomcat.addRole( "admin", "admin" );
		context = tomcat.addWebapp( "/RXBroker", webapp.toString() );
		tomcat.start();
		brokerPort = tomcat.getConnector().getLocalPort();
	}

	static String server( String name, int port, String login )
	{
		return "<server name=\"" + name + "\" address=\"localhost\" port=\"" + port + "\" fastdrive=\"/rx/\">"
				+ "<login>" + login + "</login><logout>OFF</logout></server>\n";
	}

	/**
	 * The socket closes on return, so the port is free but another process could take it before it
	 * is used.
	 */
	static int freePort() throws IOException
	{
		try ( ServerSocket s = new ServerSocket( 0 ) )
		{
			return s.getLocalPort();
		}
	}

	static void copy( Path from, Path to ) throws IOException
	{
		try ( Stream<Path> files = Files.walk( from ) )
		{
			for ( Path f : (Iterable<Path>) files::iterator )
			{
				// Resolving the relative path as a string works even when source and target paths
				// come from different file systems.
				Path t = to.resolve( from.relativize( f ).toString() );
				// Files.walk lists a directory before its contents, so each directory exists
				// before files are copied into it.
				if ( Files.isDirectory( f ) )
					Files.createDirectories( t );
				else
					Files.copy( f, t, java.nio.file.StandardCopyOption.REPLACE_EXISTING );
			}
		}
	}

	static int logons()
	{
		return (int) standIn.stream().filter( s -> s.endsWith( "logged on" ) ).count();
	}

	/**
	 * Wait for more than n logons, and give the stand-in's line of the last
	 */
	static String lineAfter( int n ) throws InterruptedException
	{
		// Polls up to 50 times at 100 ms, about 5 seconds; if no new logon appears it still
		// returns the last one seen, or null if none.
		for ( int i = 0; i < 50 && logons() <= n; i++ )
		{
			Thread.sleep( 100 );
		}
		String last = null;
		for ( String s : standIn )
		{
			// The line's id is the text before the first colon of the "logged on" line.
			if ( s.endsWith( "logged on" ) ) last = s.substring( 0, s.indexOf( ':' ) );
		}
		return last;
	}

	/**
	 * Wait for the stand-in to say that a line closed
	 */
	static boolean closed( String line ) throws InterruptedException
	{
		// Same 5-second window as lineAfter; false means no matching line appeared.
		for ( int i = 0; i < 50; i++ )
		{
			if ( standIn.contains( line + " closed" ) ) return true;
			Thread.sleep( 100 );
		}
		return false;
	}

	/**
	 * A browser with its own session.
	 *
	 */
	static class Browser
	{
		/**
		 * Its own CookieManager keeps this browser's session cookie apart from other Browsers.
		 */
		HttpClient http = HttpClient.newBuilder().cookieHandler( new CookieManager() ).build();

		Browser() throws Exception
		{
			start();
		}

		HttpResponse<byte[]> send( HttpRequest.Builder req ) throws Exception
		{
			// The body is kept as bytes so binary responses such as pictures compare exactly.
			return http.send( req.timeout( Duration.ofSeconds( 20 ) ).build(), HttpResponse.BodyHandlers.ofByteArray() );
		}

		URI uri( String query )
		{
			// A null query asks for the broker's main page.
			return URI.create( "http://localhost:" + brokerPort + "/RXBroker/" + ( query == null ? "" : "?" + query ) );
		}

		String get( String query ) throws Exception
		{
			return new String( send( HttpRequest.newBuilder( uri( query ) ) ).body() );
		}

		/**
		 * GET as the broker's admin
		 */
		String admin( String query ) throws Exception
		{
			return new String( send( HttpRequest.newBuilder( uri( query ) ).header( "Authorization",
					"Basic " + java.util.Base64.getEncoder().encodeToString( "admin:letmein".getBytes() ) ) ).body() );
		}

		/**
		 * POST a form of name, value pairs, with serviceMode 0 and serviceIndex 1
		 */
		String post( String... form ) throws Exception
		{
			// Arguments go in name, value pairs and only values are URL-encoded; post("service",
			// "poll") sends serviceMode=0&serviceIndex=1&service=poll.
			StringBuilder sb = new StringBuilder( "serviceMode=0&serviceIndex=1" );
			for ( int i = 0; i < form.length; i += 2 )
			{
				sb.append( '&' ).append( form[i] ).append( '=' ).append( URLEncoder.encode( form[i + 1], StandardCharsets.UTF_8 ) );
			}
			return body( null, "application/x-www-form-urlencoded", sb.toString().getBytes() );
		}

		String body( String query, String type, byte[] body ) throws Exception
		{
			return new String( send( HttpRequest.newBuilder( uri( query ) ).header( "Content-Type", type )
					.POST( HttpRequest.BodyPublishers.ofByteArray( body ) ) ).body() );
		}

		/**
		 * POST a body of unknown length, sent in chunks
		 */
		String chunked( String query, byte[] body ) throws Exception
		{
			// A stream body has no known length, so the request goes out with chunked transfer
			// encoding.
			return new String( send( HttpRequest.newBuilder( uri( query ) ).header( "Content-Type", "text/plain" )
					.POST( HttpRequest.BodyPublishers.ofInputStream( () -> new java.io.ByteArrayInputStream( body ) ) ) ).body() );
		}

		String login( String user, String password, String server ) throws Exception
		{
			get( null );
			// The GET first gives this browser its session before the login form is posted.
			return post( "service", "login", "username", user, "password", password, "server", server );
		}
	}
}
