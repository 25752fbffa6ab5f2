// CatalogServer: a small working stand-in for MineStudio's catalog and update server, for local
// runs and tests. Start it with `java stubs/CatalogServer.java PORT` (8890 if no port is given; an
// optional second argument is the bind address, 127.0.0.1 by default) and point the app at it in
// Settings → Server Host "127.0.0.1:PORT". Its data lives in this file; packs, worlds, images and
// the APK stand-in are generated on each request.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import javax.imageio.ImageIO;

import static java.nio.charset.StandardCharsets.UTF_8;

public class CatalogServer {
    // id, title, category, pack type, author, version, description, features ('|'-separated)
    static final String[][] ADDONS = {
        {"srv_offroad_jeeps", "Off-Road Jeeps", "vehicles", "ADDON", "RoverWorks", "1.2.0", "Drivable jeeps with headlights, fuel and a trunk for your gear.", "Four jeep colours|Working headlights|Trunk storage"},
        {"srv_biplanes", "Biplane Squadron", "vehicles", "ADDON", "SkyTinker", "2.0.1", "Craft and fly wooden biplanes with smoke trails.", "Three plane models|Smoke trails|Craftable runway lights"},
        {"srv_rail_express", "Rail Express Trains", "vehicles", "ADDON", "Stationmaster", "1.0.4", "Steam and diesel trains that run on vanilla rails.", "Steam and diesel engines|Passenger cars|Station signs"},
        {"srv_frost_dragons", "Frost Dragons", "dragons", "ADDON", "Glacier Studio", "3.1.0", "Tameable ice dragons that breathe frost and nest in snowy peaks.", "Tameable and rideable|Frost breath|Dragon eggs"},
        {"srv_wyverns", "Wild Wyverns", "dragons", "ADDON", "NestMakers", "1.5.2", "Wyverns roam the mountains; raise one from a hatchling.", "Five wyvern breeds|Hatchling growth|Saddles"},
        {"srv_sea_serpents", "Sea Serpents", "dragons", "ADDON", "DeepBlue", "1.1.0", "Giant serpents hunt in deep oceans and guard sunken loot.", "Ocean boss fight|Serpent scale armor|Sunken treasure"},
        {"srv_cozy_home", "Cozy Home Furniture", "furniture", "ADDON", "HomeBlock", "4.0.0", "Sofas, lamps, shelves and beds to furnish any house.", "Over 80 furniture blocks|Sit on chairs|Switchable lamps"},
        {"srv_modern_kitchen", "Modern Kitchen Set", "furniture", "ADDON", "HomeBlock", "2.2.1", "Ovens, fridges and counters that actually store and cook food.", "Working fridge storage|Oven cooking|Marble counters"},
        {"srv_katanas", "Katanas & Samurai Armor", "weapons", "ADDON", "Ronin Forge", "1.3.0", "Forge katanas and wear full samurai armor sets.", "Six katana tiers|Samurai armor set|Dash attack"},
        {"srv_crossbows", "Repeating Crossbows", "weapons", "ADDON", "Bolt & Co", "1.0.0", "Fast repeating crossbows with explosive and ice bolts.", "Repeating fire|Explosive bolts|Ice bolts"},
        {"srv_sunrise_shader", "Sunrise Shader", "shaders", "PACK", "Lumen", "5.0.2", "Warm sunrises, soft shadows and waving leaves.", "Soft shadows|Waving plants|Golden-hour sky"},
        {"srv_crisp_textures", "Crisp 32x Textures", "shaders", "PACK", "PixelSmith", "1.21.0", "A sharper 32x texture pack that keeps the vanilla look.", "32x resolution|Connected glass|Vanilla style"},
        {"srv_sky_islands", "Sky Islands Adventure", "worlds", "WORLD", "CloudBuilders", "1.0.0", "Hop between floating islands and reach the sky temple.", "Twelve islands|Parkour trials|Sky temple finale"},
        {"srv_castle_quest", "Castle Quest", "worlds", "WORLD", "Questcraft", "2.1.0", "A story map through a haunted castle with puzzles and a boss.", "Story quests|Redstone puzzles|Boss battle"},
        {"srv_more_ores", "More Ores Plus", "popular", "ADDON", "DeepMiner", "6.2.0", "Twenty new ores with tools and armor for each.", "Twenty new ores|Tools and armor|Ore generation"},
        {"srv_backpacks", "Simple Backpacks", "popular", "ADDON", "CarryAll", "1.4.3", "Dyeable backpacks with extra inventory slots.", "Three backpack sizes|Dyeable|Keeps items on death"},
    };
    // id, name, author, slim, tags (','-separated), has a preview image (y/n). Skins without one let
    // the app fall back to its own 3D preset preview.
    static final String[][] SKINS = {
        {"srv_forest_ranger", "Forest Ranger", "LeafyArt", "false", "nature,ranger,green", "y"},
        {"srv_pirate_captain", "Pirate Captain", "SaltyPixels", "false", "pirate,sea,hat", "y"},
        {"srv_lava_knight", "Lava Knight", "EmberForge", "false", "knight,armor,fire", "n"},
        {"srv_astronaut", "Astronaut", "OrbitDraws", "false", "space,suit,white", "y"},
        {"srv_ice_queen", "Ice Queen", "FrostByte", "true", "ice,royal,girl", "y"},
        {"srv_ender_mage", "Ender Mage", "VoidWeaver", "false", "ender,magic,purple", "n"},
        {"srv_chef", "Master Chef", "KitchenPix", "false", "cook,food,white", "y"},
        {"srv_cyber_punk", "Cyber Punk", "NeonGrid", "false", "neon,future,city", "y"},
        {"srv_shadow_rogue", "Shadow Rogue", "NightStep", "false", "ninja,stealth,dark", "n"},
        {"srv_desert_nomad", "Desert Nomad", "DuneArt", "false", "desert,travel,sand", "y"},
        {"srv_farmer_girl", "Farmer Girl", "HarvestPix", "true", "farm,girl,nature", "y"},
        {"srv_redstone_engineer", "Redstone Engineer", "CircuitCraft", "false", "redstone,tech,builder", "y"},
        {"srv_rainbow_explorer", "Rainbow Explorer", "ColorPop", "true", "rainbow,colorful,girl", "n"},
        {"srv_pixel_wizard", "Pixel Wizard", "ArcaneDots", "false", "magic,wizard,hat", "y"},
        {"srv_spartan_guard", "Spartan Guard", "BronzeAge", "false", "spartan,warrior,armor", "n"},
        {"srv_jungle_scout", "Jungle Scout", "VineWorks", "true", "jungle,explorer,green", "y"},
    };
    static final int ADDONS_PER_PAGE = 10, SKINS_PER_PAGE = 12;
    static final String APK_NAME = "MineStudio-1.3.0.apk";
    // Fixed entry times keep every generated zip, and so each file_size, the same between requests.
    static final long ZIP_TIME = 1_700_000_000_000L;

