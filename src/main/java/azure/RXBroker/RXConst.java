package azure.RXBroker;

/**
 * Constants of the broker.
 *
 */
public class RXConst
{
	/** A client that comes back to a logged in session resumes it */
	public static final boolean SUPPORT_RESTART = true;
}
