package azure.RXBroker;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.util.Base64;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;

public class WebClient{
  public static final boolean REMOVE_EMPTY_ABLE = false;
  public static final boolean TRACK_ENABLED = false;
  public static final boolean TRACK_ACTIVE = false;
  public static final boolean TRACK_SCREENS = false;    
  String fileExt = "";
  
  public static boolean doDebug = true;
  public Vector cmdLog = new Vector();

  public  Server server;
  private D3Communicator theComms = null;
  private String userName = "Winston Smith";
  public  String filePath = "noname.txt";
  public  String fileName = "";
  private String lastDialogType = "";
  private String lastQuery = "";
  private String quitMsg = "";
  private boolean poll = false;
  public int status = 0;
  public int pollCount = 0;
  public String ipAddress = "none";
  private String uname,pword;
  private boolean logged_off = false;
  private boolean menu_disabled = false;
  private boolean infolabcLoggedIn = false;
  private boolean poll_inhib = false;
  private boolean[] focus_send_inhib = new boolean[8];
  private String memoFileLocation = "";
  private String fileUploadLocation = "";
  public String servicePrefix = "";  
  Vector params = new Vector(128,128);
  long start_time;
  public boolean logged_in = false;
  public boolean handshake_done = false;
  RXBroker parent;
  StringBuffer outFile;
  String outFileName = "";
  int comState = 10000;
  long timeSpent = 0L;
  long waitTime = 200L;

  public String sessionInitCode;
  public String lastMenuCode;
  public String savePrev = "";
  public int level = 0;
  public String[][] restore = new String[10][2];
  public int[] lf_type = new int[8];
  public int[] gf_type = new int[8];
  public int[] lf_idx = new int[8];
  public int[] gf_idx = new int[8];
  String scr_key="";
  String scr_user="";
  String scr_uniq="";
  String scr_lev="";
  public boolean[] screen_active = new boolean[8];
  public boolean[] screen_enabled = new boolean[8];
  public String lastFileData = "";
  public char[]lastFileDataChars;
  public String[] cmdBuf = new String[64];
  public int bufIdx = 0;
  public boolean hand_anytime = false;
  StringBuffer theCode = new StringBuffer();
  boolean done = false;
  long startTime = System.currentTimeMillis();
  private String oldMenu;
  public static final String stb = "server to broker > ";
  public String initCode = "";
  public String saveExt;
  private String fileOrigPath;
  public static final String cdLead = "</xmp><span class=\"cdl\" style=\"background:black\">";
  public static final String emLead = "</xmp><span class=\"cdl\" style=\"background:blue\">";
  public static final String cdFoll = "</span><xmp style=\"display:inline\">";
  
  public WebClient(RXBroker parent){
   this.parent=parent;
   for(int i=0;i<6;i++){
     screen_enabled[i] = screen_active[i] = false;
   }
  }

  public void setLine(D3Communicator d){
    theComms = d;
  }

  public String bCode(String pword){
    StringBuffer b = new StringBuffer();
    for(int i=0;i<pword.length();i++){
      int cc = pword.charAt(i);
      String nval = Integer.toString(cc);
      b.append(Strings.lPad(nval,'0',3));
    }
    return b.toString();
  }
  
  public D3Communicator getLine(){
    return theComms;
  }
  
  public String processCommandsUntil(String[] terms){
    boolean done = false;
    theCode.setLength(0);
    while(!done && theComms.isConnected()){
      String[] cmdArr = theComms.getCommands();
      if(cmdArr != null){
        for(int i=0;i<cmdArr.length;i++){
          String curCmd = cmdArr[i];
          String codeLine = processCommand(curCmd);
          if(codeLine != null){
            theCode.append(servicePrefix + codeLine + "\r\n" );
            if(doDebug){
              RXBroker.addToLog("broker > client "+codeLine);
            }
          }
          for(int j=0;j<terms.length;j++){
            String testItem = curCmd.substring( 0 , Math.min(terms[j].length() , curCmd.length() ));
            if(terms[j].equals(testItem)){
              done = true;
            }
          }
        }
      }
    }
    if(doDebug){
      String dbg = "Data To Client (login)";
      RXBroker.addToLog(stb+dbg);
      CmdLogItem cli = new CmdLogItem(dbg);
      cli.type = 1;
      cli.addParam("code",theCode.toString()+"");
      cmdLog.add(cli);
    }
    return(theCode.toString());
  }
  public String login(String uname,String pword){
    String[] logTerms = {"137\u00052","141" };
    if(logged_in){
       theComms.disconnect();
    }
    if(theComms.connect()){
      String lres = theComms.login(server.login);
      if(lres == null){
        this.uname = uname;
        this.pword = pword;
        String a = processCommandsUntil(logTerms);
        String b = "";
        if(logged_in){
          b = processCommands();
        }
        return(sessionInitCode = a + b);
        
      }
      return(lres);
    }else{
      return(null);
    }
  }
  public void delay(int n){
    try{
      Thread.sleep(n);
    }catch(Exception e){
    }
  }
  String lastCodeLine = "";
  public void processList(String[] cmdArr){
    for(int i=0;i<cmdArr.length;i++){
      String curCmd = cmdArr[i];
      if(curCmd != null){
        String codeLine = processCommand(curCmd);
        if(codeLine != null && ( lastCodeLine == null || ( ! codeLine.equals(lastCodeLine)))){
          theCode.append(servicePrefix + codeLine);
          lastCodeLine = codeLine;
        }
      }
    }
  }
  public boolean waiting = false; 
  Set<String> storedItems = new HashSet<>(64);
          
  public String processOnce(){
    theCode.setLength(0);
    lastCodeLine = "";
    waiting = false; 
    while( ( ! waiting) && theComms != null && theComms.isConnected() ){
      String[] cmdArr = theComms.getCommands();
      if(cmdArr != null){
        processList(cmdArr);
      }
    }
    if(theCode.length() > 0){
      if(doDebug){
        String dbg = "Data To Client";
        RXBroker.addToLog(stb+dbg);
        CmdLogItem cli = new CmdLogItem(dbg);
        cli.type = 1;
        cli.addParam("code",theCode.toString()+"");
        cmdLog.add(cli);
      }
    }
    return(theCode.toString());
  }
  public String processCommandsWithPoll(){
    StringBuffer po = new StringBuffer(processOnce());
    if(poll){
      po.append(servicePrefix + "navix.timeToPoll = 1;");
      comState = 10000;
    }
    return(po.toString());
  }
  public String processCommands(){
    return(processOnce());
  }
  public String poll(){
    theCode.setLength(0);
    if( ! logged_off && theComms != null){
      String[] cmdArr = theComms.getCommands();
      if(cmdArr != null){
        processList(cmdArr);
      }else{
        if(comState < 640){
          comState *= 2;
        }
      }
      if(poll){
        theCode.append(servicePrefix + "navix.timeToPoll = " + Integer.toString(comState)+";");        
      }
    }
    return(theCode.toString());
  }
  
