/*
 * Runs the device side of a line-based TCP exchange with a sync server: each public method opens a
 * socket, sends "DEV_ID" and the device id, and goes on only on the reply AUTH_OK_(devId).
 * sec_TCP_get_loud then requests a file with GET_<NAME> and stores the streamed content as a .csv
 * file. sec_TCP_send_loud and sec_TCP_send_xml send a file's or a string's content between SEND
 * and SEND_END and expect GET_OK. Replies are read after bis_ready waits for input, successful
 * exchanges end with <EOF>, and each method returns an int status, 0 meaning success.
 */
package pl.quanelio;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.Socket;
import java.net.UnknownHostException;

public class sec_sync_tcp {
    private Context context;
    
    /**
     * Limit for each bis_ready wait, in seconds; timeOutStart is reset at the start of every wait.
     */
    private long timeOutLength = 30; // wartosc w sekundach
    private long timeOutStart;
    
    public sec_sync_tcp(Context mContext) {
    	this.context = mContext;
    }
    
    private boolean timeOutCheck() {
    	// Compares against the current thread's running-time clock, e.g. a start of 1000 ms times
    	// out once that clock passes 31000 ms.
    	if (timeOutStart + (timeOutLength * 1000) < SystemClock.currentThreadTimeMillis()) {
    		return true;
    	}
    	else return false;
    }
    
