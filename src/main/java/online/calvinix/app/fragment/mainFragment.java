/*
 * Shows a vertical list of book sections, each a title paired with a page URL, through
 * RecyclerAdapterRazdels. While building the view, it reads the theme colours from the default
 * shared preferences. It passes the second colour to the adapter and stores the whole array in
 * MainActivity.colors. The item list is an instance field that is filled once; if the same
 * instance builds its view again, the existing entries are reused. onResume recolours the activity
 * bars, restarts the app when the dark-theme preference no longer matches MainActivity.darkTheme,
 * and resets the title.
 */
package online.calvinix.app.fragment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import online.calvinix.app.MainActivity;
import online.calvinix.app.R;
import online.calvinix.app.adapter.RecyclerAdapterRazdels;
import online.calvinix.app.adapter.RecyclerItem;
import online.calvinix.app.helper.ThemeColors;
import online.calvinix.app.helper.Util;

import org.jetbrains.annotations.NotNull;

public class mainFragment extends Fragment {

    /**
     * This list lives as long as the fragment instance, not its view. That is why onCreateView
     * adds the hardcoded entries only when it is empty, which keeps a rebuilt view from
     * duplicating them.
     */
    public final List<RecyclerItem> listItems = new ArrayList<>();

    public RecyclerAdapterRazdels mAdapter2;
    public FragmentActivity content;

    public SharedPreferences pm;