  void cmd_send(String what){
    if(handshake_done){
      cmd_send_delay(what);
    }else{
      try{
        if(what != null){
          theComms.reply(what,this);
        }
      }catch(Exception e){
      }
    }      
  }
  void cmd_send_delay(String what){
    cmdBuf[bufIdx++] = what;
    if(hand_anytime){
      hand_anytime = false;
      cmd_send_request();
    }
  }
  void cmd_send_immed(String what){
    theComms.reply(what,this);
  }
  int getI(int index, String message){
    try{
      return( Integer.parseInt((String)params.get(index)));
    }catch(Exception e){
      if(doDebug){
        String dbg = "parse error";
        RXBroker.addToLog(stb+dbg);
        CmdLogItem cli = new CmdLogItem(dbg);
        cli.addParam("code",message+""+e.getMessage()+"");
        cmdLog.add(cli);
      }
      return(0);
    }
  }
  void cmd_send_request(){
    if(bufIdx == 0){
      cmd_send_immed("");
      hand_anytime = true;
      waiting = true;
    }else{
      cmd_send_immed(cmdBuf[0]);
      System.arraycopy(cmdBuf,1,cmdBuf,0,--bufIdx);
    }
  }
  public String processCommand(String curCmd){
    if(curCmd != null){
      params.clear();
      int dsPos = curCmd.indexOf(5)+1;
      StringTokenizer stok = new StringTokenizer(curCmd,"\u0005",false);
      while(stok.hasMoreTokens()){
        String item = stok.nextToken();
        params.add(item);
      }
  		String cmd = (String)params.get(0);
      if( cmd.startsWith("FASTSCREEN::")){
        cmd = cmd.substring(12);
      }
      if(cmd.length() == 3){
        int cmdIdx = Integer.parseInt(cmd);
  			switch(cmdIdx){
  				case 1: {
            lastDialogType = cmd;
            String txt = (String)params.get(1);
            String type = (String)params.get(2);
            String buts = (String)params.get(3);
            String hdr = (String)(params.size()>4?params.get(4):"IES Client");
            if(doDebug){
              String dbg = "[1] message dialog";
              RXBroker.addToLog(stb+dbg);
              CmdLogItem cli = new CmdLogItem(dbg);
              cli.addParam("text",txt);
              cli.addParam("type",type);
              cli.addParam("buttons",buts);
              cli.addParam("header",hdr);
              cmdLog.add(cli);
            }
    				return("navix.messageDialog(\"" + Strings.linedText(txt,(byte)23) + "\", \"" +  type + "\", \"" +  buts + "\", \"" +  hdr + "" );
          }
  				case 2: {
  				  lastDialogType = cmd;
            String caption = "Navigation by " + this.userName;
  					String type = (String)params.get(1);
            String inf1 = (String)params.get(2);
            String inf2 = (String)params.get(3);
            String inf3 = (String)params.get(4);
            StringBuffer opts = new StringBuffer();
            for(int i=5;i<params.size();i++){opts.append((String)params.get(i) + '|');}
            String options = opts.toString();
            if( oldMenu != null &&  
                oldMenu.equals(type + inf1 + inf2 + inf3 + options)){
              return("navix.showMenuForm();\n");
            }else{
              oldMenu = type + inf1 + inf2 + inf3 + options;
              if(doDebug){
                String dbg = "[2] menu dialog create / update";
                RXBroker.addToLog(stb+dbg);
                CmdLogItem cli = new CmdLogItem(dbg);
                cli.addParam("caption",caption);
                cli.addParam("info1",inf1);
                cli.addParam("info2",inf2);
                cli.addParam("info3",inf3);
                cli.addParam("options",options);
                cmdLog.add(cli);                
              }
  						return( lastMenuCode = "navix.menuDialog(\"" +  caption + "\", " + type + ", \"" +  inf1 + "\", \"" +  inf2 + "\", \"" +  inf3 + "\", \"" +  options + ""  );
  					}
          }
  				case 4: {
            if(doDebug){
              String dbg = "[4] id request";
              RXBroker.addToLog(stb+dbg);
              CmdLogItem cli = new CmdLogItem(dbg);
              cmdLog.add(cli);
            }
  					cmd_send("");
  					return(null);
  				}
  				case 5:{
            if(doDebug){
              String dbg = "[5] goodbye";
              RXBroker.addToLog(stb+dbg);
              CmdLogItem cli = new CmdLogItem(dbg);
              cmdLog.add(cli);
            }
            waiting = true;
  					return("navix.goodbye(\"" + userName +"");
  				}
  				case 6: 
          case 34:{
  					StringBuffer msg = new StringBuffer();
  					for(int j=1; j<params.size(); j++){
  					  msg.append( (String)params.get(j) + '\n' );	
  					}
            if(doDebug){
              String dbg = "[6/34] display doc text ";
              RXBroker.addToLog(stb+dbg);
              CmdLogItem cli = new CmdLogItem(dbg);
              cli.addParam("message",msg.toString());
              cmdLog.add(cli);
            }
  					return("navix.displayText(\""  + Strings.wrapDeLimitAndBreak(msg.toString()) +"");
  				}
  				case 7:{
  					return(null);
  				}
  				case 8:{
  				  lastDialogType = cmd;
  				  String text = (String)params.get(1);
  				  if(text.equals("?")){
  				    text = "Password Control Check";
  				  }
            if(doDebug){
              String dbg = "[8] password dialog";
              RXBroker.addToLog(stb+dbg);
              CmdLogItem cli = new CmdLogItem(dbg);
              cli.addParam("text",text);
              cmdLog.add(cli);
            }
  					return("navix.userInput(" + '\'' + text + "" );
  				}
  				case 9:	{
            lastDialogType = cmd;
            String caption = (String)params.get(1);
            if(caption.equals("?")){caption = "User Input";}
            String label = (String)params.get(2);
            if(label.equals("?")){label = "Please Input a Value";}
            String text = (String)params.get(3);
            if(text.equals("?")){text = "";}
            if(doDebug){
              String dbg = "[9] user input dialog";
              RXBroker.addToLog(stb+dbg);
              CmdLogItem cli = new CmdLogItem(dbg);
              cli.addParam("caption",caption);
              cli.addParam("label",label);
              cli.addParam("text",text);
              cmdLog.add(cli);
            }
  					return("navix.userInput(" + '\'' + caption + "','" + label + "','" + text + "', false, 9);\n"  );
  				}
  				case 10:{
  				  String type = (String)params.get(9);
            String capt = (type.equals("2")?"MULTI SELECT: ":"SINGLE SELECT: ")
                 +
                (((String)params.get(1)).equals("?") ? "Please Select Now -" : (String)params.get(1));
            String msg = (((String)params.get(2)).equals("?") ? "Items -" : (String)params.get(2));
            StringBuffer adder = new StringBuffer();
            for(int idx=10;idx<(params.size());idx++){
              adder.append((String)params.get(idx)+(idx<(params.size()-1) ? (char)5 : ' '));
            }
            String opts = adder.toString();
            if(doDebug){
              String dbg = "[10] select from list";
              RXBroker.addToLog(stb+dbg);
              CmdLogItem cli = new CmdLogItem(dbg);
              cli.addParam("type",type);
              cli.addParam("caption",capt);
              cli.addParam("msg",msg);
              cli.addParam("options",opts);
              cmdLog.add(cli);
            }
  					return("navix.selectFromList(\"" +type+"\",\"" + Strings.deLimit(capt) + "\",\"" + Strings.deLimit(msg) +"\",\"" + Strings.deLimit(opts) +"\",\"" + ((char)5)+"" );
  				}
  				case 11:{
            if( ! userName.equals((String)params.get(1))){
  					  userName  = (String)params.get(1);
              quitMsg = "Goodbye " + userName;
              if(doDebug){
                String dbg = "[11] session parameters";
                RXBroker.addToLog(stb+dbg);
                CmdLogItem cli = new CmdLogItem(dbg);
                cli.addParam("user name",userName);
                cmdLog.add(cli);
              }
              return("navix.setUser('" + userName + "");
  				  }
  				  return(null);
  				}
          case 12:		case 13:		case 14:		
          case 15:		case 16:		case 17:
          {
            String cKey = scr_key + '_' + scr_user + "_" + scr_uniq;
            if(doDebug){
              String dbg = "[12->17] create screen command.";
              RXBroker.addToLog(stb+dbg);
              CmdLogItem cli = new CmdLogItem(dbg);
              cli.addParam("index",Integer.toString(cmdIdx - 12 + 1));
              cmdLog.add(cli);
            }
    		    level ++;
    		    return(newScreen(curCmd.substring(12),cKey));
          }
          case 20:{
              int memoIndex = getI(1,"20:memoIndex:1");
              int screenIndex = getI(2,"20:screenIndex:2");
              memoFileLocation = (String)params.get(3);
              if(doDebug){
                String dbg = "[20] multi box value via fast drive.";
                RXBroker.addToLog(stb+dbg);
                CmdLogItem cli = new CmdLogItem(dbg);
                cli.addParam("memoIndex", "" +memoIndex );
                cli.addParam("screenIndex", "" +screenIndex );
                cmdLog.add(cli);
              }
              return( "navix.returnMemoValue(" + Integer.toString(memoIndex) + "," + Integer.toString(screenIndex) + ");\n" );
          }
          case 21:	case 22:		case 23:		
          case 24:	case 25:		case 26:
          {
            if(doDebug){
              String dbg = "[21->26] update screen command.";
              RXBroker.addToLog(stb+dbg);
              CmdLogItem cli = new CmdLogItem(dbg);
              cli.addParam("index",Integer.toString(cmdIdx - 21 + 1));
              cmdLog.add(cli);
            }
            int screen_index = cmdIdx - 20;
    		    screen_enabled[screen_index] = false;
    		    return(updateScreen(curCmd.substring(12)));
          }
          case 27:{
            String form = (String)params.get(1);
            int screen_index = 1;
            try{
              screen_index = Integer.parseInt(form);
            }catch(Exception e){
              // ignore 
            }
            if(doDebug){
              String dbg = "[27] set key focus.";
              RXBroker.addToLog(stb+dbg);
              CmdLogItem cli = new CmdLogItem(dbg);
              cli.addParam("index",form);
              cmdLog.add(cli);
            }
  					return("navix.focusFormField(\"" + Integer.toString(screen_index) + ""  );
  				}
  				case 30:{
            String scidx = (String)params.get(1);
    				int screen_index = Integer.parseInt(scidx);
            if(doDebug){
              String dbg = "[30] disable screen";
              RXBroker.addToLog(stb+dbg);
              CmdLogItem cli = new CmdLogItem(dbg);
              cli.addParam("index",scidx);
              cmdLog.add(cli);
            }
      			return("navix.disableScreen(" + Integer.toString(screen_index) + ");\n"  );
  				}
  				case 31: {
            String scidx = (String)params.get(1);
            String ret = null;
	          int screen_index = Integer.parseInt(scidx);
            if(doDebug){
              String dbg = "[31] unload screen";
              RXBroker.addToLog(stb+dbg);
              CmdLogItem cli = new CmdLogItem(dbg);
              cli.addParam("index",scidx);
              cmdLog.add(cli);
            }
	    		  level --;
		        ret = "navix.unloadScreen("  + Integer.toString(screen_index) + ");\n" ;
            cmd_send("");
            cmd_send(""+scidx);
		        return(ret);
  				}
  				case 32: {
            String scidx = (String)params.get(1);
    				int screen_index = Integer.parseInt(scidx);
            if(doDebug){
                  String dbg = "[32] enable screen";
                  RXBroker.addToLog(stb+dbg);
                  CmdLogItem cli = new CmdLogItem(dbg);
                  cli.addParam("index",scidx);
                  cmdLog.add(cli);
                }
			      return("navix.enableScreen(" + Integer.toString(screen_index) + ");\n"  );
      	  }  
          case 33:
          case 74:
          {
    			  String form = (String)params.get(1);
    			  int screen_index = 1;
    			  try{
    				  screen_index = Integer.parseInt(form);
    			  }catch(Exception e){
    				 // ignore 
    			  }
      			String obj = (String)params.get(2);
              if(doDebug){
                String dbg = "[74/33] set focus (" + cmdIdx + ")";
                RXBroker.addToLog(stb+dbg);
                CmdLogItem cli = new CmdLogItem(dbg);
                cli.addParam("form",form);
                cli.addParam("object",obj);
                cmdLog.add(cli);
                
              }
    				return("navix.focusFormField(\"" + screen_index + "\",\""  + obj + ""  );
    		}
  			case 36: {
  			  if(doDebug){
                String dbg = "[36] restart";
                RXBroker.addToLog(stb+dbg);
                CmdLogItem cli = new CmdLogItem(dbg);
                cmdLog.add(cli);
            }
  			  cmd_send("restart");
  			  return(null);
  			}  
          
          case 37: {
            if(doDebug){
                String dbg = "[37] forget last focus data";
                RXBroker.addToLog(stb+dbg);
                CmdLogItem cli = new CmdLogItem(dbg);
                cmdLog.add(cli);
            }
    		return(null);
    	  }    	
          case 45:{
    	String form = (String)params.get(1);
    	int screen_index = 1;
    	try{
    		screen_index = Integer.parseInt(form);
    	}catch(Exception e){
    		// ignore 
    	}
        String obj = (String)params.get(2);
            if(doDebug){
                String dbg = "[45] set focus then disable form";
                RXBroker.addToLog(stb+dbg);
                CmdLogItem cli = new CmdLogItem(dbg);
                cli.addParam("form",form);
                cli.addParam("object",obj);
                cmdLog.add(cli);
                
            }
    	return("navix.focusFormField(\"" + Integer.toString(screen_index) + "\",\""  + obj + "\", true);\n" );
    }
          
          case 48:{
            if(doDebug){
              String dbg = "[48] turn form buttons focus on";
              CmdLogItem cli = new CmdLogItem(dbg);
              RXBroker.addToLog(stb+dbg);
              String form = (String)params.get(1);
              cli.addParam("Form",form);
              cmdLog.add(cli);                
            }
            
            StringBuilder sb = new StringBuilder();
           sb.append("navix.setButtonFocusOn(" + (String)params.get(1) + ");\n");
            return sb.toString();            
          }
         
          
          case 49:
          {
             if(doDebug){
              String dbg = "[49] edit HTML";
              if(doDebug){
                CmdLogItem cli = new CmdLogItem(dbg);
                RXBroker.addToLog(stb+dbg);
                cmdLog.add(cli);                
              }
            }
            
            StringBuilder sb = new StringBuilder();
           
            sb.append("navix.editHTML(");
            String s = FileOps.readTextFileNoError(this.filePath);
            //  Take out CR, so as to only have LF.
            s = s.replace("\r","");
            sb.append( Strings.breakAndDelimit( s , 70) );            
            sb.append(");\n");

            cmd_send("apply-file");  // now that we have the data.
            
            return(sb.toString());
          }
          
  				case 51:{
            if(doDebug){
              String dbg = "[51] returned buffered command";
              RXBroker.addToLog(stb+dbg);
              CmdLogItem cli = new CmdLogItem(dbg);
              cmdLog.add(cli);
            }
  					cmd_send_request();
  					return(null);
  				}
  				case 58:{
  					String dir= (String)params.get(1);
            if(doDebug){
              String dbg = "[58] make dir";
              RXBroker.addToLog(stb+dbg);
              CmdLogItem cli = new CmdLogItem(dbg);
              cli.addParam("dir",dir);
              cmdLog.add(cli);
            }
  				  File f = new File(dir);
  				  if(f.mkdirs()){
  					  cmd_send("");
  				  }else{
  					  cmd_send("");
  				  }
  				  return(null);
  				}
  				case 59:{
  					String dir= (String)params.get(1);
            if(doDebug){
              String dbg = "[59] remove dir";
              RXBroker.addToLog(stb+dbg);
              CmdLogItem cli = new CmdLogItem(dbg);
              cli.addParam("dir",dir);
              cmdLog.add(cli);
            }
  				  File f = new File(dir);
  				  if(f.delete()){
  					  cmd_send("");
  				  }else{
  					  cmd_send("");
  				  }
  				  return(null);
  				}
  				case 60:{
  					String key = (String)params.get(1);
  					String user = (String)params.get(2);
  					String uniq = (String)params.get(3);
  					String lev = (String)params.get(4);
            if(doDebug){
              String dbg = "[60] update screen header data";
              RXBroker.addToLog(stb+dbg);
              CmdLogItem cli = new CmdLogItem(dbg);
              cli.addParam("key",key);
              cli.addParam("user",user);
              cli.addParam("unique",uniq);
              cli.addParam("level",lev);
              cmdLog.add(cli);
            }

  				  return(null);
  				}
  				case 61:{
  					scr_key = (String)params.get(1);
            scr_user = (String)params.get(2);
            scr_uniq = (String)params.get(3);
            scr_lev = (String)params.get(4);
            if(doDebug){
              String dbg = "[61] can do fast screen";
              RXBroker.addToLog(stb+dbg);
              CmdLogItem cli = new CmdLogItem(dbg);
              cli.addParam("key",scr_key);
              cli.addParam("user",scr_user);
              cli.addParam("unique",scr_uniq);
              cli.addParam("level",scr_lev);
              cmdLog.add(cli);
            }
            cmd_send("");
  					return(null);
  				}
  				case 63:{
  					cmd_send("");
  					return(null);
  				}
          case 68:
            {
              if(doDebug){
                String dbg = "[68] force page on";
                RXBroker.addToLog(stb+dbg);
                CmdLogItem cli = new CmdLogItem(dbg);
                cmdLog.add(cli);
              }
              return(null);
            }
          case 69:
            {
              if(doDebug){
                String dbg = "[69] force page off";
                RXBroker.addToLog(stb+dbg);
                CmdLogItem cli = new CmdLogItem(dbg);
                cmdLog.add(cli);
              }
              return(null);
            }
          case 70:{
              if(doDebug){
                String dbg = "[70] do grid focus";
                RXBroker.addToLog(stb+dbg);
                CmdLogItem cli = new CmdLogItem(dbg);
                cli.addParam("", (String)params.get(1));
                cli.addParam("", (String)params.get(2));
                cmdLog.add(cli);
              }
              return("navix.focusFormField(\""+(String)params.get(1)+"\",\""+(String)params.get(2)+"");
            }
          case 71: {
              if(doDebug){
                String dbg = "[71] sync input / flush";
                RXBroker.addToLog(stb+dbg);
                CmdLogItem cli = new CmdLogItem(dbg);
                cmdLog.add(cli);
              }
  				  bufIdx = 0;
  				  cmd_send("flush");
  				  return(null);
  			  }	  
          case 72: {
              if(doDebug){
                String dbg = "[72] set tabs";
                RXBroker.addToLog(stb+dbg);
                CmdLogItem cli = new CmdLogItem(dbg);
                cmdLog.add(cli);
              }
              return(null);
  			  }
  			  case 73: {
              int index = Integer.parseInt((String)params.get(1));
              if(focus_send_inhib[index]){
                focus_send_inhib[index] = false;
                if(doDebug){
                    String dbg = "[73] inhibit focus send.";
                    RXBroker.addToLog(stb+dbg+" ("+Integer.toString(index)+")");
                    CmdLogItem cli = new CmdLogItem(dbg);
                    cli.addParam("which",(String)params.get(1));
                    cmdLog.add(cli);
                }
  				      return("navix.focusSendInhibit(" + (String)params.get(1) +");\n");
              }
              return(null);
  			  }
          case 76: {
            String form = (String)params.get(1);
    			  int screen_index = 1;
    			  try{
    				  screen_index = Integer.parseInt(form);
    			  }catch(Exception e){
    				 // ignore 
    			  }
      			String obj = ((String)params.get(2)).charAt(0) + Strings.lPad((String)params.get(3), '0', 3);
              if(doDebug){
                String dbg = "[76] set focus after keychange";
                RXBroker.addToLog(stb+dbg);
                CmdLogItem cli = new CmdLogItem(dbg);
                cli.addParam("form",form);
                cli.addParam("object",obj);
                cmdLog.add(cli);
              }
    				return("navix.focusAfterKeyChange(\"" + screen_index + "\",\""  + obj + ""  );
    			}
          case 77: {
              int index = Integer.parseInt((String)params.get(1));
              if(doDebug){
                String dbg = "[77] force scr focus.";
                RXBroker.addToLog(stb+dbg+" ("+Integer.toString(index)+")");
                CmdLogItem cli = new CmdLogItem(dbg);
                cli.addParam("which",(String)params.get(1));
                cmdLog.add(cli);
              }
              return(null);
  			  }
          case 79:{
              int rows = Integer.parseInt((String)params.get(1));
              int cols = Integer.parseInt((String)params.get(2));
              String progress = Strings.deLimit((String)params.get(3));
              int action = Integer.parseInt((String)params.get(4));
              String d1 = Strings.deLimit((String)params.get(5));
              String text;
              StringBuffer stbr = new StringBuffer();
              if(params.size()>6){
                for(int j=6;j<params.size()-1;j++){
                  stbr.append( (String)params.get(j) + "" );
                }
              }
              text =  stbr.toString();
              if(doDebug){
                String dbg = "[79] show / hide progress window";
                RXBroker.addToLog(stb+dbg);
                CmdLogItem cli = new CmdLogItem(dbg);
                cli.addParam("rows",Integer.toString(rows));
                cli.addParam("cols",Integer.toString(cols));
                cli.addParam("progress",progress);
                cli.addParam("action",Integer.toString(action));
                cli.addParam("",d1);
                cli.addParam("text",text);
                cmdLog.add(cli);
              }
              waiting = true;
              return("navix.showHideProgress("+rows+","+cols+",\""+progress+"\",\""+action+"\",\""+d1+"\",\""+text+"" );
            }
        case 80:{
              String dbg = "[80] chart with window";
              if(doDebug){
                CmdLogItem cli = new CmdLogItem(dbg);
                RXBroker.addToLog(stb+dbg);
                for(int j=1;j<params.size();j++){
                  cli.addParam(Integer.toString(j), (String)params.get(j));
                }
                cmdLog.add(cli);
              }
              StringBuilder sb = new StringBuilder();
              sb.append("navix.chartInWindow('");
              for(int j=1;j<params.size();j++){
                String par = (String) params.get(j);
                sb.append(par.replace("'","\\'").replace("\"","\\\""));
                sb.append("");
              }
              sb.append("");
              cmd_send("chartexit");
              return(sb.toString());
        }
        case 81:{
                  if(params.size() > 1){
                    int num = Integer.parseInt((String)params.get(1));
                    lf_type[num] = Integer.parseInt((String)params.get(1));
                    gf_type[num] = Integer.parseInt((String)params.get(1));
                    lf_idx[num] = Integer.parseInt((String)params.get(1));
                    gf_idx[num] = Integer.parseInt((String)params.get(1));
                    if(doDebug){
                        String dbg = "[81] set focus set ";
                        RXBroker.addToLog(stb+dbg);
                        CmdLogItem cli = new CmdLogItem(dbg);
                        cli.addParam("screen",Integer.toString(num));
                        cli.addParam("lf_type",Integer.toString(lf_type[num]));
                        cli.addParam("gf_type",Integer.toString(gf_type[num]));
                        cli.addParam("lf_idx",Integer.toString(lf_idx[num]));
                        cli.addParam("gf_idx",Integer.toString(gf_idx[num]));
                        cmdLog.add(cli);                        
                    }
                    return(null);
                  }
                  return(null); 
          }        
          case 86:    // Close File
          {
            if(doDebug){
              String dbg = "[86] close file";
              RXBroker.addToLog(stb+dbg);
              CmdLogItem cli = new CmdLogItem(dbg);
              cmdLog.add(cli);              
            }
            return(null);
          }
          
          case 87:	// Progress
          {	
            if(doDebug){
                String dbg = "[87] Progress update";
                RXBroker.addToLog(stb+dbg);
                CmdLogItem cli = new CmdLogItem(dbg);
                cmdLog.add(cli);
            }
    				return("navix.updateProgress("+(String)params.get(1)+");");
    		 }

          case 88:	// Select File
          {
              if(doDebug){
                  String dbg = "[88] select file";
                  RXBroker.addToLog(stb+dbg);
                  CmdLogItem cli = new CmdLogItem(dbg);
                  cmdLog.add(cli);              
              }
              cmd_send("");  
              return(null);
          }
          case 89:	// Open File
          {
              if(doDebug){
                  String dbg = "[89] open file";
                  RXBroker.addToLog(stb+dbg);
                  CmdLogItem cli = new CmdLogItem(dbg);
                  cmdLog.add(cli);              
              }
              cmd_send("");   
              outFile = new StringBuffer();
              return(null);
          }
          case 90:	// Write File
          {
              String line = "";
              if(params.size()>1){
                line = (String)params.get(1);
              }
              if(doDebug){
                  String dbg = "[90] write file";
                  RXBroker.addToLog(stb+dbg);
                  CmdLogItem cli = new CmdLogItem(dbg);
                  cli.addParam("LINE",line+"");
                  cmdLog.add(cli);              
              }
              
              outFile.append(line+'\n');
              return(null);
          }
          case 91:	// Show File
          {
              if(doDebug){
                  String dbg = "[91] show file";
                  RXBroker.addToLog(stb+dbg);
                  CmdLogItem cli = new CmdLogItem(dbg);
                  cmdLog.add(cli);              
              }
              try{
                  buildFile();
              }catch(IOException e){
                  e.printStackTrace();
              }
              return("navix.showFile(\'" + fileName + "\');" );
          }
          case 96:	// Open Filename
          {
              if(doDebug){
                  String dbg = "[96] open filename with publication option";
                  RXBroker.addToLog(stb+dbg);
                  CmdLogItem cli = new CmdLogItem(dbg);
                  cmdLog.add(cli);              
              }
              try{
                  buildFile();
              }catch(IOException e){
                  e.printStackTrace();
              }
              return("navix.showFile(\'" + fileName + "\', true);" );}
      
          case 97:
          {
              if(doDebug){
                  String dbg = "[97] visual form design.";
                  RXBroker.addToLog(stb+dbg);
                  CmdLogItem cli = new CmdLogItem(dbg);
                  cmdLog.add(cli);
              }
              return("navix.designScreen(" + Strings.breakAndDelimit(curCmd.substring(16), 512) + ", \"" + ((char)5) + "" );
          }
      
          case 98:{  // Have Mail
              if(doDebug){
                  String dbg = "[98] have mail";
                  RXBroker.addToLog(stb+dbg);
                  CmdLogItem cli = new CmdLogItem(dbg);
                  cmdLog.add(cli);              
              }
              return(null);
          }
              case 99:      {      // No Mail
                  
                  if(doDebug){
                      String dbg = "[99] don't have mail";
                      RXBroker.addToLog(stb+dbg);
                      CmdLogItem cli = new CmdLogItem(dbg);
                      cmdLog.add(cli);              
                  }
                  return(null);
              }
      
              case 100:
              {  // clear filename
                  
                  if(doDebug){
                      String dbg = "[100] clear file name";
                      RXBroker.addToLog(stb+dbg);
                      CmdLogItem cli = new CmdLogItem(dbg);
                      cmdLog.add(cli);              
                  }
                  return(null);
              }

              case 102:
              {  // read client install path
                  
                  if(doDebug){
                      String dbg = "[102] read client install path";
                      RXBroker.addToLog(stb+dbg);
                      CmdLogItem cli = new CmdLogItem(dbg);
                      cmdLog.add(cli);              
                  }
                  cmd_send((server.fastdrive)+"");
                  return(null);
              }      
              
              
              
              case 104:
                  {  // MS Agent - active
                      if(doDebug){
                          String dbg = "[104] ms agent active query";
                          RXBroker.addToLog(stb+dbg);
                          CmdLogItem cli = new CmdLogItem(dbg);
                          cmdLog.add(cli);              
                      }
                      cmd_send("");
                                              
                      return(null);
                  }      
      
      
              case 107:{  // Play Voice Message
                  
                  if(doDebug){
                      String dbg = "[107] play voice message";
                      RXBroker.addToLog(stb+dbg);
                      CmdLogItem cli = new CmdLogItem(dbg);
                      cmdLog.add(cli);              
                  }
                  return(null);

        
              }      

              case 108:	// Write Line without CHR(13)
              {
                  String line = "";
                  if(params.size()>1){
                    line = (String)params.get(1);
                  }
                  if(doDebug){
										String dbg = "[108] write line without Chr13";
                    RXBroker.addToLog(stb+dbg);
                    CmdLogItem cli = new CmdLogItem(dbg);
                    cli.addParam("LINE",line+"");
                    cmdLog.add(cli);
                  }
                   outFile.append(line+'\n');
                  return(null);
              }
      
              case 109:
              {  // Version Query
                  
                  if(doDebug){
                      String dbg = "[109] version query";
                      RXBroker.addToLog(stb+dbg);
                      CmdLogItem cli = new CmdLogItem(dbg);
                      cmdLog.add(cli);              
                  }
                  cmd_send("");
                  return(null);
              }
      
              case 110:
              {  // Wizard Dialog
                  lastDialogType = "mm";
                  String caption = (String)params.get(1);
                  String vpath = (String)params.get(2);
                  String msg = Strings.linedText( (String)params.get(3),(byte) 23);
                  int lim = Integer.parseInt((String)params.get(4));
                  StringBuffer opts = new StringBuffer();
                  for(int i=0; i<lim; i++){opts.append((String)params.get(5+i) + '|');}
                  String options = Strings.deLimitAndBreak(Strings.clean( Strings.stripFromEnd(opts.toString(),"|")));
                  if(doDebug){
                      String dbg = "[110] wizard dialog";
                      RXBroker.addToLog(stb+dbg);
                      CmdLogItem cli = new CmdLogItem(dbg);
                      cmdLog.add(cli);              
                  }
                  waiting = true;
                  return("navix.wizardDialog(\"" + caption + "" + Strings.deLimitAndBreak(vpath) + "" + msg + "\", \"" + options + "" );
    
              }
      
              case 111:
              {  // Goto Web Address
                  
                  String addr = (String)params.get(1);
                  if(doDebug){
                      String dbg = "[111] go to web address";
                      RXBroker.addToLog(stb+dbg);
                      CmdLogItem cli = new CmdLogItem(dbg);
                      cli.addParam("url",addr);
                      cmdLog.add(cli);              
                  }
                   return("navix.goToURL(\"" + addr + "" );
              }
      
              case 113:
                  {  // Send Keys
                  String keys = "";
                  if(params.size()>1){
                      keys = (String)params.get(1);                        
                  }
                  if(doDebug){
                      String dbg = "[113] send keys";
                      RXBroker.addToLog(stb+dbg);
                      CmdLogItem cli = new CmdLogItem(dbg);
                      cli.addParam("keys",keys);
                      cmdLog.add(cli);
                  }
                  return("navix.sendKeys(\"" + keys + "" );
              }
      
      
              case 121:	case 123: case 156:
              {  // Query Field Value
                  
                  lastQuery = cmd;
                  String type = "";
                  switch(cmdIdx){
                      case 121: type = "";break;
                      case 123: type = "";break;
                      case 156: type = "";break;
                  }
                  String form = (String)params.get(2);
                  String index = (String)params.get(1);
                  if(doDebug){
                      String dbg = "[121/123/156] query field value ("+cmdIdx+")";
                      RXBroker.addToLog(stb+dbg);
                      CmdLogItem cli = new CmdLogItem(dbg);
                      cli.addParam("type",type);
                      cli.addParam("form",form);
                      cli.addParam("index",index);
                      cmdLog.add(cli);
                  }
                  return("navix.queryField(\"" + type + "\",\"" + form + "\",\"" + index + "" );
              }
              case 122:
              {  // Set Poll Count
                  if(pollCount != Integer.parseInt((String)params.get(1))){
                      pollCount = Integer.parseInt((String)params.get(1));
                      poll = (pollCount > 0);
              if(doDebug){
                          String dbg = "[122] poll param";
                          RXBroker.addToLog(stb+dbg);
                          CmdLogItem cli = new CmdLogItem(dbg);
                          cli.addParam("poll param",Integer.toString(pollCount));
                          cmdLog.add(cli);
              }
                  }
                  return(null);
              }
      
              case 124:
              {
                  if( ! poll_inhib){
                    if(doDebug){
                        String dbg = "[124] inhibit poller";
                        RXBroker.addToLog(stb+dbg);
                        CmdLogItem cli = new CmdLogItem(dbg);
                        cmdLog.add(cli);
                    }
                    poll_inhib = true;
                  }
                  return(null);
              }
      
              case 125:
              {
                  if(poll_inhib){
                      if(doDebug){
                          String dbg = "[125] uninhibit poller";
                          RXBroker.addToLog(stb+dbg);
                          CmdLogItem cli = new CmdLogItem(dbg);
                          cmdLog.add(cli);
                      }
                      comState = 100;
                      poll_inhib = false;
                  }
                  return(null);
              }
      
              case 126:{  // Hide Logon Form
                  
                  if(doDebug){
                      String dbg = "[126] hide logon form";
                      RXBroker.addToLog(stb+dbg);
                      CmdLogItem cli = new CmdLogItem(dbg);
                      cmdLog.add(cli);
                  }
                  return("");
              }
      
              case 128:{  // Last Screen Command
                  if(doDebug){
                      String dbg = "[128] last screen command";
                      RXBroker.addToLog(stb+dbg);
                      CmdLogItem cli = new CmdLogItem(dbg);
                      cmdLog.add(cli);
                  }
                  cmd_send("");
                  return(null);
              }
      
              case 129:{  // Chart
                  if(doDebug){
                      String dbg = "[129] chart";
                      RXBroker.addToLog(stb+dbg);
                      CmdLogItem cli = new CmdLogItem(dbg);
                      for(int j=1;j<params.size();j++){
                        cli.addParam(Integer.toString(j), (String)params.get(j));
                      }

                      cmdLog.add(cli);
                  }

                  StringBuilder sb = new StringBuilder();
                  sb.append("navix.chart('");
                  for(int j=1;j<params.size();j++){
                    sb.append((String)params.get(j));
                    sb.append("");
                  }
                  sb.append("");

                  return(sb.toString());
              }
      
              case 130: {  // Did you know
                  lastDialogType = cmd;
                  String msg = "";
                  for(int j=1;j<params.size();j++){msg += (String)params.get(j) + '\r' ;}
                  msg = Strings.linedText(msg, (byte) 13);
                  if(doDebug){
                      String dbg = "[130] did you know dialog";
                      RXBroker.addToLog(stb+dbg);
                      CmdLogItem cli = new CmdLogItem(dbg);
                      cmdLog.add(cli);              
                  }
                  return("navix.didYouKnowDialog('" + "Did you know?" + "', '" + "That" + "', \"" + msg + "" );
              }
      
              case 131: {  // Community message
                  lastDialogType = cmd;
                  String msg = Strings.linedText( (String)params.get(1), (byte) 13);
                  if(doDebug){
                      String dbg = "[131] community dialog";
                      RXBroker.addToLog(stb+dbg);
                      CmdLogItem cli = new CmdLogItem(dbg);
                      cmdLog.add(cli);              
                  }
                  return("navix.communityDialog('" + "Community" + "', '" + "Community Message" + "', \"" + msg + "" );
              }
          
          
          
              case 132:{  // File Name
                  filePath = (String)params.get(1);
                  if(filePath.startsWith("\\\\localhost")){
                    filePath = "\\\\" + server.address + filePath.substring(11);
                  }
                  fileOrigPath = filePath;
                  String fp = filePath;
                  // get fileName text following last FS or BS or colon.
                  int lp = 0;
                  for(int n=0;n<fp.length();n++){
                    char c = fp.charAt(n);
                    if(c == '/' || c == '\\' || c == ':'){
                      lp = n+1;
                    }
                  }
                  fileName = fp.substring(lp);
                  if(doDebug){
                      String dbg = "[132] advise file path";
                      RXBroker.addToLog(stb+dbg);
                      CmdLogItem cli = new CmdLogItem(dbg);
                      cli.addParam("filepath sent by server",fileOrigPath);
                      cli.addParam("filepath",filePath);
                      cli.addParam("filename",fileName);
                      cmdLog.add(cli);
                  }
                  return(null);
              }
              
              
              case 133:{  // Set Font
                  if(params.size() > 1){
                      if(doDebug){
                          String dbg = "[133] set font";
                          RXBroker.addToLog(stb+dbg);
                          CmdLogItem cli = new CmdLogItem(dbg);
                          cli.addParam("font",(String)params.get(1));
                          cmdLog.add(cli);              
                      }
                  }
                  return(null);
              }
      
              case 134:{  // Can Do Broker
                  if(doDebug){
                      String dbg = "[134] can do broker ?";
                      RXBroker.addToLog(stb+dbg);
                      CmdLogItem cli = new CmdLogItem(dbg);
                      cmdLog.add(cli);
                  }
                  cmd_send("");
                  return(null);
              }
      
              case 135:
              {  // clear doc help text
                  if(doDebug){
                      String dbg = "[135] clear doc text";
                      RXBroker.addToLog(stb+dbg);
                      CmdLogItem cli = new CmdLogItem(dbg);
                      cmdLog.add(cli);
                  }
    			  return("navix.displayText(\"\");\n");
              }
      
              case 136:
              {  // succcessful logon of infolabc user
                  if( ! infolabcLoggedIn){
                      if(doDebug){
                          String dbg = "[136] succcessful logon of infolabc user";
                          RXBroker.addToLog(stb+dbg);
                          CmdLogItem cli = new CmdLogItem(dbg);
                          cmdLog.add(cli);
                      }
                      infolabcLoggedIn = true;
                  }
                  return(null);
              }
      
              case 137:
              {  // Logon
                  String type = (String)params.get(1);
                  if(type.equals("1")){
                      if(doDebug){
                          String dbg = "[137.1] please logon";
                          RXBroker.addToLog(stb+dbg);
                          CmdLogItem cli = new CmdLogItem(dbg);
                          cmdLog.add(cli);
                      }
                      cmd_send( (""
                          + uname + (char) 5
                          +  bCode(pword) + (char) 5
                          + "ZZZZZZZ" + (char) 5
                          + "" + (char) 5
                          + server.address +(char) 5
                          + "" + (char) 5
                          + "build #1"));
                      return(null);
                  }
                  if(doDebug){
                      String dbg = "[137.2] unsuccessful logon";
                      RXBroker.addToLog(stb+dbg);
                      CmdLogItem cli = new CmdLogItem(dbg);
                      cmdLog.add(cli);
                  }
                  status = 0;
                  return(null);
              }
       
              case 139:
              {  // menu's off
                  if(menu_disabled){
                      return("");
                  }else{
                      if(doDebug){
                          String dbg = "[139] menus off";
                          RXBroker.addToLog(stb+dbg);
                          CmdLogItem cli = new CmdLogItem(dbg);
                          cmdLog.add(cli);
                      }
                      menu_disabled = true;
                      return("navix.disableMenuForm();\n");
                  }
              }
              
              case 140:
              {  // menu's on
                  if(menu_disabled){
                      if(doDebug){
                          String dbg = "[140] menus on";
                          RXBroker.addToLog(stb+dbg);
                          CmdLogItem cli = new CmdLogItem(dbg);
                          cmdLog.add(cli);
                      }
                      menu_disabled = false;
                      return("navix.enableMenuForm();\n");
                  }
                  return("");
              }
              case 141:
              {  // successful logon
    				handshake_done  = true;
                    if(doDebug){
                        String dbg = "[141] successful logon";
                        RXBroker.addToLog(stb+dbg);
                        CmdLogItem cli = new CmdLogItem(dbg);
                        cmdLog.add(cli);
                    }
                    status = 1;
                    logged_in = true;
                    return("");
              }
                
              case 142: {  // option selected
                  if(params.size() > 1){
                      if(doDebug){
                          String dbg = "[142] option selected";
                          RXBroker.addToLog(stb+dbg);
                          CmdLogItem cli = new CmdLogItem(dbg);
                          cli.addParam("option",(String)params.get(1));
                          cmdLog.add(cli);
                      }
                      return("navix.status.setOption(\"" + ((String)params.get(1)) + "" );
                  }
                  return(null);
              }
              case 143: {  // app wizard
                  if(params.size() > 1){
                      if(doDebug){
                          String dbg = "[143] app wizard";
                          RXBroker.addToLog(stb+dbg);
                          CmdLogItem cli = new CmdLogItem(dbg);
                          cli.addParam("option",(String)params.get(1));
                          cmdLog.add(cli);
                      }
                      return("navix.status.setBusinessModule(\"" + ((String)params.get(1)) + "" );
                  }
                  return(null);
              }
              
              case 144:		case 145:		case 146:
              case 147:		case 148:		case 149:
              {  // recent choices menu
                  if(params.size() > 1){
      					StringBuffer opts = new StringBuffer();
      					for(int i=1;i<params.size();i++){
    						opts.append((String)params.get(i)+'|');
    					}
      					String options = opts.toString();
                          options = Strings.replace(options, "\"", "&quot;");
                          if(doDebug){
                              String dbg = "[144..149] recent choices menu (screen "+(cmdIdx - 144)+")";
                              RXBroker.addToLog(stb+dbg);
                              CmdLogItem cli = new CmdLogItem(dbg);
                              cli.addParam("options",options);
                              cmdLog.add(cli);
                          }
                          waiting = true;
                          return(  "navix.recentChoicesMenu(\""+options+"");
                  }
                  return(null);
              }	
      
              case 157: {  // Date Picker
                  if(doDebug){
                    String dbg = "[157] date picker";
                    RXBroker.addToLog(stb+dbg);
                    CmdLogItem cli = new CmdLogItem(dbg);
                    for(int j=1;j<params.size();j++){
                      cli.addParam(Integer.toString(j), (String)params.get(j));
                    }
                    cmdLog.add(cli);
                  }
                  StringBuilder sb = new StringBuilder();
                  sb.append("navix.datePicker('");
                  for(int j=1;j<params.size();j++){
                    sb.append((String)params.get(j));
                    sb.append("");
                  }
                  sb.append("");

                  return(sb.toString());
              }
      
              case 159:{  // Grid Options 2
                  if(doDebug){
                      String dbg = "[159] grid 2 opts";
                      RXBroker.addToLog(stb+dbg);
                      CmdLogItem cli = new CmdLogItem(dbg);
                      cli.addParam("",(String)params.get(1));
                      cmdLog.add(cli);
                  }
                  return("navix.grid2Menu(\"" + curCmd.substring(dsPos) + "\", \"" + ((char)5) + "\");");
              }
      
              case 160:{  // Grid Options 6
                  if(doDebug){
                      String dbg = "[160] grid 6 opts";
                      RXBroker.addToLog(stb+dbg);
                      CmdLogItem cli = new CmdLogItem(dbg);
                      cli.addParam("",(String)params.get(1));
                      cmdLog.add(cli);
                  }
                  return("navix.grid6Menu(\"" + curCmd.substring(dsPos) + "\", \"" + ((char)5) + "\");");
              }
      
              case 161:{  // Grid Editor On
                  if(doDebug){
                      String dbg = "[161] grid editor on";
                      RXBroker.addToLog(stb+dbg);
                      CmdLogItem cli = new CmdLogItem(dbg);
                      cli.addParam("",(String)params.get(1));
                      cli.addParam("griddx" ,(String)params.get(2));
                      cli.addParam("frow" ,(String)params.get(3));
                      cli.addParam("val" ,(String)params.get(4));
                      cli.addParam("gcell" ,(String)params.get(5));
                      cli.addParam("coltot" ,(String)params.get(6));
    					cli.addParam("anyvar" ,(String)params.get(7));
                      cmdLog.add(cli);
                  }
                  return("navix.gridEditorOn(\"" + curCmd.substring(dsPos) + "\", \"" + ((char)5) + "\");");
              }
      
              case 162:{  // Grid Editor Off
                  if(doDebug){
                      String dbg = "[162] grid editor off";
                      RXBroker.addToLog(stb+dbg);
                      CmdLogItem cli = new CmdLogItem(dbg);
                      cli.addParam("",(String)params.get(1));
                      cli.addParam("griddx" ,(String)params.get(2));
                      cli.addParam("frow" ,(String)params.get(3));
                      cli.addParam("val" ,(String)params.get(4));
                      cli.addParam("gcell" ,(String)params.get(5));
                      cli.addParam("coltot" ,(String)params.get(6));
                      cmdLog.add(cli);
                  }
                  return("navix.gridEditorOff(\"" + curCmd.substring(dsPos) + "\", \"" + ((char)5) + "\");");
              }
      
              case 166:{  // Grid Row Position
                  if(doDebug){
                      String dbg = "[166] grid row position";
                      RXBroker.addToLog(stb+dbg);
                      CmdLogItem cli = new CmdLogItem(dbg);
                      cli.addParam("",(String)params.get(1));
                      cli.addParam("griddx" ,(String)params.get(2));
                      cli.addParam("frow" ,(String)params.get(3));
                      cmdLog.add(cli);
                  }
                  return("navix.gridRowPos(\"" + curCmd.substring(dsPos) + "\", \"" + ((char)5) + "\");");
              }
      
              case 167:{  // Grid Row Color
                  if(doDebug){
                      String dbg = "[167] grid row and color / uncolor";
                      RXBroker.addToLog(stb+dbg);
                      CmdLogItem cli = new CmdLogItem(dbg);
                      cli.addParam("",(String)params.get(1));
                      cli.addParam("griddx" ,(String)params.get(2));
                      cli.addParam("frow" ,(String)params.get(3));
                      cli.addParam("val" ,(String)params.get(4));
                      cli.addParam("gcell" ,(String)params.get(5));
                      cli.addParam("coltot" ,(String)params.get(6));
    					cli.addParam("anyvar" ,(String)params.get(7));
                      cmdLog.add(cli);
                  }
                  return(null);
              }
              
              case 168:{  // Edit Mini Field
                  if(doDebug){
                      String dbg = "[168] edit mini field";
                      RXBroker.addToLog(stb+dbg);
                      CmdLogItem cli = new CmdLogItem(dbg);
                      cli.addParam("",(String)params.get(1));
                      cli.addParam("griddx" ,(String)params.get(2));
                      cli.addParam("frow" ,(String)params.get(3));
                      cli.addParam("val" ,(String)params.get(4));
                      cli.addParam("gcell" ,(String)params.get(5));
                      cli.addParam("coltot" ,(String)params.get(6));
    					cli.addParam("anyvar" ,(String)params.get(7));
    					cli.addParam("colcolorfrom" ,(String)params.get(8));
    					cli.addParam("colcolorfor" ,(String)params.get(9));
    					cli.addParam("datavar" ,(String)params.get(10));
    					cli.addParam("onofffind" ,(String)params.get(11));
    					cli.addParam("onoffback" ,(String)params.get(12));
    					cli.addParam("numdispvalues" ,(String)params.get(13));
                      cmdLog.add(cli);
                  }
                  String cc = Strings.replace(curCmd.substring(dsPos),"\\\\\\novalue","");
                  String value = Strings.replace(cc, "\"","&quot;");
                  return("navix.editMiniField(\"" + value+ "\", \"" + ((char)5) + "\");");
              }
      
              case 169:{  
                  String lvl = (String)params.get(1); 
                  String val = (String)params.get(2);
                  if(doDebug){
                      String dbg = "[169] focus and perhaps put value on mini field";
                      RXBroker.addToLog(stb+dbg);
                      CmdLogItem cli = new CmdLogItem(dbg);
                      cli.addParam("",lvl);
                      cli.addParam("val" ,val);
                      cmdLog.add(cli);
                  }
                  if(val.equals("\\\\\\novalue")){
                      val = "";
                  }
                  return("navix.focusGridValue(\"" + lvl + "\", \"" + val + "\");");
              }
      
              case 170:{  // Inhibit Mandatories Message
                  if(doDebug){
                      String dbg = "[170] inhib mandat msg";
                      RXBroker.addToLog(stb+dbg);
                      CmdLogItem cli = new CmdLogItem(dbg);
                      cli.addParam("inhibit",(String)params.get(1));
                      cmdLog.add(cli);
                  }
                  return(null);
              }
      
              case 171:{  // Set Grid Cell Focus
                  if(doDebug){
                      String dbg = "[171] set grid cell";
                      RXBroker.addToLog(stb+dbg);
                      CmdLogItem cli = new CmdLogItem(dbg);
                      cli.addParam("form",(String)params.get(1));
                      cli.addParam("grid",(String)params.get(2));
                      cli.addParam("row",(String)params.get(3));
                      cli.addParam("col",(String)params.get(4));
                      cmdLog.add(cli);
                  }
                  return("navix.setGridCellFocus(\"" + curCmd.substring(dsPos) + "\", \"" + ((char)5) + "\");");
              }
      
              case 172:
              {  // Alerter Update
                  StringBuilder sb = new StringBuilder();
                  for(int i=1;i<params.size();i++){
                    sb.append((String)params.get(i)).append((char)5);
                  }
                  if(doDebug){
                      String dbg = "[172] alerter update";
                      RXBroker.addToLog(stb+dbg);
                      CmdLogItem cli = new CmdLogItem(dbg);
                      cli.addParam("params",sb.toString());
                      cmdLog.add(cli);
                  }
                  waiting = true;
                  return("navix.updateAlerter('"+sb.toString()+"');");
              }
      
              case 173:
              {  // Alerter Unload
                  if(doDebug){
                      String dbg = "[173] unload alerter";
                      RXBroker.addToLog(stb+dbg);
                      CmdLogItem cli = new CmdLogItem(dbg);
                      cmdLog.add(cli);
                  }
                  return("navix.unloadAlerter();");
              }
      
              case 174:
              {  // Alerter Show
                  if(doDebug){
                      String dbg = "[174] show alerter";
                      RXBroker.addToLog(stb+dbg);
                      CmdLogItem cli = new CmdLogItem(dbg);
                      cmdLog.add(cli);
                  }
                  return("navix.showAlerter();");
              }
      
              case 175:
              {  // Hide Grid Cell Editor
                  int frmIdx = Integer.parseInt((String)params.get(1));
                  if(doDebug){
                      String dbg = "[175] hide geditors";
                      RXBroker.addToLog(stb+dbg);
                      CmdLogItem cli = new CmdLogItem(dbg);
                      cli.addParam("form",Integer.toString(frmIdx));
                      cmdLog.add(cli);
                  }
                  return("navix.hideCellEditor(\"" +  frmIdx + "\");");
              }
      
              case 176:
              {  // Monitor Process Update
                  StringBuffer op = new StringBuffer();
                  for(int i=1;i<params.size();i++){
                    op.append('\"').append((String)params.get(i)).append("\"").append((i==(params.size()-1))?"":",");
                  }
                  if(doDebug){
                      String dbg = "[176] monitor process update";
                      RXBroker.addToLog(stb+dbg);
                      CmdLogItem cli = new CmdLogItem(dbg);
                      cli.addParam("params",op.toString());
                      cmdLog.add(cli);
                  }
                  return("navix.monitorProcessUpdate("+op.toString()+");");
              }
                
              case 177:
              {  // Monitor Process Show
                  if(doDebug){
                      String dbg = "[177] montor process show";
                      RXBroker.addToLog(stb+dbg);
                      CmdLogItem cli = new CmdLogItem(dbg);
                      cmdLog.add(cli);
                  }
                  return("navix.monitorProcessShow();");
              }
      
              case 178:
              {  // Monitor Process Unload
                  if(doDebug){
                      String dbg = "[178] monitor process unload";
                      RXBroker.addToLog(stb+dbg);
                      CmdLogItem cli = new CmdLogItem(dbg);
                      cmdLog.add(cli);
                  }
                  return("navix.monitorProcessUnload();");
              }
              
              case 179:
              {  // Disp Grid Cell (Display Grid Cell Value)
                  int frmIdx = Integer.parseInt((String)params.get(1));
                  int grdIdx = Integer.parseInt((String)params.get(2));
                  int rowIdx = Integer.parseInt((String)params.get(3));
                  int colIdx = Integer.parseInt((String)params.get(4));
                  String value = (String)params.get(5);
                  if(value.equals("?")){
                      value = "";
                  }
                  if(doDebug){
                      String dbg = "[179] disp cell";
                      RXBroker.addToLog(stb+dbg);
                      CmdLogItem cli = new CmdLogItem(dbg);
                      cli.addParam("form",Integer.toString(frmIdx));
                      cli.addParam("grid",Integer.toString(grdIdx));
                      cli.addParam("row",Integer.toString(rowIdx));
                      cli.addParam("col",Integer.toString(colIdx));
                      cli.addParam("value",value);
                      cmdLog.add(cli);
                  }
                  if(value.equals("\\\\\\novalue")){
                      value = "";
                  }
                  value = Strings.replace(value, "\"", "&quot;");
                  return("navix.dispGridCell("+frmIdx+","+grdIdx+","+rowIdx+","+colIdx+",\""+value+"\");");
              }
      
              case 180:
              {  // Awaiting Button Focus Request
                  int frmIdx = Integer.parseInt((String)params.get(1));
    				if(doDebug){
                          String dbg = "[180] button focus request";
                          RXBroker.addToLog(stb+dbg);
                          CmdLogItem cli = new CmdLogItem(dbg);
                          cli.addParam("",(String)params.get(1));
                          cmdLog.add(cli);
                      }
                      waiting = false;
                      return("navix.buttonFocusRequest("+frmIdx+");");
              }
      
              case 181: {  // advanced chart with window
                      String dbg = "[181] advanced chart with window";
                      if(doDebug){
                          CmdLogItem cli = new CmdLogItem(dbg);
                          RXBroker.addToLog(stb+dbg);
                          for(int j=1;j<params.size();j++){
                              cli.addParam(Integer.toString(j), (String)params.get(j));
                          }
                          cmdLog.add(cli);
                      }
      
                      StringBuilder sb = new StringBuilder();
                      sb.append("navix.advancedChartInWindow('");
                      for(int j=1;j<params.size();j++){
                          String par = (String) params.get(j);
                          sb.append(par.replace("'","\\'").replace("\"","\\\""));
                          sb.append("");
                      }
                      sb.append("");
                      cmd_send("chartexit");
                      return(sb.toString());
              }
              case 182:
                  {  // Menu Dialog
                      lastDialogType = cmd;
                      String caption = "Navigation by "+this.userName;
                      String type = (String)params.get(1);
                      String inf1 = (String)params.get(2);
                      String inf2 = (String)params.get(3);
                      String inf3 = (String)params.get(4);
                      StringBuffer opts = new StringBuffer();
                      for(int i=5;i<params.size();i++){opts.append(((String)params.get(i)) + '|');}
                      String options = opts.toString();
    
    
                      cmd_send("182");
                      if(doDebug){
                          String dbg = "[182] menu with auto datamart startup";
                          RXBroker.addToLog(stb+dbg);
                          CmdLogItem cli = new CmdLogItem(dbg);
                          cli.addParam("caption",caption);
                          cli.addParam("type",type);
                          cli.addParam("info1",inf1);
                          cli.addParam("info2",inf2);
                          cli.addParam("info3",inf3);
                          cli.addParam("options",options);
                          cmdLog.add(cli); 
                      }
                      return("navix.menuDialog(\"" +  caption + "\", " + type + ", \"" +  inf1 + "\", \"" +  inf2 + "\", \"" +  inf3 + "\", \"" +  options + ""  );
                  }
      
              case 183:{  // Datamart Name
                  if(doDebug){
                      String dbg = "[183] datamart name";
                      RXBroker.addToLog(stb+dbg);
                      CmdLogItem cli = new CmdLogItem(dbg);
                      cli.addParam("inhibit",(String)params.get(1));
                      cmdLog.add(cli);
                  }
                  return(null);
              }
      
              case 184:
              {  // Enable / Disable Command Button
                  String fIdx = (String)params.get(1);
                  String bIdx = (String)params.get(2);
                  String enab = (String)params.get(3);
                  if(doDebug){
                      String dbg = "[184] enable / disable command button";
                      RXBroker.addToLog(stb+dbg);
                      CmdLogItem cli = new CmdLogItem(dbg);
                      cli.addParam("form",fIdx);
                      cli.addParam("button",bIdx);
                      cli.addParam("enabled",enab);
                      cmdLog.add(cli); 
                  }
                  return("navix.enableCommandButton("+fIdx+", "+bIdx+", "+enab+");\n" );
              }
      
              case 186:
              {  // Set Client Timeout
    				if(params.size()>1){
    					if(doDebug){
                          String dbg ="[186] set client timeout";
                          RXBroker.addToLog(stb+dbg);
                          CmdLogItem cli = new CmdLogItem(dbg);
                          cli.addParam("client timeout in minutes",((String)params.get(1)));
                          cmdLog.add(cli);
                        }
                        return("navix.serviceTimeout = 60*"+((String)params.get(1))+";\n" );
    				}
    
                return(null);
            
            }
            
              case 187:
              {
                  StringBuffer dOut = new StringBuffer();
                  dOut.append("187");
                  dOut.append("");
                  cmd_send(dOut.toString());
                  return(null);
              }
              case 188:
              {
                  return(null);
              }
            
                  
              case 190:{  // Inhibit Screen Hide
                  String which = (String)params.get(1);
                  if(doDebug){
                      String dbg = "[190] inhibit screen hide";
                      RXBroker.addToLog(stb+dbg);
                      CmdLogItem cli = new CmdLogItem(dbg);
                      cli.addParam("which",which);
                      cmdLog.add(cli);
                  }
                  return(null);
              }

              case 191:
              {  // Message Floater
                  StringBuilder sb = new StringBuilder();
                  if(doDebug){
                      String dbg = "[191] message floater";
                      RXBroker.addToLog(stb+dbg);
                      CmdLogItem cli = new CmdLogItem(dbg);
                      for(int j=1;j<params.size();j++){
                        cli.addParam(Integer.toString(j), (String)params.get(j));
                      }
                      cmdLog.add(cli);
                  }
      
                  sb.append("navix.messageFloater('");
                  for(int j=1;j<params.size();j++){
                      String v = ((String)params.get(j)).replace("'","\\'");
                      if(v.equals("?")){
                          v=" ";
                      }
                      sb.append( v );
                      sb.append("");
                  }
                  sb.append(""); 
                  waiting = true;
                  return(sb.toString());
      
              }
      
              case 192:
              {  // Select Text and set focus
                  StringBuilder sb = new StringBuilder();
                  String which = (String)params.get(1);
                  String obj = (String)params.get(2);
                  String val = (String)params.get(3);
                  if(doDebug){
                      String dbg = "[192] select text and set focus to it";
                      RXBroker.addToLog(stb+dbg);
                      CmdLogItem cli = new CmdLogItem(dbg);
                      for(int j=1;j<params.size();j++){
                        cli.addParam(Integer.toString(j), (String)params.get(j));
                      }
                      cmdLog.add(cli);
                  }
                  sb.append("navix.setTextWithFocus(\"");
                  sb.append(which);
                  sb.append("\",\"");
                  sb.append(obj);
                  sb.append("\",\"");
                  sb.append(val);
                  sb.append("");
                  return(sb.toString());
      
              }
      
              case 193:
              {  // Printer Font
                  String which = (String)params.get(1);
                  if(doDebug){
                      String dbg = "[193] printer font";
                      RXBroker.addToLog(stb+dbg);
                      CmdLogItem cli = new CmdLogItem(dbg);
                      cli.addParam("which",which);
                      cmdLog.add(cli);
                  }
                  return(null);
              }
      
              case 194:
              {  // Printer Font Size
                  String which = (String)params.get(1);
                  if(doDebug){
                      String dbg = "[194] printer font size";
                      RXBroker.addToLog(stb+dbg);
                      CmdLogItem cli = new CmdLogItem(dbg);
                      cli.addParam("which",which);
                      cmdLog.add(cli);
                  }
                  return(null);
              }
      
              case 195:
              {  // Printer Advance Page
                  String which = (String)params.get(1);
                  if(doDebug){
                      String dbg = "[195] printer advance page";
                      RXBroker.addToLog(stb+dbg);
                      CmdLogItem cli = new CmdLogItem(dbg);
                      cli.addParam("which",which);
                      cmdLog.add(cli);
                  }
                  return(null);
              }
      
              case 196:
              {  // Printer End
                  String which = (String)params.get(1);
                  if(doDebug){
                      String dbg = "[196] printer end";
                      RXBroker.addToLog(stb+dbg);
                      CmdLogItem cli = new CmdLogItem(dbg);
                      cli.addParam("which",which);
                      cmdLog.add(cli);
                  }
                  return(null);
              }
      
              case 197:
              {  // Print Text
                  String which = (String)params.get(1);
                  if(doDebug){
                      String dbg = "[197] print text";
                      RXBroker.addToLog(stb+dbg);
                      CmdLogItem cli = new CmdLogItem(dbg);
                      cli.addParam("which",which);
                      cmdLog.add(cli);
                  }
                  return(null);
              }
      
              case 198:
              {  // Put Image
                  String level = (String)params.get(1);
                  String which = (String)params.get(2);
                  String fpath = (String)params.get(3);
                  fpath =  fpath.replace('\\','/');
                  if(doDebug){
                      String dbg = "[198] put image";
                      RXBroker.addToLog(stb+dbg);
                      CmdLogItem cli = new CmdLogItem(dbg);
                      cli.addParam("level",level);
                      cli.addParam("which",which);
                      cli.addParam("path",fpath);
                      cmdLog.add(cli);
                  }
                  return("navix.setImagePath('"+level+"','"+which+"','"+fpath+"');");
              }
      
              case 199:
              {  // Clear Image
                  String level = (String)params.get(1);
                  String which = (String)params.get(2);
                  if(doDebug){
                      String dbg = "[199] clear image";
                      RXBroker.addToLog(stb+dbg);
                      CmdLogItem cli = new CmdLogItem(dbg);
                      cli.addParam("level",level);
                      cli.addParam("which",which);
                      cmdLog.add(cli);
                  }
                  return("navix.clearImage('"+level+"','"+which+"');");
              }
      
              case 201:
              {  // Delete File
                  String which = (String)params.get(1);
                  if(doDebug){
                      String dbg = "[201] delete file";
                      RXBroker.addToLog(stb+dbg);
                      CmdLogItem cli = new CmdLogItem(dbg);
                      cli.addParam("which",which);
                      cmdLog.add(cli);
                  }
                  return(null);
              }
      
              case 202:
              {  // Check if File Exists
                  String which = (String)params.get(1);
                  if(doDebug){
                      String dbg = "[202] check if file exists";
                      RXBroker.addToLog(stb+dbg);
                      CmdLogItem cli = new CmdLogItem(dbg);
                      cli.addParam("which",which);
                      cmdLog.add(cli);
                  }
                  File tf = new File(which);
                  if(tf.exists()){
                      cmd_send("");
                  }else{
                      cmd_send("");
                  }
                  return(null);
              }
      
              case 203:
              {  // Count File Lines
                  String which = (String)params.get(1);
                  if(doDebug){
                      String dbg = "[203] count file lines";
                      RXBroker.addToLog(stb+dbg);
                      CmdLogItem cli = new CmdLogItem(dbg);
                      cli.addParam("which",which);
                      cmdLog.add(cli);
                  }
                  cmd_send("");
                  return(null);
              }
      
              case 501:
              {  // Report Viewer
                  if(doDebug){
                      String dbg = "[501] report viewer";
                      RXBroker.addToLog(stb+dbg);
                      CmdLogItem cli = new CmdLogItem(dbg);
                              for(int j=1;j<params.size();j++){
                          cli.addParam(Integer.toString(j), (String)params.get(j));
                              }
                              cmdLog.add(cli);
                  }
                      try{
                          
                          buildFile();
                      }catch(IOException e){
                          lastFileData="File could not be read";
                      }
                  return("navix.reportViewer();");
              }
      
              case 502:
              {  // Upload File
                  String type = saveExt = (String)params.get(1);
                  fileUploadLocation = (String)params.get(2);
                  if(doDebug){
                      String dbg = "[502] upload file";
                      RXBroker.addToLog(stb+dbg);
                      CmdLogItem cli = new CmdLogItem(dbg);
                      for(int j=1;j<params.size();j++){
                          cli.addParam(Integer.toString(j), (String)params.get(j));
                      }
                      cmdLog.add(cli);
                  }
                  return("navix.fileUpload(\"" + type + "" );
              }
      
              default: {
                  String msg = "";
                  for(int j=1;j<params.size();j++){
                      msg += Integer.toString(j)+") " +((String)params.get(j)) + '\r';
                  }
                  msg = Strings.wrapDeLimitAndBreak(msg);
                  if(doDebug){
                      String dbg = "["+cmd+"] unknown";
                      RXBroker.addToLog(stb+dbg);
                      CmdLogItem cli = new CmdLogItem(dbg);
                      cmdLog.add(cli);
                      
                  }
                  return("alert(\""+curCmd + "");
              }
          }
      }
      return(null);
    }else{
      return(null);
    }
  }
  public String getComsLog(){
      Vector<ComTimeEntry> ctl = theComms.getComLog();
      StringBuffer resp = new StringBuffer();
      resp.append("<style> .cdl{" +
             " font-size:8px;" +
             "border:1px solid black;margin:1px;padding:1px;color:white;" +
             "} </style>");
      if(ctl.size()>0){
          ComTimeEntry cte = ctl.get(0);
          long st = cte.when.getTime();
          long nt;
          long lt = 0L;
          for(int j=0;j<ctl.size();j++){
            cte = ctl.get(j);
            nt = cte.when.getTime() - st;
            String coms = cte.what;
            String clr = (cte.type ? "red" : "blue");
            resp.append("<div style=\""
                    + "background:#f0f0f0;"
                    + "border:3px solid "+clr+";"
                    + "border-radius:6px;"
                    + "margin:2px; padding:3px;\">");
            resp.append("<div style=\"border-bottom:2px solid gray;color:black;\">"
                    +"T - "+nt
                    +" (delta = "+(nt-lt)+")"
                    +"</div>");
            resp.append("");
            lt = nt;
            for(int i=0;i<coms.length();i++){
              char tc = coms.charAt(i);
              switch(tc){
                    case 13:
                        if((coms.length() > i+1) && coms.charAt(i+1)==10){
                            i++;
                            resp.append(cdLead+"CRLF"+cdFoll);
                            resp.append("</xmp><br><xmp>");
                        }else{
                            resp.append(cdLead+"CR"+cdFoll);
                            resp.append("");
                        }
                        break;
                    case '<': resp.append("</xmp>&lt;<xmp style=\"display:inline\">");break;
                    case 5: resp.append(emLead+"SEP"+cdFoll);break;
                    case D3Communicator.LOU: resp.append(emLead + "LOU" + cdFoll);break;
                    case D3Communicator.LIN: resp.append(emLead + "LIN" + cdFoll);break;
                    case D3Communicator.EOC: resp.append(emLead + "EOC" + cdFoll);break;
                    case 10:
                        resp.append(cdLead+"LF"+cdFoll);
                        resp.append("</xmp><br><xmp>");
                        break;
                    default:
                        if(tc < 32){
                            resp.append(cdLead+Integer.toString(tc)+cdFoll);
                      }else{
                        resp.append(tc);                       
                      }
                      break;
                  }
              }
            resp.append("");
          }                           
      }
      return(resp.toString());
   }


  
  public String getCmdLog(){
    Vector ctl = this.cmdLog;
    StringBuffer resp = new StringBuffer();
    resp.append("<style> .cdl{" +
           " font-size:8px;" +
           "border:1px solid black;margin:1px;padding:1px;color:white;" +
           "} </style>");
    if(ctl.size()>0){
        for(int j=0;j<ctl.size();j++){
          CmdLogItem cli = (CmdLogItem)(ctl.get(j));
          
          String clr = "blue";
          if(cli.type==1){
            clr = "green";
          }else if(cli.type==2){
            clr = "red";
          }
          resp.append("<div style=\""
                  + "border:1px solid "+clr+";"
                  + "margin:10px;float:left;padding:1px;\">");
          resp.append("<div style=\"padding:2px;background:"+clr+";color:white\">"
                  +(Integer.toString(j+1))+") "+cli.description
                  +"</div>");
          for(int i=0;i<cli.params.size();i++){
              String ctp = cli.params.get(i);
              resp.append("");
              resp.append(Integer.toString(i+1)+") "+Strings.replace(Strings.replace(ctp,"&","&amp;"),"<","&lt;")+"");
              resp.append("</div>");
          }
          resp.append("</div>");
        }
    }
    return(resp.toString());
  }
    
