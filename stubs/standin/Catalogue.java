/*
 * Stand-in for the book website (pda.izib.uk, books.example and their audio and update hosts),
 * which can't be had here. This is its catalogue, read from catalogue.json beside this file, and
 * the pages SiteServer serves, each built from the catalogue and the request in the HTML shape the
 * app's jsoup parsers read (list cards, pagers, directories, book page with its player JSON).
 */
package standin;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.Reader;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

final class Catalogue {
    static class Named {
        int id;
        String name;
    }

    static final class Genre extends Named {
        List<Named> subcategories = new ArrayList<>();
    }

    static final class Book {
        int id, author, reader, genre, subcategory, series, part, year, minutes, likes, dislikes, plays;
        String title, added, description, cover;
        /** Each track is [title, file in audio/]. A book without tracks is shown as removed. */
        List<List<String>> tracks = new ArrayList<>();
    }

    int pageSize, directoryPageSize;
    String release, beta;
    Map<String, Integer> audio = new HashMap<>();
    List<Genre> genres = new ArrayList<>();
    List<Named> authors = new ArrayList<>(), readers = new ArrayList<>(), series = new ArrayList<>();
    List<Book> books = new ArrayList<>();

    /** Votes sent through like.ajax and dislike.ajax ("book/user" to +1 or -1), and plays counted by play.ajax. */
    private final transient Map<String, Integer> votes = new ConcurrentHashMap<>();
    private final transient Map<Integer, Integer> played = new ConcurrentHashMap<>();
    private transient Path dir;

    static Catalogue load(Path dir) throws IOException {
        try (Reader in = Files.newBufferedReader(dir.resolve("catalogue.json"))) {
            Catalogue c = new Gson().fromJson(in, Catalogue.class);
            c.dir = dir;
            return c;
        }
    }

    static <T extends Named> T find(List<T> list, int id) {
        return list.stream().filter(n -> n.id == id).findFirst().orElse(null);
    }

    Book book(int id) {
        return books.stream().filter(b -> b.id == id).findFirst().orElse(null);
    }

    // ---- counters the site keeps ----

    int likes(Book b) {
        return b.likes + votes(b, 1);
    }

    int dislikes(Book b) {
        return b.dislikes + votes(b, -1);
    }

    private int votes(Book b, int sign) {
        return (int) votes.entrySet().stream().filter(e -> e.getKey().startsWith(b.id + "/") && e.getValue() == sign).count();
    }

    void vote(Book b, String user, int sign) {
        votes.put(b.id + "/" + user, sign);
    }

    int play(Book b) {
        return b.plays + played.merge(b.id, 1, Integer::sum);
    }

    private int plays(Book b) {
        return b.plays + played.getOrDefault(b.id, 0);
    }

    // ---- tracks and their files ----

    /** Track ids are unique across the site: book id * 100 + track number, as getfile<id>.mp3 uses them. */
    static int trackId(Book b, int index) {
        return b.id * 100 + index + 1;
    }

    /** The audio file of a book's track (index from 0), or null when there is no such track. */
    Path track(Book b, int index) {
        return b == null || index < 0 || index >= b.tracks.size() ? null : dir.resolve("audio").resolve(b.tracks.get(index).get(1));
    }

    // ---- pages ----

    String home(String path, Map<String, String> q) {
        return list(popular(q) ? "Популярное" : "Новинки", sorted(b -> true, popular(q)), path, q, false, false);
    }

    String genre(int id, String path, Map<String, String> q) {
        Genre g = find(genres, id);
        Named sub = g == null || !q.containsKey("subcategory") ? null : find(g.subcategories, Integer.parseInt(q.get("subcategory")));
        if (g == null || q.containsKey("subcategory") && sub == null) return null;
        return list((sub == null ? g : sub).name, sorted(b -> b.genre == id && (sub == null || b.subcategory == sub.id), popular(q)), path, q, false, false);
    }

    String person(boolean reader, int id, String path, Map<String, String> q) {
        Named p = find(reader ? readers : authors, id);
        return p == null ? null : list(p.name, sorted(b -> (reader ? b.reader : b.author) == id, popular(q)), path, q, false, false);
    }

    String series(int id, String path, Map<String, String> q) {
        Named s = find(series, id);
        return s == null ? null : list(s.name, seriesBooks(id), path, q, false, true);
    }

    String search(String path, Map<String, String> q) {
        String[] words = q.getOrDefault("q", "").toLowerCase(Locale.ROOT).trim().split("\\s+");
        List<Book> found = sorted(b -> {
            Named s = find(series, b.series);
            String text = String.join(" ", b.title, find(authors, b.author).name, find(readers, b.reader).name, s == null ? "" : s.name);
            return Arrays.stream(words).allMatch(text.toLowerCase(Locale.ROOT)::contains);
        }, popular(q));
        return list("Поиск: " + q.getOrDefault("q", ""), found, path, q, true, false);
    }

