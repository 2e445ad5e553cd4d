/*
 * Stand-in for the art web service and its image host, which can't be had here. From
 * stubs/artworks.json it serves, on localhost at the port that the app's URL strings name:
 *   /artworks/<language>   {"artworks":[...]} of that language, image URLs pointing here
 *   /stat                  {"<language>": <number of artworks>, ...}
 *   /image/<index>/<size>  a PNG of the artwork's colour, as wide as the size step (capped at the
 *                          source width), with the source's aspect kept
 */
package artservice;

import biz.ixrefen.artwidget.library.dto.SizeType;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import javax.imageio.ImageIO;

public class ArtService {

    public static final int PORT = 8642;
    private static final String BASE = "http://localhost:" + PORT;
    private static final String DATA = "stubs/artworks.json";

    private final JsonArray artworks;
    private final HttpServer server;

    private ArtService(String dataFile) throws IOException {
        artworks = JsonParser.parseString(Files.readString(Paths.get(dataFile))).getAsJsonArray();
        server = HttpServer.create(new InetSocketAddress("localhost", PORT), 0);
        server.createContext("/artworks/", exchange -> send(exchange, "application/json",
                list(exchange.getRequestURI().getPath().substring("/artworks/".length()))));
        server.createContext("/stat", exchange -> send(exchange, "application/json", stat()));
        server.createContext("/image/", this::image);
        server.start();
    }

    /** Starts the service on the data file in stubs/, as run from the project's folder. */
    public static ArtService start() throws IOException {
        return new ArtService(DATA);
    }

    public void stop() {
        server.stop(0);
    }

    private byte[] list(String language) {
        JsonArray list = new JsonArray();
        for (int index = 0; index < artworks.size(); index++) {
            JsonObject source = artworks.get(index).getAsJsonObject();
            if (!source.get("language").getAsString().equals(language)) {
                continue;
            }
            JsonObject artwork = source.deepCopy();
            for (String key : new String[] { "language", "color", "sourceWidth", "sourceHeight", "descurl" }) {
                artwork.remove(key);
            }
            JsonObject image = new JsonObject();
            for (SizeType size : SizeType.values()) {
                String name = size.name().toLowerCase(Locale.ROOT);
                image.addProperty(name, BASE + "/image/" + index + "/" + name);
            }
            image.add("width", source.get("sourceWidth"));
            image.add("height", source.get("sourceHeight"));
            image.add("descurl", source.get("descurl"));
            artwork.add("image", image);
            list.add(artwork);
        }
        JsonObject response = new JsonObject();
        response.add("artworks", list);
        return response.toString().getBytes(StandardCharsets.UTF_8);
    }

    private byte[] stat() {
        Map<String, Integer> counts = new TreeMap<>();
        for (JsonElement artwork : artworks) {
            counts.merge(artwork.getAsJsonObject().get("language").getAsString(), 1, Integer::sum);
        }
        JsonObject response = new JsonObject();
        counts.forEach(response::addProperty);
        return response.toString().getBytes(StandardCharsets.UTF_8);
    }

    private void image(HttpExchange exchange) throws IOException {
        try {
            String[] path = exchange.getRequestURI().getPath().split("/");
            JsonObject source = artworks.get(Integer.parseInt(path[2])).getAsJsonObject();
            int sourceWidth = source.get("sourceWidth").getAsInt();
            int width = Math.min(SizeType.valueOf(path[3].toUpperCase(Locale.ROOT)).getWidth(), sourceWidth);
            int height = width * source.get("sourceHeight").getAsInt() / sourceWidth;

            BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
            Graphics graphics = image.getGraphics();
            graphics.setColor(Color.decode(source.get("color").getAsString()));
            graphics.fillRect(0, 0, width, height);
            graphics.dispose();
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            send(exchange, "image/png", png.toByteArray());
        } catch (RuntimeException e) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        }
    }

    private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        new ArtService(args.length > 0 ? args[0] : DATA);
        System.out.println("Art web service stand-in on " + BASE);
    }
}