  public String dialogReply(String what){
    String data;
    cmd_send(data = (lastDialogType + ((char)5)+ what));
    if(doDebug){
      String dbg = "Dialog Reply";
      RXBroker.addToLog(stb+dbg+data);
      CmdLogItem cli = new CmdLogItem(dbg);
      cli.type = 2;
      cli.addParam("what",what);
      cmdLog.add(cli);
    }
    return(processCommands());
  }
  
  public String generalReply(String what){
    String data ,dbg = "General Reply";
    if(what != null && theComms != null){
      if(what.startsWith("")){
        what = ""+bCode(what.substring(4));
      }
      cmd_send(data = what);
      if(doDebug){
        RXBroker.addToLog(stb+dbg+data);
        CmdLogItem cli = new CmdLogItem(dbg);
        cli.type = 2;
        cli.addParam("what",what);
        cmdLog.add(cli);
      }
      return(processCommands());
    }
    return("");
  }

  public String quit(){
    if(theComms != null){
      cmd_send("quit");
    }
    logged_off = true;
    return(servicePrefix + "navix.quit('" + quitMsg + "');" );
  }
  
  public String menuItemSelected(String which){
    String dbg = "Menu Item Selected";
    cmd_send(which);
    if(doDebug){
      CmdLogItem cli = new CmdLogItem(dbg);
      cli.type = 2;
      cli.addParam("which",which);
      cmdLog.add(cli);
    }
    return(processCommands());
  }