    /**
     * Spins until the reader has data or timeOutCheck fires, then returns 0 either way; the passed
     * code comes back only if ready() throws, and a timeout does not stop the caller's next
     * readLine.
     */
    private int bis_ready(BufferedReader bis, int nError) {
    	// bis.readLine zwraca null, jesli nie ma nic do pobrania. Nasz serwer zakoñczy³ prace.
    	timeOutStart = SystemClock.currentThreadTimeMillis();
		try {
			while (!bis.ready() && !timeOutCheck()) {
				;
			}
			nError = 0;
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
		return nError;
    }

    public int sec_TCP_get_loud(String hostname, String port, String devId, String dir, String fileName, String secData) throws IOException {
		int nError;

		Socket sock = null;
		FileWriter fos = null;
		InputStream sis;
		BufferedReader bis;
		OutputStream sos;
		BufferedWriter bos;
		
		String AUTH_OK = "AUTH_OK_(" + devId + ")";
		String AUTH_FAIL = "AUTH_FAIL";
		
		try {
			nError = 0;
			sock = new Socket(hostname, Integer.parseInt(port));
			sis = sock.getInputStream();
			bis = new BufferedReader(new InputStreamReader(sis));
			sos = sock.getOutputStream();
			bos = new BufferedWriter(new OutputStreamWriter(sos));
			
        	// Every message is a CRLF-terminated line: the DEV_ID keyword, then the device id.
        	bos.write("DEV_ID" + "\r\n");
        	bos.write(devId);
			bos.write("\r\n");
			bos.flush();
			
			String secNewData;
			int fileLength;
			String inString;
			
			bis_ready(bis, 22222);
			inString = bis.readLine();
			// A null reply here throws NullPointerException, which the generic handler turns into
			// 1090.
			if (inString.equals(AUTH_OK)) {
				bos.write("GET_" + fileName.toUpperCase() + "\r\n");
				Log.wtf("SYNCHRO GET", "GET_" + fileName.toUpperCase());
				bos.write(secData);
				bos.write("\r\n");
				bos.flush();

				bis_ready(bis, 22222);
				inString = bis.readLine();
				if (inString.equals("SEND")) {
					bis_ready(bis, 22222);
					// The line after SEND becomes part of the saved file's name, e.g. fileName
					// "kh" and line "X" give kh-X.csv in dir.
					secNewData = bis.readLine();
					
					try {
						File fo = new File(dir, fileName + "-" + secNewData + ".csv");					
						fos = new FileWriter(fo);
					
					} catch (Exception e) {
						e.printStackTrace();
						return 1002;
					}
					// bis.readLine zwraca null, jesli nie ma nic do pobrania. Nasz serwer zakoñczy³ prace.
					bis_ready(bis, 22222);
					// The next line is the character count of the content; a non-numeric line
					// throws and yields 1090, and zero or less returns 1003.
					fileLength = Integer.valueOf(bis.readLine());
					
					if (fileLength > 0) {
						// Reads the announced count in chunks of at most 1048576 chars, shrinking
						// the chunk to what remains; read may return fewer, so fl drops by the
						// actual count. For example, 2500000 chars take at least three reads, the
						// last asking for 402848.
						int fl; int flb; int flo; int buf_size = 1048576; char[] cbuf = new char[buf_size];
						
						flo = 0;
						fl = fileLength;
						if (fl < buf_size) buf_size = fl;
						flb = bis.read(cbuf, 0, buf_size);
						
						fos.write(cbuf, 0, flb);
						flo = flo + flb;
						fl = fl - flb;
						
						while (fl > 0) {
							if (fl < buf_size) buf_size = fl;
							flb = bis.read(cbuf, 0, buf_size);
							fos.write(cbuf, 0, flb);
							flo = flo + flb;
							fl = fl - flb;
						}

						bis_ready(bis, 22222);
						inString = bis.readLine();
						// After the content the server must send SEND_END, else 1004 is returned;
						// only then does the device answer <EOF>.
						if (inString.equals("SEND_END")) {
						}
						else {
							return 1004;
						}
						fos.close();
											
						bos.write("<EOF>" + "\r\n");
						bos.flush();
						
					}
					else {
						return 1003;
					}
					
				}
				else {
					return 1001;
				}
			}
			else {
				// "AUTH_FAIL" is 9 characters and the code after the separator at index 9 is
				// parsed, so "AUTH_FAIL_2" gives 19992; codes 1 to 3 are mapped this way, other
				// numbers are returned unchanged, and any other reply gives 19999.
				if (inString.length() >= 9) {
					if (inString.substring(0, 9).equals(AUTH_FAIL.substring(0, 9))) {
						nError = Integer.valueOf(inString.substring(10, inString.length()));
						if (nError == 1) nError = 19991;
						else {
						if (nError == 2) nError = 19992; 
						else {
						if (nError == 3) nError = 19993; 
						}
						}
					}
					else {
						return 19999;
					}
				}
				else {
					return 19999;
				}
			}
		} catch (UnknownHostException uhe) {
			uhe.printStackTrace();
			nError = 1010;
		} catch (IOException ioe) {
			ioe.printStackTrace();
			nError = 1020;
		} catch (Exception e) {
			e.printStackTrace();
			nError = 1090;
		} finally {
			// Runs after the early returns as well, so the output file and socket are closed on
			// every path.
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException ioe) {
					ioe.printStackTrace();
				}
			}
			if (sock != null) {
				try {
					sock.close();
				} catch (IOException ioe) {
					ioe.printStackTrace();
				}
			}
		}
        return nError;
	}

    public int sec_TCP_send_loud(String hostname, String port, String devId, String dir, String fileName, String secData) throws IOException {
		
		Socket sock;
		try {
			// Connection failures get their own codes: 201 for an unknown host, 202 for other I/O
			// errors.
			sock = new Socket(hostname, Integer.parseInt(port));
		} catch (UnknownHostException uhe) {
			uhe.printStackTrace();
			return 201;
		} catch (IOException ioe) {
			ioe.printStackTrace();
			return 202;
		}

		try {
		InputStream sis = sock.getInputStream();
		BufferedReader bis = new BufferedReader(new InputStreamReader(sis));
		
		OutputStream sos = sock.getOutputStream();
		BufferedWriter bos = new BufferedWriter(new OutputStreamWriter(sos));

		String AUTH_OK = "AUTH_OK_(" + devId + ")";
		String GET_OK = "GET_OK";
		String inString;
		
		bos.write("DEV_ID" + "\r\n");
		bos.write(devId + "\r\n");
		bos.flush();
		
		bis_ready(bis, 44444);
		inString = bis.readLine();
		// Calling equals on the constant lets a null reply end in 19999 like any other non-AUTH_OK
		// answer.
		if (AUTH_OK.equals(inString)) {
			FileReader fis;
			File fi;

			try {
				fi = new File(dir + "/" + fileName);
				fis = new FileReader(fi);
			} catch (Exception e) {
				e.printStackTrace();
				return 203;
			}

			bos.write("SEND" + "\r\n");
			bos.write(secData + "\r\n");
			bos.write(fileName + "\r\n");
			
			// The buffer is sized from the file's length in bytes, and cread counts the chars
			// actually read, so only those are sent.
			char[] cbuf = new char[(int) fi.length()];
			int cread = 0;
			int cn;
			try {
				while (cread < cbuf.length && (cn = fis.read(cbuf, cread, cbuf.length - cread)) > 0) {
					cread = cread + cn;
				}
			} finally {
				fis.close();
			}
			bos.write(cbuf, 0, cread);
			
			bos.write("SEND_END" + "\r\n");
			bos.flush();
				
			bis_ready(bis, 44444);
			inString = bis.readLine();
			// Any reply other than GET_OK, including none, returns 34343 without sending <EOF>.
			if (!GET_OK.equals(inString)) {
				return 34343;
			}
		}
		else {
			return 19999;
		}
		
		bos.write("<EOF>" + "\r\n");
		bos.flush();
		
		try {
			bis.ready();
		} catch (IOException ioe) {
			ioe.printStackTrace();
		}
		} finally {
			try {
				sock.close();
			} catch (IOException ioe) {
				ioe.printStackTrace();
			}
		}
		
		return 0;
	}
	
	public int sec_TCP_send_xml(String hostname, String port, String devId, String xml, String fileName, String secData) throws IOException {
		
		Socket sock;
		try {
			sock = new Socket(hostname, Integer.parseInt(port));
		} catch (UnknownHostException uhe) {
			uhe.printStackTrace();
			return 201;
		} catch (IOException ioe) {
			ioe.printStackTrace();
			return 202;
		}

		try {
		String documentTimeStamp = "";
		
		InputStream sis = sock.getInputStream();
		BufferedReader bis = new BufferedReader(new InputStreamReader(sis));
		
		OutputStream sos = sock.getOutputStream();
		BufferedWriter bos = new BufferedWriter(new OutputStreamWriter(sos));

		String AUTH_OK = "AUTH_OK_(" + devId + ")";
		String GET_OK = "GET_OK";
		String inString;
		
		bos.write("DEV_ID" + "\r\n");
		bos.write(devId + "\r\n");
		bos.flush();
		
		bis_ready(bis, 33333);
		inString = bis.readLine();
		// A null reply skips the exchange and returns 0, an AUTH_FAIL reply also returns 0 without
		// sending, and any other non-OK reply returns 19999.
		if ((inString != null) && (inString != "")) {
			if (inString.equals(AUTH_OK)) {
				bos.write("SEND" + "\r\n");
				bos.write(secData + "\r\n");
				bos.write(fileName + "\r\n");
				
				char[] cbuf = xml.toCharArray();
				bos.write(cbuf, 0, xml.length());
				
				bos.write("SEND_END" + "\r\n");
				bos.flush();

				// For zo, pn and dk the server sends a document timestamp line before its status
				// reply.
				if (fileName.equals("zo") || fileName.equals("pn") || fileName.equals("dk")) {
					bis_ready(bis, 33334);
					documentTimeStamp = bis.readLine();
				}
				
				bis_ready(bis, 33334);
				inString = bis.readLine();
				// Unlike sec_TCP_send_loud, a null or empty reply counts as success here; only a
				// different non-empty line returns 34343.
				if ((inString != null) && !inString.equals("") && !(inString.equals(GET_OK))) {
					Log.w("SEC", ": GET_FAIL");
					return 34343;
				}
			
				bos.write("<EOF>" + "\r\n");
				bos.flush();
				
				try {
					bis.ready();
				} catch (IOException ioe) {
					ioe.printStackTrace();
				}
			}
			else if (!inString.startsWith("AUTH_FAIL")) {
				return 19999;
			}
		}
		// When secData equals this fixed value and a timestamp came back, it is written into
		// sec_conf rows whose key matches LIKE 'lits-ses_<fileName>'.
		if (documentTimeStamp != null && !documentTimeStamp.equals("") && secData != null && secData.equals("19530101000000")) {
			sec_SQLite sec_db = new sec_SQLite(context);
			sec_db.update_one_field("sec_conf", "wartosc", documentTimeStamp, "klucz LIKE 'lits-ses_" + fileName + "'");
			sec_db.close();
		}
		} finally {
			try {
				// Closes the socket on every path after connecting, including the early returns.
				sock.close();
			} catch (IOException ioe) {
				ioe.printStackTrace();
			}
		}
		
		return 0;
	}
}
