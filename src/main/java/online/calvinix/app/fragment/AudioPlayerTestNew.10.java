package online.calvinix.app.fragment;

import android.os.AsyncTask;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import io.realm.RealmList;

import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.UnknownHostException;
import java.util.ArrayList;

import okhttp3.internal.http2.ConnectionShutdownException;
import online.calvinix.app.R;
import online.calvinix.app.data.MediaItem;
import online.calvinix.app.helper.Navigator;
import online.calvinix.app.model.Playsong;
import online.calvinix.app.model.Serial;
import online.calvinix.app.model.Song;
import online.calvinix.app.playlistcore.listener.PlaylistListener;
import online.calvinix.app.playlistcore.listener.ProgressListener;
import online.calvinix.app.utils.Apps;
import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.HttpStatusException;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

public class AudioPlayerTestNew extends Fragment implements ProgressListener, PlaylistListener<MediaItem> {
    /**
     * Index-aligned with arrayTitle. Header rows have an empty href.
     */
    public ArrayList<String> arrayHrev;
    public ArrayList<String> arrayTitle;
    public String bookFolder;
    public FragmentActivity content;
    public RealmList<Playsong> playsongs;
    public RealmList<Serial> serials;
    public ArrayList<Song> songList;
    /**
     * Set to true whenever a linked series or voicing entry is added, and always on the rebuild
     * path.
     */
    public Boolean donthrefcycly;
    public String fulltextimetplay;
    public String http;
    public String deklamator;
    public String deklamatorUrl;
    public String deklamator2;
    public String deklamator2Url;
    public String razdel;
    public String autor;
    public String autorUrl;
    public String autor2;
    public String auto2rUrl;
    public String title;
    public String kratkoe;
    public String urlImage;
    public String urlRazdel;
    public String urlCikle;
    public String cikle;
    public String size;
    public String error;
    public String plus;
    public String minus;
    public String id;

    /**
     * Loads the book page at http, parses it and fills the outer fragment's fields. Sections whose
     * field already holds a value are skipped, so values set beforehand are kept. The result is
     * always null; outcome is reported through error.
     */
    public class AsyncTaskHe extends AsyncTask<Void, Void, String> {
        /**
         * The Navigator is obtained when the task is created, so content must be set before the
         * task is constructed.
         */
        public final Navigator nav = Navigator.getInstance(content);
        public String delebook = "";
        public Element link1 = null;