  public void menuItemSelected(String which,PrintWriter response){
    String dbg = "Menu Item Selected";
    cmd_send(which);
    if(doDebug){
      CmdLogItem cli = new CmdLogItem(dbg);
      cli.type = 2;
      cli.addParam("which",which);
    cmdLog.add(cli);
    }
    response.write(processCommands());
  }
  
  public String toolButtonPressed(String which,String key,boolean ged){
    String dbg = "Tool Button Pressed";
    String data = "";
    if(ged){
      if(which.equals("5")){
        data = "gdredl";
        cmd_send("gdredl");
      }
    }else{
      cmd_send(data = (""+which+(char)5+key));
    }
    if(doDebug){
      CmdLogItem cli = new CmdLogItem(dbg);
      cli.type = 2;
      cli.addParam("data",data);
      cli.addParam("which",which);
      cli.addParam("key",key);
      cmdLog.add(cli);
    }
    return(processCommands());
  }
    
  public String screenButtonPressed(String index,String text){
    String dbg = "Screen Button Pressed";
    String data;
    cmd_send(data = (""+index+(char)5+text));
    if(doDebug){
      CmdLogItem cli = new CmdLogItem(dbg);
      cli.type = 2;
      cli.addParam("data",data);
      cli.addParam("index",index);
      cli.addParam("text",text);
      cmdLog.add(cli);
    }
    return(processCommands());
  }
  
