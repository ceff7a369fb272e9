/*
 * Holds one list entry as public mutable string fields, filled by overloaded constructors of
 * growing length and read back through getters. Fields a constructor does not take stay null, and
 * size stays 0 until setSize is called. Each constructor stores its href argument in url and its
 * image argument in urlImage. Every constructor parameter is a String, so the overload is chosen
 * only by argument count, and arguments passed in the wrong order still compile.
 */
package online.calvinix.app.adapter;

public class RecyclerItem {
    public String id;
    public String url;
    public String title;
    public String plus;
    public String minus;
    public String loadprocent;
    public String time;
    /**
     * No constructor sets this; only setSize or a direct write changes it from 0.
     */
    public int size;
    public String kratkoe;
    public String autor1;
    public String deklamator1;
    public String deklamator2;
    public String autor2;
    public String razdel;
    public String razdel1;
    public String urlrazdel1;
    /**
     * Set only through setTemurl or a direct field write; no constructor touches it.
     */
    public String temurl;
    public String urlrazdel;
    public String urlImage;
    public String autor1Href;
    public String autor2Href;
    public String deklamator1Href;
    public String deklamator2Href;


    /**
     * Title comes first, then url. RecyclerAdapterRazdels reads only these two fields.
     */
    public RecyclerItem(String title, String url) {
        this.url = url;
        this.title = title;
    }

    /**
     * Takes id, then title, then url. A swapped title and url would not be caught, since all three
     * are Strings.
     */
    public RecyclerItem(String id, String title, String url) {
        this.url = url;
        this.title = title;
        this.id = id;
    }


    /**
     * href is stored in url; plus and minus are kept as text, not parsed.
     */
    public RecyclerItem(String title, String href, String plus, String minus) {
        this.url = href;
        this.title = title;
        this.plus = plus;
        this.minus = minus;
    }

    /**
     * Argument order is id, kratkoe, image, href, title, so the URL and title come last, unlike in
     * the shorter constructors.
     */
    public RecyclerItem(String id, String kratkoe, String image, String href, String title) {
        this.url = href;
        this.urlImage = image;
        this.kratkoe = kratkoe;
        this.title = title;
        this.id = id;
    }

    /**
     * Shares the image, href, title tail of the five-argument form, but puts autor1Href and autor1
     * after id in place of kratkoe, which stays null.
     */
    public RecyclerItem(String id, String autor1Href, String autor1, String image, String href, String title) {
        this.autor1Href = autor1Href;
        this.id = id;
        this.url = href;
        this.urlImage = image;
        this.autor1 = autor1;
        this.title = title;
    }

    /**
     * Eighteen Strings covering most fields; loadprocent, razdel1, urlrazdel1, temurl and size are
     * left unset. minus is the second argument but is assigned last.
     */
    public RecyclerItem(String plus, String minus, String time, String autor1Href, String autor2Href, String deklamator1Href, String deklamator2Href, String id, String razdel, String urlrazdel, String autor1, String autor2, String kratkoe, String deklamator1, String deklamator2, String image, String href, String title) {

        this.plus = plus;
        this.time = time;
        this.autor1Href = autor1Href;
        this.autor2Href = autor2Href;
        this.deklamator1Href = deklamator1Href;
        this.deklamator2Href = deklamator2Href;
        this.id = id;
        this.razdel = razdel;
        this.url = href;
        this.urlImage = image;
        this.autor1 = autor1;
        this.autor2 = autor2;
        this.kratkoe = kratkoe;
        this.deklamator1 = deklamator1;
        this.deklamator2 = deklamator2;
        this.title = title;
        this.urlrazdel = urlrazdel;
        this.minus = minus;


    }

    /**
     * The eighteen arguments of the previous constructor with loadprocent in front, nineteen in
     * all; razdel1 and urlrazdel1 stay null.
     */
    public RecyclerItem(String loadprocent, String plus, String minus, String time, String autor1Href, String autor2Href,
                        String deklamator1Href, String deklamator2Href, String id, String razdel, String urlrazdel, String autor1, String autor2, String kratkoe, String deklamator1, String deklamator2, String image, String href, String title) {
        this.loadprocent = loadprocent;
        this.plus = plus;
        this.time = time;
        this.autor1Href = autor1Href;
        this.autor2Href = autor2Href;
        this.deklamator1Href = deklamator1Href;
        this.deklamator2Href = deklamator2Href;
        this.id = id;
        this.razdel = razdel;
        this.url = href;
        this.urlImage = image;
        this.autor1 = autor1;
        this.autor2 = autor2;
        this.kratkoe = kratkoe;
        this.deklamator1 = deklamator1;
        this.deklamator2 = deklamator2;
        this.title = title;
        this.urlrazdel = urlrazdel;
        this.minus = minus;


    }


