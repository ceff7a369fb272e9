/*
 * Mutable holder pairing a title with a Long position and an Integer list position. Both numbers
 * are boxed, so they may be null and the getters return that null unchanged; unboxing it into a
 * primitive throws.
 */
package online.calvinix.app.adapter;

public class RecyclerItemNote {

    public String title;
    public Long position;
    public Integer listposition;

    public RecyclerItemNote(String title, Long position, Integer listposition) {
        this.position = position;
        this.title = title;
        this.listposition = listposition;

    }

    public Integer getListposition() {
        return listposition;
    }

    public Long getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }


    public void setListposition(Integer listposition) {
        this.listposition = listposition;
    }

    public void setPosition(Long position) {
        this.position = position;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