    /** The author or reader directory, searched by name with q; its pager id is authors_list__pn for both. */
    String directory(boolean reader, String path, Map<String, String> q) {
        String title = reader ? "Чтецы" : "Авторы", find = q.getOrDefault("q", "").toLowerCase(Locale.ROOT).trim();
        List<Named> people = (reader ? readers : authors).stream().filter(n -> n.name.toLowerCase(Locale.ROOT).contains(find))
                .sorted(Comparator.comparing(n -> n.name)).collect(Collectors.toList());
        StringBuilder s = new StringBuilder("<h1>" + title + "</h1><div id=\"authors_list\">");
        people.stream().skip((long) (page(q) - 1) * directoryPageSize).limit(directoryPageSize).forEach(n -> {
            long count = books.stream().filter(b -> (reader ? b.reader : b.author) == n.id).count();
            s.append("<a href=\"").append(reader ? "/reader/" : "/author/").append(n.id).append("\"><span class=\"_afaa49\">")
                    .append(esc(n.name)).append("</span> <span class=\"_21e241\">").append(countText(count)).append("</span></a>");
        });
        s.append("</div>").append(pager("authors_list__pn", path, q, pages(people.size(), directoryPageSize)));
        return html(title, s.toString());
    }

    String bookPage(Book b) throws IOException {
        Named se = find(series, b.series);
        long size = 0;
        for (int i = 0; i < b.tracks.size(); i++) size += Files.size(track(b, i));
        StringBuilder s = new StringBuilder()
                .append("<div class=\"_c10a44\">").append(esc(b.title)).append("</div>")
                .append("<div class=\"_306524\"><img src=\"/covers/").append(b.id).append(".png\" alt=\"\"></div>")
                .append("<div class=\"_7e215f\">").append(link("/genre", find(genres, b.genre))).append("</div>")
                .append("<div class=\"_8f5765\">Автор: ").append(link("/author/", find(authors, b.author))).append("</div>")
                .append("<div class=\"_8f5765\">Читает: ").append(link("/reader/", find(readers, b.reader))).append("</div>")
                .append("<div class=\"_8f5765\">Время: ").append(duration(b)).append("</div>")
                .append("<div class=\"_8f5765\">Год: ").append(b.year).append("</div>")
                .append("<div id=\"total_size\">").append(size).append("</div>")
                .append("<div itemprop=\"description\">").append(esc(b.description)).append("</div>")
                .append(rating(b));
        if (b.tracks.isEmpty()) s.append("<div class=\"_79758c _f1ae22\">Книга удалена по требованию правообладателя</div>");
        if (se != null) {
            s.append("<div class=\"_79758c _49d1b4\"><div class=\"_40d1c3\">Серия: ").append(link("/series/", se)).append("</div>");
            for (Book p : seriesBooks(se.id)) {
                String name = esc(p.part + ". " + p.title);
                s.append("<div class=\"_0a3ec5\">").append(p == b ? name : "<a href=\"/book/" + p.id + "\">" + name + "</a>").append("</div>");
            }
            s.append("</div>");
        }
        for (Book o : books) {
            if (o != b && o.author == b.author && o.title.equals(b.title)) {
                s.append("<div data-type=\"other-voice\"><a data-type=\"other-voice-book\" href=\"/book/").append(o.id).append("\">")
                        .append(esc(o.title)).append("</a>, читает <span data-type=\"other-voice-reader\">")
                        .append(esc(find(readers, o.reader).name)).append("</span></div>");
            }
        }
        List<List<Object>> tracks = new ArrayList<>();
        for (int i = 0; i < b.tracks.size(); i++) {
            String file = b.tracks.get(i).get(1);
            tracks.add(Arrays.asList(trackId(b, i), b.tracks.get(i).get(0), audio.get(file), Files.size(track(b, i)),
                    String.format("/%02d.mp3", i + 1)));
        }
        Map<String, Object> player = new LinkedHashMap<>();
        player.put("id", b.id);
        player.put("title", b.title);
        player.put("mp3_url_prefix", "//audiobooks.example/books/" + b.id);
        player.put("tracks", tracks);
        s.append("<div class=\"_d7eb6b\"></div><script>var player = new Player(").append(new Gson().toJson(player)).append(");</script>");
        return html(b.title, s.toString());
    }

    /** The answer of like.ajax and dislike.ajax. */
    String ratingJson(Book b) {
        return "{\"likes\":" + likes(b) + ",\"dislikes\":" + dislikes(b) + "}";
    }

    /** The update page: release and beta version numbers as the text of a#relese and a#beta. */
    String updatePage() {
        return html("Обновление", "<p>Версия: <a id=\"relese\">" + esc(release) + "</a></p><p>Бета: <a id=\"beta\">" + esc(beta) + "</a></p>");
    }

    // ---- pieces ----