  public String queryField(HttpServletRequest req){
    if(lastQuery.equals("123")){
      String val = req.getParameter("value");
      String value = "";
      try{
        value = decodeBase64(val);
      }catch(IOException e){
        e.printStackTrace();
      }
      value = Strings.replace(value,"\n","");
      if(value.length()==0){
        value = " ";
      }
      cmd_send(lastQuery + ((char)5) + value);
    }else{
              String val = req.getParameter("value");
              String value = "";
              try{
                  value = decodeBase64(val);
              }catch(IOException e){
                  e.printStackTrace();
              }
              int mbv = Strings.count(value,'\n')+1;
              cmd_send(lastQuery + ((char)5) + Integer.toString(mbv));
          }
          return(processCommands());
      }
  
  public void buildFile() throws IOException{
      RXBroker.addToLog("****(BUILDFILE)"+filePath);
      fileExt = "";

      for(int i=filePath.length()-1;i>0;i--){
          if(filePath.charAt(i)=='.'){
              fileExt = (filePath.toLowerCase()).substring(i);
              break;
          }
      }
      outFile = new StringBuffer();
      if(fileExt.equals(".html")||fileExt.equals("") ||
         fileExt.equals(".txt")||fileExt.equals(".csv") ||fileExt.equals("")){
          FileReader fr = new FileReader(fileOrigPath);
          BufferedReader br = new BufferedReader(fr);
          try{
              String thisLine;
              while((thisLine=br.readLine())!=null){
                  outFile.append(thisLine + "\r\n");
              }
          }finally{
              if(br != null){br.close();}}
      }
        
      if(fileExt.equals(".html") || fileExt.equals("")){
          //must remove file:/ incidents and add correct link to ies.ico
          outFile = new StringBuffer(Strings.replace(Strings.replace(outFile.toString(),"file:/",""),"</title>","</title><link rel=\"shortcut icon\" href=\"images/ies/ies.ico\">"));
      }
        lastFileData= outFile.toString();
        
    }


public String saveScreen(HttpServletRequest req){
    String a = req.getParameter("a");
    String b = req.getParameter("b");

    try{
        b = decodeBase64(b);
    }catch(Exception e){
        b = "*";
    }
    if(a.startsWith("")){
        b = "*";
    }
    cmd_send(""+a + ((char)5)+ b);
    return(processCommands());
}

public String singleFocus(HttpServletRequest req){
    String cur = req.getParameter("cur");
    String prev = req.getParameter("prev");
    String val = "";

    try{
        val = decodeBase64(req.getParameter("val"));
    }catch(IOException e){
        e.printStackTrace();
    }
    boolean hiasc = false;
    for(int i=0;i<val.length();i++){
        short c = (byte)val.charAt(i);
        if(c<0){
            c+=255;
        }
        if(c<32 || c>127){
            hiasc = true;
            break;
        }
    }
    if(!hiasc){
        String tp="";
        if(cur.startsWith("")){
            cur = "*";
            tp = "bfocus";
        }
        cmd_send(tp + (char)5 + cur + (char)5 + prev + (char)5 + val);
        if(doDebug){
            String dbg = "GotFocus";
            RXBroker.addToLog(stb+dbg+cur+","+prev+","+val);
            CmdLogItem cli = new CmdLogItem(dbg);
            cli.addParam("cur",cur);
            cli.addParam("prev",prev);
            cli.addParam("value",val);
            cmdLog.add(cli);
        }
        return(processCommands());
    }
    return("");
}

public String doubleFocus(HttpServletRequest req){
    cmd_send("" +(req.getParameter("")) + (char)5
         +(req.getParameter("")) + (char)5
         +(req.getParameter("")));
    String resp1 = processCommands();
    cmd_send("" +(req.getParameter("")) + (char)5
          +(req.getParameter("")) + (char)5
          +(req.getParameter("")));
    System.out.println(""+(req.getParameter("")) + "_"
         +(req.getParameter("")) + "_"
         +(req.getParameter("")) + "_"
         +(req.getParameter("")) + "_"
         +(req.getParameter("")) + "_"
         +(req.getParameter("")));
    String resp2 = processCommands();
    return(resp1+resp2);
}

public String gridFunc(HttpServletRequest req){
    int idx = Integer.parseInt(req.getParameter("idx"));
    String gid = req.getParameter("gid");
    String row = req.getParameter("row");
    String col = req.getParameter("col");
    switch(idx){
        case 1: cmd_send(""+(gid)); break;
        case 2: cmd_send(""+(gid)); break;
        case 3: cmd_send(""+(gid)); break;
        case 4: cmd_send(""+(gid) + ((char)5) + row); break;
        case 5: cmd_send(""+(gid) + ((char)5) + row); break;
        case 6: cmd_send(""+(gid) + ((char)5) + row); break;
        case 7: cmd_send(""); break;
    }
    return(processCommands());
}

public String gridReturn(HttpServletRequest req){
    cmd_send(""+(req.getParameter("")));
    return(processCommands());
}

public String selectResponse(String items){
    cmd_send(""+items);
    return(processCommands());
}

private String newScreen(String params,String key){
    return("navix.newScreen("
          + Strings.breakAndDelimit(params, 512) + ", \"" + ((char)5) + "");
}

private String updateScreen(String params){
    
    return("navix.updateScreen("
        + Strings.breakAndDelimit(params, 512) + ", \"" + ((char)5) + "");
}
public String notifyCache(String params){
    if(!params.equalsIgnoreCase("null")){
        StringTokenizer st = new StringTokenizer(params,";");   
        while(st.hasMoreElements()){
            storedItems.add(st.nextToken());
        }
    }else{
        storedItems.clear();
    }
    return("");
}

public void reply(String mode, String what, HttpServletResponse resp,String serviceIndex)
{
    try{
        resp.setContentType("text/html");
        PrintWriter out = resp.getWriter();
        if(mode.equals("1")){
            out.write(
                "<html>" +
                "<head>" +
                "<script type='text/javascript'>\n");
        }
        out.write("// server time = "
            + Long.toString(System.currentTimeMillis() - start_time) + " milliseconds\n"); 
        out.write(what);
        if(mode.equals("1")){
                out.write("parent.navix.serviceRequestCompleted(" + serviceIndex + ");");
                out.write("</script>" +
                         "</head>" +
                         "</html>\n");
        }else{
            out.write("navix.serviceRequestCompleted(" + serviceIndex + ");");
        }
        out.close();
    }catch(IOException e){
        RXBroker.returnError(e);
    }
}

public String pubFile(HttpServletRequest req){
    cmd_send("");
    return(processCommands());
}
public String doneFile(HttpServletRequest req){
    cmd_send("file-done");
    return(processCommands());
}

public String doneEdit(HttpServletRequest req){
    InputStream ip = null;
    try {
        ip = req.getInputStream();
    } catch (IOException e1) {
        e1.printStackTrace();
    }
    byte[] b = new byte[0];
    try {
        b = ip.readAllBytes();
    } catch (IOException e) {
        e.printStackTrace();
    }
    String s = new String(b);
    FileOps.writeToFile(this.filePath, "<html>\n"+s+"\n</html>");    
    cmd_send("file-done");
    return("navix.pressButton('read layout');\n");
}

public void getPicture(String which, HttpServletResponse resp, HttpServlet rxBroker){
    // which is complete path of image
    File tf = new File(which);
    BufferedInputStream input = null;
    BufferedOutputStream output = null;
    resp.setHeader("Content-Type", "image/jpeg");
    resp.setHeader("Content-Length", String.valueOf(tf.length()));
    resp.setHeader("Content-Disposition", "inline; filename=\"" + which + "\"");
    try{
        input = new BufferedInputStream(new FileInputStream(tf));
        output = new BufferedOutputStream(resp.getOutputStream());
        byte[] buffer = new byte[8192];
        for (int length = 0; (length = input.read(buffer)) > 0;) {
            output.write(buffer, 0, length);
        }
    }catch(IOException e){
        e.printStackTrace();
        
    }finally{
        if (output != null) try { output.close(); } catch (IOException e) {}
        if (input != null) try { input.close(); } catch (IOException e) {}
    }

}

public String memoFileWrite(String val){
    try {
        val = decodeBase64(val);
    } catch (IOException e1) {
        e1.printStackTrace();
    }
    BufferedOutputStream bos = null;
    File f = null;
    try{
        f = new File(memoFileLocation);      
        bos = new BufferedOutputStream(new FileOutputStream(f));
        bos.write(val.getBytes());
        bos.close();
        cmd_send("");
    }catch(Exception e){           
        cmd_send("");
        return(
            "navix.messageDialog(\"\",2,1,\"Broker unable to write memo value from client to file on server.\");\n"
            +processCommands());
    }finally{
        if (bos != null) try { bos.close(); } catch (IOException e) { e.printStackTrace();}
    }
    return(processCommands());
}

public String doneMemo(HttpServletRequest req) throws IOException{
  InputStream ip = null;
  try {
      ip = req.getInputStream();
  } catch (IOException e1) {
      e1.printStackTrace();
  }
  byte[] b = new byte[0];
  try {
      b = ip.readAllBytes();
  } catch (IOException e) {
      e.printStackTrace();
  }
  String val = decodeBase64(new String(b));
  BufferedOutputStream bos = null;
  File f = null;
  try{
      f = new File(memoFileLocation);      
      bos = new BufferedOutputStream(new FileOutputStream(f));
      bos.write(val.getBytes());
      bos.close();
      cmd_send("");
  }catch(Exception e){           
      cmd_send("");
      return(
          "navix.messageDialog(\"\",2,1,\"Broker unable to write memo value from client to file on server.\");\n"
          +processCommands());
  }finally{
      if (bos != null) try { bos.close(); } catch (IOException e) { e.printStackTrace();}
  }
  return(processCommands());
}

public String decodeBase64(String inp) throws IOException{
    return(new String(Base64.getMimeDecoder().decode(inp)));
}

public String doneViewer(HttpServletRequest req){
    cmd_send("file-done:quit");
    return(processCommands());
}

public String drillViewer(HttpServletRequest req){
    String idx = req.getParameter("idx");
    cmd_send("file-done:" + idx);
    return(processCommands());
}

public String handleMultipart(HttpServlet serv,HttpServletRequest req,HttpServletResponse resp){
    DiskFileItemFactory factory = new DiskFileItemFactory();

    // maximum size that will be stored in memory
    factory.setSizeThreshold(67108864);

    // the location for save the data that is larger than getSizeThreshold()
    factory.setRepository(new File("/temp"));

    // Create a new file upload handler
    ServletFileUpload upload = new ServletFileUpload(factory);

    // maximum file size to be uploaded.
    upload.setSizeMax( 67108864);

    try{
        // Parse the request to get file items.
        List<FileItem> items = upload.parseRequest(req);

        // Process the first uploaded file item
        Iterator<FileItem> iter = items.iterator();
        while(iter.hasNext()){
            FileItem item = iter.next();
            if (!item.isFormField()){
                return(processUploadedFile(item));
            }
        
        }
    }catch(FileUploadException e){
        e.printStackTrace();
    }
    return("");
}

private String processUploadedFile(FileItem item)
{
    byte[] fdata = item.get();
    FileOutputStream fo = null;
    try {
        fo = new FileOutputStream(fileUploadLocation);
        fo.write(fdata);
        cmd_send("");
    }catch(Exception e){
        cmd_send("");
    } finally {
        try {
            fo.close();
        } catch (Exception e) {
        }
    }
    return(
        "<script language=\"javascript\">" +
           "window.parent.navix.fileUploadDone();" +
        "</script>");
}
  
}
