/*
 * Reads and writes whole text files with the platform default charset; reading turns any failure
 * into an empty string, writing reports an IOException through RXBroker.error and returns.
 */
package azure.RXBroker;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Plain text file reading and writing.
 *
 */
public class FileOps
{
	/**
	 * Read a text file
	 * @param path The file's path
	 * @return The text, or "" when the file can't be read
	 */
	public static String readTextFileNoError( String path )
	{
		try
		{
			// No charset is given here or in writeToFile, so text written by one reads back the
			// same through the other on the same platform.
			return new String( Files.readAllBytes( Paths.get( path ) ) );
		}
		catch ( Exception e )
		{
			return "";
		}
	}

	/**
	 * Write text to a file, replacing what it held
	 * @param path The file's path
	 * @param text The text
	 */
	public static void writeToFile( String path, String text )
	{
		try
		{
			Files.write( Paths.get( path ), text.getBytes() );
		}
		catch ( IOException e )
		{
			RXBroker.error( "Could not write " + path + ".\n" + e.getMessage() );
		}
	}
}