    private List<Book> sorted(Predicate<Book> which, boolean popular) {
        Comparator<Book> order = popular ? Comparator.comparingInt(this::plays).thenComparingInt(this::likes)
                : Comparator.comparing((Book b) -> b.added).thenComparingInt(b -> b.id);
        return books.stream().filter(which).sorted(order.reversed()).collect(Collectors.toList());
    }

    private List<Book> seriesBooks(int id) {
        return books.stream().filter(b -> b.series == id)
                .sorted(Comparator.comparingInt((Book b) -> b.part).thenComparingInt(b -> b.id)).collect(Collectors.toList());
    }

    /**
     * One page of book cards. The search page holds its cards in div._cb0a41 with the pager in div#__pn; the
     * other lists in div#books_list with div#books_list__pn. Series pages put the reader link first and write
     * the length as (h:mm), as series.java reads them; other lists put the author first, as MediaService reads.
     */
    private String list(String title, List<Book> all, String path, Map<String, String> q, boolean search, boolean seriesPage) {
        StringBuilder s = new StringBuilder("<h1>" + esc(title) + "</h1><div class=\"_cb0a41\"" + (search ? "" : " id=\"books_list\"") + ">");
        all.stream().skip((long) (page(q) - 1) * pageSize).limit(pageSize).forEach(b -> s.append(card(b, seriesPage)));
        s.append("</div>").append(pager(search ? "__pn" : "books_list__pn", path, q, pages(all.size(), pageSize)));
        return html(title, s.toString());
    }

    private String card(Book b, boolean seriesPage) {
        String author = link("/author/", find(authors, b.author)), reader = link("/reader/", find(readers, b.reader));
        Named se = find(series, b.series);
        return "<div class=\"_aab9b7\" id=\"book" + b.id + "\">"
                + "<a class=\"_bce453\" href=\"/book/" + b.id + "\"><img src=\"/covers/" + b.id + ".png\" alt=\"\"></a>"
                + "<div class=\"_680f12\">" + link("/genre", find(genres, b.genre)) + "</div>"
                + "<div class=\"_3dc935\"><a href=\"/book/" + b.id + "\">" + esc(b.title) + "</a>"
                + "<div id=\"book" + b.id + "_desc\">" + esc(b.description) + "</div>"
                + "<span class=\"_08dd3a\">(" + (seriesPage ? String.format("%d:%02d", b.minutes / 60, b.minutes % 60) : duration(b)) + ")</span></div>"
                + "<div class=\"_eeab32\">" + (seriesPage ? reader : author) + "</div>"
                + "<div class=\"_eeab32\">" + (seriesPage ? author : reader) + "</div>"
                + (se == null ? "" : "<div class=\"_eeab32\">" + link("/series/", se) + "</div>")
                + rating(b) + "</div>";
    }

    private String rating(Book b) {
        return "<span data-type=\"likes\">" + likes(b) + "</span><span data-type=\"dislikes\">" + dislikes(b) + "</span>";
    }

    /** Links to pages 1..pages; the parsers take the last link's text as the page count. One page has no pager. */
    private static String pager(String id, String path, Map<String, String> q, int pages) {
        if (pages < 2) return "";
        StringBuilder s = new StringBuilder("<div id=\"" + id + "\"><div class=\"_8a09a3\">");
        for (int i = 1; i <= pages; i++) {
            String href = path + Stream.concat(q.entrySet().stream().filter(e -> !List.of("p", "page", "user_id").contains(e.getKey()))
                    .map(e -> e.getKey() + "=" + URLEncoder.encode(e.getValue(), StandardCharsets.UTF_8)), Stream.of("p=" + i))
                    .collect(Collectors.joining("&", "?", ""));
            s.append("<a href=\"").append(esc(href)).append("\">").append(i).append("</a> ");
        }
        return s.append("</div></div>").toString();
    }

    /** The page asked for: p, or page as the directory searches send it. */
    private static int page(Map<String, String> q) {
        return Math.max(1, Integer.parseInt(q.getOrDefault("p", q.getOrDefault("page", "1"))));
    }

    private static int pages(int count, int size) {
        return (count + size - 1) / size;
    }

    private static boolean popular(Map<String, String> q) {
        return "1".equals(q.get("sort_pop"));
    }

    private static String duration(Book b) {
        return b.minutes < 60 ? b.minutes + " мин." : String.format("%d ч. %02d мин.", b.minutes / 60, b.minutes % 60);
    }

    private static String countText(long n) {
        if (n == 0) return "нет книг";
        boolean teen = n % 100 >= 11 && n % 100 <= 14;
        return n + (n % 10 == 1 && !teen ? " книга" : n % 10 >= 2 && n % 10 <= 4 && !teen ? " книги" : " книг");
    }

    private static String link(String prefix, Named n) {
        return "<a href=\"" + prefix + n.id + "\">" + esc(n.name) + "</a>";
    }

    private static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body>" + body + "</body></html>";
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
