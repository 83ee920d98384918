// Stand-in for the ZPL label printer; no device is driven.
import java.io.*;
import java.net.*;
import java.util.*;
import java.util.regex.*;

import javax.net.ssl.SSLServerSocketFactory;

public class LabelPrinter {
  public static void main(String[] args) throws Exception {
    int port = args.length > 0 ? Integer.parseInt(args[0]) : 9143;
    String serial = args.length > 1 ? args[1] : "STUB0001";
    Map<String, String> names = Map.of("MM", "PRINT MODE", "PW", "PRINT WIDTH", "LL", "LABEL LENGTH", "LS", "LABEL SHIFT");
    Map<String, String> kept = new TreeMap<>();
    List<String> fields = new ArrayList<>();
    int printed = 0;
    Pattern commands = Pattern.compile("[~^](\\w\\w)([^~^]*)");

    ServerSocket server = SSLServerSocketFactory.getDefault().createServerSocket(port);
    System.out.println("Listening on port " + port);

    while (true) {
      try (Socket socket = server.accept()) {
        BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
        Writer out = new OutputStreamWriter(socket.getOutputStream());
        String line;
        while ((line = in.readLine()) != null && !line.isEmpty()) {
          Matcher command = commands.matcher(line);
          while (command.find()) {
            String code = command.group(1);
            String value = command.group(2);
            switch (code) {
              case "FD": fields.add(value); break;
              case "XZ": if (!fields.isEmpty()) { System.out.println(String.join(" ", fields)); fields.clear(); printed++; } break;
              case "MM": case "PW": case "LL": case "LS": kept.put(code, names.get(code) + " " + value + "\n"); break;
              // Only ~HQSN is answered here; a ZPL printer also answers other ~HQ queries.
              case "HQ": if (value.equals("SN")) out.write("\2" + serial + "\3"); break;
              case "HH": out.write("\2" + String.join("", kept.values()) + "LABELS PRINTED " + printed + "\nSERIAL NUMBER " + serial + "\3"); break;
            }
          }
        }
        out.flush();
      } catch (IOException e) { System.err.println(e); }
    }
  }
}
