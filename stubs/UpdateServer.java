// Stand-in for the app's hot-update server, which can't be had here. Plain JDK, run alone:
//   java stubs/UpdateServer.java PORT FOLDER
// It serves the bundle zips N.zip of FOLDER. GET .../check2/{package}/{platform}/{utype}/
// {appVersion}/{bundleVersion} answers JSON that names the newest N above bundleVersion
// (bundle_version, bundle_downloadurl), or {} when there is none; GET /bundles/N.zip serves it.
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class UpdateServer {

  public static void main(String[] args) throws IOException {
    final File folder = new File(args[1]);
    HttpServer server = HttpServer.create(
        new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
    server.createContext("/", new HttpHandler() {
      @Override
      public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String last = path.substring(path.lastIndexOf('/') + 1);
        byte[] body = null;
        if (path.startsWith("/bundles/") && last.matches("\\d+\\.zip")
            && new File(folder, last).isFile()) {
          body = Files.readAllBytes(new File(folder, last).toPath());
        } else if (path.contains("/check2/") && last.matches("\\d+")) {
          int newest = Integer.parseInt(last);
          for (String name : folder.list()) {
            if (name.matches("\\d+\\.zip")) {
              newest = Math.max(newest, Integer.parseInt(name.substring(0, name.length() - 4)));
            }
          }
          String json = newest == Integer.parseInt(last) ? "{}" : "{\"bundle_version\":" + newest
              + ",\"bundle_downloadurl\":\"http://" + exchange.getRequestHeaders().getFirst("Host")
              + "/bundles/" + newest + ".zip\"}";
          body = json.getBytes(StandardCharsets.UTF_8);
        }
        System.out.println(exchange.getRequestMethod() + " " + path + (body == null ? " 404" : ""));
        exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
        if (body != null) {
          OutputStream out = exchange.getResponseBody();
          out.write(body);
          out.close();
        }
        exchange.close();
      }
    });
    server.start();
    System.out.println("update server on port " + args[0] + ", bundles in " + folder);
  }
}