    /**
     * Twenty arguments: razdel1 and urlrazdel1 placed before the eighteen-argument list;
     * loadprocent stays null.
     */
    public RecyclerItem(String razdel1, String urlrazdel1, String plus, String minus, String time, String autor1Href, String autor2Href, String deklamator1Href, String deklamator2Href, String id, String razdel, String urlrazdel, String autor1, String autor2, String kratkoe, String deklamator1, String deklamator2, String image, String href, String title) {
        this.plus = plus;
        this.time = time;
        this.autor1Href = autor1Href;
        this.autor2Href = autor2Href;
        this.deklamator1Href = deklamator1Href;
        this.deklamator2Href = deklamator2Href;
        this.id = id;
        this.razdel = razdel;
        this.url = href;
        this.urlImage = image;
        this.autor1 = autor1;
        this.autor2 = autor2;
        this.kratkoe = kratkoe;
        this.deklamator1 = deklamator1;
        this.deklamator2 = deklamator2;
        this.title = title;
        this.urlrazdel = urlrazdel;
        this.minus = minus;
        this.razdel1 = razdel1;
        this.urlrazdel1 = urlrazdel1;


    }

    /**
     * Twenty-one arguments: razdel1 and urlrazdel1, then loadprocent, then the eighteen-argument
     * list. This is the only constructor that fills every field except temurl and size.
     */
    public RecyclerItem(String razdel1, String urlrazdel1, String loadprocent, String plus, String minus, String time, String autor1Href, String autor2Href, String deklamator1Href, String deklamator2Href, String id, String razdel, String urlrazdel, String autor1, String autor2, String kratkoe, String deklamator1, String deklamator2, String image, String href, String title) {
        this.loadprocent = loadprocent;
        this.plus = plus;
        this.time = time;
        this.autor1Href = autor1Href;
        this.autor2Href = autor2Href;
        this.deklamator1Href = deklamator1Href;
        this.deklamator2Href = deklamator2Href;
        this.id = id;
        this.razdel = razdel;
        this.url = href;
        this.urlImage = image;
        this.autor1 = autor1;
        this.autor2 = autor2;
        this.kratkoe = kratkoe;
        this.deklamator1 = deklamator1;
        this.deklamator2 = deklamator2;
        this.title = title;
        this.urlrazdel = urlrazdel;
        this.minus = minus;
        this.razdel1 = razdel1;
        this.urlrazdel1 = urlrazdel1;

    }


    /**
     * Getters return fields exactly as stored, with no defaults or trimming, so callers get null
     * for anything the chosen constructor skipped.
     */
    public String getPlus() {
        return plus;

    }

    public String getMinus() {
        return minus;

    }

    public String getId() {
        return id;
    }

    /**
     * Returns 0 unless setSize was called.
     */
    public int getSize() {
        return size;
    }

    public String getAutor1() {
        return autor1;
    }

    public String getRazdel1() {
        return razdel1;
    }

    public String getDeklamator1() {
        return deklamator1;
    }

    public String getDeklamator2() {
        return deklamator2;
    }

    public String getAutor2() {
        return autor2;
    }

    public String getKratkoe() {
        return kratkoe;
    }

    public String getRazdel() {
        return razdel;
    }

    public String getTime() {
        return time;
    }

    public String getTemurl() {
        return temurl;
    }

    public String getUrlrazdel() {
        return urlrazdel;
    }

    public String getUrlrazdel1() {
        return urlrazdel1;
    }

    public String getUrlImage() {
        return urlImage;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getLoadprocent() {
        return loadprocent;
    }

    public String getAutor1Href() {
        return autor1Href;
    }

    public String getAutor2Href() {
        return autor2Href;
    }

    public String getDeklamator1Href() {
        return deklamator1Href;
    }

    public String getDeklamator2Href() {
        return deklamator2Href;
    }

    /**
     * Setters exist for only some fields. The rest, such as plus, razdel or urlImage, change only
     * through a constructor or a direct write to the public field.
     */
    public void setAutor1(String autor1) {
        this.autor1 = autor1;
    }

    public void setAutor2(String autor2) {
        this.autor2 = autor2;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setMinus(String minus) {
        this.minus = minus;
    }

    public void setTemurl(String temurl) {
        this.temurl = temurl;
    }

    public void setRazdel1(String razdel1) {
        this.razdel1 = razdel1;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setUrlrazdel1(String urlrazdel1) {
        this.urlrazdel1 = urlrazdel1;
    }

    public void setTitle(String title) {
        this.title = title;
    }

}
