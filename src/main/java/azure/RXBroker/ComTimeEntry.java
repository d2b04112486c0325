/*
 * Holds one line message with its time, its full text and its direction; D3Communicator.log makes
 * one per message only while doCommsLog is set.
 */
package azure.RXBroker;

import java.util.Date;

/**
 * One message on the D3 line, as kept in the comms log.
 *
 */
public class ComTimeEntry
{
	public Date when;
	public String what;
	/** true when sent by the broker, false when received */
	public boolean type;

	/**
	 * @param when When the message went
	 * @param what The message, control characters included
	 * @param type true when sent by the broker
	 */
	public ComTimeEntry( Date when, String what, boolean type )
	{
		this.when = when;
		this.what = what;
		this.type = type;
	}
}