    public static void main(String[] args) throws IOException {
        System.setProperty("java.awt.headless", "true");
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8890;
        String bind = args.length > 1 ? args[1] : "127.0.0.1";
        HttpServer server = HttpServer.create(new InetSocketAddress(bind, port), 0);
        server.createContext("/", CatalogServer::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        System.out.println("CatalogServer listening on http://" + bind + ":" + port);
    }

    static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            String hostHeader = ex.getRequestHeaders().getFirst("Host");
            String base = "http://" + (hostHeader != null ? hostHeader
                : ex.getLocalAddress().getHostString() + ":" + ex.getLocalAddress().getPort());
            Matcher m;
            if (path.equals("/api/addons")) {
                String text = q.getOrDefault("query", "").trim().toLowerCase(Locale.ROOT);
                String category = q.getOrDefault("category", "all");
                List<String> items = Arrays.stream(ADDONS)
                    .filter(a -> category.equals("all") || a[2].equals(category))
                    .filter(a -> a[1].toLowerCase(Locale.ROOT).contains(text) || a[6].toLowerCase(Locale.ROOT).contains(text))
                    .map(CatalogServer::addonJson).collect(Collectors.toList());
                json(ex, "{\"addons\":[" + String.join(",", page(items, q.get("page"), ADDONS_PER_PAGE)) + "]}");
            } else if (path.equals("/api/addon-detail")) {
                String[] a = addon(q.get("id"));
                if (a == null) { notFound(ex); return; }
                String more = a[6] + " Features: " + String.join(", ", a[7].split("\\|")) + ". Made by " + a[4]
                    + ", version " + a[5] + ". " + instructions(a[3]);
                json(ex, "{\"detail\":{" + kv("id", a[0]) + "," + kv("description", more) + ",\"screenshots\":" + arr(shots(a[0])) + "}}");
            } else if (path.equals("/api/skins/popular") || path.equals("/api/skins/search")) {
                String text = path.endsWith("search") ? q.getOrDefault("query", "").trim().toLowerCase(Locale.ROOT) : "";
                List<String> items = Arrays.stream(SKINS)
                    .filter(s -> s[1].toLowerCase(Locale.ROOT).contains(text) || Arrays.stream(s[4].split(",")).anyMatch(t -> t.contains(text)))
                    .map(s -> skinJson(s, base)).collect(Collectors.toList());
                json(ex, "{\"skins\":[" + String.join(",", page(items, q.get("page"), SKINS_PER_PAGE)) + "]}");
            } else if (path.equals("/api/app-update")) {
                json(ex, "{\"version_code\":13," + kv("version_name", "1.3.0") + "," + kv("latest_apk", APK_NAME) + ","
                    + kv("download_url", "/apk/" + APK_NAME) + "," + kv("message", "MineStudio 1.3.0 brings server paging for add-ons and skins.") + "}");
            } else if ((m = match("/packs/icons/(\\w+)\\.png", path)) != null && addon(m.group(1)) != null) {
                send(ex, "image/png", png(icon(m.group(1), 64, 64)));
            } else if ((m = match("/packs/shots/(\\w+)_([1-3])\\.png", path)) != null && addon(m.group(1)) != null) {
                send(ex, "image/png", png(screenshot(m.group(1), Integer.parseInt(m.group(2)))));
            } else if ((m = match("/packs/(\\w+)\\.(mcaddon|mcpack|mcworld)", path)) != null
                    && addon(m.group(1)) != null && ext(addon(m.group(1))).equals(m.group(2))) {
                send(ex, "application/octet-stream", pack(addon(m.group(1))));
            } else if ((m = match("/skins/(\\w+)\\.png", path)) != null && skin(m.group(1)) != null) {
                send(ex, "image/png", png(skinTexture(m.group(1))));
            } else if ((m = match("/skins/previews/(\\w+)\\.png", path)) != null && skin(m.group(1)) != null
                    && skin(m.group(1))[5].equals("y")) {
                send(ex, "image/png", png(skinPreview(skin(m.group(1)))));
            } else if (path.equals("/apk/" + APK_NAME)) {
                send(ex, "application/vnd.android.package-archive", apk());
            } else {
                notFound(ex);
            }
        } finally {
            ex.close();
        }
    }

    // ---- HTTP and JSON helpers ----

    static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        ex.getResponseBody().write(body);
    }

    static void send(HttpExchange ex, String type, byte[] body) throws IOException { send(ex, 200, type, body); }

    static void json(HttpExchange ex, String body) throws IOException { send(ex, "application/json; charset=utf-8", body.getBytes(UTF_8)); }

    static void notFound(HttpExchange ex) throws IOException {
        send(ex, 404, "application/json; charset=utf-8", "{\"error\":\"not found\"}".getBytes(UTF_8));
    }

    static Matcher match(String regex, String path) {
        Matcher m = Pattern.compile(regex).matcher(path);
        return m.matches() ? m : null;
    }

    // URLDecoder turns '+' into a space, as the app encodes spaces.
    static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw != null) for (String part : raw.split("&")) {
            int eq = part.indexOf('=');
            map.put(URLDecoder.decode(eq < 0 ? part : part.substring(0, eq), UTF_8),
                URLDecoder.decode(eq < 0 ? "" : part.substring(eq + 1), UTF_8));
        }
        return map;
    }

    // Pages are 1-based; a missing or bad page number means page 1, a page past the end is empty.
    static List<String> page(List<String> all, String pageParam, int size) {
        int page;
        try { page = Math.max(1, Integer.parseInt(pageParam)); } catch (NumberFormatException e) { page = 1; }
        int from = (page - 1) * size;
        return from >= all.size() ? List.of() : all.subList(from, Math.min(all.size(), from + size));
    }

    static String q(String s) { return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\""; }

    static String kv(String key, String value) { return q(key) + ":" + q(value); }

    static String arr(List<String> values) { return values.stream().map(CatalogServer::q).collect(Collectors.joining(",", "[", "]")); }

    // ---- catalog data ----

    static String[] addon(String id) { return Arrays.stream(ADDONS).filter(a -> a[0].equals(id)).findFirst().orElse(null); }

    static String[] skin(String id) { return Arrays.stream(SKINS).filter(s -> s[0].equals(id)).findFirst().orElse(null); }

    static String ext(String[] a) { return a[3].equals("WORLD") ? "mcworld" : a[3].equals("PACK") ? "mcpack" : "mcaddon"; }

    static List<String> shots(String id) { return List.of(1, 2, 3).stream().map(n -> "/packs/shots/" + id + "_" + n + ".png").collect(Collectors.toList()); }

    static String instructions(String type) {
        return switch (type) {
            case "WORLD" -> "Tap Add to Minecraft; the world appears in your Worlds list.";
            case "PACK" -> "Tap Add to Minecraft, then turn the pack on under Global Resources.";
            default -> "Tap Add to Minecraft, then enable both packs in your world's settings and turn on Experiments.";
        };
    }

    static String addonJson(String[] a) {
        int size = pack(a).length;
        String fileSize = size < 1024 ? size + " B" : String.format(Locale.ROOT, "%.1f KB", size / 1024.0);
        String rating = String.format(Locale.ROOT, "%.1f", 4.0 + Math.floorMod(a[0].hashCode(), 10) / 10.0);
        return "{" + String.join(",", kv("id", a[0]), kv("title", a[1]), kv("description", a[6]), kv("author", a[4]),
            kv("version", a[5]), kv("icon_url", "/packs/icons/" + a[0] + ".png"), kv("download_url", "/packs/" + a[0] + "." + ext(a)),
            kv("pack_type", a[3]), kv("file_size", fileSize), "\"rating\":" + rating, "\"screenshots\":" + arr(shots(a[0])),
            "\"features\":" + arr(List.of(a[7].split("\\|"))), kv("instructions", instructions(a[3])),
            kv("edition", "Bedrock Edition (." + ext(a) + ")")) + "}";
    }

    // Skin URLs are absolute because the app keeps them as received.
    static String skinJson(String[] s, String base) {
        return "{" + String.join(",", kv("id", s[0]), kv("name", s[1]), kv("texture_url", base + "/skins/" + s[0] + ".png"),
            kv("preview_url", s[5].equals("y") ? base + "/skins/previews/" + s[0] + ".png" : ""), kv("author", s[2]),
            "\"is_slim\":" + s[3], "\"tags\":" + arr(List.of(s[4].split(",")))) + "}";
    }

    // ---- generated files ----

    static byte[] pack(String[] a) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            String id = a[0], name = a[1];
            if (a[3].equals("WORLD")) {
                // The world sits in a folder, as many downloads do; the app moves level.dat to the root.
                String dir = name.replaceAll("[^A-Za-z0-9]", "") + "/";
                put(zip, dir + "level.dat", levelDat(name));
                put(zip, dir + "levelname.txt", name.getBytes(UTF_8));
            } else if (a[3].equals("PACK")) {
                put(zip, "manifest.json", manifest(id, name, "resources"));
                put(zip, "pack_icon.png", png(icon(id, 64, 64)));
            } else {
                put(zip, name + " BP/manifest.json", manifest(id, name + " BP", "data"));
                put(zip, name + " BP/pack_icon.png", png(icon(id, 64, 64)));
                put(zip, name + " RP/manifest.json", manifest(id, name + " RP", "resources"));
                put(zip, name + " RP/pack_icon.png", png(icon(id, 64, 64)));
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return bytes.toByteArray();
    }

    static void put(ZipOutputStream zip, String name, byte[] data) throws IOException {
        ZipEntry entry = new ZipEntry(name);
        entry.setTime(ZIP_TIME);
        zip.putNextEntry(entry);
        zip.write(data);
        zip.closeEntry();
    }

    static byte[] manifest(String id, String name, String moduleType) {
        String uuid = UUID.nameUUIDFromBytes((id + ":" + moduleType).getBytes(UTF_8)).toString();
        String moduleUuid = UUID.nameUUIDFromBytes((id + ":" + moduleType + ":module").getBytes(UTF_8)).toString();
        return ("{\"format_version\":2,\"header\":{" + kv("name", name) + "," + kv("description", addon(id)[6]) + ","
            + kv("uuid", uuid) + ",\"version\":[1,0,0],\"min_engine_version\":[1,20,0]},\"modules\":[{"
            + kv("type", moduleType) + "," + kv("uuid", moduleUuid) + ",\"version\":[1,0,0]}]}").getBytes(UTF_8);
    }

    // A minimal Bedrock level.dat: storage version and length (little-endian), then a little-endian
    // NBT compound holding only LevelName.
    static byte[] levelDat(String levelName) {
        byte[] key = "LevelName".getBytes(UTF_8), value = levelName.getBytes(UTF_8);
        ByteBuffer nbt = ByteBuffer.allocate(3 + 3 + key.length + 2 + value.length + 1).order(ByteOrder.LITTLE_ENDIAN);
        nbt.put((byte) 10).putShort((short) 0).put((byte) 8).putShort((short) key.length).put(key)
            .putShort((short) value.length).put(value).put((byte) 0);
        return ByteBuffer.allocate(8 + nbt.capacity()).order(ByteOrder.LITTLE_ENDIAN)
            .putInt(10).putInt(nbt.capacity()).put(nbt.array()).array();
    }

    // The APK stand-in: a zip, not an installable app. Its random stored entry makes the download
    // long enough for the installer's progress to move in steps.
    static byte[] apk() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            put(zip, "README.txt", ("Stand-in for " + APK_NAME + " served by CatalogServer; not an installable APK.\n").getBytes(UTF_8));
            byte[] payload = new byte[96 * 1024];
            new Random(13).nextBytes(payload);
            put(zip, "assets/payload.bin", payload);
        }
        return bytes.toByteArray();
    }

    static Color colour(String id) { return Color.getHSBColor(Math.floorMod(id.hashCode(), 360) / 360f, 0.6f, 0.85f); }

    static byte[] png(BufferedImage img) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try { ImageIO.write(img, "png", out); } catch (IOException e) { throw new RuntimeException(e); }
        return out.toByteArray();
    }

    static void fill(Graphics2D g, Color c, int x, int y, int w, int h) { g.setColor(c); g.fillRect(x, y, w, h); }

    // A solid colour per id with a darker frame and a simple face.
    static BufferedImage icon(String id, int w, int h) {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        Color c = colour(id);
        fill(g, c.darker(), 0, 0, w, h);
        fill(g, c, w / 16, h / 16, w - w / 8, h - h / 8);
        fill(g, Color.WHITE, w / 4, h / 3, w / 8, h / 8);
        fill(g, Color.WHITE, w * 5 / 8, h / 3, w / 8, h / 8);
        fill(g, c.darker().darker(), w / 4, h * 5 / 8, w / 2, h / 10);
        g.dispose();
        return img;
    }

    // A sky over ground in the add-on's colour, with one block placed differently per shot.
    static BufferedImage screenshot(String id, int n) {
        BufferedImage img = new BufferedImage(160, 90, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        Color c = colour(id);
        fill(g, c.brighter(), 0, 0, 160, 60);
        fill(g, new Color(0x5B8C32), 0, 60, 160, 30);
        fill(g, c.darker(), 20 + n * 30, 36, 24, 24);
        g.dispose();
        return img;
    }

    // A 64x64 skin in the standard layout: skin-tone head with hair and a face, a shirt in the
    // skin's colour on body and arms, darker trousers on the legs. Overlay areas stay transparent.
    static BufferedImage skinTexture(String id) {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        Color shirt = colour(id), trousers = shirt.darker().darker(), hair = new Color(0x4A2F1B);
        fill(g, new Color(0xC68E6A), 0, 0, 32, 16);
        fill(g, hair, 8, 0, 8, 8);
        fill(g, hair, 8, 8, 8, 2);
        fill(g, Color.WHITE, 9, 12, 2, 1);
        fill(g, Color.WHITE, 13, 12, 2, 1);
        fill(g, new Color(0x3B5BA5), 10, 12, 1, 1);
        fill(g, new Color(0x3B5BA5), 13, 12, 1, 1);
        fill(g, new Color(0x7A3E2A), 11, 14, 2, 1);
        fill(g, shirt, 16, 16, 24, 16);
        fill(g, shirt, 40, 16, 16, 16);
        fill(g, shirt, 32, 48, 16, 16);
        fill(g, trousers, 0, 16, 16, 16);
        fill(g, trousers, 16, 48, 16, 16);
        g.dispose();
        return img;
    }

    // The front of the skin (head, body, arms, legs) cut from its texture, 4x scaled.
    static BufferedImage skinPreview(String[] s) {
        BufferedImage tex = skinTexture(s[0]);
        int arm = s[3].equals("true") ? 3 : 4, k = 4;
        BufferedImage img = new BufferedImage(16 * k, 32 * k, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        int[][] parts = { // source x, y, width, height, destination x, y
            {8, 8, 8, 8, 4, 0}, {20, 20, 8, 12, 4, 8}, {44, 20, arm, 12, 4 - arm, 8}, {36, 52, arm, 12, 12, 8},
            {4, 20, 4, 12, 4, 20}, {20, 52, 4, 12, 8, 20}};
        for (int[] p : parts) {
            g.drawImage(tex, p[4] * k, p[5] * k, (p[4] + p[2]) * k, (p[5] + p[3]) * k, p[0], p[1], p[0] + p[2], p[1] + p[3], null);
        }
        g.dispose();
        return img;
    }
}
