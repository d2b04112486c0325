/*
 * Records one command log entry: a description, a kind code and parameter lines kept in call
 * order.
 */
package azure.RXBroker;

import java.util.Vector;

/**
 * One entry of a client's command log: a server command
 * or a client reply, with its parameters.
 *
 */
public class CmdLogItem
{
	public String description;
	/** 0 server command, 1 data to the client, 2 client reply */
	public int type = 0;
	public Vector<String> params = new Vector<String>();

	/**
	 * @param description What the entry records
	 */
	public CmdLogItem( String description )
	{
		this.description = description;
	}

	/**
	 * Keep a line for a parameter
	 * @param name The parameter's name
	 * @param value The parameter's value
	 */
	public void addParam( String name, String value )
	{
		// Name and value are joined as they are, so a null value becomes "null" and a repeated
		// name adds a second line.
		params.add( name + " = " + value );
	}
}
