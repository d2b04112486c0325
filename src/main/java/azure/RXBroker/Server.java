/*
 * Holds one server entry as given to the constructor, with no checks; the port stays text, and
 * D3Communicator likewise takes a port string and parses it only when it connects.
 */
package azure.RXBroker;

/**
 * A D3 server that the broker serves, as given by a
 * &lt;server&gt; entry of WEB-INF/sessions.xml.
 *
 */
public class Server
{
	public String name;
	public String address;
	public String port;
	public String fastdrive;
	public String login;
	public String logout;

	/**
	 * @param name The name the clients choose the server by
	 * @param address The host of the D3 server
	 * @param port The TCP port of the D3 server
	 * @param fastdrive The client install path handed to the server
	 * @param login The login script
	 * @param logout The logout script
	 */
	public Server( String name, String address, String port, String fastdrive, String login, String logout )
	{
		this.name = name;
		this.address = address;
		this.port = port;
		this.fastdrive = fastdrive;
		this.login = login;
		this.logout = logout;
	}
}
