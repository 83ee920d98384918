/*
 * Opens a TLS connection to the host and port given as arguments, sends one of two fixed command
 * strings chosen by the third argument, and prints the reply. The handshake completes before
 * anything is written. The reply is read until character 3 or end of stream, then the reader,
 * writer and socket are closed.
 */
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class SSLSocketClient {
  public static void main(String[] args) throws Exception {
    try {
      String version = "v1.0.1";

      // With fewer than three arguments it prints usage and exits with status 0. Extra arguments
      // are ignored.
      if (args.length < 3) {
        System.out.println("Acme Labs TLS Demo " + version);
        System.out.println("Error: Missing argument(s): 3 expected");
        System.out.println("Usage: SSLSocketClient address port [send | receive]");
        System.out.println("Example: SSLSocketClient 192.168.1.100 9143 receive");
        System.exit(0);
      }

      String address = args[0];
      String port = args[1];
      String action = args[2];

      System.out.println("Connecting ....");

      SSLSocketFactory sslsocketfactory = (SSLSocketFactory) SSLSocketFactory.getDefault();
      // A non-numeric port makes Integer.parseInt throw NumberFormatException, which is handled by
      // the catch below.
      SSLSocket sslsocket = (SSLSocket) sslsocketfactory.createSocket(address, Integer.parseInt(port));
      SSLParameters sslparameters = sslsocket.getSSLParameters();
      // The "HTTPS" algorithm makes the handshake check that the server certificate matches the
      // given address.
      sslparameters.setEndpointIdentificationAlgorithm("HTTPS");
      sslsocket.setSSLParameters(sslparameters);

      System.out.println("Connected. Sending data ...");

      // Certificate or host-name failures are raised here, before any data is sent.
      sslsocket.startHandshake();

      String request = "";

      // Any other action leaves the request empty, so only two line separators are sent.
      switch(action) {
        case "send":
          System.out.println("Sent to printer:");
          request = "^XA^MMT^PW406^LL365^LS0^FT97,56^A0N,25,25^FB212,1,6,C^FH\\^CI28^FDAcme Labs^FS^CI27^FT97,87^A0N,25,25^FB212,1,6,C^FH\\^CI28^FDTLS Demo^FS^CI27^FT97,178^A0N,25,25^FH\\^CI28^FDPatient Information:^FS^CI27^FT84,230^A0N,25,25^FB89,1,6,R^FH\\^CI28^FDName :^FS^CI27^FT84,261^A0N,25,25^FB89,1,6,R^FH\\^CI28^FDD.O.B. :^FS^CI27^FT212,230^A0N,25,25^FH\\^CI28^FDJohn Doe^FS^CI27^FT212,261^A0N,25,25^FH\\^CI28^FD29/09/1978^FS^CI27^FO32,126^GB343,167,8^FS^PQ1,0,1,Y^XZ\r\n~HQSN"; break;
        case "receive":
          request = "^XA^HH^XZ";  break;
      }

      PrintWriter printwriter = new PrintWriter(new BufferedWriter(new OutputStreamWriter(sslsocket.getOutputStream())));

      printwriter.println(request);
      printwriter.println();
      printwriter.flush();

      // PrintWriter hides IOExceptions, so checkError is the only signal that the write failed.
      if (printwriter.checkError())
        System.out.println("SSLSocketClient:  java.io.PrintWriter error");

      BufferedReader bufferedreader = new BufferedReader(new InputStreamReader(sslsocket.getInputStream()));

      // Print the reply up to the ETX character, skipping control characters up to EOT
      int i;
      while ((i = bufferedreader.read()) != 3 && i != -1) {
        if (i > 4) {
          System.out.print(Character.toChars(i));
        }
      }

      bufferedreader.close();
      printwriter.close();
      sslsocket.close();

      System.out.println("\r\nFinished!");
      System.exit(0);
    }

    catch(Exception exception) {
      // System.exit(0) is skipped on this path, so main returns normally after printing the trace.
      exception.printStackTrace();
    }
  }
}
