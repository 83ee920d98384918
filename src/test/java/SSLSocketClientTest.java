/*
 * Starts the stub label printer as a separate TLS server process on a free port, then runs
 * SSLSocketClient in its own JVM for each test and checks what it prints to standard output. The
 * static printer process, its output reader and the port are shared by all tests, so the
 * @BeforeClass method must run first. The send test also reads the printer's own output.
 */
import static org.junit.Assert.*;

import java.io.*;
import java.net.ServerSocket;

import org.junit.*;

public class SSLSocketClientTest {
  static Process printer;
  static BufferedReader printerOutput;
  static int port;

  static Process java(String args) throws IOException {
    // The command line is split on single spaces, so no argument can contain a space. Standard
    // error goes to the test's console, so only standard output can be read.
    return new ProcessBuilder((System.getProperty("java.home") + "/bin/java " + args).split(" ")).redirectError(ProcessBuilder.Redirect.INHERIT).start();
  }

  static String client(String args) throws IOException {
    // readAllBytes blocks until the client process closes its standard output.
    return new String(java("-Djavax.net.ssl.trustStore=stubs/printer.p12 -Djavax.net.ssl.trustStorePassword=changeit -cp target/classes SSLSocketClient " + args).getInputStream().readAllBytes());
  }

  @BeforeClass
  public static void startPrinter() throws IOException {
    // Port 0 lets the system pick a free port. The socket is closed again so the printer can bind
    // that port.
    try (ServerSocket free = new ServerSocket(0)) {
      port = free.getLocalPort();
    }
    printer = java("-Djavax.net.ssl.keyStore=stubs/printer.p12 -Djavax.net.ssl.keyStorePassword=changeit stubs/LabelPrinter.java " + port + " SN123");
    printerOutput = new BufferedReader(new InputStreamReader(printer.getInputStream()));
    // Waits for the "Listening on port" line, so the server is bound before any test connects.
    printerOutput.readLine();
  }

  @AfterClass
  public static void stopPrinter() {
    printer.destroy();
  }

  @Test
  public void usage() throws IOException {
    // Only two arguments are given, so the client's argument check is expected to reject the call.
    assertTrue(client("localhost 9143").contains("Error: Missing argument(s): 3 expected"));
  }

  @Test
  public void send() throws IOException {
    assertTrue(client("localhost " + port + " send").endsWith("Sent to printer:\nSN123\r\nFinished!\n"));
    // The printer prints the joined field data when a label ends. Reading that line here keeps the
    // shared reader in step.
    assertTrue(printerOutput.readLine().contains("John Doe"));
  }

  @Test
  public void receive() throws IOException {
    String reply = client("localhost " + port + " receive");
    assertTrue(reply.contains("SERIAL NUMBER SN123\r\nFinished!"));
    // The printer wraps its replies in control characters \2 and \3, and the client must strip
    // them.
    assertFalse(reply.contains("\2") || reply.contains("\3"));
    // The same server, reached by its IP address instead of "localhost", must not produce a
    // finished run.
    assertFalse(client("127.0.0.1 " + port + " receive").contains("Finished!"));
  }
}
