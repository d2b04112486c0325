package azure.RXBroker;

import azure.Util.RepTag.HtmlFile;

import java.awt.Toolkit;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.URLDecoder;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

import nanoxml.XMLElement;
import nanoxml.XMLParseException;

import org.apache.commons.fileupload.servlet.ServletFileUpload;

/**
 * This Servlet is the main focus of the application,
 * it responds to client 'commands' and dispatches
 * requests to the clients.
 *
 */
public class RXBroker extends HttpServlet
{
    private static final long serialVersionUID = 1L;

    public static String      debug_log        = null;
	public static String      root_dir;

	public static Hashtable<String,Server> servers = new Hashtable<String,Server>();
    
    //constants
    private static final String title       = "RXBroker";
    private static final String version     = "8.6";

    //local vars
    private Hashtable<String, WebClient> Clients = new Hashtable<String, WebClient>(16,16);
    private Vector<D3Communicator> Lines     = new Vector<D3Communicator>(4,4);

	/**
	 * Load the served sites from WEB-INF/sessions.xml, such as
	 * server address, port, etc
     *  @param conf Container passed parameters
	 * @throws ServletException 
	 */
	public void loadParameters(ServletConfig conf)
		     throws ServletException
	{
		
		root_dir = conf.getServletContext().getRealPath("");
		root_dir = root_dir.replace("\\", "/");
		
		String clientFile = root_dir + "WEB-INF/sessions.xml";
		
		int sites = 0;
		
		File cf = new File( clientFile );
		if ( cf.exists() )
		{
			XMLElement xml = new XMLElement();

			try ( FileReader reader = new FileReader( clientFile ) )
			{
				xml.parseFromReader(reader);
				
				for (Enumeration enm = xml.enumerateChildren(); enm.hasMoreElements();)
			    {
					XMLElement child = (XMLElement)enm.nextElement();
					String tag = child.getName();
					if ( tag.equals("server"))
					{
						String name = (String) child.getAttribute( "name") ;
						String addr = (String)child.getAttribute("address");
						String port = (String)child.getAttribute("port");
						String fast = (String)child.getAttribute("fastdrive");
						String login = "";
						String logout = "";
						
						@SuppressWarnings("unchecked")
						Vector<XMLElement> children = child.getChildren();
						for (int i=0; i<children.size(); i++)
						{
							XMLElement lc = children.get( i );
							if ( lc.getName().equals( "login" ) )
										login = lc.getContent();
							else if ( lc.getName().equals( "logout" ) )
										logout = lc.getContent();
						}
						
						servers.put(name, new Server(name, addr, port, fast, login, logout));
						sites++;
					}
			    }
			}
			catch (FileNotFoundException e)
			{
				e.printStackTrace();
			}
			catch (XMLParseException e)
			{
				e.printStackTrace();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		
		
		addToLog("broker_root = "+root_dir);
		addToLog("serving " + sites  + " sites.");
	}

	/**
	 * Initialize the servlet, loading parameters and
	 * resetting the debug log.
	 * @throws ServletException 
	 */
	public void init(ServletConfig conf) throws ServletException 
	{
		FileWriter lf;

		debug_log  = conf.getInitParameter( "debug_log_file" );
		D3Communicator.doCommsLog = WebClient.doDebug =
			         debug_log != null;

		try 
		{
			loadParameters(conf);
			if ( debug_log != null )
			{
				try
				{
					lf = new FileWriter(root_dir + "WEB-INF/" + debug_log, false);
					lf.close();
				} catch ( Exception e ) {}
			}
			
			addToLog(title + " " + version + " Initialized - " + new Date());
		}
		catch ( Exception e )
		{
			error( "Unable to create communications object.\n " + e.getMessage());
		}
	}

	/**
	 * Append a message to the application log
	 * @param s The message
	 */
	public static void addToLog( String s )
	{
		FileWriter lf;

		if ( s == null ) return;

		if ( debug_log != null )
		{
			try
			{
				lf = new FileWriter(root_dir + "WEB-INF/" + debug_log, true);
				lf.write ( s + '\n');
				lf.close();
			} catch ( IOException e )
			{
				error( "Could not append to logfile.\n" + e.getMessage());
			}
		}
	}

	/**
	 * Write an error to the log
	 * @param s The error message
	 */
	public static void error( String s )
	{
		Toolkit.getDefaultToolkit().beep();
		if ( s == null ) return;
		System.out.println("RXBroker ERROR]: " + s);
	}

	/**
	 * Retrieve the WebClient object for this client request
	 * @param req The http request
	 * @return The client object
	 */
	public WebClient getClient( HttpServletRequest req )
	{
		HttpSession theSession = req.getSession();
		WebClient   theClient;
		String      id = theSession.getId();
		
		if ( theSession.isNew() )
		{
			System.out.println("new client");
			addToLog("broker:new client >" + id);
			theClient = new WebClient(this);
			Clients.put ( theSession.getId(),theClient);
			theClient.ipAddress  = req.getRemoteAddr();
			theSession.setAttribute( "RXBroker.client", new HttpSessionBindingListener()
			{
				/**
				 * The session ended: drop its client, and its line when the client still holds one
				 */
				public void valueUnbound( HttpSessionBindingEvent event )
				{
					WebClient gone = Clients.remove( id );
					if ( gone != null && gone.getLine() != null )
					{
						gone.getLine().disconnect();
						Lines.remove( gone.getLine() );
					}
				}
			});
		} else
		{
			theClient =  Clients.get ( id );
			if ( theClient  == null )	// happens when a session has terminated
			{
				System.out.println("Session invalidated as client gotten was null");
				theSession.invalidate( );
				return getClient ( req );
			}
		}
		return theClient;
	}
	
	
	public boolean hasClient( HttpServletRequest req )
	{
		HttpSession theSession = req.getSession();
		if ( theSession.isNew() )
		{
			return false;
		}
		
		WebClient   theClient = Clients.get ( theSession.getId() );
		if ( theClient != null ) return true;
		
		return false;
	}

	/**
	 * Dispatch the doGet request
	 * @param req The request
	 * @param resp The response 
	 */
	public void doGet(HttpServletRequest req, HttpServletResponse resp)
	{
		try
		{
			String       service;
			WebClient    theClient = getClient ( req );
		
			service = req.getParameter("service");
			
			if (service != null)
			{
				if (service.equals("status"))
				{
					statusService(resp);
				} 
				
				else
				if (service.equals("updatestatus"))
				{
					updateStatusService(resp);
				} 
				
				else
				if (service.equals("displog"))
				{
					replyHtml(theClient.getComsLog(), resp);
				} 
	
				else
				if (service.equals("dispcmdlog"))
				{
					replyHtml(theClient.getCmdLog(), resp);
				} 
				
				else
				if (service.equals("showFile"))
				{
					if (theClient.fileExt.equals(".htm") || 
							theClient.fileExt.equals(".html"))
						replyHtml(theClient.lastFileData, resp);
					else
					if (theClient.fileExt.equals(".pdf"))
						replyPdf(theClient, resp);
					else 
						replyText(theClient.lastFileData, resp);
				} 
				
				else
				if (service.equals("dldFile"))
				{
					replyFile(theClient, resp);
				} 
				else
				if (service.equals("getPicture"))
				{
				    theClient.getPicture(req.getParameter("filePath"), resp, this);
				} 
				
				else
				if (service.equals("admin"))
				{
					adminService(resp);
				} 
				else
				if (service.equals("uploadContent"))
				{
					replyUC(theClient, req, resp);
				}
				else 	
				if ( service.equals("shutdown") && req.authenticate( resp ) && req.isUserInRole( "admin" ) )
				{
					D3Communicator theLine;
					HttpSession    theSession = req.getSession();
					theSession.invalidate();
					for ( int i = 0; i < Lines.size();i++)
					{
						theLine = Lines.get(i);
						while ( theLine.isConnected())
						{
							theLine.disconnect();
							Thread.yield();
						}
					}
					System.out.println("All clients dropped due to shutdown command...");
					Lines.clear();
					Clients.clear();
					sessionService(req, resp, theClient);
				}
				
				else
				{
					sessionService(req, resp, theClient);
				}
			} 
			else
			{
				sessionService(req, resp, theClient);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Create the uploadFile.html document that is used
	 * when the client needs a file (such as in viewer etc)
	 * @param resp The response
	 */
	private void replyUC( WebClient theClient, HttpServletRequest req, HttpServletResponse resp )
	{
		try
		{
			resp.setContentType("text/html");
			PrintWriter out = resp.getWriter();
			String theFile = HtmlFile.NewHtmlFile(root_dir + "../../template/" + "uploadFile.html");
			String theParams = HtmlFile.CreateParameters();
			HtmlFile.AddHtmlParameter( theParams, "ext", theClient.saveExt );
			out.write( HtmlFile.BuildHtmlFile(theFile,theParams) );
			out.close();			
		}
		catch (IOException e)
		{
			returnError(e);
		}
	}
	
	/**
	 * Dispatch the doPost request
	 * @param req The request
	 * @param resp The response 
	 */
	public void doPost(HttpServletRequest req, HttpServletResponse resp) 
	{
        try 
        {
			WebClient    theClient = getClient ( req );
			String sidx = "0";
			String smode = "0";
			String s = "";
			
            if ( req.getQueryString() != null && req.getQueryString().startsWith("service=") )
            {
            	String p[] = req.getQueryString().split("&");
            	HashMap<String,String> par = new HashMap<String,String>(); 
            	for ( int i = 0;i < p.length;i++)
            	{
            		String v[] = p[i].split("=", 2);
            		par.put( v[0], v.length > 1 ? URLDecoder.decode( v[1], "UTF-8" ) : "" );
            	}
            	
    			String service = par.get("service");
           		sidx = par.get("serviceIndex");
        		smode = par.get("serviceMode");
            	
	    		if ( service.equals("doneEdit") )
	    		{
	                s = theClient.doneEdit(req);
	    		}
	    		else
	    		if ( service.equals("doneMemo") )
	    		{
	                s = theClient.doneMemo(req);
	    		}
	            theClient.reply( smode, s, resp, sidx );
	            return;
            }
            
            boolean isMultipart = ServletFileUpload.isMultipartContent(req);
            if ( isMultipart )
            {
            	String res = theClient.handleMultipart( this, req,resp );
            	replyHtml( res, resp );
            	return;
            }

        	theClient.start_time = System.currentTimeMillis();
			
        	String       service = req.getParameter("service");
    		
    		if (service != null)
    		{
    			sidx = req.getParameter("serviceIndex");
        		smode = req.getParameter("serviceMode");
    			if ( smode != null )
    			{
                    theClient.servicePrefix = smode.equals("1") ? "parent." : "";
    			}
        		addToLog("client > broker " + service);
        			
        		if (service.equals("login"))
				{
        			String uname  = req.getParameter("username");
        			String pword  = req.getParameter("password");
        			String serverName = req.getParameter("server");
        			
        			if ( theClient.getLine() == null )
        			{
        				theClient.server = servers.get( serverName );
        				System.out.println( theClient.server.address + " " + theClient.server.port );
        				
	        			D3Communicator theLine = new D3Communicator( 
	        					this, 
	        					theClient.server.address, 
	        					theClient.server.port, 
	        					req.getSession().getId() 
	        				);
	        			Lines.add( theLine );
	        			theClient.setLine( theLine );
        			}
        			
        			String clientCode = theClient.login( uname, pword );
        			
        			if ( theClient.logged_in )
        			{
        				clientCode = "navix.init()\n" + clientCode; 
        				theClient.reply(smode,clientCode, resp,sidx);
        				System.out.println("logged in");
        			}
        			else
        			{
        				System.out.println("login failed");
        				if ( clientCode == null )
        				{
        					theClient.reply(
        							smode,
        							"az_dialogs.displayDialog('Connection Problem', 'The server is not currently available.', "+
        							"az_dialogs.ERROR, 'OK', rb_login.again);",
        							resp,sidx
        						);
        				}
        				else
        				{
        					if (clientCode.equals(""))
        					{
        						clientCode = "<b>Your UserCode / Password Combination has not succeeded.<br/><br/>" +
        							"Please note that your Password is Case Sensitive.</b><br/><br/>" +
        							"You may now attempt your Login again ...";
        					}
        					else
        						clientCode += "<br><br>Please contact your systems administrator.";
        					theClient.reply(
        							smode,
        							"az_dialogs.displayDialog('Login Problem', " +
        							"'The login script failed due to the following reason:<br><br>" + clientCode +
        							"', az_dialogs.ERROR, 'OK', rb_login.again);",
        							resp,sidx
        						);
        				}
        				HttpSession    theSession = req.getSession();
        				System.out.println("Client dropped due to failed login...");
        				theClient.getLine().disconnect();
        				Lines.remove( theClient.getLine(  ) );
        				Clients.remove ( theSession.getId() );
        				theSession.invalidate();
        			}
				} 
				
				else if (service.equals("status"))
				{
					statusService(resp);
				} 
				
				else if (service.equals("notifycache"))
				{
					theClient.reply(smode,theClient.notifyCache(req.getParameter("cache")), resp,sidx);
				} 
				
				else if (service.equals("updatestatus"))
				{
					updateStatusService(resp);
				} 
				
				else if (service.equals("menItmSel"))
				{
					theClient.reply(smode,theClient.menuItemSelected(req.getParameter("idx")), resp,sidx);
				} 
				
				else if (service.equals("selItmSel"))
				{
					theClient.reply(smode,theClient.selectResponse(req.getParameter("items")), resp,sidx);
				} 
				
				else if (service.equals("screenButtonPressed"))
				{
					theClient.reply(smode,theClient.screenButtonPressed(
							req.getParameter("index"), 
							req.getParameter("caption")), resp,sidx);
				} 

				else if (service.equals("dlgRep"))
				{
					theClient.reply(smode,theClient.dialogReply(
							req.getParameter("rpl")), resp,sidx);
				} 
				
				else if (service.equals("memRep"))
				{
					theClient.reply(smode,theClient.memoFileWrite(
							req.getParameter("val")), resp,sidx);
				} 
				
				else if (service.equals("prgRep") || service.equals("continue"))
				{
					theClient.reply(smode,theClient.processOnce(), resp,sidx);
				} 
				else if ( service.equals("fileUploadCancelled") )
				{
					theClient.cmd_send( "502\u0005notok" );
					theClient.reply(smode,theClient.processOnce(), resp,sidx);
				} 
				
				else if (service.equals("genRep"))
				{
					theClient.reply(smode,theClient.generalReply(
							req.getParameter("rpl")), resp,sidx);
				} 
				
				else if (service.equals("toolRep"))
				{
					theClient.reply(smode,theClient.toolButtonPressed(
							req.getParameter("index"),
							req.getParameter("key"),
							req.getParameter("ged").equals("1")), resp,sidx);
				} 
				
				else if (service.equals("poll"))
				{
					theClient.reply(smode,theClient.poll(), resp,sidx);
				} 
				
				else if (service.equals("saveScreen"))
				{
					theClient.reply(smode,theClient.saveScreen(req), resp,sidx);
				} 
				
				else if (service.equals("queryField"))
				{
					theClient.reply(smode,theClient.queryField(req), resp,sidx);
				} 
				
				else if (service.equals("pubFile"))
				{
					theClient.reply(smode,theClient.pubFile(req), resp,sidx);
				} 
				
				else if (service.equals("doneFile"))
				{
					theClient.reply(smode,theClient.doneFile(req), resp,sidx);
				} 
				
				else if (service.equals("doneViewer"))
				{
					theClient.reply(smode,theClient.doneViewer(req), resp,sidx);
				} 	
				
				else if (service.equals("drillViewer"))
				{
					theClient.reply(smode,theClient.drillViewer(req), resp,sidx);
				} 
				
                else if (service.equals("doneEdit"))
				{
					theClient.reply(smode,theClient.doneEdit(req), resp,sidx);
				} 
                else if (service.equals("sf"))
				{
					theClient.reply(smode,theClient.singleFocus(req), resp,sidx);
				} 
                else if (service.equals("df"))
				{
					theClient.reply(smode, theClient.doubleFocus(req), resp,sidx);
				} 
                else if (service.equals("gc"))
				{
					theClient.reply(smode, theClient.gridFunc(req), resp,sidx);
				} 
                else if (service.equals("gr"))
				{
					theClient.reply(smode, theClient.gridReturn(req), resp,sidx);
				} 
				else if (service.equals("quit"))
				{
					theClient.reply(smode,theClient.quit(), resp,sidx);
  					HttpSession    theSession = req.getSession();
					Lines.remove( theClient.getLine() );
  					Clients.remove ( theSession.getId() );
  					System.out.println("Session inavlidated due to quit command");
  					theSession.invalidate();
				}
				
				else if (service.equals("init"))
				{
					theClient.reply(smode, theClient.initCode, resp,sidx);
				}
				
				else if (service.equals("restart"))
				{
					theClient.reply(smode, theClient.quit(), resp,sidx);
					HttpSession    theSession = req.getSession();
					D3Communicator theLine = theClient.getLine();
					theLine.disconnect();
					System.out.println("Client dropped due to restart command...");
					Lines.remove( theClient.getLine(  ) );
					Clients.remove( theSession.getId() );
					theSession.invalidate();
				}
								
				else
				{
					theClient.reply(smode,"alert('What to do, What to do? " +
							jsStringContent(service) + "');", resp,sidx);
				}
			} else
			{
				theClient.reply(smode,"alert('What to do, What to do?');", resp,sidx);
			}
		}
        catch (Exception e) 
        {
        	e.printStackTrace();
        }
	}

	/**
	 * Create the status page for remote monitoring
	 * @param resp The response
	 */
	private void statusService(HttpServletResponse resp)
	{
		try
		{
			resp.setContentType("text/html");
			PrintWriter out = resp.getWriter();
			String theFile = HtmlFile.NewHtmlFile(root_dir + "rad_broker_remote_control.html");	
			String theParams = HtmlFile.CreateParameters();		
			out.write( HtmlFile.BuildHtmlFile(theFile,theParams) );			
			out.close();
		}
		catch (IOException e)
		{
			returnError(e);
		}
	}
	
	/**
	 * Perform admin functions
	 * @param resp The response
	 */
	private void adminService(HttpServletResponse resp)
	{
		try
		{
			resp.setContentType("text/html");
			PrintWriter out = resp.getWriter();
			String theFile = HtmlFile.NewHtmlFile(root_dir + "admin.html");	
			String theParams = HtmlFile.CreateParameters();		
			out.write( HtmlFile.BuildHtmlFile(theFile,theParams) );			
			out.close();
		}
		catch (IOException e)
		{
			returnError(e);
		}
	}
	
	
	/**
	 * Create the main page and prepare the client's init code
	 * (server list and session state)
	 * @param req The request
	 * @param resp The response
	 * @param theClient The web client
	 */
	private void sessionService(HttpServletRequest  req, HttpServletResponse resp, WebClient theClient )
	{
		String param = "";
		
		try
		{
			StringBuffer slist = new StringBuffer();
			
			Enumeration<String> keys = servers.keys();
			while ( keys.hasMoreElements() )
			{
				String key = keys.nextElement();
				slist.append("<item label=\"" + key + "\" name=\"" + key + "\">");
			}
		
			param += "\n				 rb_login.serverList = '" + slist.toString() + "';";
		
			if ( RXConst.SUPPORT_RESTART )
			{
				if ( hasClient( req ) )
				{
					if ( theClient.logged_in )
					{
						param += "\n				rb_main.oldSession();";
					}
					else
					{
						param += "\n				rb_main.newSession();";
					}
				}
				else
				{
					param += "\n				rb_main.newSession();";
				}
			}
			else
			{
				param += "\n				rb_main.newSession();";
			
				D3Communicator theLine = theClient.getLine();
				if ( theLine != null )
				{
					theLine.disconnect();
					Lines.remove(theLine);
				}
				HttpSession theSession = req.getSession();
				theClient = new WebClient(this);
				Clients.put( theSession.getId(), theClient );
				theClient.ipAddress = req.getRemoteAddr();
			}
			
			resp.setContentType("text/html");
			PrintWriter out = resp.getWriter();
			String theFile = HtmlFile.NewHtmlFile(root_dir + "main.html");	
			String theParams = HtmlFile.CreateParameters();		
			theClient.initCode = param;
			out.write( HtmlFile.BuildHtmlFile(theFile,theParams) );			
			out.close();
			
		}
		catch (IOException e)
		{
			returnError(e);
		}
	}
	
	/**
	 * Status page updates; currently does nothing
	 * @param resp The response
	 */
	private void updateStatusService(HttpServletResponse resp)
	{
	}

	/**
	 * Write out text to the client
	 * @param what The text
	 * @param resp The response
	 */
	private void replyText( String what, HttpServletResponse resp )
	{
        try
        {
            resp.setContentType("text/plain");
            PrintWriter out = resp.getWriter();
            out.write(what);
            out.close();
		}
		catch (IOException e)
		{
			returnError(e);
		}
	}
	
	/**
	 * Send a PDF file to the client
	 * @param theClient The web client
	 * @param resp The HTTP response
	 */
	private void replyPdf(WebClient theClient, HttpServletResponse resp)
    {
	      OutputStream  out  = null;
	      FileInputStream fis = null;
	      int           amtRead;
	      
	      try 
	      {
	    	  out = resp.getOutputStream();
	    	  
	    	  fis = new FileInputStream(theClient.filePath);
	    	  resp.setContentType("application/pdf");
	    	  resp.setHeader("Content-Length", Integer.toString((int) new File(theClient.filePath).length()));
	    	  byte[] buf = new byte[2048];
	    	  amtRead = fis.read(buf);
		        while (amtRead > 0) {
		          out.write(buf, 0, amtRead);
		          amtRead = fis.read(buf);
		        }
		        fis.close();
		        out.flush();
	      }
	      catch ( Exception e )
	      {
	    	  returnError(e);
	      }
	      finally
	      {
	    	  if (fis != null) try { fis.close(); } catch (IOException e) {}
	      }
    }	
	
	/**
	 * Write out HTML to the client
	 * @param what The HTML
	 * @param resp The response
	 */
	private void replyHtml( String what, HttpServletResponse resp )
	{
        try
        {
            resp.setContentType("text/html");
            PrintWriter out = resp.getWriter();
            out.write(what);
            out.close();
		}
		catch (IOException e)
		{
			returnError(e);
		}
	}
	
	/**
	 * Send File Content to the client
	 * 
	 * @param theClient the web client
	 * @param resp The HTTP response 
	 */
	private void replyFile( WebClient theClient,HttpServletResponse resp )
	{
        try
        {
        	if (theClient.fileExt.equals(".html") || theClient.fileExt.equals(".htm")) 
        	{
        		resp.setContentType("text/html");
        	}
        	else if (theClient.fileExt.equals(".txt")) 
        	{
        		resp.setContentType("text/plain");
        	}
        	else if (theClient.fileExt.equals(".csv") || theClient.fileExt.equals(".ies")) 
        	{
        		resp.setContentType("text/csv");
        	}
        	else if (theClient.fileExt.equals(".pdf")) 
        	{
        		resp.setContentType("application/pdf");
        	}

        	resp.setHeader("Content-Disposition", "attachment; filename=" + theClient.fileName);
        	
	    	resp.setHeader("Content-Length", Integer.toString((int) new File(theClient.filePath).length()));
	    	
	    	OutputStream  out  = null;
	    	FileInputStream fis = null;
	    	int           amtRead;
	    	try 
	    	{
	    		out = resp.getOutputStream();

	    		fis = new FileInputStream(theClient.filePath);

	    		byte[] buf = new byte[2048];
	    		amtRead = fis.read(buf);
	    		while (amtRead > 0) 
	    		{
	    			out.write(buf, 0, amtRead);
	    		    amtRead = fis.read(buf);
	    		}
	    		fis.close();
	    		out.flush();
	    	}
	    	catch ( Exception e )
	    	{
	    		returnError(e);
	    	}
	    	finally
	    	{
	    		if (fis != null) try { fis.close(); } catch (IOException e) {}
	    	}
		}
		catch (Exception e)
		{
			returnError(e);
		}
	}


	/**
	 * Encode text for use inside a quoted JavaScript string literal
	 * @param s The text
	 * @return The encoded text
	 */
	static String jsStringContent( String s )
	{
		StringBuilder sb = new StringBuilder( s.length() );
		for ( int i = 0; i < s.length(); i++ )
		{
			char c = s.charAt( i );
			if ( c < 0x20 || c == '\\' || c == '\'' || c == '"' || c == '<' || c == '>'
					|| c == '&' || c == '/' || c == '\u2028' || c == '\u2029' )
				sb.append( String.format( "\\u%04x", (int) c ) );
			else
				sb.append( c );
		}
		return sb.toString();
	}

	/**
	 * @param e The exception/error that occurred
	 * 
	 */
	public static void returnError(Exception e)
	{
		error( "Unable to return data to client. Message = " + e.getMessage() );
	}
}
