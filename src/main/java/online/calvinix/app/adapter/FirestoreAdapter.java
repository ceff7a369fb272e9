/*
 * Base RecyclerView adapter that mirrors a Firestore query's results in a list of document
 * snapshots. startListening registers the adapter as the query's snapshot listener. onEvent
 * applies each added, modified or removed change at the index Firestore reports, sends the
 * matching item notification, and then calls the onDataChanged hook, which subclasses may
 * override. setQuery swaps queries by stopping, clearing and restarting, and getRaiting averages
 * the Rating objects among the current snapshots.
 */
package online.calvinix.app.adapter;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.firestore.DocumentChange;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.ArrayList;

import online.calvinix.app.model.Rating;

public abstract class FirestoreAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> implements EventListener<QuerySnapshot> {
    public Query mQuery;
    /**
     * Non-null only while listening; startListening checks it so the query never gets a second
     * listener.
     */
    public ListenerRegistration mRegistration;
    public ArrayList<DocumentSnapshot> mSnapshots;

    public void onDataChanged() {
    }

    @Override
    public int getItemCount() {
        return this.mSnapshots.size();
    }

    public FirestoreAdapter(Query query) {
        ArrayList<DocumentSnapshot> arrayList = new ArrayList<>();
        this.mSnapshots = arrayList;
        this.mQuery = query;
    }

    public DocumentSnapshot getSnapshot(int index) {
        return this.mSnapshots.get(index);
    }

    /**
     * Averages the Rating values of the loaded documents, skipping any that fail to convert or
     * whose getRating throws. Example: ratings 4 and 5 plus one bad document give 9 / 2 = 4.5; an
     * empty list or no usable rating gives 0.
     */
    public Float getRaiting() {
        float raiting = 0.0f;
        if (this.mSnapshots != null && !this.mSnapshots.isEmpty()) {
            int raitingcount = 0;
            float raitingsum = 0.0f;
            for (DocumentSnapshot documentSnapshot : this.mSnapshots) {
                Rating itemraiting = null;
                try {
                    itemraiting = documentSnapshot.toObject(Rating.class);
                } catch (Exception e) {
                }
                if (itemraiting != null) {
                    try {
                        raitingsum += (float) itemraiting.getRating();
                        raitingcount++;
                    } catch (Exception e2) {
                    }
                }
            }
            if (raitingcount > 0) {
                raiting = raitingsum / raitingcount;
            }
        }
        return Float.valueOf(raiting);
    }

    public void setQuery(Query query) {
        stopListening();
        this.mSnapshots.clear();
        notifyDataSetChanged();
        this.mQuery = query;
        startListening();
    }

    public void startListening() {
        if (this.mQuery != null && this.mRegistration == null) {
            this.mRegistration = this.mQuery.addSnapshotListener(this);
        }
    }

    /**
     * Clears the list even when no listener was registered.
     */
    public void stopListening() {
        ListenerRegistration listenerRegistration = this.mRegistration;
        if (listenerRegistration != null) {
            listenerRegistration.remove();
            this.mRegistration = null;
        }
        this.mSnapshots.clear();
        notifyDataSetChanged();
    }

    @Override
    public void onEvent(QuerySnapshot documentSnapshots, FirebaseFirestoreException firebaseFirestoreException) {
        // On a listener error the event is dropped and the list keeps its last contents.
        if (firebaseFirestoreException != null) {
            return;
        }
        // Changes are applied in the order given, because each index refers to the list after the
        // earlier changes in the same event.
        for (DocumentChange change : documentSnapshots.getDocumentChanges()) {
            switch (change.getType()) {
                case ADDED:
                    onDocumentAdded(change);
                    break;
                case MODIFIED:
                    onDocumentModified(change);
                    break;
                case REMOVED:
                    onDocumentRemoved(change);
                    break;
            }
        }
        onDataChanged();
    }

    private void onDocumentAdded(DocumentChange change) {
        this.mSnapshots.add(change.getNewIndex(), change.getDocument());
        notifyItemInserted(change.getNewIndex());
    }

    private void onDocumentModified(DocumentChange change) {
        // Example: old and new index both 3 replaces the entry in place; old 2 and new 0 removes
        // at 2, inserts at 0 and reports a move.
        if (change.getOldIndex() == change.getNewIndex()) {
            this.mSnapshots.set(change.getOldIndex(), change.getDocument());
            notifyItemChanged(change.getOldIndex());
            return;
        }
        this.mSnapshots.remove(change.getOldIndex());
        this.mSnapshots.add(change.getNewIndex(), change.getDocument());
        notifyItemMoved(change.getOldIndex(), change.getNewIndex());
    }

    private void onDocumentRemoved(DocumentChange change) {
        this.mSnapshots.remove(change.getOldIndex());
        notifyItemRemoved(change.getOldIndex());
    }
}