        @Override
        public String doInBackground(Void... unused) {
            // error is cleared first, so an earlier message is not reported again.
            error = "";
            String strLine;
            try {
                // A relative path is prefixed with the site's base address, so "/x" becomes the
                // base followed by "/x". http must be non-null; a null here is caught below as a
                // RuntimeException and reported as error_inte.
                http = http.trim();
                if (http.startsWith("/"))
                    http = "https://pda.izib.uk" + http;
                // This starts the query string, so http is expected not to carry one already.
                String surl = http + "?nomobile=1";
                String suserid = "";
                try {
                    suserid = Apps.USERID;
                } catch (Exception ignored) {

                }
                // user_id is only appended when a user id is available. A failure reading it is
                // ignored.
                if (!TextUtils.isEmpty(suserid)) surl = surl + "&user_id=" + suserid;
                strLine = nav.get(surl);
                // An empty or null page is reported as no_mp3, not as a network error.
                if (strLine == null || strLine.isEmpty()) {
                    error = content.getResources().getString(R.string.no_mp3);
                    return null;
                }

                try {
                    link1 = Jsoup.parse(strLine).body();
                } catch (Exception ignored) {

                }

                // If parsing throws, link1 stays null and the result is the same no_mp3 error.
                if (link1 == null) {
                    error = content.getResources().getString(R.string.no_mp3);
                    return null;
                }

                try {
                    Element e = link1.selectFirst("[itemprop=description]");
                    if (e != null && e.hasText())
                        kratkoe = e.text();
                } catch (Exception ignored) {

                }
                String plusstr = "";
                try {
                    Element element = link1.selectFirst("[data-type=likes]");
                    plusstr = element != null && element.hasText() ? element.text() : "";
                } catch (Exception ignored) {
                }
                // A count of "0" is treated like a missing one, so zero likes or dislikes leave
                // the field empty. "12" is kept as is.
                plus = TextUtils.isEmpty(plusstr) || plusstr.equals("0") || TextUtils.isEmpty(plusstr) ? "" : plusstr;

                String minusstr = "";
                try {
                    Element element = link1.selectFirst("[data-type=dislikes]");
                    minusstr = element != null && element.hasText() ? element.text() : "";
                } catch (Exception ignored) {
                }
                minus = TextUtils.isEmpty(minusstr) || minusstr.equals("0") || TextUtils.isEmpty(minusstr) ? "" : minusstr;


                Element e = null;
                try {
                    e = link1.selectFirst("div._79758c._f1ae22");
                } catch (Exception ignored) {

                }
                if (e != null) {
                    try {
                        // ownText takes only this element's direct text, without text from nested
                        // elements.
                        delebook = e.ownText();
                    } catch (Exception ignored) {

                    }
                }

                // автор
                if (TextUtils.isEmpty(autor)) {
                    ArrayList<Element> elementsd = null;
                    try {
                        elementsd = link1.select("div._8f5765");
                    } catch (Exception ignored) {

                    }
                    try {
                        if (elementsd != null && !elementsd.isEmpty()) {
                            for (Element elemente : elementsd) {
                                String es = "";
                                try {
                                    es = elemente.text();
                                } catch (Exception ignored) {
                                }
                                if (TextUtils.isEmpty(es))
                                    continue;
                                // учитывается только первый непустой блок
                                if (es.contains("Автор")) {
                                    final ArrayList<Element> elementsq = elemente.select("a");

                                    // With exactly one link, the second-author fields are cleared
                                    // so a value from earlier cannot stay paired with the new
                                    // first author.
                                    if (elementsq.size() == 1) {
                                        autor2 = "";
                                        auto2rUrl = "";
                                    }
                                    if (elementsq.size() == 0) {
                                        autor = "";
                                        autorUrl = "";
                                        autor2 = "";
                                        auto2rUrl = "";
                                    } else {
                                        int a11 = 0;
                                        for (Element str : elementsq) {
                                            if (a11 == 0) {
                                                autor = str.text();
                                                try {
                                                    autorUrl = changeUrl(str.attr("href"));
                                                } catch (Exception ignored) {
                                                    autorUrl = "";
                                                }
                                            } else if (a11 == 1) {
                                                autor2 = str.text();
                                                try {
                                                    auto2rUrl = changeUrl(str.attr("href"));
                                                } catch (Exception ignored) {
                                                    auto2rUrl = "";
                                                }
                                            }
                                            a11++;
                                        }
                                    }
                                } else {
                                    autor = "";
                                    autorUrl = "";
                                    autor2 = "";
                                    auto2rUrl = "";
                                }
                                break;
                            }
                        }
                    } catch (
                            Exception e1) {
                        autor = "";
                        autorUrl = "";
                        autor2 = "";
                        auto2rUrl = "";
                    }

                }


                // читает
                if (TextUtils.isEmpty(deklamator)) {
                    ArrayList<Element> elementsd = null;
                    try {
                        elementsd = link1.select("div._8f5765");
                    } catch (Exception ignored) {

                    }
                    try {

                        if (elementsd != null && !elementsd.isEmpty()) {
                            for (Element elemente : elementsd) {
                                String es = "";
                                try {
                                    es = elemente.text();
                                } catch (Exception ignored) {
                                }
                                // Unlike the author search, this keeps scanning blocks until one
                                // contains "Читает". The link handling is the same: two readers at
                                // most, and any exception clears all four fields.
                                if (!TextUtils.isEmpty(es) && es.contains("Читает")) {
                                    final ArrayList<Element> elementsq = elemente.select("a");
                                    if (elementsq.size() == 1) {
                                        deklamator2 = "";
                                        deklamator2Url = "";
                                    }
                                    if (elementsq.size() == 0) {
                                        deklamator = "";
                                        deklamatorUrl = "";
                                        deklamator2 = "";
                                        deklamator2Url = "";
                                    } else {
                                        int a11 = 0;
                                        for (Element str : elementsq) {
                                            if (a11 == 0) {
                                                deklamator = str.text();
                                                try {
                                                    deklamatorUrl = changeUrl(str.attr("href"));
                                                } catch (Exception ignored) {
                                                    deklamatorUrl = "";
                                                }
                                            } else if (a11 == 1) {
                                                deklamator2 = str.text();
                                                try {
                                                    deklamator2Url = changeUrl(str.attr("href"));
                                                } catch (Exception ignored) {
                                                    deklamator2Url = "";
                                                }
                                            }
                                            a11++;
                                        }
                                    }
                                    break;
                                }
                            }

                        }
                    } catch (Exception e1) {
                        deklamator = "";
                        deklamatorUrl = "";
                        deklamator2 = "";
                        deklamator2Url = "";
                    }
                }
                // cikle
                if (TextUtils.isEmpty(cikle) || TextUtils.isEmpty(urlCikle)) {
                    ArrayList<Element> elementsd = null;
                    try {
                        elementsd = link1.select("div._40d1c3");
                    } catch (Exception ignored) {

                    }
                    if (elementsd != null && !elementsd.isEmpty()) {
                        for (Element elemente : elementsd) {
                            String es = "";
                            try {
                                es = elemente.text();
                            } catch (Exception ignored) {
                            }
                            if (!TextUtils.isEmpty(es) && es.contains("Серия")) {
                                try {
                                    cikle = elemente.select("a").first().text();
                                } catch (Exception ignored) {

                                }
                                try {
                                    String url = elemente.select("a").first().attr("href");
                                    if (!TextUtils.isEmpty(url))
                                        urlCikle = changeUrl(url);
                                } catch (Exception ignored) {

                                }
                                break;
                            }
                        }
                    }
                }
                // time
                if (TextUtils.isEmpty(fulltextimetplay)) {
                    ArrayList<Element> elements = null;

                    try {
                        elements = link1.select("div._8f5765");
                    } catch (Exception ignored) {

                    }
                    if (elements != null && !elements.isEmpty()) {
                        for (Element elementq : elements) {
                            String timeplay = "";
                            try {
                                timeplay = elementq.text();
                            } catch (Exception ignored) {

                            }
                            if (!TextUtils.isEmpty(timeplay) && timeplay.contains("Время")) {
                                try {
                                    // ownText leaves out text from child elements, so the label
                                    // match above uses the full text but the value is read from
                                    // this element alone. The first block containing "Время" ends
                                    // the search even when its value cannot be parsed.
                                    timeplay = elementq.ownText();
                                } catch (Exception ignored) {

                                }
                                try {
                                    if (!TextUtils.isEmpty(timeplay))
                                        timeplay = timeplay.replace("Время:", "");

                                } catch (Exception ignored) {

                                }
                                try {
                                    if (!TextUtils.isEmpty(timeplay))
                                        timeplay = timeplay.replaceAll("\\s+", "");

                                } catch (Exception ignored) {

                                }

                                if (!TextUtils.isEmpty(timeplay)) {
                                    if (timeplay.contains("ч")) {
                                        String timeplayhour = "";
                                        try {
                                            timeplayhour = timeplay.substring(0, timeplay.indexOf("ч"));
                                        } catch (Exception ignored) {
                                        }

                                        try {
                                            if (!TextUtils.isEmpty(timeplayhour))
                                                timeplayhour = timeplayhour.trim();

                                        } catch (Exception ignored) {

                                        }

                                        try {
                                            if (!TextUtils.isEmpty(timeplayhour))
                                                timeplayhour = timeplayhour.replaceAll("\\s+", "");

                                        } catch (Exception ignored) {

                                        }

                                        String timeplaymin = "";
                                        try {
                                            if (timeplay.contains("м"))
                                                timeplaymin = timeplay.substring(timeplay.indexOf("ч.") + 2, timeplay.lastIndexOf("мин"));
                                        } catch (Exception ignored) {
                                        }
                                        try {
                                            if (!TextUtils.isEmpty(timeplaymin))
                                                timeplaymin = timeplaymin.trim();

                                        } catch (Exception ignored) {

                                        }

                                        try {
                                            if (!TextUtils.isEmpty(timeplaymin))
                                                timeplaymin = timeplaymin.replaceAll("\\s+", "");

                                        } catch (Exception ignored) {

                                        }


                                        // Worked example: own text "Время: 2 ч. 5 мин." becomes
                                        // "2ч.5мин." after the label and all whitespace are
                                        // removed. The hour is "2" and the minutes are "5"; both
                                        // are padded to "02" and "05", giving "02:05:00". A value
                                        // with no minutes, such as "3ч.", fails the final check
                                        // and is stored unconverted.
                                        if (!TextUtils.isEmpty(timeplayhour) && timeplayhour.length() == 1)
                                            timeplayhour = "0" + timeplayhour;

                                        if (!TextUtils.isEmpty(timeplaymin) && timeplaymin.length() == 1)
                                            timeplaymin = "0" + timeplaymin;

                                        if (!TextUtils.isEmpty(timeplayhour) && !TextUtils.isEmpty(timeplaymin))
                                            timeplay = timeplayhour + ":" + timeplaymin + ":00";

                                    } else if (timeplay.contains("м")) {
                                        // Minutes only: "45мин." keeps everything before the last
                                        // "м", so "45" becomes "00:45:00". A single digit is
                                        // padded, so "7мин." gives "00:07:00".
                                        String timeplayhour = "";
                                        try {
                                            timeplayhour = timeplay.substring(0, timeplay.lastIndexOf("м"));
                                        } catch (Exception ignored) {
                                        }

                                        try {
                                            if (!TextUtils.isEmpty(timeplayhour))
                                                timeplayhour = timeplayhour.trim();

                                        } catch (Exception ignored) {

                                        }

                                        try {
                                            if (!TextUtils.isEmpty(timeplayhour))
                                                timeplayhour = timeplayhour.replaceAll("\\s+", "");

                                        } catch (Exception ignored) {

                                        }
                                        if (!TextUtils.isEmpty(timeplayhour) && timeplayhour.length() == 1)
                                            timeplayhour = "0" + timeplayhour;

                                        if (!TextUtils.isEmpty(timeplayhour))
                                            timeplay = "00:" + timeplayhour + ":00";
                                    }
                                }


                                // Whatever remains is stored, converted or not, as long as it is
                                // non-empty. An empty result leaves fulltextimetplay unchanged.
                                if (!TextUtils.isEmpty(timeplay))
                                    fulltextimetplay = timeplay;

                                break;
                            }
                        }
                    }


                }
                // размер
                if (TextUtils.isEmpty(size)) {
                    long sizebooklong = 0;
                    String sizebook = "";
                    try {
                        // #total_size is expected to hold a plain byte count. Text that is not a
                        // number, or a count of 0 or less, leaves size unchanged.
                        sizebook = link1.select("div#total_size").text();
                    } catch (Exception ignored) {

                    }

                    try {
                        if (!TextUtils.isEmpty(sizebook))
                            sizebook = sizebook.trim();
                    } catch (Exception ignored) {

                    }

                    try {
                        if (!TextUtils.isEmpty(sizebook))
                            sizebooklong = Long.parseLong(sizebook);
                    } catch (Exception ignored) {

                    }

                    if (sizebooklong > 0) {
                        try {
                            size = humanReadableByteCount(sizebooklong);
                        } catch (Exception ignored) {
                            size = "";
                        }
                    }
                }
                // раздел
                if (TextUtils.isEmpty(razdel) || TextUtils.isEmpty(urlRazdel) || !TextUtils.isEmpty(razdel) && razdel.contains("#")) {
                    Element razdelelement = null;
                    try {
                        razdelelement = link1.selectFirst("div._7e215f > a");
                    } catch (Exception ignored) {
                    }
                    if (razdelelement != null) {
                        try {
                            razdel = razdelelement.text();
                        } catch (Exception e1) {
                            razdel = "";
                        }
                        String rurl = "";
                        try {
                            rurl = razdelelement.attr("href");
                        } catch (Exception ignored) {
                        }

                        if (!TextUtils.isEmpty(rurl))
                            urlRazdel = changeUrl(rurl);
                    }
                }
                // картинка

                if (TextUtils.isEmpty(urlImage)) {
                    try {
                        // A missing block or image throws inside the try and leaves urlImage
                        // unchanged.
                        Element element = link1.select("div._306524").first();
                        String urlki = element.select("img").first().attr("src");
                        if (!TextUtils.isEmpty(urlki))
                            urlImage = changeUrl(urlki);
                    } catch (Exception ignored) {

                    }
                }

                // bookFolder is only derived when id is empty. It is the last path segment of
                // http, e.g. ".../abc" gives "abc". If http ends in "/", the segment is empty and
                // the whole http is used. http carries no query here, since "?nomobile=1" went
                // only into surl.
                if (TextUtils.isEmpty(id)) {

                    String folder = "";

                    try {
                        folder = http.substring(http.lastIndexOf("/") + 1);
                    } catch (Exception ignored) {

                    }

                    if (!TextUtils.isEmpty(folder))
                        bookFolder = folder.trim();
                    else {
                        if (!TextUtils.isEmpty(http))
                            bookFolder = http;
                    }
                }
                // серия и другие озвучки (название, автор, чтец)
                if (arrayTitle.isEmpty() && arrayHrev.isEmpty()) {
                    try {
                        Element elementverh = link1.select("div._79758c._49d1b4").first();
                        Element verh = null;
                        ArrayList<Element> elements = null;
                        if (elementverh != null) {
                            verh = elementverh.select("div._40d1c3").first();
                            elements = elementverh.select("div._0a3ec5");
                        }

                        // The series branch needs both a header block and at least one item. Other
                        // voicings are added first under their own header row, and the series
                        // header and its books come after.
                        if (verh != null && elements != null && elements.size() > 0) {
                            // сначала другие озвучки, затем книги серии
                            try {
                                ArrayList<Element> voices = link1.select("[data-type=other-voice]");
                                if (voices != null && !voices.isEmpty()) {
                                    // Header rows are added with an empty href so that arrayTitle
                                    // and arrayHrev stay the same length and index-aligned.
                                    arrayTitle.add("Серия и другая озвучка:");
                                    arrayHrev.add("");
                                    serials.add(new Serial("Серия и другая озвучка:", ""));
                                    for (Element element : voices) {
                                        String book = "";
                                        String href = "";
                                        try {
                                            book = element.select("[data-type=other-voice-reader]").first().text();
                                        } catch (Exception ignored) {

                                        }

                                        try {
                                            href = element.select("[data-type=other-voice-book]").first().attr("href");
                                        } catch (Exception ignored) {

                                        }

                                        if (!TextUtils.isEmpty(book) && !TextUtils.isEmpty(href)) {
                                            String otherName = title;

                                            if (!TextUtils.isEmpty(otherName)) {
                                                //если тайтл содержит автора и читает, то убираем их
                                                try {
                                                    // The text from "(читает" onward is removed from the
                                                    // title. If the marker is absent, indexOf returns
                                                    // -1, substring throws and the full title is kept. A
                                                    // title that starts with the marker becomes empty
                                                    // and falls back to the full title below.
                                                    otherName = otherName.substring(0, otherName.indexOf("(читает"));
                                                } catch (Exception ignored) {
                                                }
                                            }

                                            if (TextUtils.isEmpty(otherName))
                                                otherName = title;
                                            try {
                                                arrayTitle.add(otherName + " (читает " + book + ")");
                                                arrayHrev.add(changeUrl(href));
                                                serials.add(new Serial(otherName + " (читает " + book + ")", changeUrl(href)));
                                                donthrefcycly = true;
                                            } catch (Exception ignored) {

                                            }

                                        }
                                    }
                                }
                            } catch (Exception ignored) {

                            }

                            String zagolovok = verh.text();
                            arrayTitle.add(zagolovok);
                            arrayHrev.add("");
                            serials.add(new Serial(zagolovok, ""));
                            for (Element element : elements) {
                                String book = "";
                                String href = "";
                                try {
                                    book = element.text().trim();
                                } catch (Exception ignored) {

                                }

                                try {
                                    href = element.select("a").first().attr("href").trim();
                                } catch (Exception ignored) {

                                }

                                // A series item without a link is still listed, with an empty
                                // href. Only linked items set donthrefcycly.
                                if (!href.isEmpty() && !book.isEmpty()) {
                                    donthrefcycly = true;
                                    arrayTitle.add(book);
                                    arrayHrev.add(changeUrl(href));
                                    serials.add(new Serial(book, changeUrl(href)));
                                } else if (!book.isEmpty()) {
                                    arrayTitle.add(book);
                                    arrayHrev.add("");
                                    serials.add(new Serial(book, ""));
                                }

                            }

                        } else {//нет серии

                            ArrayList<Element> voices = link1.select("[data-type=other-voice]");
                            if (voices != null && !voices.isEmpty()) {
                                arrayTitle.add("В другой озвучке:");
                                arrayHrev.add("");
                                serials.add(new Serial("В другой озвучке:", ""));
                                for (Element element : voices) {
                                    String book = "";
                                    String href = "";
                                    try {
                                        book = element.select("[data-type=other-voice-reader]").first().text();
                                    } catch (Exception ignored) {

                                    }

                                    try {
                                        href = element.select("[data-type=other-voice-book]").first().attr("href");
                                    } catch (Exception ignored) {

                                    }

                                    if (!TextUtils.isEmpty(book) && !TextUtils.isEmpty(href)) {
                                        String otherName = title;
                                        if (!TextUtils.isEmpty(otherName)) {
                                            //если тайтл содержит автора и читает, то убираем их
                                            try {
                                                otherName = otherName.substring(0, otherName.indexOf("(читает"));
                                            } catch (Exception ignored) {
                                            }
                                        }

                                        if (TextUtils.isEmpty(otherName))
                                            otherName = title;
                                        try {
                                            arrayTitle.add(otherName + " (читает " + book + ")");
                                            arrayHrev.add(changeUrl(href));
                                            serials.add(new Serial(otherName + " (читает " + book + ")", changeUrl(href)));
                                            donthrefcycly = true;
                                        } catch (Exception ignored) {

                                        }
                                    }
                                }
                            }

                        }
                    } catch (Exception ignored) {

                    }

                } else {
                    // Rebuild path: a is the shared index into both lists. Pairs with an empty
                    // title or href are not added to serials. donthrefcycly is set whether or not
                    // any pair was added.
                    int a = 0;
                    for (String title : arrayTitle) {
                        String href = "";
                        try {

                            href = arrayHrev.get(a);
                        } catch (Exception ignored) {

                        }
                        if (title != null && !title.isEmpty() && href != null && !href.isEmpty()) {
                            serials.add(new Serial(title, changeUrl(href)));
                        }
                        a++;
                    }
                    donthrefcycly = true;
                }
                // mp3

                try {
                    // If the marker div is missing, first() returns null and the call throws. That
                    // is caught by the outer handler and reported as error_inte, not no_mp3.
                    Element elementm = link1.select("div._d7eb6b").first().nextElementSibling();
                    if (elementm != null) {
                        try {
                            String playercode = elementm.html();
                            String mp3json = "";
                            try {
                                // The player data is cut from the first {"id" up to the last
                                // closing brace in the block's HTML. If either marker is missing,
                                // substring throws, mp3json stays empty and the task ends with the
                                // no_mp3 error.
                                mp3json = playercode.substring(playercode.indexOf("{\"id\""), playercode.lastIndexOf("}") + 1).trim();
                            } catch (Exception ignored) {
                            }

                            // The reader fallback runs before the JSON check, so deklamator is
                            // filled even when the task then fails. It uses the author, or the
                            // literal "Чтец" when there is no author. deklamator and autor must be
                            // non-null here; a null throws and ends in the no_mp3 error.
                            if (deklamator.isEmpty()) {
                                if (!autor.isEmpty()) {
                                    deklamator = autor;
                                } else {
                                    deklamator = "Чтец";
                                }
                            }

                            if (TextUtils.isEmpty(mp3json)) {
                                error = content.getResources().getString(R.string.no_mp3);
                                return null;
                            }

                            JSONObject player = new JSONObject(mp3json);
                            // This only replaces an id that already has a value, and the new id is
                            // "book" followed by the JSON number, e.g. 123 gives "book123". An
                            // empty id stays empty.
                            if (!TextUtils.isEmpty(id) && !player.isNull("id")) {
                                try {
                                    id = "book" + player.getInt("id");
                                } catch (Exception ignored) {

                                }
                            }

                            String mp3_url_prefix = "";
                            if (!player.isNull("mp3_url_prefix")) {

                                try {
                                    mp3_url_prefix = player.getString("mp3_url_prefix");
                                } catch (Exception ignored) {
                                }
                                if (!TextUtils.isEmpty(mp3_url_prefix)) {
                                    if (!mp3_url_prefix.startsWith("http")) {
                                        if (mp3_url_prefix.startsWith("//")) {
                                            //https:
                                            mp3_url_prefix = "https:" + mp3_url_prefix;
                                        } else {
                                            if (mp3_url_prefix.startsWith("/")) {
                                                //https:/
                                                mp3_url_prefix = "https:/" + mp3_url_prefix;
                                            } else {
                                                //https://
                                                mp3_url_prefix = "https://" + mp3_url_prefix;
                                            }
                                        }
                                    }
                                    if (!mp3_url_prefix.endsWith("/")) {
                                        mp3_url_prefix = mp3_url_prefix + "/";
                                    }

                                }


                            }


                            // A missing "tracks" entry, an empty prefix or an empty track array
                            // returns without setting error, so error stays "" on these paths.
                            if (!player.isNull("tracks") && !TextUtils.isEmpty(mp3_url_prefix)) {

                                JSONArray jsonArray = player.getJSONArray("tracks");

                                if (jsonArray != null && jsonArray.length() > 0) {
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        int trackSeconds = 0;
                                        try {
                                            // Each track is a JSON array: index 0 is the id, 1 the
                                            // title, 2 the length in seconds and 4 the file path.
                                            // A missing or mistyped entry falls back to 0 or ""
                                            // instead of skipping the track.
                                            trackSeconds = jsonArray.getJSONArray(i).getInt(2);
                                        } catch (Exception ignored) {

                                        }
                                        int trackId = 0;
                                        try {

                                            trackId = jsonArray.getJSONArray(i).getInt(0);
                                        } catch (Exception ignored) {
                                        }

                                        String mp3rl = "";
                                        try {
                                            mp3rl = jsonArray.getJSONArray(i).getString(4);
                                        } catch (Exception ignored) {
                                        }

                                        String mp3url = "";
                                        String mp3urlreplace = "";
                                        if (!TextUtils.isEmpty(mp3rl)) {
                                            if (mp3rl.startsWith("/"))
                                                mp3rl = mp3rl.replaceFirst("/", "");
                                            mp3urlreplace = mp3rl;

                                            mp3url = mp3_url_prefix + mp3rl;

                                        }

                                        String title = "";
                                        try {
                                            title = jsonArray.getJSONArray(i).getString(1);
                                        } catch (Exception ignored) {
                                        }


                                        // An untitled track uses its file path as the title. With
                                        // no path either, it uses the book title plus the
                                        // zero-based index, e.g. "Title 0".
                                        if (TextUtils.isEmpty(title)) {
                                            if (!TextUtils.isEmpty(mp3urlreplace)) {
                                                title = mp3urlreplace;
                                            } else {
                                                title = AudioPlayerTestNew.this.title + " " + i;
                                            }

                                        }

                                        try {
                                            // Song gets the one-based position. Playsong gets both
                                            // the zero-based index and the one-based position.
                                            // Both lists are appended in track order, so equal
                                            // indexes describe the same track.
                                            songList.add(new Song(trackSeconds, trackId, i + 1, mp3url, title, deklamator, urlImage));
                                            playsongs.add(new Playsong(trackSeconds, i, i + 1, mp3url, title, deklamator, urlImage, mp3urlreplace, trackId));
                                        } catch (Exception ignored) {

                                        }

                                    }

                                } else {
                                    return null;
                                }

                            } else {
                                return null;
                            }


                        } catch (Exception ignored) {
                            // Failures while reading the player block, including invalid JSON,
                            // report no_mp3.
                            String httpmp = http;
                            error = content.getResources().getString(R.string.no_mp3);
                            return null;
                        }

                    } else {
                        String httpmp = http;
                        error = content.getResources().getString(R.string.no_mp3);
                        return null;
                    }


                } catch (Exception ignored) {
                    String httpmp = http;
                    error = content.getResources().getString(R.string.error_inte);
                    return null;
                }


            } catch (HttpStatusException | UnknownHostException | ConnectException
                    | ConnectionShutdownException | MalformedURLException re) {
                String httpmp = http;
                error = content.getResources().getString(R.string.error_inte);
                return null;
            } catch (RuntimeException e) {
                String httpmp = http;
                error = content.getResources().getString(R.string.error_inte);
                return null;
            } catch (Exception fd) {
                String httpmp = http;
                error = content.getResources().getString(R.string.error_inte);
                return null;
            }
            // Success also returns null, with error still empty. Results are read from the outer
            // fields.
            return null;
        }
    }
}