    public mainFragment() {
        
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call, onCreateOptionsMenu below would not be called for this fragment.
        setHasOptionsMenu(true);

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, @NotNull MenuInflater inflater) {
        // These ids must exist in the menu inflated by the host. findItem returns null for a
        // missing id, and setVisible would then throw.
        menu.findItem(R.id.report).setVisible(true);
        menu.findItem(R.id.share).setVisible(false);
        menu.findItem(R.id.reload).setVisible(false);
        menu.findItem(R.id.feedbook).setVisible(true);
        menu.findItem(R.id.bagbook).setVisible(false);
        menu.findItem(R.id.change_view).setVisible(false);




        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(

            final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.fragment_main2, container, false);
        content = getActivity();
        // This is the fallback scheme passed to the adapter when there is no activity or no
        // preferences to read colours from.
        int colorScheme = -14210504;
        if (content != null) {
            pm = PreferenceManager.getDefaultSharedPreferences(content);
            // This title lasts only until onResume, which runs after onCreateView and replaces it
            // with app_name.
            getActivity().setTitle(content.getString(R.string.book_new));

        }

        if(pm!= null) {
            int[] colors = ThemeColors.getColors(pm);
            // Only index 1 of the preference colours becomes the adapter's scheme.
            colorScheme = colors[1];
        }
        // The same lookup is repeated so that the full colour array is published app-wide, not
        // just the single entry used here.
        if(pm != null) MainActivity.colors = ThemeColors.getColors(pm);


        RelativeLayout progressTextView1 =  v.findViewById(R.id.animation1);

        final RecyclerView recyclerView = v.findViewById(R.id.new_razdel);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(content);
        if(content != null) {
            FragmentManager fragmentManager = content.getSupportFragmentManager();

            // The adapter is built only when an activity is attached. Without one, the list has no
            // adapter and both setSample calls are skipped.
            mAdapter2 = new RecyclerAdapterRazdels(fragmentManager, colorScheme, content);
        }

                    ((LinearLayoutManager) layoutManager).setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // This tells the RecyclerView that its size doesn't depend on the adapter contents, so
        // changes to the items don't force a re-measure of the list.
        recyclerView.setHasFixedSize(true);
        if(mAdapter2 != null) recyclerView.setAdapter(mAdapter2);

        // Reuse branch: the list was filled by an earlier view of this same fragment instance, so
        // it is handed to the new adapter as is.
        if(listItems.size() > 0){

            // The loading animation is hidden once items are ready, and only if it is currently
            // visible.
            if (progressTextView1 != null && progressTextView1.getVisibility() == View.VISIBLE) {
                progressTextView1.setVisibility(View.GONE);
            }
            if(mAdapter2 != null)   mAdapter2.setSample(listItems);

        }else {




            // Entries reach the adapter in the order they are added, so the order of these calls
            // is the order shown on screen.
            listItems.add(new RecyclerItem("Фантастика, фэнтези", "https://pda.izib.uk/genre1"));
            listItems.add(new RecyclerItem("Детективы, триллеры, боевики", "https://pda.izib.uk/genre4"));

            listItems.add(new RecyclerItem("Аудиоспектакли, радиопостановки и литературные чтения", "https://pda.izib.uk/genre7"));

            listItems.add(new RecyclerItem("Бизнес, личностный рост", "https://pda.izib.uk/genre14"));



            listItems.add(new RecyclerItem("Биографии, мемуары, ЖЗЛ", "https://pda.izib.uk/genre22"));
            listItems.add(new RecyclerItem("Для детей, аудиосказки, стишки", "https://pda.izib.uk/genre6"));

            listItems.add(new RecyclerItem("История, культурология", "https://pda.izib.uk/genre12"));


            listItems.add(new RecyclerItem("Классика", "https://pda.izib.uk/genre13"));

            // Several entries share the genre1 path and differ only in the subcategory query
            // value, so each opens a subset of that genre.
            listItems.add(new RecyclerItem("ЛитРПГ", "https://pda.izib.uk/genre1?subcategory=2"));
            listItems.add(new RecyclerItem("Любовное Фэнтези", "https://pda.izib.uk/genre1?subcategory=3"));

            listItems.add(new RecyclerItem("Медицина, здоровье", "https://pda.izib.uk/genre21"));



            listItems.add(new RecyclerItem("Метро 2033", "https://pda.izib.uk/genre1?subcategory=7"));
            listItems.add(new RecyclerItem("На иностранных языках", "https://pda.izib.uk/genre15"));
            listItems.add(new RecyclerItem("Научно-популярное", "https://pda.izib.uk/genre11"));
            listItems.add(new RecyclerItem("Обучение", "https://pda.izib.uk/genre17"));
            listItems.add(new RecyclerItem("Попаданцы", "https://pda.izib.uk/genre1?subcategory=1"));

            listItems.add(new RecyclerItem("Поэзия", "https://pda.izib.uk/genre18"));

            listItems.add(new RecyclerItem("Приключения, военные приключения", "https://pda.izib.uk/genre8"));
            listItems.add(new RecyclerItem("Психология, философия", "https://pda.izib.uk/genre2"));
            listItems.add(new RecyclerItem("Разное", "https://pda.izib.uk/genre16"));
            listItems.add(new RecyclerItem("Ранобэ", "https://pda.izib.uk/genre20"));
            listItems.add(new RecyclerItem("Религия", "https://pda.izib.uk/genre19"));

            listItems.add(new RecyclerItem("Роман, проза", "https://pda.izib.uk/genre3"));
            listItems.add(new RecyclerItem("Ужасы, мистика, хоррор", "https://pda.izib.uk/genre10"));
            listItems.add(new RecyclerItem("Эзотерика, Нетрадиционные религиозно-философские учения", "https://pda.izib.uk/genre5"));
            listItems.add(new RecyclerItem("Этногенез", "https://pda.izib.uk/genre1?subcategory=6"));
            listItems.add(new RecyclerItem("Юмор, сатира", "https://pda.izib.uk/genre9"));
            listItems.add(new RecyclerItem("S-T-I-K-S", "https://pda.izib.uk/genre1?subcategory=5"));
            listItems.add(new RecyclerItem("S.T.A.L.K.E.R.", "https://pda.izib.uk/genre1?subcategory=4"));
            if (progressTextView1 != null && progressTextView1.getVisibility() == View.VISIBLE) {
                progressTextView1.setVisibility(View.GONE);
            }
            // The adapter gets the same list object that the fragment keeps, not a separate copy.
            if(mAdapter2 != null)   mAdapter2.setSample(listItems);



        }

        return v;
    }


    @Override
    public void onResume() {

        super.onResume();

        // The cast requires the host to be MainActivity; any other host would throw a
        // ClassCastException here.
        MainActivity activity = (MainActivity) getActivity();
        if(activity != null)
            activity.setColorToBars();
        // A missing key reads as false. When the stored preference differs from the theme the app
        // is running with, the app restarts so the new theme takes effect.
        if(pm != null &&  MainActivity.darkTheme != pm.getBoolean("dark_theme", false)) {
            Util.getInstance().restartApp(getActivity());

        }
        // This overrides the book_new title set in onCreateView, so the section list ends up
        // titled with the app name.
        if(content != null)  content.setTitle(content.getResources().getString(R.string.app_name));

    }

}
